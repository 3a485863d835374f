package com.selnera;

/**
 * Every method body is empty, so all logging calls are no-ops.
 */
public class Logger {
    private static String TAG = LogTags.TAG;

    public static void logInfo(String msg) {
    }

    public static void logDebug(String msg) {
        logDebug(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, Throwable tr) {
    }

    public static void logError(Throwable tr) {
    }
}
