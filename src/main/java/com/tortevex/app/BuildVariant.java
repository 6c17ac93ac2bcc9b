package com.tortevex.app;

import com.tortevex.chiptuning.BuildConfig;

/**
 * Tells the build type and flavour apart for code that must act differently in them.
 */
public final class BuildVariant {

    private BuildVariant() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isProduction() {
        return BuildConfig.PRODUCTION_FLAVOUR;
    }
}
