package com.pelmelin.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

/** Skeleton: the server helper writes the real one. */
public class LocationSocketManager {
    private static LocationSocketManager instance = new LocationSocketManager();

    public static LocationSocketManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
    }

    public void setHandler(Handler handler) {
    }

    public void sendJson(JSONObject object) {
    }

    public void sendLocation(String oneSignalId) {
    }

    public void showLocationPermissionDialog(JSONObject data, String notificationId) {
    }
}
