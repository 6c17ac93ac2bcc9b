/*
 * Picks the command table for a device type, in both directions between command names and byte
 * ids. Types that report response control use the Xlr table and all others use the Ultimate table.
 * Raw command strings are matched by substring through the Cre table, whatever the device type.
 */
package com.tortevex.app.bluetooth.mapper;

import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.model.TorteVexValue;

public final class CommandMapper {
    private CommandMapper() {
    }

    public static byte getCommandId(TorteVexType torteVexType, String commandName, TorteVexValue.CommandType type) {
        return torteVexType.isResponseControl() ?
                XlrCommandMapper.getCommandNameId(commandName, type) :
                UltimateCommandMapper.getCommandNameId(commandName, type);
    }

    public static String getCommandName(TorteVexType torteVexType, byte commandId) {
        return torteVexType.isResponseControl() ?
                XlrCommandMapper.getCommandName(commandId) :
                UltimateCommandMapper.getCommandName(commandId);
    }

    public static String getCommandName(String rawCommand) {
        return CreCommandMapper.getCommandName(rawCommand);
    }
}
