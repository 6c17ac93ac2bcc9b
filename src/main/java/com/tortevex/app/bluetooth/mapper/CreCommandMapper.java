package com.tortevex.app.bluetooth.mapper;

final class CreCommandMapper {
    private CreCommandMapper() {
    }

    /**
     * Returns the first known name found anywhere in the raw command, checked in the order below,
     * or an empty string if none occurs.
     */
    static String getCommandName(String createRawCommand) {
        // Because the test is contains, order decides ties; a text holding both "ver" and "stat"
        // yields "ver".
        if (createRawCommand.contains("ver")) {
            return "ver";
        } else if (createRawCommand.contains("hwslp")) {
            return "hwslp";
        } else if (createRawCommand.contains("hwtlh")) {
            return "hwtlh";
        } else if (createRawCommand.contains("hwtll")) {
            return "hwtll";
        } else if (createRawCommand.contains("btslp")) {
            return "btslp";
        } else if (createRawCommand.contains("bttlh")) {
            return "bttlh";
        } else if (createRawCommand.contains("bttll")) {
            return "bttll";
        } else if (createRawCommand.contains("wti")) {
            return "wti";
        } else if (createRawCommand.contains("btp")) {
            return "btp";
        } else if (createRawCommand.contains("stat")) {
            return "stat";
        } else if (createRawCommand.contains("ten")) {
            return "ten";
        } else if (createRawCommand.contains("wst")) {
            return "wst";
        } else if (createRawCommand.contains("wsk")) {
            return "wsk";
        } else if (createRawCommand.contains("btwup")) {
            return "btwup";
        } else if (createRawCommand.contains("btcp")) {
            return "btcp";
        } else {
            return "";
        }
    }
}
