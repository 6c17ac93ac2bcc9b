/*
 * Handles a tuning reply on the UI thread of a live, non-finishing activity. A non-null first
 * integer is stored as the client's TuningEnabled and then passed to the listener.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class BluetoothResponseForTuningListener implements BluetoothClient.BluetoothResponseListener {
    private final OnNewTuningListener onNewTuningListener;
    private final WeakReference<Activity> weakReference;
    private final BluetoothClient client;

    public BluetoothResponseForTuningListener(WeakReference<Activity> weakReference, BluetoothClient client, OnNewTuningListener onNewTuningListener) {
        this.weakReference = weakReference;
        this.client = client;
        this.onNewTuningListener = onNewTuningListener;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onResponseReceived(final Integer... integers) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing())
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(new Integer[]{integers[0]}) {
                @Override
                public void run() {
                    // A null value is skipped entirely, leaving the client's previous tuning state
                    // and the listener untouched.
                    if (_value != null) {
                        client.TuningEnabled.setValue(_value);

                        Timber.tag("TAG_INPUT").d("New value of tuning received: %d", _value);

                        onNewTuningListener.onNewTuning(_value);
                    }
                }
            });
    }

    public interface OnNewTuningListener {
        void onNewTuning(Integer value);
    }
}
