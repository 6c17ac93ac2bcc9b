/*
 * Fixed texts of the plaintext protocol: the readiness reply and the end-of-transmission sign.
 */
package com.tortevex.app.bluetooth;

interface BluetoothPlaintextCommunication {
    String OK_SIGN = "Ready";
    String SIGN_END_OF_TRANSMISSION = ".";
}
