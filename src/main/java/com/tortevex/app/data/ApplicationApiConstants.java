/*
 * Holds shared settings for the HTTP API: a log tag, a 10 MiB cache size, and read and write
 * timeout values.
 */
package com.tortevex.app.data;

public class ApplicationApiConstants {
    public static final String TAG = "API";
    public static final int CACHE_SIZE = 10 * 1024 * 1024; // 10 MiB
    public static final int READ_TIMEOUT = 45;
    public static final int WRITE_TIMEOUT = 60;
}
