package com.tortevex.app.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortevex.app.RCApplication;
import com.tortevex.app.model.ApplicationSettings;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.DistributorInfo;
import com.tortevex.app.tools.RSATools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Manages storing/loading of the RCApplication data into/from the android SharePrefs
 */
public class SharedPrefsManager {

    /**
     * Log tag used for persistence messages
     */
    private static final String TAG_PERSISTENCE = "TAG_PERSISTENCE";

    /**
     * Key for the saved index of the last used car
     */
    private static final String LAST_USED_CAR = "shared_preferences_last_used_car";
    /**
     * Key for the saved collection of all the cars data {@link CarData}
     */
    private static final String ALL_CARS_KEY = "shared_preferences_all_cars_data";
    /**
     * Key for the saved {@link ApplicationSettings}
     */
    private static final String APPLICATION_SETTINGS_KEY = "shared_preferences_application_settings_data";
    /**
     * Key for the saved list of {@link DistributorInfo}
     */
    private static final String DISTRIBUTOR_INFO_KEY = "shared_preferences_distributor_info_data";
    /**
     * Key for the saved collection of all the before demo cars data {@link CarData}
     */
    private static final String BEFORE_DEMO_CARS_KEY = "shared_preferences_before_demo_cars";
    /**
     * Key for the saved actual active car index in the before demo collection {@link CarData}
     */
    private static final String BEFORE_DEMO_CAR_ACTIVE_INDEX_KEY = "shared_preferences_before_demo_car_active_index";

    /**
     * Saves all the data which may persist on the device
     *
     * @param context Application context
     */
    public static void saveAll(Context context) {
        Timber.tag(TAG_PERSISTENCE).i("Saving all data");

        SharedPrefsManager.saveAllCarsData(
                context,
                RCApplication.getCarManager().getAllCarData(),
                RCApplication.getCarManager().getCurrentActiveCardDataIndex());
        SharedPrefsManager.saveApplicationSettings(context);
    }

    /**
     * Saves all the {@link CarData} which may persist on the device
     *
     * @param context   Application Context
     * @param carData   Collection of @{@link CarData}
     * @param activeCar Actually active car index
     */
    public static void saveAllCarsData(Context context, List<CarData> carData, int activeCar) {
        Timber.tag(TAG_PERSISTENCE).i("Saving all cars data, number of cars to save: %d, active car index: %d", carData.size(), activeCar);

        for (CarData car : carData) {
            Timber.tag(TAG_PERSISTENCE).i("Saving car: %s", car);
            /*Clear the cfg file before the car is serialized.*/
            if (car.getSoftware() != null) {
                car.getSoftware().setCfgFile(new ArrayList<>());
            }
        }
        SharedPrefsManager.save(context, carData, ALL_CARS_KEY);
        SharedPrefsManager.save(context, activeCar, LAST_USED_CAR);
        CarData activeCarData = RCApplication.getCarManager().getActiveCarData();
        if (activeCarData != null) {
            RCApplication.getTorteVexBluetoothClient().setTorteVexType(activeCarData.getTorteVexType());
        }
    }

    /**
     * Method saves the index of actually active car
     *
     * @param context        appication context
     * @param activeCarIndex index of the active car in the local car storage
     */
    public static void saveActiveCarIndex(Context context, int activeCarIndex) {
        Timber.tag(TAG_PERSISTENCE).i("Saving active car index %d", activeCarIndex);
        SharedPrefsManager.save(context, activeCarIndex, LAST_USED_CAR);
    }

    /**
     * Save the {@link CarData} into the {@link Context} SharedPrefs. ALL THE CARS
     *
     * @param context          Context
     * @param allCars          All cars data to be stored
     * @param currentCarNumber Number of the current car
     */
    public static void saveAllCarsBeforeDemo(Context context, List<CarData> allCars, int currentCarNumber) {
        Timber.tag(TAG_PERSISTENCE).i("Saving all cars before demo mode, number of cars to save: %d, active car index: %d", allCars.size(), currentCarNumber);

        for (CarData car : allCars) {
            Timber.tag(TAG_PERSISTENCE).i("Saving car: %s", car);
        }

        SharedPrefsManager.save(context, allCars, BEFORE_DEMO_CARS_KEY);
        SharedPrefsManager.save(context, currentCarNumber, BEFORE_DEMO_CAR_ACTIVE_INDEX_KEY);
    }


    /**
     * Loads all cars before demo mode
     *
     * @param context Application context
     * @return Data stored by the last {@link #saveAllCarsBeforeDemo(Context, List, int)}
     */
    public static List<CarData> loadAllCarsBeforeDemo(Context context) {
        List<CarData> cars = SharedPrefsManager.loadCollection(context, BEFORE_DEMO_CARS_KEY);

        Timber.tag(TAG_PERSISTENCE).i("Loading all cars before demo, number of cars to save: %d", cars == null ? 0 : cars.size());

        if (cars != null) {
            for (CarData car : cars) {
                Timber.tag(TAG_PERSISTENCE).i("Loading car: %s", car);
            }
        }

        return cars;
    }

    /**
     * Loads the index of the actual car in the local car storage
     *
     * @param context Application context
     * @return Index stored by the {@link #saveAllCarsBeforeDemo(Context, List, int)}
     */
    public static int loadActualActiveCarIndexBeforeDemo(Context context) {
        Object carIndex = SharedPrefsManager.load(context, BEFORE_DEMO_CAR_ACTIVE_INDEX_KEY, Integer.class);

        Timber.tag(TAG_PERSISTENCE).i("Loading actual car index before demo: %s", carIndex == null ? "null" : carIndex.toString());

        return carIndex instanceof Integer ? (int) carIndex : -1;
    }

    /**
     * Load the {@link CarData} from the {@link Context} SharedPrefs
     *
     * @param context Application context
     * @return {@link List} of {@link CarData} or null if no data was loaded
     */
    public static List<CarData> loadAllCarsData(Context context) {
        List<CarData> cars = SharedPrefsManager.loadCollection(context, ALL_CARS_KEY);

        Timber.tag(TAG_PERSISTENCE).i("Loading all cars, number of cars to load: %d", cars == null ? 0 : cars.size());

        if (cars != null) {
            for (CarData car : cars) {
                Timber.tag(TAG_PERSISTENCE).i("Loading car: %s", car);
            }
        }

        return cars;
    }


    /**
     * Loads the index of the actual car in the local car storage
     *
     * @param context Application context
     * @return Index stored by the {@link #saveAllCarsData(Context, List, int)}
     */
    public static int loadActCarIndex(Context context) {
        Object carIndex = SharedPrefsManager.load(context, LAST_USED_CAR, Integer.class);
        int act = carIndex != null ? (int) carIndex : -1;

        Timber.tag(TAG_PERSISTENCE).i("Loading actual car index: %d", act);

        return act;
    }

    /*******************************************************************************************************************************************************************************************

     Application settings

     *******************************************************************************************************************************************************************************************/

    /**
     * Save the actual {@link ApplicationSettings} into the {@link Context} SharedPrefs
     *
     * @param context Application context
     */
    public static void saveApplicationSettings(Context context) {
        Timber.tag(TAG_PERSISTENCE).i("Saving application settings");

        SharedPrefsManager.save(context, RCApplication.getSettingsManager().getAppSettings(), APPLICATION_SETTINGS_KEY);
    }

    /**
     * Load the {@link ApplicationSettings} from the {@link Context} SharedPrefs
     *
     * @param context Application context
     * @return Loaded data from app settings
     */
    public static ApplicationSettings loadApplicationSettings(Context context) {
        Object loadedSettings = SharedPrefsManager.load(context, APPLICATION_SETTINGS_KEY, ApplicationSettings.class);

        Timber.tag(TAG_PERSISTENCE).i("Loading application settings: %s", loadedSettings == null ? "null" : loadedSettings.toString());

        return loadedSettings != null && loadedSettings instanceof ApplicationSettings ? (ApplicationSettings) loadedSettings : null;
    }

    /*******************************************************************************************************************************************************************************************

     Distributor info

     *******************************************************************************************************************************************************************************************/

    /**
     * Saves the {@link List} of {@link DistributorInfo} into the {@link Context} SharePrefs
     *
     * @param context    Application context
     * @param distroInfo {@link List} of {@link DistributorInfo} to store
     */
    public static void saveDistributorInfo(Context context, List<DistributorInfo> distroInfo) {
        Timber.tag(TAG_PERSISTENCE).i("Saving distributor info: size %d", distroInfo == null ? 0 : distroInfo.size());

        SharedPrefsManager.save(context, distroInfo, DISTRIBUTOR_INFO_KEY);
    }

    /**
     * Loads the {@link List} of {@link DistributorInfo} from the {@link Context} SharePrefs
     *
     * @param context Application context
     * @return {@link List} of {@link DistributorInfo}
     */
    public static List<DistributorInfo> loadDistributorInfo(Context context) {

        // Get default SharedPrefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        // load and decode the data
        String json = prefs.getString(DISTRIBUTOR_INFO_KEY, "");
        try {
            json = RSATools.decryptLarge(context, json);
            json = json.replaceAll(String.valueOf('\u0000'), "");
            List<DistributorInfo> loadedDistroInfo = gson.fromJson(json, new TypeToken<List<DistributorInfo>>() {
            }.getType());

            Timber.tag(TAG_PERSISTENCE).i("Loading distributor info: size %d", loadedDistroInfo == null ? 0 : loadedDistroInfo.size());

            return loadedDistroInfo;
        } catch (Exception e) {
            Timber.e(e, "Error during loading of distributor info");
            return null;
        }
    }

    /*******************************************************************************************************************************************************************************************

     Generic methods for saving and loading

     *******************************************************************************************************************************************************************************************/

    /**
     * Saves given object to the {@link Context} SharePrefs under {@code key}
     *
     * @param context Application context
     * @param o       Object to be written
     * @param key     Key under which the {@code o} should be saved
     */
    private static void save(Context context, Object o, String key) {

        // Get default SharedPrefs and obtain editor
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        // Serialize object and save
        String json = gson.toJson(o);
        try {
            json = RSATools.encryptLarge(context, json);
            prefsEditor.putString(key, json);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a {@link Object} from the {@link Context} SharePrefs,
     * under {@code key}
     *
     * @param context     Application context
     * @param key         Key under which the {@code o} should be loaded
     * @param classOfType class of the type which should be loaded
     * @return Loaded object
     */
    private static Object load(Context context, String key, Type classOfType) {
        // Get default SharedPrefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        // load and decode the data
        String json = prefs.getString(key, "");

        try {
            json = RSATools.decryptLarge(context, json);
            json = json.replaceAll(String.valueOf('\u0000'), "");
            return gson.fromJson(json, classOfType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Loads the collection of {@link CarData} from given {@code context}
     *
     * @param context Application context
     * @param key     Key under which the collection should be loaded
     * @return loaded collection, or null in case the data could not be loaded
     */
    private static List<CarData> loadCollection(Context context, String key) {

        // Get default SharedPrefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        // load and decode the data
        String json = prefs.getString(key, "");

        try {
            json = RSATools.decryptLarge(context, json);
            json = json.replaceAll(String.valueOf('\u0000'), "");
            return gson.fromJson(json, new TypeToken<List<CarData>>() {
            }.getType());
        } catch (Exception e) {
            Timber.e(e, "Error");
            return null;
        }
    }
}
