/*
 * Application entry point that keeps a static reference to itself, starts Crashlytics through
 * Fabric, and sets up OneSignal push handling.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.example.util.NotificationHandler;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class AppController extends Application {
    public static AppController instance;
    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());

        // The first init stops notifications from displaying while the app is in focus; the second
        // registers NotificationHandler for opened notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationHandler()).init();
    }
}
