/** Stand-in for the Facebook SDK's AccessToken: the token of the signed-in user, kept across starts as the SDK does. */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        // Without an application context this stub gives null; the SDK instead throws when used
        // before it is initialized.
        if (currentAccessToken == null && FacebookSdk.applicationContext != null) {
            String token = prefs().getString("token", null);
            if (token != null) currentAccessToken = new AccessToken(token);
        }
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        if (FacebookSdk.applicationContext != null) {
            prefs().edit().putString("token", accessToken == null ? null : accessToken.token).apply();
        }
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.applicationContext.getSharedPreferences("com.facebook.AccessTokenManager", Context.MODE_PRIVATE);
    }
}
