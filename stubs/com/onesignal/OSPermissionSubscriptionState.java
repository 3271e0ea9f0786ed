/** Stand-in for OneSignal's OSPermissionSubscriptionState. */
package com.onesignal;

/**
 * This holds only the subscription status; the real class also carries the permission status.
 */
public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
