/*
 * Stand-in for the chips within radio range (part of the chip stand-in, see Chip), used because
 * there are no devices here. The chips that exist are listed in the class-path file
 * standin/chips.txt, one per line: serial, Bluetooth address (MAC), name (the rest of the line).
 * com.blueradios.Brsp (stand-in) finds a chip by the address of the device it connects to.
 * Robolectric's BluetoothAdapter reports no scan results of its own; the host (tests, start
 * command) does that part by handing the app's LE scan callback to reportScan.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChipRegistry {
    private static final String FILE = "/standin/chips.txt";
    /** The signal strength of every chip, dBm. */
    public static final int RSSI = -55;

    private static List<Chip> chips;

    private ChipRegistry() {
    }

    /** Every listed chip, in file order. */
    public static synchronized List<Chip> chips() {
        if (chips == null) {
            chips = Collections.unmodifiableList(load());
        }
        return chips;
    }

    /** Puts every chip back to its listed state (fresh chips, links closed). */
    public static synchronized void reset() {
        chips = null;
    }

    /** The chip with this serial, or null. */
    public static Chip bySerial(String serial) {
        for (Chip chip : chips()) {
            if (chip.getSerial().equals(serial)) {
                return chip;
            }
        }
        return null;
    }

    /** The chip with this Bluetooth address (any case), or null. */
    public static Chip byAddress(String address) {
        for (Chip chip : chips()) {
            if (chip.getAddress().equalsIgnoreCase(address)) {
                return chip;
            }
        }
        return null;
    }

    /** Reports every listed chip to an LE scan callback, as a scan that sees them all. */
    public static void reportScan(BluetoothAdapter.LeScanCallback callback) {
        for (Chip chip : chips()) {
            report(callback, chip);
        }
    }

    /** Reports one chip (by serial) to an LE scan callback, as a scan that sees only this one. */
    public static void reportScan(BluetoothAdapter.LeScanCallback callback, String serial) {
        Chip chip = bySerial(serial);
        if (chip == null) {
            throw new IllegalArgumentException("No chip " + serial + " in " + FILE);
        }
        report(callback, chip);
    }

    private static void report(BluetoothAdapter.LeScanCallback callback, Chip chip) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(chip.getAddress());
        announceName(device, chip.getName());
        callback.onLeScan(device, RSSI, scanRecord(chip.getName()));
    }

    /**
     * A real stack takes the device name from the advertisement. Under Robolectric the device's
     * shadow holds the name; it is set by reflection so that this file, built into the app, needs
     * no Robolectric classes. Elsewhere nothing is done.
     */
    private static void announceName(BluetoothDevice device, String name) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // not a Robolectric host
        }
    }

    /** Flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private static byte[] scanRecord(String name) {
        byte[] text = name.getBytes(Charset.forName("UTF-8"));
        byte[] record = new byte[3 + 2 + text.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        return record;
    }

    private static List<Chip> load() {
        List<Chip> list = new ArrayList<>();
        InputStream in = ChipRegistry.class.getResourceAsStream(FILE);
        if (in == null) {
            throw new IllegalStateException(FILE + " is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s+", 3);
                if (fields.length < 3) {
                    throw new IllegalStateException(FILE + ": serial, address and name expected: " + line);
                }
                list.add(new Chip(fields[0], fields[1].toUpperCase(), fields[2]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(FILE + " could not be read", e);
        }
        return list;
    }
}
