/**
 * Stand-in for OneSignal's NotificationExtenderService: a service that hands each received
 * notification to onNotificationProcessing. The intent it is started with carries the
 * payload as the extras "notificationID" and "additionalData" (JSON text). Showing a notification
 * when it returns false belongs to push delivery, which is not here.
 */
package com.onesignal;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {
    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    /** Returns true when the app has handled the notification and none is to be shown. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            onNotificationProcessing(new OSNotificationReceivedResult(new OSNotificationPayload(intent.getStringExtra("notificationID"),
                    new JSONObject(intent.getStringExtra("additionalData")))));
        } catch (JSONException e) {
            Log.w("OneSignal", "Notification without a JSON payload", e);
        }
    }
}
