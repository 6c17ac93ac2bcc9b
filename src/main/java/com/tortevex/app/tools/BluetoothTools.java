package com.tortevex.app.tools;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;

/**
 * Contains helpers for Bluetooth devices
 */
public class BluetoothTools {

    /**
     * @param device to be checked, may be null
     * @return true if the device is bonded with this phone
     */
    public static boolean isPaired(@Nullable BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}
