package com.thin.downloadmanager.a;

import android.util.Log;

public final class a_2 {

    private static String a = "ThinDownloadManager";

    private static boolean b = false;

    /**
     * Turns verbose and debug output on or off for all the logging methods below; logging starts
     * off.
     */
    public static void a(boolean shouldEnable) {
        b = shouldEnable;
    }

    /**
     * Writes to Logcat only after a(true); otherwise nothing is logged and 0 is returned.
     */
    public static int a(String message) {
        if (b) {
            return Log.v(a, message);
        }
        return 0;
    }

    public static int a(String tag, String message) {
        if (b) {
            return Log.v(tag, message);
        }
        return 0;
    }

    public static int b(String message) {
        if (b) {
            return Log.d(a, message);
        }
        return 0;
    }
}
