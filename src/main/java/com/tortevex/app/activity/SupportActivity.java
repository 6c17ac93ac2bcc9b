/*
 * Shows support contact details and opening hours, and opens the dialer, an email chooser or a
 * browser on request. When the fragment view is created it sets fonts, looks up the stored
 * distributor whose serial equals the active car's serial number and, if that entry has business
 * hours, fills in phone, email, website, formatted hours and address. The callSupport,
 * emailSupport and openWebPage handlers use the distInfo found there, so their targets depend on
 * onFragmentViewCreated having run first; otherwise they fall back to string resources.
 * CreateOpeningHoursString builds the hours text with intToWeekDay, CreateAndConvertTime and
 * GetTimeZoneString.
 */
package com.tortevex.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.DistributorInfo;
import com.tortevex.app.model.OpeningHour;
import com.tortevex.app.model.OpeningTime;
import com.tortevex.app.model.Weekday;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SupportActivity extends ActivityBase {
	
	private DistributorInfo distInfo = null; // Distributor info matching the active car's serial number, or null if none is stored.
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragmentLayout(R.layout.activity_support);	
	}
	
	@Override
	protected CustomFragment instantiateFragment() {
		return new CustomFragment();
	}	

	@Override
	public void onFragmentViewCreated(View view) {
		super.onFragmentViewCreated(view);
		TextTools.changeFonts(findViewById(R.id.support_opening_hours), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.textView1), "fonts/Roboto-Italic.ttf");
		TextTools.changeFonts(findViewById(R.id.textView2), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.TextView02), "fonts/Roboto-Italic.ttf");
		TextTools.changeFonts(findViewById(R.id.TextView01), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.s_tortevex_address), "fonts/Roboto-MediumItalic.ttf");
		TextTools.changeFonts(findViewById(R.id.TextView03), "fonts/Roboto-Regular.ttf");
		TextTools.changeFonts(findViewById(R.id.TextView06), "fonts/Roboto-Italic.ttf");
		
		List<DistributorInfo> distInfoList = SharedPrefsManager.loadDistributorInfo(this);
		// Reset before the search so a view created again never keeps a match from an earlier
		// pass.
		distInfo = null;
		if (distInfoList != null) {
			// The loop does not stop at a match, so when several entries share the serial the last
			// one wins.
			for (int i = 0; i < distInfoList.size(); i++) {
				if (distInfoList.get(i) != null && RCApplication.getCarManager().getActiveCarData() != null && RCApplication.getCarManager().getActiveCarData().getSerialNumber().equals(distInfoList.get(i).getSerial())) {
					distInfo = distInfoList.get(i);
				}
			}
		}
		
		// The views keep their layout text unless business hours are present too, yet the handlers
		// below use distInfo whenever it is non-null, even without hours.
		if (distInfo != null && distInfo.getBussinessHours() != null) {
			((TextView) findViewById(R.id.textView1)).setText(distInfo.getPhone());
			((TextView) findViewById(R.id.TextView02)).setText(distInfo.getEmail());
			((TextView) findViewById(R.id.TextView06)).setText(distInfo.getWebsite());
			
			String openingHours = CreateOpeningHoursString(distInfo.getBussinessHours());
			TextView openingHoursTextView = (TextView) findViewById(R.id.support_opening_hours);
			openingHoursTextView.setText(openingHours);
			
			// Four lines: company, street, "zip city", country.
			String distributorAddress = distInfo.getCompany() + "\n" +	distInfo.getAddress() + "\n" +	distInfo.getZip() + " " + distInfo.getCity() + "\n" + distInfo.getCountry();
			TextView distAddressTextView = (TextView) findViewById(R.id.TextView03);
			distAddressTextView.setText(distributorAddress);
		}
		
		// The listener is set in every case; openWebPage picks the distributor URL or the resource
		// URL.
		TextView websiteTextView = (TextView) findViewById(R.id.TextView06);
		websiteTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openWebPage(v);
			}
		});
	}
	
	public void callSupport(View view) {		
		String phoneNumber = getString(R.string.company_telephone_digits);
		if (distInfo != null) {
			// Spaces go first, then any bracketed parts: "+49 (0) 123 45" becomes "+49(0)12345"
			// and then "+4912345".
			phoneNumber = distInfo.getPhone().replaceAll(" ", "").replaceAll("\\(.*?\\)", "");
		}
		
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	public void emailSupport(View view) {      
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String emailAddresses = getString(R.string.support_mail_address);    
		if (distInfo != null) {
			emailAddresses = distInfo.getEmail();
		}
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddresses });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.support_mail_title));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.support_email_content));
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.configuration_2_send_email_text)));
	}

	public void openWebPage(View view) {
		String url = getString(R.string.about_web);	
		if (distInfo != null) {			
			url = distInfo.getWebsite();
		}		
		if (!url.startsWith("http://") && !url.startsWith("https://")){
			url = "http://" + url;
		}
				
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}
	
	/**
	 * 1 is Monday up to 6 for Saturday; every other value, 0 and 7 included, yields Sunday.
	 */
	private String intToWeekDay(int weekday) {
		if (weekday == 1) {
			return getString(R.string.monday);
		} else if (weekday == 2) {
			return getString(R.string.tuesday);
		} else if (weekday == 3) {
			return getString(R.string.wednesday);
		} else if (weekday == 4) {
			return getString(R.string.thursday);
		} else if (weekday == 5) {
			return getString(R.string.friday);
		} else if (weekday == 6) {
			return getString(R.string.saturday);
		} else {
			return getString(R.string.sunday);
		}
	}
	
	/**
	 * Copies today's date and current seconds from a new calendar, replacing only hour and minute
	 * from a "hours:minutes" string, e.g. "08:30" gives 8:30 today in the device zone. The
	 * OpeningTime argument is not read and no zone conversion happens. A string without a colon or
	 * with non-numeric parts throws.
	 */
	private GregorianCalendar CreateAndConvertTime(OpeningTime openingHours, String time) {						
		// Get date
		GregorianCalendar gc = new GregorianCalendar();
		
		// Parse time
		GregorianCalendar openingTime = new GregorianCalendar();
		openingTime.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
		openingTime.set(GregorianCalendar.MINUTE, Integer.parseInt(time.split(":")[1]));
		
		gc.setTime(openingTime.getTime());
		return gc;
	}
	
	
	/**
	 * Uses the raw offset, so daylight saving is not counted. An offset of 19800000 ms gives hours
	 * 5 and minutes 330 % 60 = 30, so "GMT+5:30"; -12600000 ms gives abs(-3) and abs(-30), so
	 * "GMT-3:30"; zero stays "GMT".
	 */
	private String GetTimeZoneString(TimeZone timeZone) {
		String timeZoneText = "GMT";
		int gmtOffset = timeZone.getRawOffset();
		
		// Getting hours and minutes difference of the given time zone from the GMT time.
		int hours = Math.abs(gmtOffset / (1000 * 60 * 60 ));
		int minutes = Math.abs((gmtOffset / (1000*60)) % 60);
		if (gmtOffset != 0) {
			timeZoneText = timeZoneText + ((gmtOffset >= 0) ? ("+") : ("-")) + hours;
			String minutesString = (minutes != 0) ? (String.format(Locale.getDefault(), ":%02d", minutes)) : (""); 
			timeZoneText = timeZoneText + minutesString;
		}

		return timeZoneText;
	}
		
	@SuppressLint("SimpleDateFormat")
	private String CreateOpeningHoursString(OpeningTime openinghours) {
		SimpleDateFormat dateFormatTime_default;
		SimpleDateFormat dateFormatTime_24h = new SimpleDateFormat("H:mm");
		SimpleDateFormat dateFormatTime_12h = new SimpleDateFormat("h:mm a");
		// Follows the device's 24-hour setting: "H:mm" prints "9:05", "h:mm a" prints "9:05 am"
		// once the markers below are applied.
		if(DateFormat.is24HourFormat(this)){
			dateFormatTime_default=dateFormatTime_24h;
		}
		else{
			dateFormatTime_default=dateFormatTime_12h;
		}
		// The zone only feeds the label in the closing text; the times themselves are printed as
		// given. An ID Java does not recognise yields GMT.
		TimeZone timeZone = TimeZone.getTimeZone(openinghours.getZone());
		
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		// Use lower-case am/pm markers.
		symbols.setAmPmStrings(new String[]{"am", "pm"});		
		// Only the chosen format gets the markers; the 24-hour pattern has no am/pm field anyway.
		dateFormatTime_default.setDateFormatSymbols(symbols);
		
		String and = getString(R.string.and);
		String from = getString(R.string.from);
		String to = getString(R.string.to);
		String endString = getString(R.string.support_opening_hours_end);
		String weekdayString = "";
		
		// Each weekday group becomes one line. Every group needs at least one day and one opening
		// range, since both are read at index 0.
		for (int i = 0; i < openinghours.getWeekdays().size(); i++) {
			
			Weekday weekday = openinghours.getWeekdays().get(i);
			if (i > 0) {
				weekdayString += "\n";
			}
			weekdayString += intToWeekDay(weekday.getDays().get(0));
			
			// A run of consecutive days prints its first and last day, a gap starts the next run
			// with "and", e.g. [1,2,3,4,5] gives "Monday - Friday" and [1,2,4] "Monday - Tuesday
			// and Thursday". A group with a single day prints only that day.
			for (int k = 1; k < weekday.getDays().size(); k++) {
				// Tracing [1,2,3,5,6]: Wednesday is followed by 5, so " - Wednesday"; 5 does not
				// follow 3, so "and Friday"; 6 is last, so " - Saturday", giving "Monday -
				// Wednesday and Friday - Saturday".
				int day = weekday.getDays().get(k);
				if (day != weekday.getDays().get(k - 1) + 1) {
					weekdayString += and + intToWeekDay(day);
				} else if (k + 1 == weekday.getDays().size() || weekday.getDays().get(k + 1) != day + 1) {
					weekdayString += " - " + intToWeekDay(day);
				}
			}						
			GregorianCalendar openHoursStart = CreateAndConvertTime(openinghours, weekday.getOpeningHours().get(0).getStart());
			GregorianCalendar openHoursEnd = CreateAndConvertTime(openinghours, weekday.getOpeningHours().get(0).getEnd());			
			// The first range uses the from/to words; each further range is joined with "and" in
			// the loop below.
			weekdayString += from + dateFormatTime_default.format(openHoursStart.getTime()) + to + dateFormatTime_default.format(openHoursEnd.getTime());

			for (int k = 1; k < weekday.getOpeningHours().size(); k++) {
				openHoursStart = CreateAndConvertTime(openinghours, weekday.getOpeningHours().get(k).getStart());
				openHoursEnd = CreateAndConvertTime(openinghours, weekday.getOpeningHours().get(k).getEnd());
				weekdayString += and + from + dateFormatTime_default.format(openHoursStart.getTime()) + to + dateFormatTime_default.format(openHoursEnd.getTime());
			}
		}		
		weekdayString += "\n";
		// Only the literal "GMT" in the closing text is swapped for the offset label, e.g.
		// "GMT+1"; text without it stays as it is.
		endString=endString.replace("GMT", GetTimeZoneString(timeZone));
		weekdayString += endString;
		
		return weekdayString;
	}
}
