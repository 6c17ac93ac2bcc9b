/*
 * Maps the integer codes 0 and 1 to upselling types, and getType sends any other code, for example
 * 7 or -1, to ULTIMATE_CONNECT.
 */
package com.tortevex.app.model;

public enum UpsellingType {
    ULTIMATE_CONNECT(0),
    RESPONSE_CONTROL(1);

    private int value;

    UpsellingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static UpsellingType getType(int value) {
        switch (value) {
            case 0:
            default:
                return ULTIMATE_CONNECT;
            case 1:
                return RESPONSE_CONTROL;
        }
    }
}
