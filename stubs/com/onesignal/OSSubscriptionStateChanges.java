/** Stand-in for OneSignal's OSSubscriptionStateChanges: the state before and after. */
package com.onesignal;

public class OSSubscriptionStateChanges {
    final OSSubscriptionState from;
    final OSSubscriptionState to;

    OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }
}
