/** Stand-in for the Crashlytics kit (crashlytics 2.x is not served): handed to Fabric.with; it reports nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
