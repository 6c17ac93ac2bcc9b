/*
 * Maps Ultimate command names to byte ids and back. Names are matched by prefix, and btslp, ten
 * and wti have separate ids depending on command type. The reverse lookup folds each pair back to
 * one name, so a round trip keeps the name but loses the type.
 */
package com.tortevex.app.bluetooth.mapper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tortevex.app.model.TorteVexValue;

final class UltimateCommandMapper {

    private UltimateCommandMapper() {
    }

    static byte getCommandNameId(@NonNull String commandName, @NonNull TorteVexValue.CommandType commandType) {
        if (commandName.startsWith("wti")) {
            // For a name starting with wti, GET gives 21 and any other type gives 16.
            if (commandType == TorteVexValue.CommandType.GET) {
                return 21;
            } else {
                return 16;
            }
        } else if (commandName.startsWith("stat")) {
            return 17;
        } else if (commandName.startsWith("btslp")) {
            if (commandType == TorteVexValue.CommandType.GET) {
                return 20;
            } else if (commandType == TorteVexValue.CommandType.SET) {
                return 18;
            }
        } else if (commandName.startsWith("wst")) {
            return 22;
        } else if (commandName.startsWith("btp")) {
            return 23;
        } else if (commandName.startsWith("ver")) {
            return 24;
        } else if (commandName.startsWith("ten")) {
            if (commandType == TorteVexValue.CommandType.GET) {
                return 25;
            } else if (commandType == TorteVexValue.CommandType.SET) {
                return 26;
            }
        } else if (commandName.startsWith("wsk")) {
            return 27;
        } else if (commandName.startsWith("btcp")) {
            return 19;
        }
        // Unknown names give 0, which getCommandName maps to null, so such names do not
        // round-trip.
        return 0;
    }

    @Nullable
    static String getCommandName(byte commandNameId) {
        switch (commandNameId) {
            case 21:
            case 16:
                return "wti";
            case 17:
                return "stat";
            case 18:
            case 20:
                return "btslp";
            case 22:
                return "wst";
            case 27:
                return "wsk";
            case 19:
                return "btcp";
            case 23:
                return "btp";
            case 24:
                return "ver";
            case 25:
            case 26:
                return "ten";
            default:
                return null;
        }
    }
}
