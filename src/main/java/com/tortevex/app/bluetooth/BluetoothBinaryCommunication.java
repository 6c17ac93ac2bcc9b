/*
 * Binary frame constants: six bytes that open and close with the same marker byte, or twelve hex
 * characters as text.
 */
package com.tortevex.app.bluetooth;

interface BluetoothBinaryCommunication {
    byte ENCRYPTED_COMMAND_START_END = 0x0D;
    String ENCRYPTED_COMMAND_START_END_STRING = "0D";
    int ENCRYPTED_COMMAND_LENGTH = 6;
    int ENCRYPTED_COMMAND_STRING_LENGTH = ENCRYPTED_COMMAND_LENGTH * 2;
}
