package com.tortevex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevex.app.ChipHost;
import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.activity.MainActivity;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.ResponseControlMode;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.view.CustomAnimUCButtons;
import com.tortevex.app.view.ProgressHUD;
import com.tortevex.app.view.ResponseControlModesView;
import com.tortevex.app.xml.XMLParserHelper;
import com.tortevex.chiptuning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Chip;
import standin.ChipRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drive settings with stored chips and the chip stand-in: the family pages, Ultimate Connect, the
 * warm-up countdown with the active and inactive screens, Response Control, and the mode encoding.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSettingsChipTest {
    private static final String CRE = "851234567890";
    private static final String CRS = "521012345678";
    private static final String GTS = "621012345678";
    private static final String GTS_BLACK = "721012345678";
    private static final String XLR = "100071234567";

    /** The screen on top and its controller. */
    private ActivityController<DriveSettingsActivity> top;

    @Before
    public void setUp() {
        ChipHost.prepare();
    }

    @After
    public void tearDown() {
        RCApplication.getTorteVexBluetoothClient().disconnect();
    }

    @Test
    public void familyPagesSwitchTheActiveCarAndUpsellingOffersAddAndShop() {
        // Only an Ultimate car: the Response Control page is its upselling page.
        ChipHost.storeCar(GTS);
        DriveSettingsActivity drive = launch();
        ViewPager pager = drive.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        assertTrue(drive.getCurrentFragment() instanceof UpsellingFragment);
        assertEquals(GTS, RCApplication.getCarManager().getActiveCarData().getSerialNumber());
        drive.findViewById(R.id.add).performClick();
        assertEquals(ConfigurationActivity.class.getName(),
                shadowOf(drive).getNextStartedActivity().getComponent().getClassName());
        drive.findViewById(R.id.shop).performClick();
        Intent shop = shadowOf(drive).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(Uri.parse("http://www.tortevex.example"), shop.getData());
        top.pause().stop().destroy();

        // With a car of each family, each swipe makes that family's car active and connects to its chip.
        ChipHost.storeCar(XLR);
        drive = launch();
        ViewPager pages = drive.findViewById(R.id.view_pager);
        assertEquals(1, pages.getCurrentItem());
        run(XLR, ChipRegistry.bySerial(XLR)::isLinked);
        pages.setCurrentItem(0);
        assertEquals(GTS, RCApplication.getCarManager().getActiveCarData().getSerialNumber());
        run(GTS, () -> ChipRegistry.bySerial(GTS).isLinked() && !ChipRegistry.bySerial(XLR).isLinked());
        View logo = drive.findViewById(R.id.ultimate_connect_logo);
        run(GTS, () -> logo.getVisibility() == View.VISIBLE);
        pages.setCurrentItem(1);
        assertEquals(XLR, RCApplication.getCarManager().getActiveCarData().getSerialNumber());
        DriveSettingsActivity rc = drive;
        run(XLR, () -> ChipRegistry.bySerial(XLR).isLinked() && !ChipRegistry.bySerial(GTS).isLinked()
                && rc.findViewById(R.id.response_control_main_lay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ultimatePageWithTwoUltimateCarsConnectsToTheChipInRange() {
        ChipHost.storeCar(CRS);
        ChipHost.storeCar(GTS_BLACK);
        ChipHost.storeCar(XLR);
        DriveSettingsActivity drive = launch();
        run(XLR, ChipRegistry.bySerial(XLR)::isLinked);
        ((ViewPager) drive.findViewById(R.id.view_pager)).setCurrentItem(0);
        run(GTS_BLACK, () -> ChipRegistry.bySerial(GTS_BLACK).isLinked() && !ChipRegistry.bySerial(XLR).isLinked()
                && RCApplication.getCarManager().getActiveCarData() != null);
        assertEquals(GTS_BLACK, RCApplication.getCarManager().getActiveCarData().getSerialNumber());
    }

    @Test
    public void ultimateConnectWritesPowerModesAndWarmupTime() {
        Chip chip = ChipRegistry.bySerial(CRE);
        // A mode the car does not have: the app writes Sport (Efficiency) in its place.
        chip.setPerformance(55);
        ChipHost.storeCar(CRE);
        DriveSettingsActivity drive = launch();
        CustomAnimUCButtons buttons = drive.findViewById(R.id.uc_custom_buttons);
        ViewGroup modes = (ViewGroup) buttons.getChildAt(4);
        ImageView power = (ImageView) buttons.getChildAt(0);
        run(CRE, () -> modes.getVisibility() == View.VISIBLE && imageOf(power) == R.drawable.power_efficiency);
        assertMode(chip, 40, 2500, 2000);

        // Race and Sport write switch points and btslp (CRE), and the power icon follows.
        tap(modes.getChildAt(2));
        run(CRE, () -> imageOf(power) == R.drawable.power_race);
        assertMode(chip, 80, 2800, 2200);
        tap(modes.getChildAt(1));
        run(CRE, () -> imageOf(power) == R.drawable.power_sport);
        assertMode(chip, 60, 2600, 2100);

        // Warm-up timer: its switch sets one minute, a drag to three o'clock four minutes; wti is in seconds.
        ViewGroup timer = (ViewGroup) ((ViewGroup) buttons.getChildAt(1)).getChildAt(0);
        ViewGroup timerSwitch = drive.findViewById(R.id.uc_warmup_switch_layout);
        tap(timerSwitch.getChildAt(1));
        run(CRE, () -> chip.getWarmupTime() == 60);
        View arc = timer.getChildAt(0);
        tap(arc, arc.getWidth() - 2, arc.getHeight() / 2f);
        run(CRE, () -> chip.getWarmupTime() == 240);
        assertEquals("4:00", ((TextView) timer.getChildAt(2)).getText().toString());

        // Power off writes ten 0 and the controls close; power on writes ten 1 and they open again. The
        // progress HUD that waits for the chip's answer can be cancelled.
        tap(buttons.getChildAt(2));
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud instanceof ProgressHUD && hud.isShowing());
        hud.onBackPressed();
        assertFalse(hud.isShowing());
        run(CRE, () -> chip.getTuning() == 0 && modes.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, drive.findViewById(R.id.uc_buttons_off_top).getVisibility());
        tap(buttons.getChildAt(2));
        run(CRE, () -> chip.getTuning() == 1 && modes.getVisibility() == View.VISIBLE);

        // The help overlay opens from the info button and closes with its close button.
        drive.findViewById(R.id.action_bar_info).performClick();
        View info = drive.findViewById(R.id.container_info);
        run(CRE, () -> info.getVisibility() == View.VISIBLE && drive.findViewById(R.id.uc_2content) != null);
        drive.findViewById(R.id.button_info_close).performClick();
        run(CRE, () -> info.getVisibility() == View.GONE);
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp-xxhdpi")
    public void warmupSwitchAndPowerEachDoOnlyTheirOwnJobWhenTouched() {
        Chip chip = ChipRegistry.bySerial(CRE);
        ChipHost.storeCar(CRE);
        DriveSettingsActivity drive = launch();
        CustomAnimUCButtons buttons = drive.findViewById(R.id.uc_custom_buttons);
        run(CRE, () -> buttons.getChildAt(4).getVisibility() == View.VISIBLE);
        touchOnScreen(drive, ((ViewGroup) drive.findViewById(R.id.uc_warmup_switch_layout)).getChildAt(1));
        run(CRE, () -> chip.getWarmupTime() == 60 && RCApplication.getTorteVexBluetoothClient().getQueueSize() == 0);
        assertEquals(1, chip.getTuning());
        touchOnScreen(drive, buttons.getChildAt(2));
        run(CRE, () -> chip.getTuning() == 0 && RCApplication.getTorteVexBluetoothClient().getQueueSize() == 0);
        assertEquals(60, chip.getWarmupTime());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void helpOverlayClosesWhenItsCloseButtonIsTouched() {
        ChipHost.storeCar(CRE);
        DriveSettingsActivity drive = launch();
        touchOnScreen(drive, drive.findViewById(R.id.action_bar_info));
        View info = drive.findViewById(R.id.container_info);
        run(CRE, () -> drive.findViewById(R.id.button_info_close) != null && drive.findViewById(R.id.uc_2content).getAlpha() == 1f);
        touchOnScreen(drive, drive.findViewById(R.id.button_info_close));
        run(CRE, () -> info.getVisibility() == View.GONE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ultimatePageShowsTheOpenControlsOnlyWhileTheTuningIsOn() {
        Chip chip = ChipRegistry.bySerial(GTS_BLACK);
        chip.setPerformance(296);
        ChipHost.storeCar(GTS_BLACK);
        DriveSettingsActivity drive = launch();
        View power = ((ViewGroup) drive.findViewById(R.id.uc_custom_buttons)).getChildAt(2);
        // Started with the tuning on, then power off, on and off again.
        boolean[] tuning = {true, false, true, false};
        for (int i = 0; i < tuning.length; i++) {
            if (i > 0) {
                tap(power);
            }
            boolean on = tuning[i];
            run(GTS_BLACK, drawn(drive, () -> chip.getTuning() == (on ? 1 : 0) && showsTuning(drive, on)));
            // It stays so when the animations have ended.
            ChipHost.runUntil(GTS_BLACK, 2000, drawn(drive, () -> false));
            assertTrue(showsTuning(drive, on));
        }
        // A start with the tuning off (the chip keeps it).
        top.pause().stop().destroy();
        RCApplication.getTorteVexBluetoothClient().disconnect();
        DriveSettingsActivity again = launch();
        run(GTS_BLACK, drawn(again, () -> chip.isLinked() && showsTuning(again, false)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void responseControlPowerButtonLooksOnOnlyWhileOn() {
        ChipHost.storeCar(XLR);
        DriveSettingsActivity drive = launch();
        ImageView power = drive.findViewById(R.id.button_response_control_turn_onoff);
        ResponseControlModesView modes = drive.findViewById(R.id.view_response_control_modes);
        run(XLR, drawn(drive, () -> xlrMode() == ResponseControlMode.SPORT && modes.getChildAt(2).isSelected()
                && shows(power, R.drawable.power_efficiency)));
        power.performClick();
        run(XLR, drawn(drive, () -> ChipRegistry.bySerial(XLR).getPerformance() == 2 && shows(power, R.drawable.power_off)));
    }

    @Test
    public void warmupCountdownSkipAndActiveAndInactiveScreens() {
        Chip chip = ChipRegistry.bySerial(GTS);
        chip.setPerformance(296);
        chip.setVersion(180);
        ChipHost.storeCar(GTS);
        DriveSettingsActivity drive = launch();
        CustomAnimUCButtons buttons = drive.findViewById(R.id.uc_custom_buttons);
        ViewGroup modes = (ViewGroup) buttons.getChildAt(4);
        run(GTS, () -> modes.getVisibility() == View.VISIBLE);
        // GTS: Race is written as (mode << 8) | performance = (3 << 8) | 80.
        tap(modes.getChildAt(2));
        run(GTS, () -> chip.getPerformance() == 848);
        tap(((ViewGroup) drive.findViewById(R.id.uc_warmup_switch_layout)).getChildAt(1));
        run(GTS, () -> chip.getWarmupTime() == 60);

        // The inactive page, opened as the connect controller opens it, waits for the engine.
        NavigationHelper.openDriveSettingsInactive(drive, false, false);
        drive = follow(GTS);
        assertTrue(drive.getCurrentFragment() instanceof UltimateConnectInactiveFragment);
        View inactive = drive.findViewById(R.id.main_lay);
        run(GTS, () -> inactive.getVisibility() == View.VISIBLE);

        // The engine starts with the warm-up set: the countdown (wst) shows the mode and ticks; version 180
        // offers no skip, and at the countdown's end the app goes back to drive settings (the controls).
        chip.setEngineStatus(4);
        drive = follow(GTS);
        assertTrue(drive.getCurrentFragment() instanceof UltimateConnectCountDownFragment);
        TextView time = drive.findViewById(R.id.uc_countdown_time);
        TextView module = drive.findViewById(R.id.uc_countdown_module);
        run(GTS, () -> time.getText().toString().matches(" 0:5\\d "));
        String first = time.getText().toString();
        run(GTS, () -> !time.getText().toString().equals(first));
        assertEquals("Race", module.getText().toString());
        assertEquals(View.GONE, drive.findViewById(R.id.uc_countdown_break).getVisibility());
        chip.setCountdown(0);
        drive = follow(GTS);
        assertTrue(drive.getCurrentFragment() instanceof UltimateConnectFragment);

        // From version 181 the countdown offers the skip, which sends wsk and so ends the countdown.
        chip.setEngineStatus(0);
        chip.setVersion(181);
        chip.setEngineStatus(4);
        drive = follow(GTS);
        View skip = drive.findViewById(R.id.uc_countdown_break);
        run(GTS, () -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        drive = follow(GTS);
        assertEquals(0, chip.getCountdown());
        assertTrue(drive.getCurrentFragment() instanceof UltimateConnectFragment);

        // The active screen (opened as the app's opener does; the chip path never opens it) shows the chip's
        // mode and its engine image.
        NavigationHelper.openUltimateConnectActive(drive, false, false);
        drive = follow(GTS);
        assertTrue(drive.getCurrentFragment() instanceof UltimateConnectActiveFragment);
        TextView activeModule = drive.findViewById(R.id.uc_active_module);
        ImageView engine = drive.findViewById(R.id.uc_active_engine);
        run(GTS, () -> activeModule.getText().toString().endsWith("Race") && imageOf(engine) == R.drawable.engine_race);
    }

    @Test
    public void activeScreenOpensBeforeTheChipReportsAMode() {
        ChipHost.storeCar(GTS);
        top = Robolectric.buildActivity(DriveSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DriveSettingsActivity.class).putExtra(DriveSettingsActivity.FRAGMENT_EXTRA, DriveSettingsActivity.ACTIVE_KEY)).setup();
        assertEquals(R.drawable.engine_inactive, imageOf(top.get().findViewById(R.id.uc_active_engine)));
    }

    @Test
    public void responseControlWritesPowerAndSixModesAndKeepsFollowingTheChip() {
        Chip chip = ChipRegistry.bySerial(XLR);
        ChipHost.storeCar(XLR);
        DriveSettingsActivity drive = launch();
        ResponseControlModesView modesView = drive.findViewById(R.id.view_response_control_modes);
        View power = drive.findViewById(R.id.button_response_control_turn_onoff);
        View off = drive.findViewById(R.id.text_response_control_inactive_description);
        run(XLR, () -> drive.findViewById(R.id.response_control_main_lay).getVisibility() == View.VISIBLE
                && xlrMode() == ResponseControlMode.SPORT && modesView.getChildAt(2).isSelected());

        // Power off writes NEUTRAL (2), power on the last mode again.
        power.performClick();
        run(XLR, () -> chip.getPerformance() == 2 && xlrMode() == ResponseControlMode.NEUTRAL
                && off.getVisibility() == View.VISIBLE);
        assertFalse(power.isSelected());
        power.performClick();
        run(XLR, () -> chip.getPerformance() == 3 && xlrMode() == ResponseControlMode.SPORT);
        assertTrue(power.isSelected());

        // Each mode segment writes its btslp value and the mode is kept in the settings.
        ResponseControlMode[] modes = {ResponseControlMode.ECOPLUS, ResponseControlMode.ECO, ResponseControlMode.SPORT,
                ResponseControlMode.SPORTPLUS, ResponseControlMode.RACE, ResponseControlMode.RACEPLUS};
        int[] btslp = {0, 1, 3, 4, 5, 6};
        for (int i = 5; i >= 0; i--) {
            if (i == 2) {
                continue;
            }
            tapMode(modesView, i);
            int index = i;
            run(XLR, () -> chip.getPerformance() == btslp[index] && xlrMode() == modes[index]
                    && modesView.getChildAt(index).isSelected());
        }

        // The page hidden and shown again (the empty Ultimate page between) still follows the chip.
        ViewPager pager = drive.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        chip.setPerformance(5);
        run(XLR, () -> xlrMode() == ResponseControlMode.RACE && modesView.getChildAt(4).isSelected());

        // So does the screen sent to the background and brought back while connected.
        top.pause().stop();
        top.restart().resume();
        chip.setPerformance(4);
        run(XLR, () -> xlrMode() == ResponseControlMode.SPORTPLUS && modesView.getChildAt(3).isSelected());

        // The mode survives a restart of the app.
        RCApplication.getTorteVexBluetoothClient().disconnect();
        ((RCApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(ResponseControlMode.SPORTPLUS, xlrMode());
    }

    @Test
    public void serverModesAreStoredRawForCreAndCrsAndWithTheModeByteForGts() throws Exception {
        // GTS: (mode << 8) | performance, sport 1, sport plus 2, race 3 (given as text, no switch points).
        CarData gts = parseUltimateData(GTS);
        assertEquals(new TorteVexMode(0, 0, 0), gts.getServiceModus());
        assertEquals(new TorteVexMode(296, 2500, 2000), gts.getSport());
        assertEquals(new TorteVexMode(572, 2500, 2000), gts.getSportPlus());
        assertEquals(new TorteVexMode(848, 0, 0), gts.getRace());
        // CRE keeps the server's values; CRS has no performance modes, so its mode byte is 0.
        CarData cre = parseUltimateData(CRE);
        assertEquals(new TorteVexMode(40, 2500, 2000), cre.getSport());
        assertEquals(new TorteVexMode(60, 2600, 2100), cre.getSportPlus());
        assertEquals(new TorteVexMode(80, 2800, 2200), cre.getRace());
        CarData crs = parseUltimateData(CRS);
        assertEquals(new TorteVexMode(35, 2400, 1900), crs.getSport());
        assertEquals(new TorteVexMode(75, 2400, 1900), crs.getRace());
    }

    // --- helpers ---

    private DriveSettingsActivity launch() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        top = Robolectric.buildActivity(DriveSettingsActivity.class, next).setup();
        return top.get();
    }

    /**
     * Waits for the app to open the next drive settings screen and opens it as Android does: the screen on top
     * pauses, the new one starts, then the old one stops.
     */
    private DriveSettingsActivity follow(String serial) {
        run(serial, () -> shadowOf(top.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        assertEquals(DriveSettingsActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(top.get()).clearNextStartedActivities();
        ActivityController<DriveSettingsActivity> below = top.pause();
        top = Robolectric.buildActivity(DriveSettingsActivity.class, next).setup();
        below.stop();
        return top.get();
    }

    private static ResponseControlMode xlrMode() {
        return RCApplication.getSettingsManager().getAppSettings().getXlrMode();
    }

    /** The car's ultimateData of stubs/server/cars.xml as the app gets it: software in Base64, printable ASCII only. */
    private static CarData parseUltimateData(String serial) throws Exception {
        String cars = new String(Files.readAllBytes(Paths.get("stubs/server/cars.xml")), StandardCharsets.US_ASCII);
        int car = cars.indexOf("<car serial=\"" + serial + "\">");
        String data = cars.substring(cars.indexOf("<ultimateData", car), cars.indexOf("</ultimateData>", car) + 15);
        Matcher software = Pattern.compile("<software>(.*)</software>", Pattern.DOTALL).matcher(data);
        if (software.find()) {
            data = software.replaceFirst("<software>" + Base64.getEncoder().encodeToString(
                    software.group(1).trim().replaceAll("\n\\s*", "\n").getBytes(StandardCharsets.US_ASCII)) + "</software>");
        }
        CarData adding = new CarData();
        adding.setSerialNumber(serial);
        RCApplication.getCarManager().addCar(adding);
        return XMLParserHelper.parseUltimateData(RuntimeEnvironment.getApplication(), data.replaceAll("[^\\x20-\\x7E]", ""), null);
    }

    private static void run(String serial, BooleanSupplier condition) {
        assertTrue(ChipHost.runUntil(serial, 15000, condition));
    }

    /** Draws the window before each check, as the screen's frames do: view animations and the mode ring run only while drawn. */
    private static BooleanSupplier drawn(Activity activity, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        return () -> {
            decor.draw(canvas);
            return condition.getAsBoolean();
        };
    }

    /**
     * Tuning on: the mode ring and areas, warm-up title and switch, no "tuning off" texts. Tuning off: the
     * power_off image and the texts only. The warm-up timer is off, so its track shows in neither.
     */
    private static boolean showsTuning(DriveSettingsActivity drive, boolean on) {
        CustomAnimUCButtons buttons = drive.findViewById(R.id.uc_custom_buttons);
        View warmupSwitch = ((ViewGroup) drive.findViewById(R.id.uc_warmup_switch_layout)).getChildAt(1);
        View track = ((ViewGroup) ((ViewGroup) buttons.getChildAt(1)).getChildAt(0)).getChildAt(0);
        return (imageOf((ImageView) buttons.getChildAt(0)) != R.drawable.power_off) == on
                && drawsAtTop(buttons.getChildAt(3)) == on && buttons.getChildAt(4).isShown() == on
                && drive.findViewById(R.id.uc_warmup_title).isShown() == on && warmupSwitch.isShown() == on
                && drive.findViewById(R.id.uc_buttons_off_top).isShown() != on
                && drive.findViewById(R.id.uc_buttons_off_bottom).isShown() != on && !drawsAtTop(track);
    }

    /** Whether the view is shown and draws in its upper quarter: the mode ring turned in, the warm-up track's top. */
    private static boolean drawsAtTop(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * (bitmap.getHeight() / 4)];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight() / 4);
        return view.isShown() && Arrays.stream(pixels).anyMatch(pixel -> pixel != 0);
    }

    /** Whether the view shows this image. */
    private static boolean shows(ImageView view, int image) {
        return bitmap(view).sameAs(BitmapFactory.decodeResource(view.getResources(), image));
    }

    private static void assertMode(Chip chip, int performance, int switchOff, int switchOn) {
        assertEquals(performance, chip.getPerformance());
        assertEquals(switchOff, chip.getSwitchOff());
        assertEquals(switchOn, chip.getSwitchOn());
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the middle of the view as a finger does: the events go to the activity's window at the view's position. */
    private static void touchOnScreen(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(activity.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Taps a point of the mode's segment that no earlier segment covers (the view hit-tests the images in order). */
    private static void tapMode(ResponseControlModesView view, int index) {
        Bitmap mine = bitmap((ImageView) view.getChildAt(index));
        for (int y = 0; y < mine.getHeight(); y += 4) {
            for (int x = 0; x < mine.getWidth(); x += 4) {
                if (mine.getPixel(x, y) != 0 && !coveredBefore(view, index, x / (float) mine.getWidth(), y / (float) mine.getHeight())) {
                    tap(view, x * view.getWidth() / (float) mine.getWidth(), y * view.getHeight() / (float) mine.getHeight());
                    return;
                }
            }
        }
        throw new AssertionError("no pixel of mode " + index);
    }

    private static boolean coveredBefore(ResponseControlModesView view, int index, float x, float y) {
        for (int i = 0; i < index; i++) {
            Bitmap other = bitmap((ImageView) view.getChildAt(i));
            if (other.getPixel((int) (x * other.getWidth()), (int) (y * other.getHeight())) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The image the view shows (for a selector, the image of its current state). */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable().getCurrent()).getBitmap();
    }
}
