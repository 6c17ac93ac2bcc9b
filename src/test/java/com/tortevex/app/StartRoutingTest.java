/*
 * Robolectric tests that start MainActivity, expect it to finish and forward to
 * DriveSettingsActivity, and then check which ViewPager page the forwarded screen opens on. The
 * first test uses an empty car list; the second stores a car and runs the application's onCreate
 * again before launching.
 */
package com.tortevex.app;

import android.content.Intent;

import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.activity.MainActivity;
import com.tortevex.app.fragment.UpsellingFragment;
import com.tortevex.app.model.CarData;
import com.tortevex.chiptuning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher routes by the stored cars, and stored cars survive a restart of the application.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    /**
     * Builds MainActivity through its whole start and asserts that it finished and forwarded. It
     * then builds DriveSettingsActivity from the forwarded intent, so any extras MainActivity put
     * on it reach the chip chooser.
     */
    private static DriveSettingsActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DriveSettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DriveSettingsActivity.class, next).setup().get();
    }

    @Test
    public void withoutCarsTheChipChooserShowsBothUpsellingPages() {
        DriveSettingsActivity drive = launch();
        ViewPager pager = drive.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(drive.getCurrentFragment() instanceof UpsellingFragment);
        // With no car stored, page 1 is an upselling page as well.
        pager.setCurrentItem(1);
        assertTrue(drive.getCurrentFragment() instanceof UpsellingFragment);
    }

    @Test
    public void storedResponseControlCarSurvivesRestartAndOpensPageOne() {
        CarData car = new CarData();
        car.setSerialNumber("100071234567");
        car.setCarId("4712");
        // The car is added and then confirmed, the same two-step order the other tests use to make
        // a car active.
        RCApplication.getCarManager().addCar(car);
        RCApplication.getCarManager().confirmAdding();

        // Restart: the application loads what was stored.
        ((RCApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("100071234567", RCApplication.getCarManager().getActiveCarData().getSerialNumber());

        DriveSettingsActivity drive = launch();
        ViewPager pager = drive.findViewById(R.id.view_pager);
        // With a stored car, the pager opens on page 1 instead of the upselling page 0 seen when
        // there are no cars.
        assertEquals(1, pager.getCurrentItem());
    }
}
