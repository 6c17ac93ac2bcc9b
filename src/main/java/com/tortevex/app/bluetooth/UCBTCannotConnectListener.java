/*
 * Handles a Bluetooth "cannot connect" callback on the UI thread of a weakly held activity. It
 * dismisses the progress dialog if it is showing, logs any non-empty error message, and asks the
 * weakly held controller to show its cannot-connect dialog. The callback is dropped if the
 * activity is gone or finishing, and the controller step is skipped if the controller has been
 * collected.
 */
package com.tortevex.app.bluetooth;

import android.app.Activity;

import com.tortevex.app.activity.ChipConnectController;
import com.tortevex.app.view.ProgressHUD;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class UCBTCannotConnectListener implements BluetoothClient.BluetoothCannotConnectListener {
    private WeakReference<Activity> weakReference;
    private WeakReference<ChipConnectController> chipConnectController;
    private ProgressHUD dialog;

    public UCBTCannotConnectListener(WeakReference<Activity> weakReference, ProgressHUD dialog,
                                     ChipConnectController chipConnectController) {
        this.weakReference = weakReference;
        // The controller is wrapped here rather than by the caller, so it is held weakly like the
        // activity, while the dialog stays a strong reference.
        this.chipConnectController = new WeakReference<>(chipConnectController);
        this.dialog = dialog;
    }

    @Override
    public void onBluetoothCannotConnectReceived(String errorMessage) {
        final Activity activity = weakReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new BluetoothClient.NewValueRunnable<String>(errorMessage) {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        Timber.e("ErrorMessage: %s", errorMessage);
                    }
                    if (chipConnectController != null && chipConnectController.get() != null) {
                        chipConnectController.get().showCannotConnectDialog();
                    }
                }
            });
        }
    }
}
