package com.tortevex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

/**
 * Class represents Impressum Activity
 * 
 */
public class ImpressumActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragmentLayout(R.layout.activity_impressum);
	}

	@Override
	protected CustomFragment instantiateFragment() {
		return new CustomFragment();
	}

	@Override
	public void onFragmentViewCreated(View view) {
		super.onFragmentViewCreated(view);
		TextTools.changeFonts(findViewById(R.id.i_title), "fonts/Roboto-MediumItalic.ttf");
		TextTools.changeFonts(findViewById(R.id.config_2_number_1), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.uc_warmup_timer_time), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.textView4), "fonts/Roboto-Italic.ttf");
		TextTools.changeFonts(findViewById(R.id.e_title_fahrzeugdaten), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.s_tortevex_address), "fonts/Roboto-Italic.ttf");
		TextTools.changeFonts(findViewById(R.id.TextView05), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.TextView06), "fonts/Roboto-Italic.ttf");
	}
	
	/**
	 * This method opens up a number in a call window
	 * @param v 		View
	 */
	public void callSupport(View v)
	{
		// ACTION_DIAL only opens the dialer with the number filled in; the call is not placed, so
		// no call permission is needed.
		String number = getString(R.string.company_telephone_digits); //Company number is saved in this variable.
	    Intent callIntent = new Intent(Intent.ACTION_DIAL);
	    callIntent.setData(Uri.parse("tel:" + number));
	    startActivity(callIntent);
	}

	/**
	 * This method opens a mail client chooser with predefined content
	 *
	 * @param v The View, which triggered this method call
	 */
	public void emailSupport(View v) {

		//Getting content for email with predefined values
		String email = getString(R.string.support_mail_address);
		String subject = getString(R.string.support_mail_title);
		String message = getString(R.string.support_email_content);

		//Send Intent with variables and attributes
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(Uri.parse("mailto:"));
		// setType clears the mailto data set just above, so mail apps are matched by the
		// text/plain type.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// Lets the chosen mail app start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getString(R.string.configuration_2_send_email_text)));
	}
	/**
	 * This method opens the preset website in a browser
	 * @param v 		View
	 */
	public void openWebPage(View v)
	{
		final String webAddress = getString(R.string.about_web);
		final String url = (webAddress.startsWith("http://") || webAddress.startsWith("https://")) ? webAddress : "http://" + webAddress;
	    Intent webIntent = new Intent(Intent.ACTION_VIEW);
	    webIntent.setData(Uri.parse(url));
	    startActivity(webIntent);
	}
}
