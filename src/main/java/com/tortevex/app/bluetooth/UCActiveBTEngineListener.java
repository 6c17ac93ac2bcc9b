/*
 * On any reply, lets the client choose the screen for a live, non-finishing activity on the UI
 * thread, except in demo mode.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;

import com.tortevex.app.RCApplication;

import java.lang.ref.WeakReference;

public class UCActiveBTEngineListener implements BluetoothClient.BluetoothResponseListener {

    private WeakReference<Activity> weakReference;
    private TorteVexBluetoothClient bluetoothClient;

    public UCActiveBTEngineListener(WeakReference<Activity> weakReference, TorteVexBluetoothClient bluetoothClient) {
        this.weakReference = weakReference;
        this.bluetoothClient = bluetoothClient;
    }

    @Override
    public void onResponseReceived(Integer... integers) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing()) {
            // integers[1] is wrapped, so a reply must carry at least two integers, though run()
            // ignores the value and only calls setView.
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(new Integer[]{integers[1]}) {
                @Override
                public void run() {
                    if (RCApplication.getDemoMode().getDemoMode() == false) {
                        bluetoothClient.setView(activity);
                    }
                }
            });
        }
    }
}
