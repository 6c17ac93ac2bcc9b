/*
 * Robolectric tests of the screen that lists stored serial numbers. Each test stores cars directly
 * in the app's car manager and starts MainActivity. It replays the intents that lead to drive
 * settings and then, through the side menu, to PairedDevicesActivity. It then works rows,
 * checkboxes and the single bottom button by finding child views by position. Helpers find a row
 * by the serial text in its first child and work out which pager page holds it from the page's
 * left edge. The main looper is advanced after each action so posted updates land before the
 * assertions.
 */
package com.tortevex.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.activity.MainActivity;
import com.tortevex.app.model.CarData;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;
import com.tortevex.chiptuning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing the stored serial numbers, opened from the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PairedDevicesTest {

    /**
     * The test expects the serials starting 85 and 42 on page 0 and the one starting 10007 on page
     * 1.
     */
    private static final String AUDI = "851234567890";
    private static final String BMW = "421012345678";
    private static final String XLR = "100071234567";

    /**
     * Stores through the same addCar then confirmAdding pair that ChipHost.storeCar uses. The car
     * id is derived from the serial, so each stored car gets a distinct one.
     */
    private static void store(String serial, String maker, String model) {
        CarData car = new CarData();
        car.setSerialNumber(serial);
        car.setCarId("id" + serial);
        car.setAutoherstekker(maker);
        car.setModell(model);
        RCApplication.getCarManager().addCar(car);
        RCApplication.getCarManager().confirmAdding();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, so tasks posted with delays up to that run
        // before the next assertion.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Starts the app and opens the serial numbers from the side menu (the active car is the Response Control one). */
    private static PairedDevicesActivity openFromMenu() {
        // Robolectric does not launch started activities by itself, so each next-started intent is
        // built into the following activity by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DriveSettingsActivity drive = Robolectric.buildActivity(DriveSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView menu = drive.findViewById(R.id.activity_base_left_drawer);
        // Drawer row 1 is built straight from the adapter, and its label is checked before the
        // click, so a reordered menu fails here instead of opening another screen.
        View row = menu.getAdapter().getView(1, null, menu);
        assertEquals(drive.getString(R.string.sidemenu_manageserialnumbers), ((TextView) row.findViewById(R.id.text_drawer_list_item)).getText().toString());
        menu.performItemClick(row, 1, 1);
        PairedDevicesActivity paired = Robolectric.buildActivity(PairedDevicesActivity.class, shadowOf(drive).getNextStartedActivity()).setup().get();
        idle();
        return paired;
    }

    /** The list row showing this serial number. */
    private static ViewGroup row(PairedDevicesActivity activity, String serial) {
        // Rows are searched on every pager page, not just the visible one. The container at index
        // 0 holds the serial text first and the display name second.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int page = 0; page < pager.getChildCount(); page++) {
            ViewGroup list = pager.getChildAt(page).findViewById(R.id.list);
            for (int i = 0; i < list.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) list.getChildAt(i);
                // contentEquals compares against the CharSequence directly, and the first matching
                // row across pages wins.
                if (serial.contentEquals(((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText())) {
                    return row;
                }
            }
        }
        // A null result means no page lists the serial, which the delete test relies on.
        return null;
    }

    /** The pager page (0 Ultimate Connect, 1 Response Control) that lists the row. */
    private static int page(PairedDevicesActivity activity, View row) {
        // Three parents up from the row is the pager's page view. Pages sit side by side, each one
        // pager width wide, so left divided by width is the index; for example, left 1080 with
        // width 1080 gives page 1.
        View pageView = (View) row.getParent().getParent().getParent();
        return pageView.getLeft() / activity.findViewById(R.id.view_pager).getWidth();
    }

    /** Leaving starts drive settings clearing the screens above it, this one included. */
    private static void assertDriveSettingsOnTop(Intent intent) {
        assertEquals(DriveSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static void check(ViewGroup row) {
        // Child 1 of a row is its checkbox, and idling afterwards lets the bottom button's label
        // update.
        row.getChildAt(1).performClick();
        idle();
    }

    @Test
    public void listsPerFamilySelectsDeletesAndAdds() {
        store(AUDI, "Audi", "A4");
        store(BMW, "BMW", null);
        store(XLR, null, null);
        PairedDevicesActivity paired = openFromMenu();
        Button button = paired.findViewById(R.id.button);

        assertEquals(0, page(paired, row(paired, AUDI)));
        assertEquals(0, page(paired, row(paired, BMW)));
        assertEquals(1, page(paired, row(paired, XLR)));
        // Maker and model are joined by a single space in the row's second text view.
        assertEquals("Audi A4", ((TextView) ((ViewGroup) row(paired, AUDI).getChildAt(0)).getChildAt(1)).getText().toString());

        // Select and unselect one car, then select the other: only that one stays checked.
        check(row(paired, AUDI));
        // Checking a row turns the button into remove, and unchecking it turns it back into add.
        assertEquals(paired.getString(R.string.serialnumber_remove), button.getText().toString());
        check(row(paired, AUDI));
        assertEquals(paired.getString(R.string.serialnumber_add_new), button.getText().toString());
        check(row(paired, BMW));
        assertFalse(((CheckBox) row(paired, AUDI).getChildAt(1)).isChecked());
        assertTrue(((CheckBox) row(paired, BMW).getChildAt(1)).isChecked());

        // With exactly one row checked, the button deletes that car from both the list and
        // storage, leaving two of the three.
        button.performClick();
        idle();
        assertNull(row(paired, BMW));
        assertNull(RCApplication.getCarManager().getCarBySerial(BMW));
        assertEquals(2, RCApplication.getCarManager().getAllCarData().size());

        // Nothing selected: the button adds a serial number through the registration.
        assertEquals(paired.getString(R.string.serialnumber_add_new), button.getText().toString());
        // With nothing checked, the button starts the registration, whose first page has the
        // serial input.
        button.performClick();
        Intent add = shadowOf(paired).getNextStartedActivity();
        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class, add).setup().get();
        idle();
        assertTrue(config.findViewById(R.id.config_1_serial_number) instanceof EditText);

        // Back from this screen starts drive settings with clear-top.
        paired.onBackPressed();
        assertDriveSettingsOnTop(shadowOf(paired).getNextStartedActivity());
    }

    @Test
    public void deletingACarAfterTheActiveOneKeepsTheActiveCar() {
        store(AUDI, "Audi", "A4");
        store(XLR, null, null);
        store(BMW, "BMW", null);
        // Index 1 is the serial starting 10007, the second one stored. Deleting the car at index 2
        // must not move the active car.
        RCApplication.getCarManager().setActiveIndex(RuntimeEnvironment.getApplication(), 1);
        PairedDevicesActivity paired = openFromMenu();
        check(row(paired, BMW));
        paired.findViewById(R.id.button).performClick();
        idle();
        assertNull(RCApplication.getCarManager().getCarBySerial(BMW));
        assertEquals(XLR, RCApplication.getCarManager().getActiveCarData().getSerialNumber());
    }

    @Test
    public void renamedResponseControlChipKeepsItsNameAfterBack() {
        store(AUDI, "Audi", "A4");
        store(XLR, null, null);
        PairedDevicesActivity paired = openFromMenu();
        ViewPager pager = paired.findViewById(R.id.view_pager);
        // The serial starting 10007 is listed on page 1, where its row offers an editable name.
        pager.setCurrentItem(1);
        idle();

        // Child 2 of the row's container is the name editor, which the other rows' assertions
        // never use.
        EditText name = (EditText) ((ViewGroup) row(paired, XLR).getChildAt(0)).getChildAt(2);
        assertTrue(name.requestFocus());
        name.setText("Garage car");
        // A tap on the empty part of the list takes the focus from the name.
        View list = (View) row(paired, XLR).getParent();
        // A down and up pair 50 ms apart near the list's bottom-left corner, an area the test
        // takes to hold no row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, list.getHeight() - 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, list.getHeight() - 10, 0));
        idle();
        assertFalse(name.hasFocus());

        // Close: the toolbar's navigation button.
        Toolbar toolbar = paired.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked; the navigation button is the one that
        // closes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Intent close = shadowOf(paired).getNextStartedActivity();
        assertDriveSettingsOnTop(close);

        // Restart: the name was stored.
        ((RCApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The edited name is kept in the maker field of the car.
        assertEquals("Garage car", RCApplication.getCarManager().getCarBySerial(XLR).getAutoherstekker());
        DriveSettingsActivity drive = Robolectric.buildActivity(DriveSettingsActivity.class, close).setup().get();
        // Drive settings opened with the close intent shows page 1, the family of the active car.
        assertEquals(1, ((ViewPager) drive.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
