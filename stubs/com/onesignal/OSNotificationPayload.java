/** Stand-in for OneSignal's OSNotificationPayload: the notification's id and its additional data. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public final String notificationID;
    public final JSONObject additionalData;

    public OSNotificationPayload(String notificationID, JSONObject additionalData) {
        this.notificationID = notificationID;
        this.additionalData = additionalData;
    }
}
