package com.tortevex.app;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.data.DataModule;
import com.tortevex.app.di.ApplicationComponent;
import com.tortevex.app.di.ApplicationModule;
import com.tortevex.app.di.DaggerApplicationComponent;
import com.tortevex.app.model.ApplicationSettings;
import com.tortevex.app.model.CarData;
import com.tortevex.app.serverconnection.AutoUpdateManager;
import com.tortevex.app.sharedprefs.ApplicationSettingsManager;
import com.tortevex.app.sharedprefs.ApplicationSettingsManagerImpl;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.CarInfoManagerImpl;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.tools.gps.GPSHelper;
import com.tortevex.app.tools.gps.MockGPSHelper;
import com.tortevex.chiptuning.R;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Holds the app-wide single instances and loads the stored data when the app starts.
 */
public class RCApplication extends Application {

    /**
     * Key of the first-start flag in the default SharedPreferences.
     */
    private static final String FIRST_START_KEY = "shared_preferences_first_start";

    private static CarInfoManager carManager;
    private static TorteVexBluetoothClient torteVexBluetoothClient;
    private static GPSHelper gpsHelper;
    private static ApplicationSettingsManager settingsManager;
    private static AutoUpdateManager alarm;
    private static DemoMode demoMode;

    private ApplicationComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Every screen wraps its context with CalligraphyContextWrapper, which needs this config.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(TextTools.FONT_REGULAR)
                .setFontAttrId(R.attr.fontPath)
                .build());

        settingsManager = new ApplicationSettingsManagerImpl();
        ApplicationSettings loadedSettings = SharedPrefsManager.loadApplicationSettings(this);
        settingsManager.setAppSettings(this, loadedSettings != null ? loadedSettings : new ApplicationSettings());

        // Created before the cars are set, because saving the cars hands the active car's type to
        // this client.
        torteVexBluetoothClient = new TorteVexBluetoothClient(this);

        carManager = new CarInfoManagerImpl(this);
        // The stored active index must be loaded before setAllCarsData, which saves the index it
        // holds and would otherwise overwrite the stored one with -1.
        carManager.getCurrentActiveCardDataIndex();
        List<CarData> loadedCars = SharedPrefsManager.loadAllCarsData(this);
        if (loadedCars != null) {
            carManager.setAllCarsData(loadedCars);
        }

        demoMode = new DemoMode();
        gpsHelper = new MockGPSHelper();
        alarm = new AutoUpdateManager();

        appComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .dataModule(new DataModule(this))
                .build();
    }

    public static RCApplication get(Context context) {
        return (RCApplication) context.getApplicationContext();
    }

    public ApplicationComponent getAppComponent() {
        return appComponent;
    }

    public static CarInfoManager getCarManager() {
        return carManager;
    }

    public static TorteVexBluetoothClient getTorteVexBluetoothClient() {
        return torteVexBluetoothClient;
    }

    public static GPSHelper getGPSHelper() {
        return gpsHelper;
    }

    public static ApplicationSettingsManager getSettingsManager() {
        return settingsManager;
    }

    public static AutoUpdateManager getAlarm() {
        return alarm;
    }

    public static DemoMode getDemoMode() {
        return demoMode;
    }

    /**
     * True until the first-start warning was shown or a serial was scanned.
     */
    public boolean isFirstStart() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(FIRST_START_KEY, true);
    }

    public void setFirstStart(boolean firstStart) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(FIRST_START_KEY, firstStart).apply();
    }
}
