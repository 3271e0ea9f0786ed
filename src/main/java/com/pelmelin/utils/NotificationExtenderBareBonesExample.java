/*
 * Intercepts each incoming OneSignal push before it is shown, stores a record of it in the local
 * contacts database and decides whether the system notification appears, from the payload's type
 * and the sender's stored contact. Location requests are answered automatically, turned into an
 * in-app dialog or displayed, depending on the contact's status and on whether the app is in
 * front, which isAppInBackground checks. Location responses and join events are also passed to
 * Dashboard's static handler when it exists. All of this needs PreferenceManager.appContext, set
 * by the Application's onCreate.
 */
package com.pelmelin.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.zentarel.ContactsDbHelper;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.pelmelin.Dashboard;
import com.pelmelin.model.NotificationRecord;
import com.pelmelin.model.TrackedContact;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        System.out.println("location request (app in backround)))):");
        // Returning true tells OneSignal not to display the notification and false lets it be
        // displayed; with no application context the database and socket are unreachable, so the
        // push is suppressed.
        if (PreferenceManager.appContext == null) return true;

        LocationSocketManager socketManager = LocationSocketManager.getInstance();
        JSONObject data = receivedResult.payload.additionalData;
        try {
            System.out.println("location request (app in backround)))):::::"+(!isAppInBackground()));
            Log.d("DATA::::",data.toString());
            ContactsDbHelper contactsDbHelper = ContactsDbHelper.getInstance(PreferenceManager.appContext);
            TrackedContact trackedContact = null;
            // NEW_JOIN is looked up by mobile number and country code, every other type by UserID;
            // a missing key throws JSONException, which skips to the end and returns false.
            if(data.getString("type").equals(SocketEvents.NEW_JOIN))
            {
                trackedContact = contactsDbHelper.getContactByPhone(data.getString("UserMobileNo"),data.getString("UserCountryCode"));
            }
            else {
                trackedContact = contactsDbHelper.getContactById(data.getString("UserID"));
            }

            // Pushes from senders absent from the local contacts are suppressed without any
            // record.
            if (trackedContact == null){
                System.out.println("location request (app in backround)))):data is NULL");
                return true;
            }
            NotificationRecord notificationRecord=new NotificationRecord();

            // The name comes from UserName when present, else name; if neither key exists
            // getString throws and the push falls through to be displayed.
            if(data.has("UserName")) {
                notificationRecord.setName(data.getString("UserName"));
            }
            else
            {
                notificationRecord.setName(data.getString("name"));


            }
            notificationRecord.setPhotoUrl(trackedContact.getPhotoUrl());
            // Stored as milliseconds since the epoch in decimal text.
            notificationRecord.setTimestamp(String.valueOf(System.currentTimeMillis()));
            notificationRecord.setOneSignalId(receivedResult.payload.notificationID);


            System.out.println("location request (app in backround)))):::::"+trackedContact.getStatus());

            if (data.getString("type").equals(SocketEvents.LOC_REQ) ) {
                try {
                    // A blocked sender or status 3 suppresses the push with nothing recorded.
                    if (trackedContact.isBlocked() || trackedContact.getStatus() == 3 || trackedContact == null)
                        return true;
                    // Status 2 stores a type 1 record, sends the current location over the socket
                    // to the sender's push id and suppresses the push; a status other than 1 or 2
                    // leaves this block and reaches the final return false.
                    if (trackedContact.getStatus() == 2) {
                        // always
                        System.out.println("location request (app in backround)))):always");
                        notificationRecord.setType(1);
                        notificationRecord.setMessage("You accepted {} request to track your location.");
                        contactsDbHelper.insertNotification(notificationRecord);
                        socketManager.sendLocation(trackedContact.getOneSignalId());
                        return true;
                    } else if (trackedContact.getStatus() == 1) {
                        // pending
                        if (!isAppInBackground()) {
                            notificationRecord.setType(2);
                            notificationRecord.setMessage(data.getString("message"));
                            contactsDbHelper.insertNotification(notificationRecord);
                            Log.d("Opening dialog::", "dialog is now open");
                            socketManager.showLocationPermissionDialog(data, receivedResult.payload.notificationID);
                            return true;
                        }
                        else
                        {
                            notificationRecord.setType(2);
                            notificationRecord.setMessage(data.getString("message"));
                            contactsDbHelper.insertNotification(notificationRecord);
                            return false;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (data.getString("type").equals(SocketEvents.LOCATION_REQ_RESPONSE)) {

                // The raw payload is sent to Dashboard as message code 1010 only while its static
                // handler exists; the record is stored in both cases.
                if (Dashboard.handler != null) {
                    Message message = new Message();
                    message.obj = data.toString();
                    message.what = 1010;
                    Dashboard.handler.sendMessage(message);
                }
                // flag chooses the accepted or declined text, both with type 4; a missing flag key
                // throws and skips the insert.
                if (data.getBoolean("flag")) {
                    notificationRecord.setType(4);
                    notificationRecord.setMessage("{} accepted your request to track location.");
                } else {
                    notificationRecord.setType(4);
                    notificationRecord.setMessage("{} declined your request to track location.");
                }
                contactsDbHelper.insertNotification(notificationRecord);
                return true;

            } else if (data.getString("type").equals(SocketEvents.NEW_JOIN)) {
                    // The existing contact is marked registered with status 1, not blocked or
                    // favourite, gender 1, an empty photo and the sender's push and user ids, then
                    // saved. No record is written, and control reaches the final return false, so
                    // the push is displayed.
                    trackedContact.setRegistered(true);
                    trackedContact.setStatus(1);
                    trackedContact.setBlocked(false);
                    trackedContact.setFavorite(false);
                    trackedContact.setOneSignalId(data.getString("UserOneSignalID"));
                    trackedContact.setGender(1);
                    trackedContact.setPhotoUrl("");
                    trackedContact.setUserId(data.getString("UserID"));
                    contactsDbHelper.updateContact(trackedContact);
                    // Dashboard gets empty message 1009 only when the app is in front and its
                    // handler exists.
                    if ((!isAppInBackground()) && Dashboard.handler != null) {
                    Dashboard.handler.sendEmptyMessage(1009);
                }
            }
        } catch (JSONException e) {
            // JSON errors are printed and control falls through to return false, so the push is
            // displayed.
            e.printStackTrace();
        }


        return false;
    }



    /**
     * Starts as true, so the app counts as in the background unless a check below finds this
     * package in front.
     */
    private boolean isAppInBackground() {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) PreferenceManager.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 getRunningTasks no longer reports other apps' tasks, so processes are
        // scanned instead; the app is in front when any process at IMPORTANCE_FOREGROUND lists
        // this package.
        if (Build.VERSION.SDK_INT > 20) {

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {

                        if (activeProcess.equals(PreferenceManager.appContext.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Older versions compare the package of the top activity in the single most recent
            // task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(PreferenceManager.appContext.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
}
