/*
 * Wraps a char sequence in a SpannableString with one span over its whole length;
 * SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge outside the span.
 */
package com.tortevex.app.tools;

import android.text.SpannableString;
import android.text.Spanned;

public final class SpanUtil {

    private SpanUtil() {

    }

    public static CharSequence setSpan(CharSequence charSequence, Object span) {
        final SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
