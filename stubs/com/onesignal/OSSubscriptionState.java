/** Stand-in for OneSignal's OSSubscriptionState: this install's id and whether it is subscribed. */
package com.onesignal;

public class OSSubscriptionState {
    final String userId;
    final boolean subscribed;

    OSSubscriptionState(String userId, boolean subscribed) {
        this.userId = userId;
        this.subscribed = subscribed;
    }

    public String getUserId() {
        return userId;
    }
}
