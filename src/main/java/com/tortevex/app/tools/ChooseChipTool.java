/*
 * Builds the text for two helpdesk info panels from string and array resources. One is an HTML
 * string naming the Efficiency, Sport and Race modes in colour; the other is styled text listing
 * response control settings, each with a coloured scheme label.
 */
package com.tortevex.app.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.annimon.stream.Stream;
import com.tortevex.chiptuning.R;

import java.util.Locale;

public final class ChooseChipTool {
    private ChooseChipTool() {
    }

    /**
     * Each replace matches the exact, case-sensitive word, so a string that lacks it stays plain.
     * Part one only italicises the three names, and parts two to four each colour one of them. The
     * result holds br and font tags and must be parsed as HTML to display.
     */
    public static String getUltimateConnectInfoText(@NonNull Context context) {
        final String subtitle2_part1 = context.getString(R.string.helpdesk_uc_modes_subtitle2_part1)
                .replace("Efficiency", "<i>Efficiency</i>")
                .replace("Sport", "<i>Sport</i>")
                .replace("Race", "<i>Race</i>")
                + "<br /><br />";

        final String subtitle2_part2 = context.getString(R.string.helpdesk_uc_modes_subtitle2_part2)
                .replace("Efficiency", "<font color=#1CA2FE><i>Efficiency</i></font>")
                + "<br /><br />";

        final String subtitle2_part3 = context.getString(R.string.helpdesk_uc_modes_subtitle2_part3)
                .replace("Sport", "<font color=#FFAD00><i>Sport</i></font>")
                + "<br /><br />";

        final String subtitle2_part4 = context.getString(R.string.helpdesk_uc_modes_subtitle2_part4)
                .replace("Race", "<font color=#FF4E00><i>Race</i></font>");

        return String.format(Locale.getDefault(), "%s %s %s %s", subtitle2_part1, subtitle2_part2, subtitle2_part3, subtitle2_part4);
    }

    @SuppressLint("ResourceType")
    public static CharSequence getResponseControlInfoText(@NonNull Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Each entry of this array is the id of a nested array holding, in order, the scheme
        // string, name, description and colour resource.
        TypedArray settings = context.getResources().obtainTypedArray(R.array.response_control_settings_info);
        try {
            Stream.range(0, settings.length()).forEach(i -> {
                TypedArray setting = context.getResources().obtainTypedArray(settings.getResourceId(i, -1));
                try {
                    String scheme = context.getString(setting.getResourceId(0, -1));
                    String name = context.getString(setting.getResourceId(1, -1));
                    String description = context.getString(setting.getResourceId(2, -1));
                    int color = setting.getResourceId(3, -1);

                    // Produces the coloured scheme, " - ", the name, a line break and the
                    // description.
                    builder.append(SpanUtil.setSpan(scheme, new ForegroundColorSpan(ContextCompat.getColor(context, color))));
                    builder.append(" - ");
                    builder.append(name);
                    builder.append("\n");
                    builder.append(description);

                    // A blank line separates entries; none follows the last.
                    if (i < settings.length() - 1) {
                        builder.append("\n\n");
                    }

                } finally {
                    // Typed arrays are recycled in finally, even when a lookup throws: the nested
                    // one on every pass, and the outer one after the loop.
                    setting.recycle();
                }
            });
        } finally {
            settings.recycle();
        }
        return builder;
    }
}
