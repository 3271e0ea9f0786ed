/**
 * Stand-in for OneSignal 3.x (a push service; no served version has these APIs). It keeps what the
 * app starts it with and an id generated once for this install; PushPoller hands it its pushes.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    static OSInFocusDisplayOption inFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
    static NotificationOpenedHandler notificationOpenedHandler;
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();
    private static SharedPreferences prefs;
    static volatile OSSubscriptionState subscriptionState = new OSSubscriptionState(null, true);

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The option is only stored. Nothing here ever shows a notification, so unlike OneSignal
         * it has no effect.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplayOption = option;
            return this;
        }

        /**
         * The handler is kept, but nothing here ever calls it, because no notification is shown or
         * opened.
         */
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        /** Registers this install: its id is made once, kept, and reported to the observers. */
        public void init() {
            prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            subscriptionState = new OSSubscriptionState(prefs.getString("userId", null), prefs.getBoolean("subscribed", true));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (subscriptionState.userId == null) {
                        // The id is a random UUID made on the device, whereas OneSignal's player
                        // id comes from its server when the install registers.
                        change(new OSSubscriptionState(UUID.randomUUID().toString(), subscriptionState.subscribed));
                    }
                }
            });
            PushPoller.start(context);
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void setSubscription(boolean subscribed) {
        if (prefs != null && subscribed != subscriptionState.subscribed) {
            change(new OSSubscriptionState(subscriptionState.userId, subscribed));
        }
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.add(observer);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(subscriptionState);
    }

    private static void change(OSSubscriptionState to) {
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(subscriptionState, to);
        subscriptionState = to;
        prefs.edit().putString("userId", to.userId).putBoolean("subscribed", to.subscribed).apply();
        for (OSSubscriptionObserver observer : new ArrayList<>(subscriptionObservers)) {
            observer.onOSSubscriptionChanged(changes);
        }
    }
}
