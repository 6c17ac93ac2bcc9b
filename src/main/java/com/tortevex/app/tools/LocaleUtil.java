/*
 * Builds a "language_country" string from the default locale, and falls back to the GB constants
 * when either part is empty.
 */
package com.tortevex.app.tools;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtil {

    private static final String DEFAULT_COUNTRY_CODE = "GB";
    private static final String DEFAULT_LOCALE = "en_GB";

    private LocaleUtil() {
    }

    public static String getCurrentLocaleString() {
        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        if (TextUtils.isEmpty(language)) {
            return DEFAULT_LOCALE;
        } else if (TextUtils.isEmpty(country)) {
            return String.format(Locale.getDefault(), "%s_%s", language, DEFAULT_COUNTRY_CODE);
        }
        return String.format(Locale.getDefault(), "%s_%s", language, country);
    }
}
