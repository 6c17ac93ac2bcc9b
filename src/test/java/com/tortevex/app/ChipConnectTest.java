/*
 * Runs the connect flow from start to finish under Robolectric. Each test stores a car for one of
 * two chip serials and starts drive settings through MainActivity. It then drives the chip and the
 * app with ChipHost.runUntil until a condition holds or a time limit passes. Results are checked
 * on both sides: the values in the app's bluetooth client, and the state the Chip object reports.
 * setUp prepares ChipHost before each test, and tearDown disconnects the shared client after it.
 */
package com.tortevex.app;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.activity.MainActivity;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.fragment.UltimateConnectFragment;
import com.tortevex.app.fragment.UltimateConnectInactiveFragment;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.view.DialogCannotConnect;
import com.tortevex.app.view.LocationServicesDisabledDialog;
import com.tortevex.chiptuning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import standin.Chip;
import standin.ChipRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drive settings, opened by the launcher as the app does, connects to the stored chip through
 * ChipConnectController: permission and location asked for, PIN and performance read (CRE text, GTS encrypted
 * link with the first-time mode write), controls shown; a wrong PIN; the cannot-connect dialog's cancel and retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ChipConnectTest {

    /**
     * Chip serials: each test looks up its chip by serial, stores a car with the same serial and
     * passes that serial to runUntil.
     */
    private static final String CRE = "851234567890";
    private static final String GTS = "621012345678";

    @Before
    public void setUp() {
        // Runs before every test, before any car is stored.
        ChipHost.prepare();
    }

    @After
    public void tearDown() {
        // The client belongs to the application and is shared, so it is disconnected after each
        // test to keep a link from carrying into the next one.
        RCApplication.getTorteVexBluetoothClient().disconnect();
    }

    private static ActivityController<DriveSettingsActivity> launch() {
        // MainActivity is fully set up first, and the intent it starts next is read from its
        // shadow. Drive settings is built from that intent, so it receives what the app itself
        // sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume; the controller is returned
        // so tests can drive its lifecycle later.
        return Robolectric.buildActivity(DriveSettingsActivity.class, next).setup();
    }

    /** The connecting overlay is gone and the Ultimate mode buttons are shown. */
    private static boolean controlsShown(DriveSettingsActivity drive) {
        // All three must hold: the connecting overlay is not visible, the main layout is visible,
        // and the fifth child of the mode-button group is visible.
        View page = drive.getCurrentFragment().getView();
        ViewGroup buttons = page.findViewById(R.id.uc_custom_buttons);
        return page.findViewById(R.id.connecting_main_lay).getVisibility() != View.VISIBLE
                && page.findViewById(R.id.ultimate_connect_main_lay).getVisibility() == View.VISIBLE
                && buttons.getChildAt(4).getVisibility() == View.VISIBLE;
    }

    @Test
    public void creChipConnectsReadsPinAndPerformanceAndShowsControls() {
        // The chip is looked up so that the client's values can be compared with its own.
        Chip chip = ChipRegistry.bySerial(CRE);
        ChipHost.storeCar(CRE);
        DriveSettingsActivity drive = launch().get();
        // Before any connection, the drive page already shows the connect fragment.
        assertTrue(drive.getCurrentFragment() instanceof UltimateConnectFragment);

        // Polls with controlsShown up to a limit of 15000; false means the controls never appeared
        // within that limit.
        assertTrue(ChipHost.runUntil(CRE, 15000, () -> controlsShown(drive)));
        TorteVexBluetoothClient client = RCApplication.getTorteVexBluetoothClient();
        assertTrue(chip.isLinked());
        // The client's PIN and performance must equal the chip's, which shows that both were read.
        assertEquals(Integer.valueOf(chip.getPin()), client.PinCode.getValue());
        assertEquals(Integer.valueOf(chip.getPerformance()), client.PerformanceValue.getValue());
        assertEquals(Integer.valueOf(181), client.SoftwareVersion.getValue());
    }

    @Test
    public void gtsChipConnectsOverEncryptedLinkAndWritesSportTheFirstTime() {
        Chip chip = ChipRegistry.bySerial(GTS);
        CarData car = ChipHost.storeCar(GTS);
        // Marking the software as not applied makes this the first connect, which triggers the
        // mode write.
        car.getSoftware().setApplied(false);
        DriveSettingsActivity drive = launch().get();

        // This chip gets a longer limit of 20000.
        assertTrue(ChipHost.runUntil(GTS, 20000, () -> controlsShown(drive)));
        TorteVexBluetoothClient client = RCApplication.getTorteVexBluetoothClient();
        // The encrypted link must be up for the reads below to count.
        assertTrue(client.isEncryptionEstablished());
        assertEquals(Integer.valueOf(chip.getPin()), client.PinCode.getValue());
        // first connect: the car's sport mode (mode 1, 40 %) is written and checked
        assertEquals(296, chip.getPerformance());
        // The chip and the client must both show the written value, so the write was confirmed by
        // reading it back.
        assertEquals(Integer.valueOf(296), client.PerformanceValue.getValue());
        // The app marks the software as applied after the write.
        assertTrue(car.getSoftware().isApplied());

        // an encrypted packet (a config line that is a frame: set the warm-up time to 600 s) is
        // answered with an encrypted frame, which the app decrypts and takes
        TorteVexValue line = new TorteVexValue(null, null, null, "0D1058024A0D");
        // Flags the line to be sent encrypted, so the chip's answer comes back as an encrypted
        // frame.
        line.setEncryption(true);
        client.uploadConfig(Collections.singletonList(line));
        // Passing means the app decrypted the answer and stored the new warm-up time in the
        // client.
        assertTrue(ChipHost.runUntil(GTS, 5000, () -> Integer.valueOf(600).equals(client.WarmupTimeValue.getValue())));
        // The chip itself must hold the new value as well.
        assertEquals(600, chip.getWarmupTime());
    }

    @Test
    public void missingPermissionAndLocationAreAskedForThenConnects() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied and both location providers off, the app has to ask for the
        // permission and then find location turned off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ChipHost.storeCar(CRE);
        ActivityController<DriveSettingsActivity> controller = launch();
        DriveSettingsActivity drive = controller.get();

        // the permission is asked for; granted, the app checks location and asks to turn it on
        ChipHost.runUntil(CRE, 300, () -> false);
        // The runUntil before this has a condition that is never true, so it only lets time pass,
        // up to 300, for the request to be made. The recorded request's code and names are fed
        // back below.
        ShadowActivity.PermissionsRequest request = shadowOf(drive).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // requested permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        // The test hands the result to the activity itself, as the system would after the user
        // chooses.
        drive.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Another run with no exit condition, giving the app time to check location and show its
        // dialog.
        ChipHost.runUntil(CRE, 300, () -> false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LocationServicesDisabledDialog);
        // The chip must not be linked while location is still off.
        assertFalse(ChipRegistry.bySerial(CRE).isLinked());

        // OK opens the location settings; back from there with location on, the page connects
        dialog.findViewById(R.id.button_ok).performClick();
        // The OK button must start the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(drive).getNextStartedActivity().getAction());
        // The activity leaves the foreground before location is turned on, so it sees the change
        // only on return.
        controller.pause().stop();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Coming back through restart, start and resume must make the page check location again
        // and connect.
        controller.restart().start().resume();
        assertTrue(ChipHost.runUntil(CRE, 15000, () -> controlsShown(drive)));
    }

    @Test
    public void wrongPinLeadsToTheInactivePage() {
        CarData car = ChipHost.storeCar(CRE);
        // The stored PIN is replaced with 111111, which the test expects the chip to reject.
        car.setPinCode(111111);
        DriveSettingsActivity drive = launch().get();

        // Waits until drive settings has started another activity; peek leaves that intent in
        // place for the next line to take.
        assertTrue(ChipHost.runUntil(CRE, 15000, () -> shadowOf(drive).peekNextStartedActivity() != null));
        Intent next = shadowOf(drive).getNextStartedActivity();
        // The intent's fragment extra must name the inactive page.
        assertEquals(DriveSettingsActivity.INACTIVE_KEY, next.getStringExtra(DriveSettingsActivity.FRAGMENT_EXTRA));
        // Building an activity from that intent shows that the inactive fragment is chosen from
        // the extra.
        DriveSettingsActivity inactive = Robolectric.buildActivity(DriveSettingsActivity.class, next).setup().get();
        assertTrue(inactive.getCurrentFragment() instanceof UltimateConnectInactiveFragment);
    }

    @Test
    public void silentChipShowsCannotConnectCancelReopensRetryConnects() {
        Chip chip = ChipRegistry.bySerial(CRE);
        // A silent chip gives no answer, so the connect attempt must end in the cannot-connect
        // dialog.
        chip.setSilent(true);
        ChipHost.storeCar(CRE);
        ActivityController<DriveSettingsActivity> first = launch();

        // With null, any cannot-connect dialog that is showing counts.
        Dialog dialog = awaitCannotConnect(null);
        assertFalse(chip.isLinked());
        // cancel: drive settings is opened afresh and tries again
        dialog.findViewById(R.id.button_).performClick();
        // The intent started by cancel must target drive settings again.
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(DriveSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The old page finishes itself after starting the new one.
        assertTrue(first.get().isFinishing());
        // The first activity is taken all the way through destroy before the new one is built.
        first.pause().stop().destroy();
        DriveSettingsActivity drive = Robolectric.buildActivity(DriveSettingsActivity.class, next).setup().get();
        // Passing the old dialog makes the wait accept only a new dialog from the new page.
        dialog = awaitCannotConnect(dialog);

        // retry, now that the chip answers
        chip.setSilent(false);
        dialog.findViewById(R.id.button_ok).performClick();
        // Retry dismisses the dialog before it tries again.
        assertFalse(dialog.isShowing());
        assertTrue(ChipHost.runUntil(CRE, 15000, () -> controlsShown(drive)));
        // The PIN read on the second try matches the chip's, so that attempt really connected.
        assertEquals(Integer.valueOf(chip.getPin()), RCApplication.getTorteVexBluetoothClient().PinCode.getValue());
    }

    private static Dialog awaitCannotConnect(Dialog previous) {
        // Three checks: the latest dialog is a cannot-connect dialog, it is a different object
        // from previous, and it is showing.
        assertTrue(ChipHost.runUntil(CRE, 15000, () -> ShadowDialog.getLatestDialog() instanceof DialogCannotConnect
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()));
        // Returns the dialog that the condition matched.
        return ShadowDialog.getLatestDialog();
    }
}
