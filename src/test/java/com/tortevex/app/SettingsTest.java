/*
 * Drives the settings screen end to end under Robolectric. Each test stores a car with storeCar or
 * ChipHost.storeCar and opens settings through the SupportActivity side menu. It then taps entries
 * and checks alarms, toasts, the update dialog, the stored car data and the chip object from
 * ChipRegistry. ChipHost.prepare runs before every test and the Bluetooth client is disconnected
 * after it. Waits on chip or server traffic go through ChipHost.runUntil with a serial and a
 * timeout, while purely local effects are flushed with ShadowLooper.idleMainLooper.
 */
package com.tortevex.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevex.app.activity.EinstellungenActivity;
import com.tortevex.app.activity.SupportActivity;
import com.tortevex.app.model.CarData;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.view.CustomCheckbox;
import com.tortevex.app.view.DialogUpdate;
import com.tortevex.chiptuning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.Chip;
import standin.ChipRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings with a stored car, against the chip stand-in and the web service stand-in (stubs/server/cars.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Serial of the car most tests store. touch waits on this chip's traffic regardless of which
     * car is stored, so the update-dialog helpers only work with this serial.
     */
    private static final String CRE = "851234567890";
    /**
     * Second serial, used only by the service-mode test, where it is stored as ChipHost.storeCar
     * leaves it, without storeCar's overrides.
     */
    private static final String XLR = "100071234567";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start to the latest settings screen, so a test can pause, stop and destroy it before
     * reopening settings or re-running the application's onCreate.
     */
    private ActivityController<EinstellungenActivity> settingsController;

    @Before
    public void setUp() {
        // Runs before anything is stored, so storeCar and runUntil work on what ChipHost has set
        // up for this test.
        ChipHost.prepare();
    }

    @After
    public void tearDown() {
        // Drops any connection a test opened so the next test does not start with a link already
        // up.
        RCApplication.getTorteVexBluetoothClient().disconnect();
    }

    /**
     * The chip stored as registration leaves it (server strings, car id 10452 of cars.xml, the placeholder e-mail
     * setup saves), with an older software version than cars.xml gives (1.4), so the server offers an update.
     */
    private static CarData storeCar(String serial) {
        CarData car = ChipHost.storeCar(serial);
        car.setCarId("10452");
        car.setCabel("");
        car.setMotorisierung("");
        car.setMotorTechnology("");
        // Must stay below the server's 1.4: the update tests expect 1.3 before applying, 1.4
        // after, and 1.3 again after rollback.
        car.getSoftware().setVersion("1.3");
        car.getSoftware().setData("2024-03-12");
        ResourceTools.saveEmail(RuntimeEnvironment.getApplication(), "email@email.com");
        return car;
    }

    /** Opens settings from the side menu, as the app does. */
    private EinstellungenActivity openSettings() {
        // SupportActivity is built only to reach the shared drawer; settings is then built from
        // the intent its menu fires, not directly.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ListView menu = support.findViewById(R.id.activity_base_left_drawer);
        // Inflates each drawer row through the adapter and clicks the one labelled
        // settings_settings. If no row matches, nothing is started, and start fails on the null
        // intent.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView entry = menu.getAdapter().getView(i, null, menu).findViewById(R.id.text_drawer_list_item);
            if (support.getString(R.string.settings_settings).contentEquals(entry.getText())) {
                menu.performItemClick(null, i, i);
            }
        }
        return start(shadowOf(support).getNextStartedActivity());
    }

    private EinstellungenActivity start(Intent intent) {
        // Makes sure the menu click really targeted settings before the screen is built from that
        // intent.
        assertEquals(EinstellungenActivity.class.getName(), intent.getComponent().getClassName());
        settingsController = Robolectric.buildActivity(EinstellungenActivity.class, intent).setup();
        // Runs posted main-thread work so the screen's setup is finished before tests read its
        // views.
        ShadowLooper.idleMainLooper();
        return settingsController.get();
    }

    /**
     * Returns the text of the most recent toast, or null if none was shown since the last
     * ShadowToast.reset. The text is read from the toast's own TextView through the support
     * library's id.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(android.support.coreui.R.id.text)).getText().toString();
    }

    /**
     * Returns the last DialogUpdate among all dialogs shown, or null. Scanning the whole list
     * instead of taking the latest dialog skips other dialog types shown afterwards.
     */
    private static DialogUpdate updateDialog() {
        DialogUpdate last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DialogUpdate) {
                last = (DialogUpdate) dialog;
            }
        }
        return last;
    }

    /** Waits for the server's answers until the update dialog asks, then taps one of its buttons. */
    private static void answerUpdate(DialogUpdate dialog, int button) {
        // Ending the press with ACTION_UP counts as a tap, after which the dialog must have
        // closed.
        touch(dialog, button, MotionEvent.ACTION_UP);
        assertFalse(dialog.isShowing());
    }

    /** Waits until the update dialog asks, then presses one of its buttons and ends the touch with {@code end}. */
    private static void touch(DialogUpdate dialog, int button, int end) {
        View view = dialog.findViewById(button);
        // Pumps CRE's traffic for up to 10000 ms until the dialog's question area is visible. The
        // server's answer arrives during this wait, and the assertion fails if it never comes.
        assertTrue(ChipHost.runUntil(CRE, 10000, () -> dialog.findViewById(R.id.autoupdate_main).getVisibility() == View.VISIBLE));
        // The button gets raw touch events instead of performClick, so the press can end either
        // with ACTION_UP (a tap) or ACTION_CANCEL (pressed, then slid away).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void autoUpdateToggleSetsAndCancelsTheAlarmAndIsKept() {
        storeCar(CRE);
        EinstellungenActivity settings = openSettings();
        CustomCheckbox box = settings.findViewById(R.id.e_auto_update);

        // Clicks go to the checkbox's _layout. The first click switches auto-update on and must
        // schedule an alarm; the second must cancel it.
        box._layout.performClick();
        assertNotNull(alarms().getNextScheduledAlarm());
        box._layout.performClick();
        assertNull(alarms().getNextScheduledAlarm());
        // switched on again after switching off
        box._layout.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must fire five days out: 5 × 24 × 60 × 60 × 1000 = 432000000 ms from now, with
        // 60000 ms of slack for time spent running the test.
        assertEquals(5L * 24 * 60 * 60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);

        // kept in the settings over a restart
        settingsController.pause().stop().destroy();
        ((RCApplication) app).onCreate();
        // Re-running the application's onCreate simulates a restart. Both the stored flag and the
        // checkbox on a freshly opened screen must still be on.
        assertTrue(RCApplication.getSettingsManager().getAppSettings().isAutoupdate());
        assertTrue(((CustomCheckbox) openSettings().findViewById(R.id.e_auto_update))._check.isChecked());
    }

    @Test
    public void alarmWithChangedServerDataOpensSettingsWithTheUpdateDialog() throws Exception {
        storeCar(CRE);
        ((CustomCheckbox) openSettings().findViewById(R.id.e_auto_update))._layout.performClick();
        // The alarm's PendingIntent is fired by hand below instead of waiting five days.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();

        // the alarm goes off
        alarm.operation.send();
        // Sending the operation starts the work it triggers. runUntil pumps CRE's traffic for up
        // to 10000 ms until some activity start is queued.
        assertTrue(ChipHost.runUntil(CRE, 10000, () -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started intent must carry UPDATE = true; starting settings with it is expected to
        // show the DialogUpdate without tapping search.
        assertTrue(intent.getBooleanExtra("UPDATE", false));
        // re-armed for the next check
        assertNotNull(alarms().getNextScheduledAlarm());

        start(intent);
        DialogUpdate dialog = updateDialog();
        assertNotNull(dialog);
        answerUpdate(dialog, R.id.autoupdate_question_no_button);
    }

    @Test
    public void searchForUpdatesAppliesOrClosesAndRollBackRestores() {
        storeCar(CRE);
        EinstellungenActivity settings = openSettings();

        // nothing to roll back yet
        settings.findViewById(R.id.e_rollback).performClick();
        // A freshly stored car has no previous data, so rollback only toasts
        // settings_nobackupdata.
        assertEquals(settings.getString(R.string.settings_nobackupdata), toastText());

        // no: closes and leaves the car as it is
        settings.findViewById(R.id.e_search_updates).performClick();
        answerUpdate(updateDialog(), R.id.autoupdate_question_no_button);
        // Declining keeps version 1.3 and creates no previous data.
        assertEquals("1.3", RCApplication.getCarManager().getActiveCarData().getSoftware().getVersion());
        assertNull(RCApplication.getCarManager().getActiveCarData().getPreviousData());

        // yes, pressed and slid away from: nothing applied, the dialog still asks
        settings.findViewById(R.id.e_search_updates).performClick();
        DialogUpdate dialog = updateDialog();
        // A DOWN followed by ACTION_CANCEL must not count as pressing yes: the dialog stays open
        // and the version stays 1.3.
        touch(dialog, R.id.autoupdate_question_yes_button, MotionEvent.ACTION_CANCEL);
        assertTrue(dialog.isShowing());
        assertEquals("1.3", RCApplication.getCarManager().getActiveCarData().getSoftware().getVersion());

        // yes: the server's data applied, the previous data kept
        answerUpdate(dialog, R.id.autoupdate_question_yes_button);
        // Accepting replaces the car with the server's entry and keeps the replaced data as
        // previous data, which rollback then restores.
        assertEquals(settings.getString(R.string.einstellungen_car_data_successfully_updated), toastText());
        CarData car = RCApplication.getCarManager().getActiveCarData();
        assertEquals("Volkswagen", car.getAutoherstekker());
        assertEquals("1.4", car.getSoftware().getVersion());
        // Maker is the manufacturer the car had before the update, as ChipHost.storeCar left it,
        // since storeCar does not change it.
        assertEquals("Maker", car.getPreviousData().getAutoherstekker());
        assertEquals("1.3", car.getPreviousData().getSoftware().getVersion());

        // roll back: the previous data again, then nothing more to roll back
        settings.findViewById(R.id.e_rollback).performClick();
        assertEquals(settings.getString(R.string.einstellungen_history_success), toastText());
        car = RCApplication.getCarManager().getActiveCarData();
        assertEquals("Maker", car.getAutoherstekker());
        assertEquals("1.3", car.getSoftware().getVersion());
        // After one rollback the test expects no previous data to be left, so a second tap toasts
        // settings_nobackupdata again.
        settings.findViewById(R.id.e_rollback).performClick();
        assertEquals(settings.getString(R.string.settings_nobackupdata), toastText());
    }

    @Test
    public void serviceModeWritesTheServicePerformance() {
        Chip chip = ChipRegistry.bySerial(CRE);
        // A non-zero start value, so reading 0 afterwards shows that service mode wrote the chip.
        chip.setPerformance(60);
        storeCar(CRE);
        serviceMode(CRE);
        assertEquals(0, chip.getPerformance());

        // a Response Control car, stored as the setup leaves it, gets its neutral mode
        settingsController.pause().stop().destroy();
        // The first chip's link is dropped before the XLR car is stored, so the second run does
        // not start on the CRE connection.
        RCApplication.getTorteVexBluetoothClient().disconnect();
        Chip xlr = ChipRegistry.bySerial(XLR);
        // Starts at 3, so the expected 2 afterwards shows the write.
        xlr.setPerformance(3);
        ChipHost.storeCar(XLR);
        serviceMode(XLR);
        assertEquals(2, xlr.getPerformance());
    }

    private void serviceMode(String serial) {
        EinstellungenActivity settings = openSettings();
        // Clears earlier toasts so the wait below cannot match one shown before this click.
        ShadowToast.reset();
        settings.findViewById(R.id.e_service_mode).performClick();
        // Confirms the service-mode prompt with its OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        String applied = settings.getString(R.string.einstellungen_servis_modus_applied);
        // Pumps the given chip's traffic for up to 15000 ms until the applied toast shows. The
        // write to the chip happens during this wait.
        assertTrue(ChipHost.runUntil(serial, 15000, () -> applied.equals(toastText())));
    }

    @Test
    public void deletePairingsMakesTheChipClearThem() {
        Chip chip = ChipRegistry.bySerial(CRE);
        storeCar(CRE);
        EinstellungenActivity settings = openSettings();
        settings.findViewById(R.id.e_delete_pairing).performClick();
        String cleared = settings.getString(R.string.settings_cleareadbluetoothpairings);
        // The pairing clear is carried out while CRE's traffic is pumped, up to 15000 ms, until
        // the confirmation toast appears.
        assertTrue(ChipHost.runUntil(CRE, 15000, () -> cleared.equals(toastText())));
        assertTrue(chip.hasClearedPairings());
    }

    @Test
    public void helpOverlayShowsTitlesInTheTitleFontAndCloses() {
        storeCar(CRE);
        EinstellungenActivity settings = openSettings();
        settings.findViewById(R.id.einstellungen_info).performClick();
        // Three seconds of looper time let the overlay finish opening before its views are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // Fonts are compared by identity: every title must use the very Typeface object of the
        // screen title, while the content must not.
        Typeface titleFont = ((TextView) settings.findViewById(R.id.einstellugen_title)).getTypeface();
        for (int id : new int[] {R.id.settings_1title, R.id.settings_2title, R.id.settings_3title, R.id.settings_4title}) {
            assertSame(titleFont, ((TextView) settings.findViewById(id)).getTypeface());
        }
        assertNotSame(titleFont, ((TextView) settings.findViewById(R.id.settings_1content)).getTypeface());

        settings.findViewById(R.id.button_info_close).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After closing and idling another three seconds, the overlay container must be GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.container_info).getVisibility());
    }
}
