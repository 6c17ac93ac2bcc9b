/*
 * Picks the first screen at launch and then finishes, so this activity leaves no entry to return
 * to. With no stored cars (a null list counts as zero) it opens the chip chooser; otherwise it
 * opens the drive-settings connecting screen, passing 1 as the last argument when the active car's
 * type is response control and 0 when it is not or no car is active.
 */
package com.tortevex.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.annimon.stream.Stream;
import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;

/**
 * Class represents Main Activity
 * 
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Stream.ofNullable(RCApplication.getCarManager().getAllCarData()).count() == 0) {
			NavigationHelper.openChooseChip(this, false, false);
		} else {
			CarData actualCarData = RCApplication.getCarManager().getActiveCarData();
			if (actualCarData == null || !actualCarData.getTorteVexType().isResponseControl()) {
				NavigationHelper.openDriveSettingsConnecting(this, false, true, false, 0);
			} else {
				NavigationHelper.openDriveSettingsConnecting(this, false, true, false, 1);
			}
		}
		finish();
	}
}
