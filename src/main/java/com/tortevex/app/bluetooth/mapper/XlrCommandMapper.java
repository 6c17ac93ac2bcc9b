/*
 * Maps command names to byte ids for the Xlr table and back, where btslp is the only known
 * command. GET gives 0x14 (20) and SET gives 0x12 (18), the same values the Ultimate table uses
 * for btslp. Any other name or type gives 0, and any other id gives null.
 */
package com.tortevex.app.bluetooth.mapper;

import android.support.annotation.Nullable;

import com.tortevex.app.model.TorteVexValue;

class XlrCommandMapper {
    private XlrCommandMapper() {
    }

    static byte getCommandNameId(String commandName, TorteVexValue.CommandType commandType) {
        if (commandName.startsWith("btslp")) {
            if (commandType == TorteVexValue.CommandType.GET) {
                return 0x14;
            } else if (commandType == TorteVexValue.CommandType.SET) {
                return 0x12;
            }
        }
        return 0;
    }

    @Nullable
    static String getCommandName(byte commandNameId) {
        switch (commandNameId) {
            case 0x12:
            case 0x14:
                return "btslp";
            default:
                return null;
        }
    }
}
