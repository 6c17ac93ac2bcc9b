/*
 * Each opener builds an explicit Intent for one screen, adds any extras, and passes it through
 * start, which applies clear-top before the launch and finishes the caller after it. The drive
 * settings screen is reached three ways: with no extra, with a pager position that
 * getChooseChipPosition reads back, or with a fragment key through openDriveSettingsFragment.
 * openPairedDevices, openImpressum and openShop call startActivity directly, so they neither clear
 * the stack nor finish the caller, and openShop alone opens a URL instead of an app screen.
 */
package com.tortevex.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.activity.EinstellungenActivity;
import com.tortevex.app.activity.FahrzeugdatenActivity;
import com.tortevex.app.activity.ImpressumActivity;
import com.tortevex.app.activity.SupportActivity;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;
import com.tortevex.chiptuning.R;

/**
 * Starts the app's screens and writes the extras they read. In every opener a {@code finish}
 * argument finishes the calling activity after the start, and a {@code clearTop} argument closes
 * the screens above an existing instance of the target, which then starts anew.
 */
public final class NavigationHelper {

    /**
     * Page of the drive settings pager to show: 0 Ultimate, 1 Response Control.
     */
    private static final String CHOOSE_CHIP_POSITION_EXTRA = "NavigationHelper Choose Chip Position";
    /**
     * Read by FahrzeugdatenActivity; true forwards it to the paired devices screen.
     */
    private static final String BACK_TO_CAR_MANAGER_EXTRA = "ConfigActivity Back To Car Manager";

    /**
     * Only static use; no instance is ever made.
     */
    private NavigationHelper() {
    }

    /**
     * No position extra is written, so getChooseChipPosition on the target falls back to 0, the
     * Ultimate page.
     */
    public static void openChooseChip(Activity activity, boolean finish, boolean clearTop) {
        start(activity, new Intent(activity, DriveSettingsActivity.class), finish, clearTop);
    }

    /**
     * The position is stored unchecked, so any int reaches the pager.
     */
    public static void openChooseChip(Activity activity, boolean finish, boolean clearTop, int position) {
        Intent intent = new Intent(activity, DriveSettingsActivity.class);
        intent.putExtra(CHOOSE_CHIP_POSITION_EXTRA, position);
        start(activity, intent, finish, clearTop);
    }

    /**
     * The screens connect by themselves outside demo mode, so {@code connect} needs no extra.
     */
    public static void openDriveSettingsConnecting(Activity activity, boolean finish, boolean connect, boolean clearTop, int position) {
        // Apart from dropping connect, this call is identical to the positioned openChooseChip.
        openChooseChip(activity, finish, clearTop, position);
    }

    /**
     * The three openers below differ only in the DriveSettingsActivity key written under its
     * FRAGMENT_EXTRA.
     */
    public static void openDriveSettingsInactive(Activity activity, boolean finish, boolean clearTop) {
        openDriveSettingsFragment(activity, DriveSettingsActivity.INACTIVE_KEY, finish, clearTop);
    }

    public static void openUltimateConnectCountDown(Activity activity, boolean finish, boolean clearTop) {
        openDriveSettingsFragment(activity, DriveSettingsActivity.COUNTDOWN_KEY, finish, clearTop);
    }

    public static void openUltimateConnectActive(Activity activity, boolean finish, boolean clearTop) {
        openDriveSettingsFragment(activity, DriveSettingsActivity.ACTIVE_KEY, finish, clearTop);
    }

    /**
     * Both a missing intent and a missing extra give 0, so a start through the position-less
     * openChooseChip also lands on page 0.
     */
    public static int getChooseChipPosition(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null ? intent.getIntExtra(CHOOSE_CHIP_POSITION_EXTRA, 0) : 0;
    }

    /**
     * finish is fixed to false, so the calling screen stays on the back stack under the car data
     * screen.
     */
    public static void openFerzeungendaten(Activity activity, boolean backToCarManager, boolean clearTop) {
        Intent intent = new Intent(activity, FahrzeugdatenActivity.class);
        intent.putExtra(BACK_TO_CAR_MANAGER_EXTRA, backToCarManager);
        start(activity, intent, false, clearTop);
    }

    /**
     * PairedDevicesActivity builds its own intent, and the start helper is bypassed, so no flags
     * are added.
     */
    public static void openPairedDevices(Activity activity) {
        activity.startActivity(PairedDevicesActivity.getIntent(activity));
    }

    public static void openEinstellungen(Activity activity, boolean clearTop) {
        start(activity, new Intent(activity, EinstellungenActivity.class), false, clearTop);
    }

    public static void openSupport(Activity activity, boolean clearTop) {
        start(activity, new Intent(activity, SupportActivity.class), false, clearTop);
    }

    public static void openImpressum(Activity activity) {
        activity.startActivity(new Intent(activity, ImpressumActivity.class));
    }

    /**
     * ConfigurationActivity.getIntent builds the intent from addNext; only clear-top is added
     * here.
     */
    public static void openConfiguration(Activity activity, boolean addNext, boolean clearTop) {
        start(activity, ConfigurationActivity.getIntent(activity, addNext), false, clearTop);
    }

    public static void openShop(Activity activity) {
        String url = activity.getString(R.string.about_web);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        activity.startActivity(intent);
    }

    private static void openDriveSettingsFragment(Activity activity, String fragment, boolean finish, boolean clearTop) {
        Intent intent = new Intent(activity, DriveSettingsActivity.class);
        intent.putExtra(DriveSettingsActivity.FRAGMENT_EXTRA, fragment);
        start(activity, intent, finish, clearTop);
    }

    /**
     * The flag has to be on the intent before startActivity to take effect, and finish runs only
     * after the start was requested; with clearTop and an existing target instance in the task,
     * the screens above it close and, with no single-top flag, the target is recreated.
     */
    private static void start(Activity activity, Intent intent, boolean finish, boolean clearTop) {
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }
}
