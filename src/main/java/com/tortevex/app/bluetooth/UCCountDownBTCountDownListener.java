/*
 * Relays a Bluetooth countdown response to a listener on the UI thread of a weakly held activity.
 * No values are passed on, and nothing is posted once the activity is collected or finishing.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class UCCountDownBTCountDownListener implements BluetoothClient.BluetoothResponseListener {
    private final WeakReference<Activity> weakReference;
    private final OnCountDownReceivedListener listener;

    public UCCountDownBTCountDownListener(WeakReference<Activity> weakReference, OnCountDownReceivedListener listener) {
        this.weakReference = weakReference;
        this.listener = listener;
    }

    @Override
    public void onResponseReceived(Integer... value) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing()) {
            // At least two response values are required here, since value[1] is read before
            // anything is posted.
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(value[1]) {
                @Override
                public void run() {
                    listener.onNewCountDownResponse();
                }
            });
        }
    }

    public interface OnCountDownReceivedListener {
        void onNewCountDownResponse();
    }
}
