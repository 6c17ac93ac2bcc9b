package com.tortevex.app.serverconnection;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tortevex.app.RCApplication;
import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.activity.EinstellungenActivity;
import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.DistributorInfo;
import com.tortevex.app.model.TorteVexException;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.rx.DefaultSubscriber;
import com.tortevex.app.tools.usecase.DefaultUseCase;
import com.tortevex.app.view.DialogUpdate;
import com.tortevex.app.xml.XMLParserHelper;
import com.tortevex.chiptuning.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server path of registration and settings: the use cases as Dagger injects them into AutoUpdateManager fetch from the web
 * service stand-in (stubs/server, data stubs/server/cars.xml); setup page 2 shows its car data.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {

    private Context context;
    private CarInfoManager cars;
    /**
     * A new instance whose use-case fields are filled by the app component's inject in setUp. Each
     * test reads getCarDataUseCase and getUltimateDataUseCase from it.
     */
    private AutoUpdateManager injected;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cars = RCApplication.getCarManager();
        // Each test builds and injects its own manager, so no use case carries over between tests.
        injected = new AutoUpdateManager();
        RCApplication.get(context).getAppComponent().inject(injected);
    }

    /** Runs the use case as the app does and waits for what reaches the main thread: the data or the error. */
    private static <P> Object fetch(DefaultUseCase<P, CarData> useCase, P param) throws InterruptedException {
        // One-element array and latch, because the anonymous subscriber can only write through
        // captured final locals. Whichever callback comes first fills the slot and releases the
        // wait.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        useCase.execute(param, new DefaultSubscriber<CarData>() {
            @Override
            public void onNext(CarData carData) {
                result[0] = carData;
                done.countDown();
            }

            @Override
            public void onErrorReceived(Throwable throwable) {
                result[0] = throwable;
                done.countDown();
            }
        });
        // The result is delivered on the main looper, which Robolectric holds paused, so the loop
        // idles it on every pass. Between passes it waits at most 20 ms on the latch and gives up
        // after about 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        // Fails here with a message instead of returning null when neither callback ran.
        assertEquals("no answer from the server", 0, done.getCount());
        // Gives a CarData for onNext or a Throwable for onErrorReceived, and the caller casts to
        // whichever it expects.
        return result[0];
    }

    private static void assertMode(TorteVexMode mode, int performance, int switchOff, int switchOn) {
        assertEquals(performance, mode.getPerformance());
        assertEquals(switchOff, mode.getSwitchOff());
        assertEquals(switchOn, mode.getSwitchOn());
    }

    /**
     * A CarData that holds only the serial, which is enough for the car manager to add it.
     */
    private static CarData car(String serial) {
        CarData car = new CarData();
        car.setSerialNumber(serial);
        return car;
    }

    @Test
    public void knownSerialGivesCarDataAndModesAndStoresItsDistributor_unknownGivesServerError() throws Exception {
        // A CRE car is active while a GTS is being added: type and distributor follow the car being added.
        cars.addCar(car("851234567890"));
        cars.confirmAdding();
        // The GTS car is added after the CRE car is confirmed, so it is still the car being added
        // while the fetches below run.
        cars.addCar(car("621012345678"));

        // The second argument is false here and true in the update-check test.
        CarData data = (CarData) fetch(injected.getCarDataUseCase, new GetCarDataUseCase.Param("621012345678", false));
        assertEquals("30517", data.getCarId());
        assertEquals("Mercedes-Benz", data.getAutoherstekker());
        assertEquals("C 220 d", data.getModell());
        assertEquals("C-Class (W205)", data.getMotorisierung());
        assertEquals(2143, data.getHebraum());
        assertEquals(125, data.getSerienleistungKW());
        assertEquals(150, data.getSerienleistungKWChip());
        assertEquals(170, data.getSerienleistungPS());
        assertEquals(204, data.getSerienleistungPSWithChip());
        assertEquals(400, data.getDrahmoment());
        assertEquals(460, data.getDrahmomentWithChip());

        CarData modes = (CarData) fetch(injected.getUltimateDataUseCase, new GetUltimateDataUseCase.Param("621012345678", "30517", false));
        // GTS: (mode << 8) | performance; race in the text form keeps switch points 0.
        assertMode(modes.getServiceModus(), 0, 0, 0);
        // Worked example for the sport mode: (1 << 8) | 40 = 256 + 40 = 296. In the same way sport
        // plus gives 512 + 60 = 572 and race gives 768 + 80 = 848.
        assertMode(modes.getSport(), (1 << 8) | 40, 2500, 2000);
        assertMode(modes.getSportPlus(), (2 << 8) | 60, 2500, 2000);
        assertMode(modes.getRace(), (3 << 8) | 80, 0, 0);
        assertEquals("2.3", modes.getSoftware().getVersion());
        assertEquals("2024-11-04", modes.getSoftware().getData());

        List<DistributorInfo> stored = SharedPrefsManager.loadDistributorInfo(context);
        // Only one entry is stored, and it belongs to the GTS serial being added, not to the
        // active CRE car.
        assertEquals(1, stored.size());
        assertEquals("621012345678", stored.get(0).getSerial());
        assertEquals("Northline Performance Ltd", stored.get(0).getCompany());
        assertEquals("Manchester", stored.get(0).getCity());

        Object error = fetch(injected.getCarDataUseCase, new GetCarDataUseCase.Param("629999999999", false));
        assertTrue(error instanceof TorteVexException);
        assertEquals("Unknown serial number.", ((TorteVexException) error).getMessage());
    }

    @Test
    public void updateCheckTellsChangedFromUnchangedData() throws Exception {
        // The stored car as setup stores it: car data and modes from the server.
        CarData stored = car("721012345678");
        // Builds the stored car the way setup does: the car data is copied in, then the modes and
        // software are set, and confirmAdding makes the car active.
        cars.addCar(stored);
        stored.copy((CarData) fetch(injected.getCarDataUseCase, new GetCarDataUseCase.Param("721012345678", false)));
        CarData modes = (CarData) fetch(injected.getUltimateDataUseCase, new GetUltimateDataUseCase.Param("721012345678", stored.getCarId(), false));
        stored.setServiceModus(modes.getServiceModus());
        stored.setSport(modes.getSport());
        stored.setSportPlus(modes.getSportPlus());
        stored.setRace(modes.getRace());
        stored.setSoftware(modes.getSoftware());
        cars.confirmAdding();

        // Both fetches pass true, and their results are compared with the stored active car below.
        CarData update = (CarData) fetch(injected.getCarDataUseCase, new GetCarDataUseCase.Param("721012345678", true));
        CarData ultimateUpdate = (CarData) fetch(injected.getUltimateDataUseCase, new GetUltimateDataUseCase.Param("721012345678", stored.getCarId(), true));
        // The stored car came from the same server data, so neither comparison reports a new
        // version.
        assertFalse(DialogUpdate.newVersionCarData(cars.getActiveCarData(), update));
        assertFalse(DialogUpdate.newVersionUltimateData(cars.getActiveCarData(), ultimateUpdate));

        // Changing one car-data value and the software version makes each comparison report a
        // difference.
        cars.getActiveCarData().setSerienleistungPSWithChip(420);
        cars.getActiveCarData().getSoftware().setVersion("2.9");
        assertTrue(DialogUpdate.newVersionCarData(cars.getActiveCarData(), update));
        assertTrue(DialogUpdate.newVersionUltimateData(cars.getActiveCarData(), ultimateUpdate));

        // The periodic check fetches both and opens settings for the newer software.
        injected.checkForUpdate(context);
        Intent settings = null;
        long end = System.currentTimeMillis() + 20000;
        while (settings == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the update check opened no settings", settings);
        assertEquals(EinstellungenActivity.class.getName(), settings.getComponent().getClassName());
        // The opened settings screen carries the UPDATE extra set to true.
        assertTrue(settings.getBooleanExtra("UPDATE", false));

        // Auto-update off cancels the alarm that auto-update on set.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setAlarm must schedule an alarm that the shadow alarm manager can see, and cancelAlarm
        // must leave none scheduled.
        RCApplication.getAlarm().setAlarm(context);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        RCApplication.getAlarm().cancelAlarm(context);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void softwareLinesWithRunsOfSpacesOrLeadingSpacesAreRead() throws Exception {
        cars.addCar(car("851234567890"));
        // The first line has a leading space and runs of spaces between its parts, and the second
        // line is a bare command. Both must come out as separate config values.
        String lines = Base64.getEncoder().encodeToString(" btslp   +5  10\nsav".getBytes(StandardCharsets.US_ASCII));
        // The race mode is given as text, and a car is added beforehand, as in the other parsing
        // paths.
        CarData data = XMLParserHelper.parseUltimateData(context, "<ultimateData version=\"1.0\" date=\"2024-01-02\">"
                + "<fahrzeugService switchOff=\"0\" switchOn=\"0\" performance=\"0\"/><sport switchOff=\"0\" switchOn=\"0\" performance=\"40\"/>"
                + "<sportPlus switchOff=\"0\" switchOn=\"0\" performance=\"60\"/><race>80</race><software>" + lines + "</software></ultimateData>", null);
        List<TorteVexValue> cfg = data.getSoftware().getCfgFile();
        assertEquals(2, cfg.size());
        assertEquals("btslp", cfg.get(0).getCommand());
        // The "+5" is read as the integer 5 and the third field as value1 10.
        assertEquals(Integer.valueOf(5), cfg.get(0).getValue());
        assertEquals(Integer.valueOf(10), cfg.get(0).getValue1());
        assertEquals("sav", cfg.get(1).getCommand());
    }

    @Test
    public void setupPageTwoShowsTheServersCarData() throws Exception {
        ConfigurationActivity setup = Robolectric.buildActivity(ConfigurationActivity.class,
                ConfigurationActivity.getIntent(context, true)).setup().get();
        // Lets the main looper run the setup page's posted start-up work before the serial is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) setup.findViewById(R.id.config_1_serial_number)).setText("851234567890");
        // The click starts the server fetch for the typed serial.
        setup.findViewById(R.id.config_1_add_serial_text).performClick();

        long end = System.currentTimeMillis() + 20000;
        // The test waits until the car being added has software, because the assertions below also
        // read its modes and config lines, which arrive with the ultimate data.
        while ((cars.getAdding() == null || cars.getAdding().getSoftware() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Volkswagen", ((TextView) setup.findViewById(R.id.config_2_number_1)).getText().toString());
        assertEquals("2.0 TDI", ((TextView) setup.findViewById(R.id.config_2_number_2)).getText().toString());
        assertEquals("Golf VII (5G)", ((TextView) setup.findViewById(R.id.config_2_number_3)).getText().toString());
        // Each shown value is the server value followed by its unit string resource.
        assertEquals("1.968" + setup.getString(R.string.hubraum_unit), ((TextView) setup.findViewById(R.id.config_2_number_4)).getText().toString());
        assertEquals("150" + setup.getString(R.string.serienleistung_ps_unit), ((TextView) setup.findViewById(R.id.config_2_number_6)).getText().toString());
        assertEquals("340" + setup.getString(R.string.drakmoment_unit), ((TextView) setup.findViewById(R.id.config_2_number_7)).getText().toString());
        // CRE keeps the raw performance; its three config lines come with the software.
        assertEquals(60, cars.getAdding().getSportPlus().getPerformance());
        assertEquals(3, cars.getAdding().getSoftware().getCfgFile().size());
    }
}
