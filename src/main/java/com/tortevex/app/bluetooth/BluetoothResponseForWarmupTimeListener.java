/*
 * Handles a warm-up time reply on the UI thread of a live, non-finishing activity. The first
 * received integer is stored as the client's WarmupTimeValue and then handed to the listener,
 * which can read it back from the client.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class BluetoothResponseForWarmupTimeListener implements BluetoothClient.BluetoothResponseListener {
    private final WeakReference<Activity> weakReference;
    private final BluetoothClient client;
    private final OnNewWarmupValueListener onNewWarmupValueListener;

    public BluetoothResponseForWarmupTimeListener(WeakReference<Activity> weakReference, BluetoothClient client, OnNewWarmupValueListener onNewWarmupValueListener) {
        this.weakReference = weakReference;
        this.client = client;
        this.onNewWarmupValueListener = onNewWarmupValueListener;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onResponseReceived(final Integer... integers) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing())
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(new Integer[]{integers[0]}) {
                @Override
                public void run() {
                    client.WarmupTimeValue.setValue(_value);
                    onNewWarmupValueListener.onNewWarmupValue(_value);
                }
            });
    }

    public interface OnNewWarmupValueListener {
        void onNewWarmupValue(Integer warmuVal);
    }
}
