/*
 * Produces the upselling texts for one UpsellingType: a styled title, a plain description title
 * and a description body. RESPONSE_CONTROL picks the response-control strings, and any other type,
 * null included, gets the ultimate-connect strings.
 */
package com.tortevex.app.viewmodel;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.tortevex.app.model.UpsellingType;
import com.tortevex.app.tools.SpanUtil;
import com.tortevex.app.tools.TypefaceUtil;
import com.tortevex.chiptuning.R;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class UpsellingViewModel {

    private UpsellingType type;

    public UpsellingViewModel(UpsellingType type) {
        this.type = type;
    }

    /**
     * Response control gives a single bold-italic name. Otherwise two string parts are appended:
     * the first in bold italic, then an unstyled space, then the second in light italic.
     */
    public CharSequence getTitle(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (type == UpsellingType.RESPONSE_CONTROL) {
            builder.append(
                    SpanUtil.setSpan(
                            context.getString(R.string.chipcontrol_chipname_responsecontrol),
                            new CalligraphyTypefaceSpan(TypefaceUtil.getBoldItalic(context))
                    )
            );
        } else {
            builder.append(
                    SpanUtil.setSpan(
                            context.getString(R.string.upselling_ultimate_connect_title_first_part),
                            new CalligraphyTypefaceSpan(TypefaceUtil.getBoldItalic(context))
                    )
            );
            builder.append(" ");
            builder.append(
                    SpanUtil.setSpan(
                            context.getString(R.string.upselling_ultimate_connect_title_second_part),
                            new CalligraphyTypefaceSpan(TypefaceUtil.getLightItalic(context))
                    )
            );
        }
        return builder;
    }

    public UpsellingType getType() {
        return type;
    }

    public CharSequence getDescriptionTitle(Context context) {
        // Same two ultimate-connect parts as getTitle, joined by one space, but as a plain String
        // without typeface spans.
        return type == UpsellingType.RESPONSE_CONTROL ?
                context.getString(R.string.responsecontrol_upselling_title) :
                String.format(
                        "%s %s",
                        context.getString(R.string.upselling_ultimate_connect_title_first_part),
                        context.getString(R.string.upselling_ultimate_connect_title_second_part));
    }

    public CharSequence getDescription(Context context) {
        return type == UpsellingType.RESPONSE_CONTROL ?
                context.getString(R.string.responsecontrol_upselling_text) :
                context.getString(R.string.ultimateconnect_upselling_text);
    }
}
