/*
 * Robolectric tests for SupportActivity and ImpressumActivity. Setup forces the 24-hour clock and
 * makes a car with a serial number the active car. One test saves distributor info for that serial
 * and checks the formatted opening hours, address, phone, and dial, mail and web intents; one
 * saves none and expects the company's string resources; one finds the imprint entry in the side
 * menu by its label and checks the imprint's intents. Helpers start an activity and idle the main
 * looper, read a TextView's text, and click a view and take the intent it started.
 */
package com.tortevex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.DistributorInfo;
import com.tortevex.app.model.OpeningHour;
import com.tortevex.app.model.OpeningTime;
import com.tortevex.app.model.Weekday;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.chiptuning.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Support and imprint: the distributor of the active car or the company's own contact,
 * opening hours grouped by weekday, and the call, mail and web intents; the imprint opens from the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportImpressumTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The 24-hour setting makes times render as 13:00 and 17:30, which the opening-hours text
        // compares literally.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        CarData car = new CarData();
        car.setSerialNumber("851234567890");
        // This serial is the one the distributor info in the first test carries, so that info can
        // be matched to the active car.
        RCApplication.getCarManager().addCar(car);
        RCApplication.getCarManager().confirmAdding();
    }

    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Idling lets work posted during setup fill in the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the intent its activity started. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each click's
        // intent is read once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static OpeningHour hours(String start, String end) {
        OpeningHour hour = new OpeningHour();
        hour.setStart(start);
        hour.setEnd(end);
        return hour;
    }

    /**
     * Days are numbers; in the first test 1, 2 and 4 render as Monday, Tuesday and Thursday, and 5
     * as Friday.
     */
    private static Weekday weekday(OpeningHour[] hours, Integer... days) {
        Weekday weekday = new Weekday();
        weekday.setDays(Arrays.asList(days));
        weekday.setOpeningHours(Arrays.asList(hours));
        return weekday;
    }

    private static void assertMail(Intent chooser, String address) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent carries the address as a one-element EXTRA_EMAIL array.
        assertArrayEquals(new String[]{address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void supportShowsTheActiveCarsDistributorAndItsIntents() {
        // The distributor of cars.xml serial 851234567890, stored as the parser stores it; a car
        // whose answer had no distributor is stored as null.
        DistributorInfo info = new DistributorInfo();
        info.setSerial("851234567890");
        info.setCompany("Neckar Tuning GmbH");
        info.setAddress("Industriestrasse 12");
        info.setZip("70565");
        info.setCity("Stuttgart");
        info.setCountry("Germany");
        info.setWebsite("www.neckar-tuning.example");
        info.setEmail("service@neckar-tuning.example");
        info.setPhone("+49 711 5550100");
        OpeningTime time = new OpeningTime();
        time.setZone("Europe/Berlin");
        // Days 1, 2 and 4 share two slots and day 5 has one. The consecutive days 1 and 2 collapse
        // into "Monday - Tuesday", while 4 is joined with "and".
        time.setWeekdays(Arrays.asList(
                weekday(new OpeningHour[]{hours("8:00", "12:00"), hours("13:00", "17:30")}, 1, 2, 4),
                weekday(new OpeningHour[]{hours("8:00", "14:00")}, 5)));
        info.setBussinessHours(time);
        // The list holds null first, as stored for a car with no distributor; the activity has to
        // pass over it and use the entry whose serial matches the active car.
        SharedPrefsManager.saveDistributorInfo(context, Arrays.asList(null, info));

        SupportActivity support = start(SupportActivity.class);
        // A second slot is joined with " and " + " from " as the app writes it (double space).
        assertEquals("Monday - Tuesday and Thursday from 8:00 to 12:00 and  from 13:00 to 17:30\n"
                        + "Friday from 8:00 to 14:00\n"
                        + "All times in your local time (GMT+1).",
                text(support, R.id.support_opening_hours));
        // The address is built from company, street, zip plus city, and country, one per line.
        assertEquals("Neckar Tuning GmbH\nIndustriestrasse 12\n70565 Stuttgart\nGermany", text(support, R.id.TextView03));
        assertEquals("+49 711 5550100", text(support, R.id.textView1));

        Intent call = click(support, R.id.textView1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial URI keeps the plus and drops the spaces of the shown number.
        assertEquals("tel:+497115550100", call.getDataString());
        assertMail(click(support, R.id.TextView02), "service@neckar-tuning.example");
        Intent web = click(support, R.id.TextView06);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.neckar-tuning.example", web.getDataString());
    }

    @Test
    public void withoutDistributorSupportShowsTheCompany() {
        // No distributor info was saved in this test, so each field falls back to a string
        // resource.
        SupportActivity support = start(SupportActivity.class);
        assertEquals(support.getString(R.string.layout_company_opening_hours), text(support, R.id.support_opening_hours));
        assertEquals(support.getString(R.string.layout_company_address), text(support, R.id.TextView03));
        assertEquals("tel:" + support.getString(R.string.company_telephone_digits), click(support, R.id.textView1).getDataString());
        assertMail(click(support, R.id.TextView02), support.getString(R.string.support_mail_address));
    }

    @Test
    public void imprintOpensFromTheSideMenuWithItsIntents() {
        SupportActivity support = start(SupportActivity.class);
        // The menu button is clicked first so the drawer is open before its entries are read.
        support.findViewById(R.id.action_bar_menu).performClick();
        ListView menu = support.findViewById(R.id.activity_base_left_drawer);
        ListAdapter entries = menu.getAdapter();
        int position = 0;
        // Searches by label instead of a fixed position, so entries added above the imprint do not
        // change what is clicked.
        while (!((TextView) entries.getView(position, null, menu).findViewById(R.id.text_drawer_list_item)).getText()
                .toString().equals(support.getString(R.string.sidemenu_impressum))) {
            position++;
        }
        // The entry directly above the imprint must be support.
        assertEquals(support.getString(R.string.support), ((TextView) entries.getView(position - 1, null, menu)
                .findViewById(R.id.text_drawer_list_item)).getText().toString());
        menu.performItemClick(entries.getView(position, null, menu), position, position);
        Intent opened = shadowOf(support).getNextStartedActivity();
        assertEquals(ImpressumActivity.class.getName(), opened.getComponent().getClassName());

        ImpressumActivity imprint = Robolectric.buildActivity(ImpressumActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = click(imprint, R.id.textView4);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + imprint.getString(R.string.company_telephone_digits), call.getDataString());
        assertMail(click(imprint, R.id.s_tortevex_address), imprint.getString(R.string.support_mail_address));
        Intent web = click(imprint, R.id.TextView06);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://" + imprint.getString(R.string.about_web), web.getDataString());
    }
}
