/*
 * Handles a tapped OneSignal push by starting the Notifications activity from
 * PreferenceManager.appContext. The result's contents are not read.
 */
package com.example.util;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.pelmelin.Notifications;
import com.pelmelin.utils.PreferenceManager;

/** Opens the list of received notifications when a push notification is tapped. */
public class NotificationHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Context context = PreferenceManager.appContext;
        // The flag lets the activity start even when the stored context is not an activity.
        context.startActivity(new Intent(context, Notifications.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
