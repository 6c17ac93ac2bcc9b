/*
 * Splits a count of seconds into whole minutes and leftover seconds; for 125, getMinutes gives 2
 * and getSeconds gives 5.
 */
package com.tortevex.app.tools;

public final class TimeTool {

    public static final int MINUTE = 60;

    private TimeTool() {

    }

    public static long getMinutes(long seconds) {
        return seconds / MINUTE;
    }

    public static long getSeconds(long seconds) {
        return seconds % MINUTE;
    }
}
