/** Stand-in for OneSignal's OSPermissionSubscriptionState; a() is getSubscriptionStatus. */
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState a() {
        return subscriptionStatus;
    }
}
