/** Stand-in for OneSignal's OSNotificationReceivedResult: the payload of a received notification. */
package com.onesignal;

public class OSNotificationReceivedResult {
    public final OSNotificationPayload payload;

    public OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
