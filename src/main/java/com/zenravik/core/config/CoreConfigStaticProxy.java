package com.zenravik.core.config;

/**
 * Static holder for the debug flag, for code that cannot get it injected.
 */

public final class CoreConfigStaticProxy {
    private CoreConfigStaticProxy() {
    }

    /**
     * Stays false until setIsDebug is first called.
     */
    private static boolean isDebug;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        CoreConfigStaticProxy.isDebug = isDebug;
    }
}
