package com.thin.downloadmanager.util;

import android.util.Log;

public final class DownloadLog {

    private static String TAG = "ThinDownloadManager";

    private static boolean enabled = false;

    /**
     * Turns verbose and debug output on or off for all the logging methods below; logging starts
     * off.
     */
    public static void setEnabled(boolean shouldEnable) {
        enabled = shouldEnable;
    }

    /**
     * Writes to Logcat only after setEnabled(true); otherwise nothing is logged and 0 is returned.
     */
    public static int v(String message) {
        if (enabled) {
            return Log.v(TAG, message);
        }
        return 0;
    }

    public static int v(String tag, String message) {
        if (enabled) {
            return Log.v(tag, message);
        }
        return 0;
    }

    public static int d(String message) {
        if (enabled) {
            return Log.d(TAG, message);
        }
        return 0;
    }
}
