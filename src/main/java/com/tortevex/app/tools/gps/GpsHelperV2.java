package com.tortevex.app.tools.gps;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.tortevex.app.view.LocationServicesDisabledDialog;

import timber.log.Timber;

/**
 * Checks that location services are on, which Bluetooth LE scans need, and asks the user to turn
 * them on when they are off.
 */
public final class GpsHelperV2 {

    private GpsHelperV2() {
    }

    /**
     * @return true when location is off and the user was asked to turn it on, so the caller stops;
     * false when location is on and the caller goes on
     */
    public static boolean requestEnableLocationIfNeeded(Context context) {
        if (isLocationEnabled(context)) {
            return false;
        }
        Timber.i("Location services are disabled, asking the user to enable them");
        // Some callers run off the UI thread, and a dialog can only be created on a Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new LocationServicesDisabledDialog(context).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> new LocationServicesDisabledDialog(context).show());
        }
        return true;
    }

    private static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service there is nothing to turn on
        if (locationManager == null) {
            return true;
        }
        return isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)
                || isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isProviderEnabled(LocationManager locationManager, String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            // A device without this provider
            Timber.w(e, "Cannot check location provider %s", provider);
            return false;
        }
    }
}
