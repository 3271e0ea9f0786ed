/**
 * Stand-in for OneSignal's push delivery: while the app runs, it asks the stand-in server
 * (GET /push?id=<this install's id>, at the address setting api.base.url) every half second for the
 * pushes sent to this install, and hands each to the app's NotificationExtenderService (the service
 * declared for the action com.onesignal.NotificationExtender) with the extras notificationID and
 * additionalData.
 */
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

class PushPoller extends Thread {
    private static PushPoller running;
    private final Context context;

    private PushPoller(Context context) {
        this.context = context;
        setDaemon(true);
    }

    /** Starts polling for this app; a poller started before (an earlier start of the app) stops. */
    static synchronized void start(Context context) {
        if (running != null) running.interrupt();
        running = new PushPoller(context);
        running.start();
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                Thread.sleep(500);
                String base = System.getProperty("api.base.url");
                String id = OneSignal.subscriptionState.userId;
                if (base == null || id == null) continue;
                final JSONArray pushes = new JSONObject(read(new URL(base + "/push?id=" + id).openStream())).getJSONArray("pushes");
                if (pushes.length() == 0 || isInterrupted()) continue;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pushes.length(); i++) deliver(pushes.optJSONObject(i));
                    }
                });
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // The server is not up yet or answered badly: ask again.
            }
        }
    }

    private void deliver(JSONObject push) {
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return;
        intent.setClassName(context, services.get(0).serviceInfo.name);
        intent.putExtra("notificationID", push.optString("notificationID"));
        intent.putExtra("additionalData", push.optJSONObject("additionalData").toString());
        context.startService(intent);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
