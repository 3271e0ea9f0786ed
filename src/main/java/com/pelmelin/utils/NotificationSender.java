package com.pelmelin.utils;

import android.os.AsyncTask;

/** Skeleton: the server helper writes the real one. */
public class NotificationSender extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
}
