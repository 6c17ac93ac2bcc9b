package com.tortevex.app;

import android.app.Activity;
import android.content.Context;

import com.tortevex.app.model.ApplicationSettings;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.ResponseControlMode;
import com.tortevex.app.model.Software;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.sharedprefs.ApplicationSettingsManager;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.view.DialogDemoNotAvaible;
import com.tortevex.chiptuning.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Demo mode: swaps the stored cars for two demo cars (an Ultimate GTS Black car, active, and a
 * Response Control car) and simulates the chip's state for the screens. The on/off flag is the
 * persisted {@link ApplicationSettings#getDemoMode()}; the simulated values live in memory only.
 */
public class DemoMode {

    private static final String DEMO_ULTIMATE_SERIAL_NUMBER = "721000000000";
    private static final String DEMO_RESPONSE_CONTROL_SERIAL_NUMBER = "100070000000";

    /**
     * Index of the Ultimate demo car, which is made active so page 0 shows it.
     */
    private static final int DEMO_ACTIVE_CAR_INDEX = 0;

    private TorteVexMode actualMode;
    private int tuningStatus = 1;
    /**
     * Warm-up time in minutes.
     */
    private int warmupTime = 0;
    /**
     * Holds the simulated Response Control mode with the same rules as the real settings.
     */
    private ApplicationSettings xlrSettings = new ApplicationSettings();

    public DemoMode() {
        actualMode = createUltimateDemoCar().getSport();
    }

    public boolean getDemoMode() {
        return RCApplication.getSettingsManager().getAppSettings().getDemoMode();
    }

    /**
     * Switching on keeps the user's cars aside and installs the demo cars; switching off puts the
     * kept cars and their active index back. Setting the state it already has changes no cars.
     */
    public void setDemoMode(Context context, boolean demoMode) {
        CarInfoManager carManager = RCApplication.getCarManager();
        boolean wasDemoMode = getDemoMode();
        Timber.d("Demo mode %b -> %b", wasDemoMode, demoMode);

        if (demoMode) {
            if (!wasDemoMode) {
                SharedPrefsManager.saveAllCarsBeforeDemo(context, new ArrayList<>(carManager.getAllCarData()),
                        carManager.getCurrentActiveCardDataIndex());
            }
            carManager.setAllCarsData(createDemoCars());
            carManager.setActiveIndex(context, DEMO_ACTIVE_CAR_INDEX);
            resetSimulation();
        } else if (wasDemoMode) {
            List<CarData> carsBeforeDemo = SharedPrefsManager.loadAllCarsBeforeDemo(context);
            // setAllCarsData keeps the current list for null, so an empty list removes the demo cars.
            carManager.setAllCarsData(carsBeforeDemo != null ? carsBeforeDemo : new ArrayList<>());
            carManager.setActiveIndex(context, SharedPrefsManager.loadActualActiveCarIndexBeforeDemo(context));
        }

        ApplicationSettingsManager settingsManager = RCApplication.getSettingsManager();
        ApplicationSettings settings = settingsManager.getAppSettings();
        settings.setDemoMode(demoMode);
        settingsManager.setAppSettings(context, settings);
    }

    public void showDemoModeAlert(Activity activity) {
        new DialogDemoNotAvaible(activity, R.style.PopupTheme).show();
    }

    public TorteVexMode getActualMode() {
        return actualMode;
    }

    public void setActualMode(TorteVexMode actualMode) {
        if (actualMode != null) {
            this.actualMode = actualMode;
        }
    }

    public int getTuningStatus() {
        return tuningStatus;
    }

    public void setTuningStatus(int tuningStatus) {
        this.tuningStatus = tuningStatus;
    }

    public int getWarmupTime() {
        return warmupTime;
    }

    public void setWarmupTime(int warmupTime) {
        this.warmupTime = warmupTime;
    }

    public ResponseControlMode getXlrMode() {
        return xlrSettings.getXlrMode();
    }

    public void setXlrMode(ResponseControlMode xlrMode) {
        xlrSettings.setXlrMode(xlrMode);
    }

    public ResponseControlMode getLastNonNeutralXlrMode() {
        return xlrSettings.getLastNonNeutralXlrMode();
    }

    private void resetSimulation() {
        actualMode = createUltimateDemoCar().getSport();
        tuningStatus = 1;
        warmupTime = 0;
        xlrSettings = new ApplicationSettings();
    }

    private static List<CarData> createDemoCars() {
        List<CarData> cars = new ArrayList<>();
        cars.add(createUltimateDemoCar());
        cars.add(createResponseControlDemoCar());
        return cars;
    }

    /**
     * A GTS Black car; its performances are stored as (mode << 8) | performance, like the
     * server's modes for this chip: sport 40, sport plus 60, race 80.
     */
    private static CarData createUltimateDemoCar() {
        CarData car = new CarData();
        car.setSerialNumber(DEMO_ULTIMATE_SERIAL_NUMBER);
        car.setCarId("demo-ultimate");
        car.setAutoherstekker("TorteVex");
        car.setModell("Demo");
        car.setMotorisierung("2.0 TDI");
        car.setMotorTechnology("Diesel");
        car.setCabel("");
        car.setHebraum(1968);
        car.setSerienleistungKW(110);
        car.setSerienleistungKWChip(130);
        car.setSerienleistungPS(150);
        car.setSerienleistungPSWithChip(177);
        car.setDrahmoment(320);
        car.setDrahmomentWithChip(380);

        car.setServiceModus(new TorteVexMode(0, 0, 0));
        car.setSport(new TorteVexMode((1 << 8) | 40, 2500, 2000));
        car.setSportPlus(new TorteVexMode((2 << 8) | 60, 2500, 2000));
        car.setRace(new TorteVexMode((3 << 8) | 80, 0, 0));

        Software software = new Software();
        software.setVersion("1.2");
        software.setData("2017-05-01");
        car.setSoftware(software);
        return car;
    }

    private static CarData createResponseControlDemoCar() {
        CarData car = new CarData();
        car.setSerialNumber(DEMO_RESPONSE_CONTROL_SERIAL_NUMBER);
        car.setCarId("demo-response-control");
        return car;
    }
}
