/*
 * Offers two choices: the shop button opens the web address from R.string.about_web in a browser,
 * and the demo button dismisses the dialog. The shop button starts the browser through the
 * activity set by init, so init must be called before that button can be used. The dialog cannot
 * be cancelled with the back key.
 */
package com.tortevex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class DialogDemoStart extends Dialog {

	private Button button_shop;
	private Button button_demo;

	private Activity mActivity;

	private DialogDemoStart dialog;

	public DialogDemoStart(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	public DialogDemoStart(final Context context, final int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = this;
		dialog.setCancelable(false);
		setContentView(R.layout.dialog_demo_start);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		button_shop = (Button) findViewById(R.id.button_shop);
		button_demo = (Button) findViewById(R.id.button_demo);

		final android.view.View.OnClickListener shop = new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent;
				String url = getContext().getString(R.string.about_web);

				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// The dialog stays open behind the browser; only the demo button dismisses it.
				mActivity.startActivity(intent);
			}
		};

		final android.view.View.OnClickListener demo = new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		};

		button_shop.setOnClickListener(shop);
		button_demo.setOnClickListener(demo);

		TextTools.changeFonts(button_shop, "fonts/Roboto-BoldItalic.ttf");
		TextTools.changeFonts(button_demo, "fonts/Roboto-BoldItalic.ttf");
		final TextView titleText = (TextView) findViewById(android.support.coreui.R.id.title);
		TextTools.changeFonts(titleText, "fonts/Roboto-MediumItalic.ttf");
		final TextView messageText = (TextView) findViewById(android.support.design.R.id.message);
		TextTools.changeFonts(messageText, "fonts/Roboto-Regular.ttf");
	}

	/**
	 * Only the activity is stored; the context argument is not used.
	 */
	public void init(final Context context, final Activity activity) {
		mActivity = activity;
	}

}
