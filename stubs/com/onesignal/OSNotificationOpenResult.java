/** Stand-in for OneSignal's OSNotificationOpenResult: the payload of the notification that was opened. */
package com.onesignal;

public class OSNotificationOpenResult {
    public final OSNotificationPayload payload;

    public OSNotificationOpenResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
