/*
 * Handles a performance reply on the UI thread of a live, non-finishing activity. It stores the
 * first received integer as the client's PerformanceValue, pairs it with the client's current
 * switch-off and switch-on points in a TorteVexMode, and passes that mode to the listener.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.tortevex.app.model.TorteVexMode;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class BluetoothResponseForPerformanceListener implements BluetoothClient.BluetoothResponseListener {
    private static final String TAG = "BluetoothResponseForPerformanceListener";

    private final OnNewTorteVexModeListener onNewTorteVexModeListener;
    private final WeakReference<Activity> weakReference;
    private final BluetoothClient client;

    public BluetoothResponseForPerformanceListener(@NonNull WeakReference<Activity> weakReference, @NonNull BluetoothClient client, @NonNull OnNewTorteVexModeListener onNewTorteVexModeListener) {
        this.weakReference = weakReference;
        this.client = client;
        this.onNewTorteVexModeListener = onNewTorteVexModeListener;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onResponseReceived(final Integer... integers) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing())
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(new Integer[]{integers[0]}) {
                @Override
                public void run() {
                    client.PerformanceValue.setValue(_value);
                    // Unboxing requires the performance value and both switch points to be set; a
                    // null here throws NullPointerException before the listener is called.
                    int perf = _value, swOff = client.SwitchOffPoint.getValue(), swOn = client.SwitchOnPoint.getValue();
                    TorteVexMode rcMode = new TorteVexMode(perf, swOff, swOn);

                    Timber.tag("TAG_UI").d("New performance value arrived: %s", rcMode);

                    onNewTorteVexModeListener.onNewTorteVexMode(rcMode);
                }
            });
    }

    public interface OnNewTorteVexModeListener {
        void onNewTorteVexMode(TorteVexMode rcMode);
    }
}
