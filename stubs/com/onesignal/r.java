/** Stand-in for OneSignal's OSNotificationReceivedResult under its shrunk name r; its field c is the payload. */
package com.onesignal;

public class r {
    public final OSNotificationPayload c;

    public r(OSNotificationPayload payload) {
        this.c = payload;
    }
}
