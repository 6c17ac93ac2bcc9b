/*
 * Tells the user that location is off and offers two ways out. Cancel switches off GPS use in the
 * app's GPS helper and closes the dialog; OK opens the system location settings through the
 * activity passed to init, then closes the dialog. init must be called before OK is tapped, and
 * back-key cancelling is disabled.
 */
package com.tortevex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortevex.app.RCApplication;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class DialogGPSDisabled extends Dialog {

	private Button button_cancel;
	private Button button_ok;

	private Activity activity;

	private DialogGPSDisabled dialog;

	public DialogGPSDisabled(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = this;
		dialog.setCancelable(false);
		setContentView(R.layout.dialog_gps_disabled);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// The cancel button's view id is button_ in the layout.
		button_cancel = (Button) findViewById(R.id.button_);
		button_ok = (Button) findViewById(R.id.button_ok);

		final android.view.View.OnClickListener cancel = new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Switches off GPS use in the app's GPS helper, so the app stops relying on
				// location until it is turned on again.
				RCApplication.getGPSHelper().setUseGps(false);
				dialog.dismiss();
			}
		};

		final android.view.View.OnClickListener ok = new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Opens the system screen where the user can turn location sources on.
				final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		};

		button_cancel.setOnClickListener(cancel);
		button_ok.setOnClickListener(ok);

		TextTools.changeFonts(button_cancel, "fonts/Roboto-BoldItalic.ttf");
		TextTools.changeFonts(button_ok, "fonts/Roboto-BoldItalic.ttf");
		final TextView titleText = (TextView) findViewById(android.support.coreui.R.id.title);
		TextTools.changeFonts(titleText, "fonts/Roboto-MediumItalic.ttf");
		final TextView messageText = (TextView) findViewById(android.support.design.R.id.message);
		TextTools.changeFonts(messageText, "fonts/Roboto-Regular.ttf");
	}

	/**
	 * Must be called before the OK button is tapped, since that handler starts the settings screen
	 * through this activity.
	 */
	public void init(final Activity activity) {
		this.activity = activity;
	}

}
