/*
 * Extracts a known command keyword from a raw command string. It tests in a fixed order whether
 * the string contains each keyword and returns the first one found, or an empty string when none
 * matches.
 */
package com.tortevex.app.bluetooth.mapper;

final class CreCommandMapper {
    private CreCommandMapper() {
    }

    static String getCommandName(String rawCommand) {
        // Because these are substring tests, order decides ties: a raw string that contains both
        // "ver" and "stat" yields "ver", since that check comes first.
        if (rawCommand.contains("ver")) {
            return "ver";
        } else if (rawCommand.contains("hwslp")) {
            return "hwslp";
        } else if (rawCommand.contains("hwtlh")) {
            return "hwtlh";
        } else if (rawCommand.contains("hwtll")) {
            return "hwtll";
        } else if (rawCommand.contains("btslp")) {
            return "btslp";
        } else if (rawCommand.contains("bttlh")) {
            return "bttlh";
        } else if (rawCommand.contains("bttll")) {
            return "bttll";
        } else if (rawCommand.contains("wti")) {
            return "wti";
        } else if (rawCommand.contains("btp")) {
            return "btp";
        } else if (rawCommand.contains("stat")) {
            return "stat";
        } else if (rawCommand.contains("ten")) {
            return "ten";
        } else if (rawCommand.contains("wst")) {
            return "wst";
        } else if (rawCommand.contains("wsk")) {
            return "wsk";
        } else if (rawCommand.contains("btwup")) {
            return "btwup";
        } else if (rawCommand.contains("btcp")) {
            return "btcp";
        } else {
            return "";
        }
    }
}
