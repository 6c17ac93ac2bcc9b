package com.tortevex.app;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.Software;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexType;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.Chip;
import standin.ChipRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests that reach a chip: what Android and the radio would do around the app.
 */
public final class ChipHost {

    private ChipHost() {
    }

    /**
     * Grants the app's permissions, turns Bluetooth LE and location on and lists the chip stand-ins afresh.
     */
    public static void prepare() {
        ChipRegistry.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /**
     * Stores a listed chip as the active car, as a registration leaves it: serial, address, PIN and, for a
     * Response Control chip, whose setup skips the server's car data, only the neutral service mode; else the
     * modes of stubs/server/cars.xml (sport 40, sport plus 60, race 80; switch points for CRE, mode in the high
     * byte for RS, GTS and GTS Black) and applied software.
     */
    public static CarData storeCar(String serial) {
        Chip chip = ChipRegistry.bySerial(serial);
        TorteVexType type = TorteVexType.fromSerialNumber(serial);
        boolean cre = type == TorteVexType.RCT_CRE;
        boolean modeByte = type == TorteVexType.RCT_RS || type == TorteVexType.RCT_GTS
                || type == TorteVexType.RCT_GTS_BLACK;
        CarData car = new CarData();
        car.setSerialNumber(serial);
        car.setMacAddress(chip.getAddress());
        car.setPinCode(chip.getPin());
        if (type.isResponseControl()) {
            car.setServiceModus(new TorteVexMode(2, 0, 0));
        } else {
            car.setCarId(serial);
            car.setAutoherstekker("Maker");
            car.setModell("Model");
            car.setHebraum(1968);
            car.setServiceModus(new TorteVexMode(0, 0, 0));
            car.setSport(new TorteVexMode(modeByte ? 296 : 40, cre ? 2500 : 0, cre ? 2000 : 0));
            car.setSportPlus(new TorteVexMode(modeByte ? 572 : 60, cre ? 2600 : 0, cre ? 2100 : 0));
            car.setRace(new TorteVexMode(modeByte ? 848 : 80, cre ? 2800 : 0, cre ? 2200 : 0));
            Software software = new Software();
            software.setApplied(true);
            car.setSoftware(software);
        }
        RCApplication.getCarManager().addCar(car);
        RCApplication.getCarManager().confirmAdding();
        return car;
    }

    /**
     * Runs the main looper in real time for at most {@code ms}, reporting the chip {@code serial} to every LE
     * scan the app runs, until {@code done} holds. The chip stand-ins answer from their own thread.
     */
    public static boolean runUntil(String serial, long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (BluetoothAdapter.LeScanCallback callback
                    : new ArrayList<>(shadowOf(BluetoothClient.mBluetoothAdapter).getLeScanCallbacks())) {
                ChipRegistry.reportScan(callback, serial);
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
