/*
 * Contract for starting and closing GPS use against an Activity, with a use-GPS switch and a
 * connection query.
 */
package com.tortevex.app.tools.gps;

import android.app.Activity;

public interface GPSHelper {

    void start(Activity activity);

    void close(Activity activity);

    void setUseGps(boolean useGps);

    boolean isConnected();

    boolean useGps();
}
