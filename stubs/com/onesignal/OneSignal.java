/**
 * Stand-in for OneSignal 3.x (a push service; no served version has these APIs). It keeps what the
 * app starts it with and an id generated once for this install; PushPoller hands it its pushes.
 * Shrunk names the code calls are kept: a(Context) = startInit, c(boolean) = setSubscription,
 * a(w) = addSubscriptionObserver, j() = getPermissionSubscriptionState; on the Builder,
 * a(option) = inFocusDisplaying, a(handler) = setNotificationOpenedHandler, a() = init.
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
    private static final List<w> subscriptionObservers = new ArrayList<>();
    private static SharedPreferences prefs;
    static volatile OSSubscriptionState subscriptionState = new OSSubscriptionState(null, true);

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplayOption = option;
            return this;
        }

        public Builder a(OSInFocusDisplayOption option) {
            return inFocusDisplaying(option);
        }

        public Builder a(NotificationOpenedHandler handler) {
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
                        change(new OSSubscriptionState(UUID.randomUUID().toString(), subscriptionState.subscribed));
                    }
                }
            });
            PushPoller.start(context);
        }

        public void a() {
            init();
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static Builder a(Context context) {
        return startInit(context);
    }

    public static void c(boolean subscribed) {
        if (prefs != null && subscribed != subscriptionState.subscribed) {
            change(new OSSubscriptionState(subscriptionState.userId, subscribed));
        }
    }

    public static void a(w observer) {
        subscriptionObservers.add(observer);
    }

    public static OSPermissionSubscriptionState j() {
        return new OSPermissionSubscriptionState(subscriptionState);
    }

    private static void change(OSSubscriptionState to) {
        x changes = new x(subscriptionState, to);
        subscriptionState = to;
        prefs.edit().putString("userId", to.userId).putBoolean("subscribed", to.subscribed).apply();
        for (w observer : new ArrayList<>(subscriptionObservers)) {
            observer.onOSSubscriptionChanged(changes);
        }
    }
}
