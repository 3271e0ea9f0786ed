/** Stand-in for the Facebook SDK's FacebookSdk (a sign-in service): it holds the application context it was started with. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
