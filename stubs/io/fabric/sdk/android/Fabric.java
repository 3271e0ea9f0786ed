/**
 * Stand-in for Fabric (crash and event reporting; shut down and not served): it only records that
 * it was started.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
