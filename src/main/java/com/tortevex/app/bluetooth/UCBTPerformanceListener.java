/*
 * Forwards a Bluetooth performance response to a listener on the UI thread of a weakly held
 * activity. Responses that arrive after the activity is collected or finishing are dropped. The
 * listener only learns that a new value arrived; the values themselves are not handed on.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class UCBTPerformanceListener implements BluetoothClient.BluetoothResponseListener {
    private final WeakReference<Activity> weakReference;
    private final OnNewPerformanceReceivedListener listener;

    public UCBTPerformanceListener(@NonNull WeakReference<Activity> weakReference,
                                   @NonNull OnNewPerformanceReceivedListener listener) {
        this.weakReference = weakReference;
        this.listener = listener;
    }

    @Override
    public void onResponseReceived(Integer... value) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing()) {
            // value[1] is read before posting, so a response with fewer than two values throws
            // ArrayIndexOutOfBoundsException on the calling thread.
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(value[1]) {
                @Override
                public void run() {
                    listener.onNewPerformanceReceived();
                }
            });
        }
    }

    public interface OnNewPerformanceReceivedListener {
        void onNewPerformanceReceived();
    }
}
