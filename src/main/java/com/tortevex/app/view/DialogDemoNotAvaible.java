/*
 * Shows a notice with a single OK button that dismisses it. setCancelable(false) in onCreate keeps
 * the back key and outside taps from closing the dialog, so it closes through OK.
 */
package com.tortevex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class DialogDemoNotAvaible extends Dialog {

	private Button button_ok;

	private DialogDemoNotAvaible dialog;

	public DialogDemoNotAvaible(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Unlike the other constructor, this one neither removes the title nor sets outside-tap
	 * cancelling.
	 */
	public DialogDemoNotAvaible(final Context context, final int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = this;
		dialog.setCancelable(false);
		setContentView(R.layout.dialog_demo_not_avaible);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		button_ok = (Button) findViewById(R.id.button_ok);

		final android.view.View.OnClickListener exit = new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		};

		button_ok.setOnClickListener(exit);

		TextTools.changeFonts(button_ok, "fonts/Roboto-BoldItalic.ttf");
		// The title view is found by a support-library id, so the layout must use that id.
		final TextView titleText = (TextView) findViewById(android.support.coreui.R.id.title);
		TextTools.changeFonts(titleText, "fonts/Roboto-MediumItalic.ttf");

	}
}
