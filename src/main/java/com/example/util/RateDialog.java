/*
 * Shows a dialog asking for a store rating. "Rate now" opens the app's store page, and "Later"
 * just closes the dialog. A stored day is compared with today so the dialog is skipped for the
 * rest of the calendar day it last appeared on.
 */
package com.example.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import com.pelmelin.utils.PreferenceManager;

/** Asks the user to rate the app in the store, at most once a day. */
public class RateDialog {
    private static final String LAST_OPEN_DATE = "lastrateusdialogopendate";
    private final Activity activity;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }

    public void showRateDialog() {
        // The date is formatted as yyyy-MM-dd in the device's time zone, so whole calendar days
        // are compared. A dialog shown at 23:59 can appear again a minute later on the next day.
        String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        if (today.equals(PreferenceManager.getStoredString(activity, LAST_OPEN_DATE))) {
            return;
        }
        // The day is recorded before the dialog appears, whichever button the user then picks.
        PreferenceManager.setLastRateUsDialogOpenDate(activity, today);
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you like the app, please rate it in the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the store link from the app's own package name and opens it with
                        // ACTION_VIEW.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
