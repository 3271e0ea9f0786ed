/*
 * Sends one push request per execute call as a URL-encoded form POST on the AsyncTask background
 * thread, adding this user's id and token from PreferenceManager. Failures are only logged.
 */
package com.pelmelin.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.example.util.ApiConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a push for another user's install to the relay (ApiConstants.PUSH_URL):
 * execute(type, that install's push id, message with "{}" for this user's name).
 */
public class NotificationSender extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... params) {
        try {
            // Each value is URL-encoded, so a & or = inside the message cannot split fields. A
            // null parameter or stored id makes encode throw NullPointerException.
            String form = "en=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&OtherUserOneSignalID=" + URLEncoder.encode(params[1], "UTF-8")
                    + "&message=" + URLEncoder.encode(params[2], "UTF-8")
                    + "&UserID=" + URLEncoder.encode(PreferenceManager.getUid(), "UTF-8")
                    + "&UserToken=" + URLEncoder.encode(PreferenceManager.getUserToken(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstants.PUSH_URL).openConnection();
            // Asking for output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // getResponseCode waits for the relay's reply, so the request has completed before
            // disconnect.
            Log.d("NotificationSender", "Push " + params[0] + " posted: " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.w("NotificationSender", "Push " + params[0] + " not sent", e);
        }
        return null;
    }
}
