/**
 * Stand-in for OneSignal's OSNotificationPayload, with the shrunk field names the code reads:
 * a = notificationID, d = additionalData.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public final String a;
    public final JSONObject d;

    public OSNotificationPayload(String notificationID, JSONObject additionalData) {
        this.a = notificationID;
        this.d = additionalData;
    }
}
