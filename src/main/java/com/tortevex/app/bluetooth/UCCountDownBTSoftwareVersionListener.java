/*
 * Tells a listener, on the UI thread of a weakly held activity, that a software version response
 * arrived, without passing the version on. Responses are ignored once the activity is collected or
 * finishing.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class UCCountDownBTSoftwareVersionListener implements BluetoothClient.BluetoothResponseListener {
    private final WeakReference<Activity> weakReference;
    private final OnNewSoftwareVersionReceivedListener listener;

    public UCCountDownBTSoftwareVersionListener(WeakReference<Activity> weakReference,
                                                OnNewSoftwareVersionReceivedListener listener) {
        this.weakReference = weakReference;
        this.listener = listener;
    }

    @Override
    public void onResponseReceived(Integer... value) {
        final Activity activity = weakReference.get();

        if (activity != null && !activity.isFinishing()) {
            // The response must hold at least two values, because value[1] is read eagerly on the
            // calling thread.
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(value[1]) {
                @Override
                public void run() {
                    listener.onNewSoftwareVersion();
                }
            });
        }
    }

    public interface OnNewSoftwareVersionReceivedListener {
        void onNewSoftwareVersion();
    }
}
