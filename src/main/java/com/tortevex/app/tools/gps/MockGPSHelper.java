/*
 * No-op GPSHelper. The lifecycle calls and the switch only log through Timber, and both queries
 * return false, so callers see GPS as unused and disconnected.
 */
package com.tortevex.app.tools.gps;

import android.app.Activity;

import timber.log.Timber;

public class MockGPSHelper implements GPSHelper {

    @Override
    public void start(Activity activity) {
        Timber.d("mocked start called");
    }

    @Override
    public void close(Activity activity) {
        Timber.d("mocked close called");
    }

    @Override
    public void setUseGps(boolean useGps) {
        // The flag is discarded, so useGps() still returns false after setUseGps(true).
        Timber.d("mocked setUseGps called");
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean useGps() {
        return false;
    }
}
