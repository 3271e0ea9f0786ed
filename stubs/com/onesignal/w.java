/** Stand-in for OneSignal's OSSubscriptionObserver under its shrunk name w, as the code implements it. */
package com.onesignal;

public interface w {
    void onOSSubscriptionChanged(x stateChanges);
}
