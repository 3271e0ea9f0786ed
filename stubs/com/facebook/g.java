/** Stand-in for FacebookSdk.sdkInitialize(Context) under the shrunk name the code calls: com.facebook.g.a(context). */
package com.facebook;

import android.content.Context;

public class g {
    public static void a(Context context) {
        FacebookSdk.applicationContext = context.getApplicationContext();
    }
}
