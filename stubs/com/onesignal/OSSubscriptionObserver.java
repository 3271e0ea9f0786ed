/** Stand-in for OneSignal's OSSubscriptionObserver, as the code implements it. */
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
