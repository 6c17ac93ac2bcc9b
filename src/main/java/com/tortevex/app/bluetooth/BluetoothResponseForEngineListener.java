/*
 * Handles an engine-status reply. If the activity behind the weak reference is still alive and not
 * finishing, the first received integer is stored in the client's EngineStatus on the UI thread
 * and then passed to the listener; otherwise the reply is dropped.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class BluetoothResponseForEngineListener implements BluetoothClient.BluetoothResponseListener {
    private final WeakReference<Activity> weakReference;
    private final BluetoothClient client;
    private final OnNewEngineValueListener onNewEngineValueListener;

    public BluetoothResponseForEngineListener(WeakReference<Activity> weakReference, BluetoothClient client, OnNewEngineValueListener onNewEngineValueListener) {
        this.weakReference = weakReference;
        this.client = client;
        this.onNewEngineValueListener = onNewEngineValueListener;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onResponseReceived(final Integer... integers) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing())
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(new Integer[]{integers[0]}) {
                @Override
                public void run() {
                    Timber.tag("TAG_BLUETOOTH").i("Changing engine status (command `stat`) to %d", _value);
                    // Stored before notifying, so the listener can read the new status back from
                    // the client.
                    client.EngineStatus.setValue(_value);
                    onNewEngineValueListener.onNewEngineValue(_value);
                }
            });
    }

    public interface OnNewEngineValueListener {
        void onNewEngineValue(Integer engineVal);
    }
}
