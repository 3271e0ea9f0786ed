/** Stand-in for OneSignal's OSSubscriptionStateChanges under its shrunk name x: the state before and after. */
package com.onesignal;

public class x {
    final OSSubscriptionState from;
    final OSSubscriptionState to;

    x(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }
}
