package com.tortevex.app;

import com.tortevex.chiptuning.BuildConfig;

/**
 * Fake chip values for builds with DEBUG_TEST_DATA; other builds never change them.
 */
public final class TestData {

    /**
     * Tuning state reported instead of the chip's own when DEBUG_TEST_DATA is set.
     */
    public static boolean testTuning = false;

    private TestData() {
    }

    /**
     * Flips the fake tuning state on each call, and does nothing unless DEBUG_TEST_DATA is set.
     */
    public static void runChanger() {
        if (!BuildConfig.DEBUG_TEST_DATA) {
            return;
        }
        testTuning = !testTuning;
    }
}
