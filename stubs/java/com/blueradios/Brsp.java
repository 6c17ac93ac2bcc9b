/*
 * Stand-in for com.blueradios.Brsp, the serial-over-Bluetooth-LE link of the BlueRadios library,
 * used because no package registry serves that library. It keeps the members the app calls and
 * exchanges bytes with the chip stand-in (standin.Chip, found by the device's address in
 * standin.ChipRegistry) instead of a GATT link:
 *   - connect: state 1 (connecting), then 2 (connected) with the data link ready (getBrspState 1),
 *     each reported through onConnectionStateChanged on the main looper; a silent chip fails the
 *     attempt: 1, then 0;
 *   - writeBytes: the chip takes the bytes on a radio thread, then onSendingStateChanged
 *     (isSending false), then onDataReceived once per answer notification, each readable with
 *     readBytes;
 *   - disconnect: the data link stops at once (getBrspState 0), state 3 is reported at once, state 0
 *     later on the main looper.
 * Reports of an earlier connection attempt are dropped.
 */
package com.blueradios;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import standin.Chip;
import standin.ChipRegistry;

public class Brsp {
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTING = 3;
    private static final int BRSP_STATE_OFF = 0;
    private static final int BRSP_STATE_READY = 1;

    private static final Executor RADIO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "brsp-radio");
        thread.setDaemon(true);
        return thread;
    });

    private final BrspCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> input = new ArrayDeque<>();

    private volatile int connectionState = STATE_DISCONNECTED;
    private volatile int brspState = BRSP_STATE_OFF;
    private volatile boolean sending;
    private volatile int lastRssi;
    private volatile Chip chip;
    /** Counts connects and disconnects; a report made for an earlier one is dropped. */
    private volatile int attempt;

    public Brsp(BrspCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts connecting to the chip at the device's address.
     *
     * @return false if no chip has that address or a link is already open
     */
    public boolean connect(Context context, BluetoothDevice device) {
        final Chip target = device != null ? ChipRegistry.byAddress(device.getAddress()) : null;
        final int current;
        synchronized (this) {
            if (target == null || connectionState != STATE_DISCONNECTED) {
                return false;
            }
            chip = target;
            connectionState = STATE_CONNECTING;
            current = ++attempt;
        }
        postReport(current, () -> callback.onConnectionStateChanged(this));
        postReport(current, () -> {
            if (target.openLink()) {
                connectionState = STATE_CONNECTED;
                callback.onConnectionStateChanged(this);
                if (current == attempt) {
                    brspState = BRSP_STATE_READY;
                }
            } else {
                chip = null;
                connectionState = STATE_DISCONNECTED;
                callback.onConnectionStateChanged(this);
            }
        });
        return true;
    }

    public void disconnect() {
        final int current;
        synchronized (this) {
            brspState = BRSP_STATE_OFF;
            if (connectionState == STATE_DISCONNECTED || connectionState == STATE_DISCONNECTING) {
                return;
            }
            if (chip != null) {
                chip.closeLink();
                chip = null;
            }
            connectionState = STATE_DISCONNECTING;
            current = ++attempt;
        }
        clearInputBuffer();
        callback.onConnectionStateChanged(this);
        postReport(current, () -> {
            connectionState = STATE_DISCONNECTED;
            callback.onConnectionStateChanged(this);
        });
    }

    /** 0 disconnected, 1 connecting, 2 connected, 3 disconnecting. */
    public int getConnectionState() {
        return connectionState;
    }

    /** 1 while the data link is ready, else 0. */
    public int getBrspState() {
        return brspState;
    }

    /** Hands the bytes to the chip; the answers follow as notifications. Ignored while not connected. */
    public void writeBytes(byte[] bytes) {
        final Chip target = chip;
        final int current = attempt;
        if (bytes == null || target == null || connectionState != STATE_CONNECTED) {
            return;
        }
        final byte[] written = bytes.clone();
        sending = true;
        RADIO.execute(() -> {
            List<byte[]> answers = target.receive(written);
            if (current != attempt) {
                return;
            }
            sending = false;
            callback.onSendingStateChanged(this);
            for (byte[] answer : answers) {
                if (current != attempt) {
                    return;
                }
                synchronized (input) {
                    input.add(answer);
                }
                callback.onDataReceived(this);
            }
        });
    }

    /** The oldest unread notification, or null. */
    public byte[] readBytes() {
        synchronized (input) {
            return input.poll();
        }
    }

    public boolean isSending() {
        return sending;
    }

    /** The link has one speed here: no effect. */
    public void enableBluetoothHighPriority(boolean enable) {
    }

    /** Reports the chip's signal strength through onRssiUpdate. */
    public void readRssi() {
        final Chip target = chip;
        final int current = attempt;
        if (target == null) {
            return;
        }
        RADIO.execute(() -> {
            if (current == attempt) {
                lastRssi = ChipRegistry.RSSI;
                callback.onRssiUpdate(this);
            }
        });
    }

    public int getLastRssi() {
        return lastRssi;
    }

    /** Drops unread notifications. */
    public void clearInputBuffer() {
        synchronized (input) {
            input.clear();
        }
    }

    /** Writes go to the chip at once, so there is nothing to drop. */
    public void clearOutputBuffer() {
    }

    private void postReport(final int current, final Runnable report) {
        mainHandler.post(() -> {
            if (current == attempt) {
                report.run();
            }
        });
    }
}
