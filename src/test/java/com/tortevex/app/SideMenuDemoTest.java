/*
 * Walks the side menu and demo mode from MainActivity onward under Robolectric, chaining screens
 * by reading each started intent and building that activity with open. Tests either store two real
 * cars with storeRealCars or enter demo from the setup page. They then click drawer entries with
 * clickMenu and check the resulting activity, fragment and state of RCApplication's demo mode and
 * car manager. AsyncTasks run inline and main-looper time is advanced by idle, so effects land on
 * the test thread. drawFrames and touch supply the drawing and time that animations and
 * touch-driven buttons need.
 */
package com.tortevex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.tortevex.app.activity.ActivityBase;
import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.activity.EinstellungenActivity;
import com.tortevex.app.activity.FahrzeugdatenActivity;
import com.tortevex.app.activity.MainActivity;
import com.tortevex.app.activity.SupportActivity;
import com.tortevex.app.fragment.ResponseControlFragment;
import com.tortevex.app.fragment.UltimateConnectActiveFragment;
import com.tortevex.app.fragment.UltimateConnectCountDownFragment;
import com.tortevex.app.fragment.UltimateConnectFragment;
import com.tortevex.app.fragment.UpsellingFragment;
import com.tortevex.app.model.CarData;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;
import com.tortevex.app.view.DialogDemoNotAvaible;
import com.tortevex.chiptuning.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side menu and demo mode, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuDemoTest {

    /**
     * The Ultimate car is stored first; after leaving demo, the Response Control car under
     * XLR_SERIAL must be active again.
     */
    private static final String ULTIMATE_SERIAL = "851234567890";
    private static final String XLR_SERIAL = "100071234567";

    @Before
    public void runTasksInline() {
        // The screens' AsyncTasks run at once, so a tap's effect is there after idling the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores an Ultimate car, then a Response Control car, which becomes the active one. */
    private static void storeRealCars() {
        // Each car is added and confirmed in turn; the XLR car goes second, so it ends up active
        // and the drive screen opens on Response Control.
        CarData ultimate = new CarData();
        ultimate.setSerialNumber(ULTIMATE_SERIAL);
        ultimate.setCarId("4711");
        RCApplication.getCarManager().addCar(ultimate);
        RCApplication.getCarManager().confirmAdding();
        CarData xlr = new CarData();
        xlr.setSerialNumber(XLR_SERIAL);
        xlr.setCarId("4712");
        RCApplication.getCarManager().addCar(xlr);
        RCApplication.getCarManager().confirmAdding();
    }

    private static DriveSettingsActivity launch() {
        // MainActivity itself is not kept: the test follows the activity it starts, which must be
        // DriveSettingsActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return open(DriveSettingsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Half a second of looper time lets the new screen's posted work settle before the caller
        // uses it.
        idle(500);
        return activity;
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Draws the window for a second of frames, as the screen does: the drawer slides and the view
     * animations run while drawn.
     */
    private static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The canvas is a bitmap the size of the decor view. 60 draws with 16 ms idles in between
        // add up to 960 ms, about one second at 60 frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            decor.draw(canvas);
            // The view list is rebuilt on every frame because the hierarchy can change while time
            // passes.
            List<View> views = new ArrayList<>();
            collect(decor, views);
            for (View view : views) {
                if (view.getAnimation() != null) {
                    // Pulls each running view animation forward to the current animation time, so
                    // it reaches its end state as frames pass.
                    view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
                }
            }
            idle(16);
        }
    }

    /**
     * Pre-order, depth first: the view itself, then each child's whole subtree.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** Clicks the side-menu entry with this label and returns the screen it starts. */
    private static Intent clickMenu(ActivityBase activity, int label) {
        ListView list = activity.findViewById(R.id.activity_base_left_drawer);
        String text = activity.getString(label);
        // Inflates each row to compare its label, clicks the first match and returns the intent it
        // started, which is null if nothing was started.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.text_drawer_list_item)).getText())) {
                list.performItemClick(row, i, i);
                idle(100);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // Reaching this point means no row carried the label, which fails the test.
        throw new AssertionError("no menu entry " + text);
    }

    private static void touch(View view) {
        // Sends only ACTION_DOWN, so the press alone is expected to act; then 2000 ms of looper
        // time let the effect finish.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(2000);
    }

    @Test
    public void menuButtonTogglesTheDrawerAndEachEntryOpensItsScreen() {
        storeRealCars();
        DriveSettingsActivity drive = launch();
        // With the XLR car active, the drive screen shows the Response Control fragment.
        assertTrue(drive.getCurrentFragment() instanceof ResponseControlFragment);

        DrawerLayout drawer = drive.getDrawerLayout();
        View menuButton = drive.findViewById(R.id.action_bar_menu);
        menuButton.performClick();
        // The drawer only finishes opening or closing once frames are drawn, so drawFrames follows
        // each click before the state is checked.
        drawFrames(drive);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        menuButton.performClick();
        drawFrames(drive);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the Response Control car active the first entry manages the serial numbers.
        open(PairedDevicesActivity.class, clickMenu(drive, R.string.sidemenu_manageserialnumbers));
        // All entries are clicked on drive's drawer; the screens they open are only checked, not
        // navigated from.
        Intent driving = clickMenu(drive, R.string.sidemenu_drivingsettings);
        // The driving-settings screen must report chip position 1, the same value expected after
        // leaving demo.
        assertEquals(1, NavigationHelper.getChooseChipPosition(open(DriveSettingsActivity.class, driving)));
        EinstellungenActivity settings = open(EinstellungenActivity.class, clickMenu(drive, R.string.settings_settings));
        // Its help overlay sets the titles in another font than the texts.
        settings.findViewById(R.id.einstellungen_info).performClick();
        drawFrames(settings);
        TextView title = settings.findViewById(R.id.settings_1title);
        assertNotSame(((TextView) settings.findViewById(R.id.settings_1content)).getTypeface(), title.getTypeface());
        open(SupportActivity.class, clickMenu(drive, R.string.support));

        // The demo entry switches the demo on; its Ultimate car makes the first entry the profile.
        DriveSettingsActivity demo = open(DriveSettingsActivity.class, clickMenu(drive, R.string.demo));
        assertTrue(RCApplication.getDemoMode().getDemoMode());
        FahrzeugdatenActivity profile = open(FahrzeugdatenActivity.class, clickMenu(demo, R.string.fahrzeugprofil));
        // Managing serial numbers is blocked in demo mode.
        profile.findViewById(R.id.f_seriennummerb).performClick();
        // The demo-block dialog must be the latest shown instead of the paired-devices screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogDemoNotAvaible);
    }

    @Test
    public void demoSimulatesTheChipAndLeavingRestoresTheRealCars() {
        storeRealCars();
        DriveSettingsActivity drive = launch();
        DriveSettingsActivity demo = open(DriveSettingsActivity.class, clickMenu(drive, R.string.demo));
        // Demo makes an Ultimate car active, so the Ultimate Connect fragment replaces Response
        // Control.
        assertTrue(demo.getCurrentFragment() instanceof UltimateConnectFragment);
        // Kept to compare its race mode with the mode the demo simulates after the race tap.
        CarData demoCar = RCApplication.getCarManager().getActiveCarData();

        ViewGroup buttons = demo.findViewById(R.id.uc_custom_buttons);
        // Race, then power off and on again.
        touch(((ViewGroup) buttons.getChildAt(4)).getChildAt(2));
        assertTrue(RCApplication.getDemoMode().getActualMode().compare(demoCar.getRace()));
        touch(buttons.getChildAt(2));
        // Each power touch flips the tuning status: 0 after the first, 1 after the second.
        assertEquals(0, RCApplication.getDemoMode().getTuningStatus());
        touch(buttons.getChildAt(2));
        assertEquals(1, RCApplication.getDemoMode().getTuningStatus());
        // Switching the warm-up timer on sets one minute.
        demo.findViewById(R.id.uc_warmup_title).performClick();
        idle(1000);
        // One second of looper time must leave a warm-up time of 1.
        assertEquals(1, RCApplication.getDemoMode().getWarmupTime());

        demo.findViewById(R.id.uc_motorstart_simuliren).performClick();
        // After 5000 ms the countdown screen must show, with its text containing 0:5.
        idle(5000);
        assertTrue(demo.getCurrentFragment() instanceof UltimateConnectCountDownFragment);
        TextView time = demo.findViewById(R.id.uc_countdown_time);
        assertTrue(time.getText().toString(), time.getText().toString().contains("0:5"));
        // Idling 60000 ms, the one minute set above, must end on the active screen.
        idle(60000);
        assertTrue(demo.getCurrentFragment() instanceof UltimateConnectActiveFragment);

        // The exit button of the active screen leaves the demo.
        demo.getCurrentFragment().getView().findViewById(R.id.uc_countdown_simulation_benden).performClick();
        // Leaving demo must bring back both stored cars, with the XLR car active again.
        assertFalse(RCApplication.getDemoMode().getDemoMode());
        assertEquals(2, RCApplication.getCarManager().getAllCarData().size());
        assertEquals(XLR_SERIAL, RCApplication.getCarManager().getActiveCarData().getSerialNumber());
        // Leaving also starts a new drive screen, which must come back at chip position 1.
        DriveSettingsActivity back = open(DriveSettingsActivity.class, shadowOf(demo).getNextStartedActivity());
        assertEquals(1, NavigationHelper.getChooseChipPosition(back));
    }

    @Test
    public void demoFromSetupPageSurvivesRestartAndTheBannerLeavesIt() {
        // No cars are stored in this test, so the setup page is opened directly.
        ConfigurationActivity config = open(ConfigurationActivity.class,
                ConfigurationActivity.getIntent(RuntimeEnvironment.getApplication(), false));
        config.findViewById(R.id.config_0_demo).performClick();
        // Demo from the setup page stores two cars, even though no real car existed.
        assertEquals(2, RCApplication.getCarManager().getAllCarData().size());

        ((RCApplication) RuntimeEnvironment.getApplication()).onCreate();
        DriveSettingsActivity demo = launch();
        assertTrue(RCApplication.getDemoMode().getDemoMode());
        assertTrue(demo.getCurrentFragment() instanceof UltimateConnectFragment);
        View banner = demo.findViewById(R.id.action_bar_demo_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        assertFalse(RCApplication.getDemoMode().getDemoMode());
        // Leaving demo through the banner removes the demo cars; with no real cars stored, none
        // remain.
        assertTrue(RCApplication.getCarManager().getAllCarData().isEmpty());
        DriveSettingsActivity real = open(DriveSettingsActivity.class, shadowOf(demo).getNextStartedActivity());
        assertEquals(View.INVISIBLE, real.findViewById(R.id.action_bar_demo_layout).getVisibility());
        // Without cars, the new drive screen hides the banner and shows the upselling fragment.
        assertTrue(real.getCurrentFragment() instanceof UpsellingFragment);
    }
}
