/** Stand-in for the Facebook SDK's AppEventsLogger: a(application) is activateApp; it records nothing. */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void a(Application application) {
    }
}
