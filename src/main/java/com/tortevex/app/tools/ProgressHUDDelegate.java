/*
 * Wraps one ProgressHUD built in the constructor and forwards show and dismiss to it; destroy
 * dismisses it and drops the reference, so show or dismiss called after that throws a
 * NullPointerException.
 */
package com.tortevex.app.tools;

import android.content.Context;
import android.content.DialogInterface;

import com.tortevex.app.view.ProgressHUD;

public class ProgressHUDDelegate {
	
	private ProgressHUD progressHUD;

	public ProgressHUDDelegate(Context context, CharSequence message, boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
		progressHUD = ProgressHUD.getInstance(context, message, indeterminate, cancelListener);
	}

	public void show() {
		progressHUD.show();
	}

	public void dismiss() {
		progressHUD.dismiss();
	}

	public void destroy() {
		progressHUD.dismiss();
		progressHUD = null;
	}
}
