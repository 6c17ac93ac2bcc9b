/*
 * Stand-in for com.blueradios.BrspCallback of the BlueRadios serial-over-Bluetooth-LE library, used
 * because no package registry serves that library. The callbacks that Brsp (stand-in) reports to;
 * every method does nothing unless overridden.
 */
package com.blueradios;

public abstract class BrspCallback {

    public BrspCallback() {
    }

    /** Sending of the last write started or finished ({@link Brsp#isSending()}). */
    public void onSendingStateChanged(Brsp brsp) {
    }

    /** The connection state changed ({@link Brsp#getConnectionState()}). */
    public void onConnectionStateChanged(Brsp brsp) {
    }

    /** A new signal strength is ready ({@link Brsp#getLastRssi()}). */
    public void onRssiUpdate(Brsp brsp) {
    }

    /** A notification arrived ({@link Brsp#readBytes()}). */
    public void onDataReceived(Brsp brsp) {
    }

    public void onError(Brsp brsp, Exception e) {
    }
}
