/*
 * Robolectric tests that walk the chip registration from drive settings' add button. Page 1 takes
 * a serial, typed or scanned. Page 2 shows car data fetched from the server for some serials. Page
 * 3 shows the PIN and connects. Waits that need the chip or the server go through
 * ChipHost.runUntil, which runs the looper in real time and reports the chip to each scan until a
 * condition holds. Scanning is driven by drawing a Code 128 barcode into a synthetic NV21 camera
 * frame and passing it to the shadowed camera's preview callback.
 */
package com.tortevex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.activity.ConfigurationInfoActivity;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.activity.MainActivity;
import com.tortevex.app.barcode.BarcodeScanner;
import com.tortevex.app.barcode.CameraPreview;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.view.DialogUpdateToNewApp;
import com.tortevex.chiptuning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.ChipRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering a chip from the chip chooser's "add", scanning the serial's barcode, and the
 * "where is my serial number" tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterChipTest {

    @Before
    public void setUp() {
        // Fresh permissions, radio state and chip list for each test, so earlier registrations
        // cannot leak in.
        ChipHost.prepare();
    }

    @After
    public void tearDown() {
        // The Bluetooth client lives on the application, so a connection left open would carry
        // into the next test.
        RCApplication.getTorteVexBluetoothClient().disconnect();
    }

    /** From the app's start with no car, taps "add" on the first upselling page: page 1 of the setup. */
    private static ConfigurationActivity openSetup() {
        // With no car stored, drive settings shows the upselling pages, whose add button starts
        // the setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        DriveSettingsActivity drive = Robolectric.buildActivity(DriveSettingsActivity.class, next).setup().get();
        drive.findViewById(R.id.add).performClick();
        next = shadowOf(drive).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        ConfigurationActivity setup = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
        // The serial field exists only on page 1, so its presence proves which page is showing.
        assertNotNull(setup.findViewById(R.id.config_1_serial_number));
        return setup;
    }

    /** Clicks a view of the activity and lets the main looper run what the click posts (page changes). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle runs every task due now without advancing time, which is enough for the page
        // changes a click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeAndAdd(ConfigurationActivity setup, String serial) {
        ((EditText) setup.findViewById(R.id.config_1_serial_number)).setText(serial);
        click(setup, R.id.config_1_add_serial_text);
    }

    /** Types a serial on page 1, taps "add" and returns the message of the error dialog it shows. */
    private static CharSequence rejected(ConfigurationActivity setup, String serial) {
        typeAndAdd(setup, serial);
        // The dialog is dismissed before its message is read, so a later call finds only the
        // newest dialog. The setup must still be on page 1.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertNotNull(setup.findViewById(R.id.config_1_serial_number));
        return shadowOf(dialog).getMessage();
    }

    /** A camera preview frame (NV21) of the frame's size showing {@code code} as a Code 128 barcode. */
    private static byte[] barcodeFrame(String code, Camera.Size size) throws WriterException {
        // Bars span the full frame width and a third of its height.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width, size.height / 3);
        // NV21 holds width×height luma bytes, then half as many chroma bytes; for 480×800 that is
        // 384000 + 192000 = 576000.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 means no colour, and luma 255 makes the whole image white before the bars are
        // drawn.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // Centres the bars vertically: height 800 gives bars 266 tall and top (800 − 266) / 2 =
        // 267.
        int top = (size.height - bars.getHeight()) / 2;
        for (int y = 0; y < bars.getHeight(); y++) {
            // The writer may return a matrix wider than requested, so columns past the frame width
            // are dropped rather than written into the next row.
            for (int x = 0; x < Math.min(size.width, bars.getWidth()); x++) {
                frame[(top + y) * size.width + x] = bars.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** Page 3: PIN shown, connect, the chip answers; returns the drive settings intent the setup sends. */
    private static Intent connectOnPageThree(ConfigurationActivity setup, String serial) {
        // The PIN field is expected to show the serial's last six digits: 851234567890 gives
        // 567890.
        assertEquals(serial.substring(serial.length() - 6),
                ((EditText) setup.findViewById(R.id.config_3_bluetooth_pin_number)).getText().toString());
        setup.findViewById(R.id.config_3_connect).performClick();
        ShadowActivity shadow = shadowOf(setup);
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes it
        // from the queue, so polling and capturing must happen in the same call.
        Intent[] started = new Intent[1];
        assertTrue(ChipHost.runUntil(serial, 20000, () -> (started[0] = shadow.getNextStartedActivity()) != null));
        return started[0];
    }

    private static void assertStoredAndOpened(Intent next, String serial, int page) {
        assertEquals(DriveSettingsActivity.class.getName(), next.getComponent().getClassName());
        CarData active = RCApplication.getCarManager().getActiveCarData();
        assertEquals(serial, active.getSerialNumber());
        assertEquals(ChipRegistry.bySerial(serial).getAddress(), active.getMacAddress());
        // Exactly one stored car proves the registration added the chip once.
        assertEquals(1, RCApplication.getCarManager().getAllCarData().size());
        DriveSettingsActivity drive = Robolectric.buildActivity(DriveSettingsActivity.class, next).setup().get();
        // The expected page is the family of the new car: 0 for the serial starting 85 and 1 for
        // the one starting 10007.
        assertEquals(page, ((ViewPager) drive.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** The page of the info pager that shows {@code text}. */
    private static View pageShowing(ViewPager pager, String text) {
        // Pager children are not matched by index; the page is found by its text instead.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text.equals(((TextView) page.findViewById(R.id.content)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    @Test
    public void registersCreChipThroughCarDataPage() {
        String serial = "851234567890";
        ConfigurationActivity setup = openSetup();
        typeAndAdd(setup, serial);

        // Page 2: car data and ultimate data from the server.
        TextView maker = setup.findViewById(R.id.config_2_number_1);
        // Waits up to 15 s until both the maker text and the pending car's software are set, since
        // the server's answers arrive separately.
        assertTrue(ChipHost.runUntil(serial, 15000,
                () -> maker.getText().length() > 0 && RCApplication.getCarManager().getAdding().getSoftware() != null));
        assertEquals("Volkswagen", maker.getText().toString());
        // Everything but digits and dots is dropped, so only the formatted value, such as 1968
        // shown as 1.968, is compared.
        assertEquals("1.968", ((TextView) setup.findViewById(R.id.config_2_number_4)).getText().toString()
                .replaceAll("[^0-9.]", ""));
        // The "data bad" link sends a chooser intent instead of moving on.
        setup.findViewById(R.id.config_2_data_bad_text).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(setup).getNextStartedActivity().getAction());
        click(setup, R.id.config_2_add_serial_text);

        Intent next = connectOnPageThree(setup, serial);
        assertStoredAndOpened(next, serial, 0);
        assertTrue(RCApplication.getCarManager().getActiveCarData().getSoftware().isApplied());
    }

    @Test
    public void registersXlrChipSkippingCarDataPage() {
        String serial = "100071234567";
        ConfigurationActivity setup = openSetup();
        // A different serial of the same family is added first, to check that returning to page 1
        // keeps it.
        typeAndAdd(setup, "100081111111");
        // XLR goes straight to page 3; back returns to page 1 with the serial, and another serial added then
        // shows its own PIN on page 3.
        assertNotNull(setup.findViewById(R.id.config_3_connect));
        // Back is delivered through onKeyUp, the path the setup uses to step back a page.
        setup.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100081111111", ((EditText) setup.findViewById(R.id.config_1_serial_number)).getText().toString());
        typeAndAdd(setup, serial);

        assertStoredAndOpened(connectOnPageThree(setup, serial), serial, 1);
        // A Response Control car ends with service mode 2, 0, 0, the same value ChipHost.storeCar
        // gives that family.
        assertEquals(new TorteVexMode(2, 0, 0), RCApplication.getCarManager().getActiveCarData().getServiceModus());
    }

    @Test
    public void serialRulesOnPageOne() {
        ConfigurationActivity setup = openSetup();
        // An empty serial and a serial with an unknown prefix are each refused with their own
        // message.
        assertEquals(setup.getString(R.string.dialog_serial_number__serial_number_empty), rejected(setup, ""));
        assertEquals(setup.getString(R.string.conf_serialnum_unsupportedserialnumber), rejected(setup, "991234567890"));

        // This serial is not refused; instead it opens the dialog pointing to a newer app.
        typeAndAdd(setup, "623012345678");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUpdateToNewApp);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ChipHost.storeCar("851234567890");
        // A serial that is already stored is refused as used.
        assertEquals(setup.getString(R.string.conf_serialnum_serialnumused), rejected(setup, "851234567890"));

        // With five cars stored, a sixth serial is refused as too many, and no car is left pending
        // in the car manager.
        for (String serial : new String[] {"521012345678", "421012345678", "621012345678", "721012345678"}) {
            ChipHost.storeCar(serial);
        }
        assertEquals(setup.getString(R.string.car_list_toomanyserialnums), rejected(setup, "100071234567"));
        assertNull(RCApplication.getCarManager().getAdding());
    }

    @Test
    public void scannedBarcodeFillsPageOne() throws Exception {
        ConfigurationActivity setup = openSetup();
        click(setup, R.id.barcode_scannen);
        ShadowActivity.IntentForResult request = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(BarcodeScanner.class.getName(), request.intent.getComponent().getClassName());
        // Sent to the background and brought back, it opens the camera again.
        BarcodeScanner scanner = Robolectric.buildActivity(BarcodeScanner.class, request.intent).setup()
                .pause().stop().restart().start().resume().get();

        // The host's part: the preview surface appears, so CameraPreview starts the preview on the camera.
        CameraPreview preview = (CameraPreview) ((FrameLayout) scanner.findViewById(R.id.cameraPreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not fire callbacks itself, so surfaceCreated is called by hand
        // before the size change that starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(ImageFormat.NV21, 480, 800);
        // The camera is read by reflection from the scanner's field, because the shadow's preview
        // callback is on that instance.
        Field field = BarcodeScanner.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A code with a known prefix but no six digits at its end is refused, the scanner stays open.
        shadowOf(camera).invokePreviewCallback(barcodeFrame("85ABC", size));
        TextView error = ShadowToast.getLatestToast().getView().findViewById(android.support.coreui.R.id.text);
        assertEquals(setup.getString(R.string.conf_serialnum_unsupportedserialnumber), error.getText().toString());
        assertFalse(scanner.isFinishing());

        // A valid serial finishes the scanner with RESULT_OK. Its result intent is passed back to
        // the setup, which fills the serial field.
        shadowOf(camera).invokePreviewCallback(barcodeFrame("851234567890", size));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(setup).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("851234567890",
                ((EditText) setup.findViewById(R.id.config_1_serial_number)).getText().toString());
    }

    @Test
    public void serialInfoShowsBothFamilyTabs() {
        ConfigurationActivity setup = openSetup();
        click(setup, R.id.config_1_info);
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(ConfigurationInfoActivity.class.getName(), next.getComponent().getClassName());
        ConfigurationInfoActivity info = Robolectric.buildActivity(ConfigurationInfoActivity.class, next).setup().get();

        TabLayout tabs = info.findViewById(R.id.tabs);
        ViewPager pager = info.findViewById(R.id.viewpager);
        // Each array is indexed by tab: 0 for the chiptuning family and 1 for the Response Control
        // family.
        int[] titles = {R.string.chipcontrol_title_chiptuningfamily, R.string.chipcontrol_title_responsecontrolfamily};
        int[] texts = {R.string.serialnumber_chiptuning_instructions, R.string.serialnumber_responsecontrol_instructions};
        int[] images = {R.drawable.config_1_info_chip, R.drawable.config_1_info_xlr_chip};
        assertEquals(2, tabs.getTabCount());
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(info.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            View page = pageShowing(pager, info.getString(texts[i]));
            // The image is identified by the resource id its drawable was created from.
            assertEquals(images[i], shadowOf(((ImageView) page.findViewById(R.id.image)).getDrawable())
                    .getCreatedFromResId());
        }

        Toolbar toolbar = info.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it must finish the
        // info screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(info.isFinishing());
    }
}
