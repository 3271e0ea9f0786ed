package com.example.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.object.ContactData;
import com.example.object.DialogueLocationInfo;
import com.example.object.SignUpData;
import com.example.util.ApiConstants;
import com.example.util.CharShifter;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsDialogue extends SmsReceiver {
    Gson gson= new Gson();
    Type signUpListType= new TypeToken<List<SignUpData>>(){}.getType();
    Type contactListType = new TypeToken<List<ContactData>>(){}.getType();
    ArrayList<ContactData> contacts;
    String contactName="Unknown",contactLocation="Unknown",simName="not found",photoId = "";
    Context context;
    NetworkChecker networkChecker;
    Boolean networkConnected=false;

    @Override
    protected void onSmsReceived(Context cntxt, String phonenumber, String countryCode, String smsText, Date dateSent) {
        super.onSmsReceived(cntxt, phonenumber, countryCode, smsText, dateSent);
        phoneNumber=phonenumber;
        this.countryCode=countryCode;
        context=cntxt;
        networkChecker = new NetworkChecker(context);
        // A stored value of "" means no contacts are saved yet; only non-empty JSON is parsed, and
        // a parse that yields null skips all handling below.
        if(!PreferenceManager.getLocation(cntxt).equals("")) {
            contacts = gson.fromJson(PreferenceManager.getLocation(cntxt), contactListType);
        }
        else
            contacts=new ArrayList<>();

        // An empty contact list ends the handling here, so a message gets no notification until at
        // least one contact is stored.
        if(contacts!=null && contacts.size()>0)
        {
            ContactData data= new ContactData();
            data.setPhonenumber(phonenumber);
            data.setCountryCode(countryCode);
            // Matching relies on ContactData equality over number and country code; the probe
            // object carries only those two fields.
            if(contacts.contains(data))
            {
                if(contacts.indexOf(data)!=-1)
                {
                    int position=contacts.indexOf(data);
                    contactName=contacts.get(position).getName();
                    contactLocation=contacts.get(position).getLocation();
                    simName=contacts.get(position).getSimname();
                    photoId=contacts.get(position).getPhotoId();
                    // A known contact with an empty location asks the server for one when the
                    // network is up; with no network, or with a stored location, the stored name
                    // is shown at once.
                    if(contactLocation.equals("")) {
                        networkConnected=networkChecker.isNetworkConnected();
                        if(networkConnected)
                        {
                            requestLocation(phonenumber,countryCode,smsText);

                        } else {
                            showNotification(phonenumber,contactName,smsText);
                        }
                    }
                    else {
                        showNotification(phonenumber,contactName,smsText);
                    }
                }
            }
            else {
                //get current location api call
                networkConnected=networkChecker.isNetworkConnected();
                if(networkConnected)
                    requestLocation(phonenumber,countryCode,smsText);
            }

        }

    }

    String phoneNumber,countryCode;
    /**
     * Does nothing without stored sign-up info; the first entry supplies the user id and token for
     * the request.
     */
    public void requestLocation(String phonenumber, String countrycode,String msg) {
        ArrayList<SignUpData> userInfo=null;
        if(!PreferenceManager.getSignupInfo(context).equals(""))
            userInfo = gson.fromJson(PreferenceManager.getSignupInfo(context), signUpListType);
        else
            userInfo=new ArrayList<>();

        if( userInfo!=null &&userInfo.size()>0)
        {
            RequestParams params = new RequestParams();
            params.put("country_code", countrycode);
            params.put("phone", phonenumber);
            params.put("user_id",PreferenceManager.getStoredValue(context,"user_id") + "");
            // This second "user_id" comes after the stored-preference value, so both are in the
            // params in this order.
            params.put("user_id", userInfo.get(0).getUser_id());
            params.put("token", userInfo.get(0).getUser_token());
            params.put("Bearer", CharShifter.decode(ApiConstants.BEARER_VALUE));
            // Only all-digit numbers are sent; a number with a plus, dash or letters makes no
            // request and no notification.
            if (phonenumber.matches("[0-9]+")) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(60000);
                    client.post(CharShifter.decode(ApiConstants.LOCATION_URL), params, new LocationResponseHandler(phonenumber,msg));
            }
        }

    }

    /**
     * Carries the sender number and body so the notification can be built once the reply arrives.
     */
    public class LocationResponseHandler extends AsyncHttpResponseHandler {
        String phoneNumber,messageBody;
        public LocationResponseHandler(String phnumber, String smsBody) {
            phoneNumber=phnumber;
            messageBody=smsBody;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody);
                Log.e("get location service", "" + result);
                locationInfo = new Gson().fromJson(result, DialogueLocationInfo.class);
                // With status_code 1 a non-empty first_name from the server is the notification title.
                if (locationInfo.status_code == 1) {
                    String contactNm=locationInfo.first_name;
                    String fbImage=locationInfo.operator;
                    //no name on the server: fall back to the local contact name
                    if(contactNm.equals(""))
                    {
                        String senderName="";
                        //only numeric senders are looked up in the contacts
                        if(phoneNumber.matches("[-+]?\\d*\\.?\\d+"))
                        {
                            if(hasContact(context,phoneNumber))
                            {

                                senderName=getContactName(context,phoneNumber);
                            } else {
                                senderName=phoneNumber;
                            }
                        }  else {
                            senderName=phoneNumber;
                        }
                        showNotification(phoneNumber,senderName,this.messageBody);
                    } else {
                        showNotification(phoneNumber,contactNm,this.messageBody);
                    }
                }
                else {
                    String senderName="";
                    // Same fallback as above: a contacts-app name for numeric senders found on the
                    // device, else the raw number.
                    if(phoneNumber.matches("[-+]?\\d*\\.?\\d+"))
                    {
                        if(hasContact(context,phoneNumber))
                        {

                            senderName=getContactName(context,phoneNumber);
                        } else {
                            senderName=phoneNumber;
                        }
                    }  else {
                           senderName=phoneNumber;
                    }
                    showNotification(phoneNumber,senderName,this.messageBody);
                }

            } catch ( Exception e) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    }

    /**
     * Tries to open the messaging app straight away, then posts a notification whose tap reopens
     * the same conversation.
     */
    public void showNotification(final String phonenumber,String contactName,final String smsText) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent openSms = new Intent(Intent.ACTION_VIEW);
        try {
            openSms.setType("vnd.android-dir/mms-sms");
            openSms.putExtra("address", phonenumber);
            openSms.putExtra("sms_body", smsText);
            openSms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packManager = context.getPackageManager();
            List<ResolveInfo> resInfoList = packManager.queryIntentActivities(openSms,
                    PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = false;

            // Starting only when an activity resolves avoids ActivityNotFoundException for the
            // MIME-type intent.
            if (resInfoList.size() > 0)
                isIntentSafe = true;

            if (isIntentSafe == true)
                this.context.startActivity(openSms);
        } catch (Exception ex) {

            // Fallback uses an sms: URI through a chooser if the typed intent throws.
            openSms.setData(Uri.parse("sms:" + phonenumber));
            openSms.putExtra("sms_body", smsText);
            this.context.startActivity(Intent.createChooser(openSms, "Sms"));
        }
        // Replaces the earlier flags, dropping FLAG_ACTIVITY_NEW_TASK, before the intent is
        // wrapped for the notification.
        openSms.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the previous PendingIntent.
        PendingIntent pendingNotificationIntent = PendingIntent
                .getActivity(this.context, 0, openSms,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = null;
        Notification notification = null;

        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.iv_location_notification)
                        .setContentTitle(contactName)
                       .setContentIntent(pendingNotificationIntent)
                        .setContentText(smsText).setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        notification = builder.build();

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |=Notification.DEFAULT_VIBRATE;
        notification.flags |=Notification.FLAG_AUTO_CANCEL;
        // Fixed id 66: each new message replaces the previous notification rather than adding one.
        notificationManager.notify(66, notification);
    }

    /**
     * Returns true when the contacts provider finds at least one row for the number; any query
     * error reads as not found.
     */
    public boolean hasContact(Context context, String phone) {
        try {
            Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            String[] mPhoneNumberProjection = { PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };

            Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    return true;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Returns "" on a null cursor or an error, and null when the cursor has no rows.
     */
    public String getContactName(Context context, String phoneNumber) {
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null) {
                return "";
            }
            String contactName = null;
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return contactName;
        } catch (Exception e) {
            return "";
        }
    }
    DialogueLocationInfo locationInfo;
}
