/*
 * Acts as the Application class: on start it sets up crash reporting, Facebook app events and
 * OneSignal push, loads shared fonts, keeps itself as a static context and opens one
 * SharedPreferences file. Everything else is static and works through the shared prefs and editor
 * fields, so reads and writes must run after onCreate or go through the init-based aliases; each
 * setter commits at once. When OneSignal reports a subscription change, the new push id is saved
 * and, if sign-up succeeded, sent over the socket. Helpers for dialing, SMS, email checks and size
 * scaling sit alongside.
 */
package com.pelmelin.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;
import com.example.object.FBModel;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application implements OSSubscriptionObserver {
    /**
     * Shared by every static accessor; both are null until onCreate or init runs, and the one
     * editor instance serves all writes.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
   /**
    * Set to the Application instance in onCreate and null before then; the push handler and the
    * static helpers use it as the process-wide context.
    */
   public static Context appContext;
    static Gson gson = new Gson();
    static Type fbModelType = new TypeToken<FBModel>(){}.getType();
    public static Typeface lightFont, regularFont, semiboldFont;
    /**
     * This class never assigns these; while they hold 0, every scale method returns 0.
     */
    public static int screenWidth,screenHeight;
    @Override
    public void onCreate() {
        super.onCreate();
        // The Facebook SDK is initialised before activateApp, which logs the app's activation
        // through it.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());


        AppEventsLogger.activateApp(this);
        try {
            // Crash reporting is skipped on API 19 or when already set up, and any exception from
            // it is swallowed so start-up continues.
            if(Build.VERSION.SDK_INT!=19 && !io.fabric.sdk.android.Fabric.isInitialized())
            io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        }
        catch (Exception ex)
        {

        }
        appContext=this;
       if(Build.VERSION.SDK_INT!=19)
       {
           // Skipped on API 19; elsewhere in-focus display is set to None, so OneSignal shows no
           // notification while the app is open, taps go to NotificationActionHandler and this
           // object receives subscription changes.
           OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).setNotificationOpenedHandler(new NotificationActionHandler()).init();
           OneSignal.setSubscription(true);
           OneSignal.addSubscriptionObserver(this);
      }

        // Three weights are loaded from assets/fonts once and kept in static fields for all views
        // to share.
        lightFont = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_light.otf"));
        regularFont = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_regular.otf"));
        semiboldFont = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_semibold.otf"));

        // Same file name and mode as init, so both paths open the same store.
        prefs = getSharedPreferences("WhereAreYou", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    /**
     * Writes empty lists, which Gson serialises as [], and cleared values to each store, then
     * clear and commit remove every key, so afterwards each getter returns its default, e.g.
     * getSignupStatus gives new and getStoredInt gives 1.
     */
    public static void resetPreferences(){
        ArrayList contactInfoArrayList=new ArrayList<>();

        ArrayList others =new ArrayList<>();
        ArrayList temp =new ArrayList<>();


        setBlocklistData(appContext,gson.toJson(others));
        setSignupInfo(appContext,gson.toJson(contactInfoArrayList));
        setLocation(appContext,gson.toJson(others));
        setLocallyContactData(appContext,"");
        setTempLocation(appContext,gson.toJson(temp));
        setSignupStatus(appContext,"");
        setStoredInt(appContext,"param_valid_calllogsort",0);
        setStoredString(appContext,"param_valid_defaultcountry_code","");
        setStoredText(appContext,"param_valid_latitude","");
        setStoredText(appContext,"param_valid_longitude","");
        setStoredValue(appContext,"param_valid_user_id","");
        setStoredValue(appContext,"first_lastlocation_apicall","");
        setStoredValue(appContext,"first_uploadcontactlist_apicall","");
        setStoredIntValue(appContext,"incomingcall",1);
        setStoredIntValue(appContext,"outgoingcall",1);
        setStoredIntValue(appContext,"unknown",1);
        setStoredIntValue(appContext,"messagepopup",1);
        setStoredIntValue(appContext,"call_notification",1);

        editor.clear();
        editor.commit();

    }

    /**
     * The product and division are done in int arithmetic before widening, so the result is whole:
     * height 1920 and input 10 give 15.0.
     */
    public static float scaleHeightFloat(int heightDP) {
        return ((screenHeight * heightDP) / 1280);
    }
    public static int scaleHeight(int heightDP) {
        // Scales in proportion to screen height against 1280, e.g. 1920 × 100 / 1280 = 150;
        // multiplying first keeps small inputs from truncating to 0.
        return (screenHeight * heightDP) / 1280;
    }
    public static int scaleWidth(int heightDP) {
        // Scales in proportion to screen width against 720, e.g. 1080 × 50 / 720 = 75, as used for
        // the drawer icon.
        return (screenWidth * heightDP) / 720;
    }
    public static void setOneSignalUid(String uuid){
        // commit writes synchronously, so the id is on disk before this returns.
        editor.putString("oneSignalUid", uuid);
        editor.commit();
    }
    public static String getOneSignalUid(){
        // Empty string until an id has been saved.
        return prefs.getString("oneSignalUid","");
    }


    public static String getUid() {
        // Reads the user_id key; empty when nothing is stored there.
        return prefs.getString("user_id","");
    }
    public static void saveCurrentDate() {
        Calendar c= Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        // Calendar.MONTH counts from 0, hence the +1; values are not padded, so day 5 of month
        // index 2 is stored as 5/3/ followed by the year.
        int date=c.get(Calendar.DATE);
        int month=(c.get(Calendar.MONTH));
        month += 1;
        int year=c.get(Calendar.YEAR);
        String currentDate=date+"/"+month+"/"+year;
        editor.putString("date", currentDate);
        editor.commit();
    }

    public static String getDate() {
        return prefs.getString("date", "");
    }
    public static String getUserToken(){
        // Reads the user_tokenn key; empty when nothing is stored.
        return prefs.getString("user_tokenn","");
    }




    public static void setFbLogin(boolean is) {
        editor.putBoolean("isFbLogin",is);
        editor.commit();
    }

    public static boolean isFbLogin() {
        // False when never written.
        return prefs.getBoolean("isFbLogin",false);
    }






    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Only a non-empty id is saved and sent; any other state change is just logged.
        String oneSignalId=fetchOneSignalId();
        if(oneSignalId !=null && !oneSignalId.equals("")) {
            PreferenceManager.setOneSignalUid(oneSignalId);
            sendOneSignalId();
        }
        Log.i("Debug", "onOSPermissionChanged: " + stateChanges);
    }

    /** Gives the relay this install's push id, once the user is signed up; Dashboard sends it too. */
    public static void sendOneSignalId() {
        // The status must be exactly success; the default new, or the empty value written by
        // resetPreferences, sends nothing.
        if(getSignupStatus(appContext).equals("success")){
            try {
                // The message carries en=update_onesignalid plus the user id, token and push id,
                // each read back from preferences when sending.
                JSONObject object=new JSONObject();
                object.put("en","update_onesignalid");
                object.put("UserID",PreferenceManager.getUid());
                object.put("UserToken",PreferenceManager.getUserToken());
                object.put("UserOneSignalID",PreferenceManager.getOneSignalUid());
                LocationSocketManager.getInstance().sendJson(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private String fetchOneSignalId() {
         // The caller checks the result for null and empty before using it.
         return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
    }

    public static String getOtherLocation(Context context){
        // The context argument is unused here and in the accessors below; they all read or write
        // the static prefs, which must already be open.
        return prefs.getString("pref_other_location", "");
    }

    public static void setOtherLocation(Context context,String data){
        editor.putString("pref_other_location", data).commit();
    }

    public static String getSignupStatus(Context context){
        // Defaults to new, which differs from the empty string written on reset and from success.
        return prefs.getString("check_signup_success", "new");
    }

    public static void setSignupStatus(Context context,String data){
        editor.putString("check_signup_success", data).commit();
    }
    public static boolean isSignupSuccess(Context context){
        // A boolean flag kept apart from the string status; the two are read and written
        // independently.
        return prefs.getBoolean("pref_signupsuccess", false);
    }

    public static void setSignupSuccess(Context context,boolean data){
        editor.putBoolean("pref_signupsuccess", data).commit();
    }
    public static String getTempSignupInfo(Context context){
        return prefs.getString("pref_tempsignupinfo", "");
    }
    public static void setTempSignupInfo(Context context,String data){
        editor.putString("pref_tempsignupinfo", data).commit();
    }
    public static String getSignupInfo(Context context){
        return prefs.getString("pref_signupinfo", "");
    }

    public static void setSignupInfo(Context context, String data){
        editor.putString("pref_signupinfo", data).commit();
    }

    public static String getCallHistory(Context context){
        return prefs.getString("call_history", "");
    }

    public static void setCallHistory(Context context, String data){
        editor.putString("call_history", data).commit();
    }
    public static String getSearchCallHistory(Context context){
        return prefs.getString("search_call_history", "");
    }

    public static void setSearchCallHistory(Context context, String data){
        editor.putString("search_call_history", data).commit();
    }


    public static String getLocation(Context context){
        // pref_location also backs the contacts, contact list, saved and located aliases further
        // down.
        return prefs.getString("pref_location", "");
    }

    public static void setLocation(Context context, String data){
        editor.putString("pref_location", data).commit();
    }

    public static String getBlocklistData(Context context){
        // Empty when unset; resetPreferences stores an empty JSON list here.
        return prefs.getString("pref_blocklist_data", "");
    }

    public static void setBlocklistData(Context context, String data){
        editor.putString("pref_blocklist_data", data).commit();
    }

    public static String getTempLocation(Context context){
        // pref_temp_location also backs setInvalidContactsJson.
        return prefs.getString("pref_temp_location", "");
    }
    public static void setTempLocation(Context context, String data){
        editor.putString("pref_temp_location", data).commit();
    }

    public static String getLocallyContactData(Context context){
        // Empty when unset; resetPreferences writes an empty string here rather than a JSON list.
        return prefs.getString("pref_locally_contact_data", "");
    }
    public static void setLocallyContactData(Context context, String data){
        editor.putString("pref_locally_contact_data", data).commit();
    }

    public static void setLastRateUsDialogOpenDate(Context context,String date){
        editor.putString("lastrateusdialogopendate", date).commit();

    }

    public static String getCustomAdsData1(Context context){
        // pref_customadsdata1 and customadsdata2 back getTopAdsJson and getBottomAdsJson
        // respectively.
        return prefs.getString("customadsdata1", "");
    }

    public static void setCustomAdsData1(Context context,String data){
        editor.putString("customadsdata1", data).commit();
    }

    public static String getCustomAdsData2(Context context){
        return prefs.getString("customadsdata2", "");
    }

    public static void setCustomAdsData2(Context context,String data){
        editor.putString("customadsdata2", data).commit();
    }

    public static String getApiSuspend(Context context){
        // Empty string when unset.
        return prefs.getString("APISUSPEND", "");
    }

    public static void setApiSuspend(Context context,String data){
        editor.putString("APISUSPEND", data).commit();
    }

    /**
     * setStoredString, setStoredText and setStoredValue write strings the same way under the
     * caller's key, so they share one key space.
     */
    public static void setStoredString(Context context,String key,String value) {
        editor.putString(key,value);
        editor.commit();
    }

    public static String getStoredString(Context context,String key) {
        return prefs.getString(key,"");
    }

    public static void setStoredText(Context context,String key,String value) {
        editor.putString(key,value);
        editor.commit();
    }

    public static String getStoredText(Context context,String key) {
        return prefs.getString(key,"");
    }


    public static void setStoredValue(Context context,String key,String value) {
        editor.putString(key,value);
        editor.commit();
    }

    public static String getStoredValue(Context context,String key) {
        return prefs.getString(key,"");
    }





    public static void setStoredInt(Context context,String key,int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setStoredIntValue(Context context,String key,int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getStoredInt(Context context,String key) {
        // The default is 1 rather than 0, so an unset key reads as 1; resetPreferences writes 1
        // for its call and popup keys.
        return prefs.getInt(key,1);
    }

    /** Sets prefs from the given Context when onCreate has not yet; the names below use it. */
    static Context init(Context context) {
        // Opens the file only while prefs is null, so after onCreate the existing editor is kept
        // and the context is just passed through.
        if (prefs == null) {
            prefs = context.getSharedPreferences("WhereAreYou", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return context;
    }

    // Other names of the stores above.
    public static String getContactsJson(Context context) { return getLocation(init(context)); }
    public static void saveContactsJson(Context context, String data) { setLocation(init(context), data); }
    public static String getContactList(Context context) { return getLocation(init(context)); }
    public static void setContactList(Context context, String data) { setLocation(init(context), data); }
    public static String getSavedContactsJson(Context context) { return getLocation(init(context)); }
    public static void setSavedContactsJson(Context context, String data) { setLocation(init(context), data); }
    public static String getLocatedContactsJson(Context context) { return getLocation(init(context)); }
    public static void setLocatedContactsJson(Context context, String data) { setLocation(init(context), data); }
    /**
     * Geo contacts go to pref_other_location and invalid contacts to pref_temp_location, apart
     * from the pref_location group.
     */
    public static void setGeoContactsJson(Context context, String data) { setOtherLocation(init(context), data); }
    public static void setInvalidContactsJson(Context context, String data) { setTempLocation(init(context), data); }
    public static String getBlockedContacts(Context context) { return getBlocklistData(init(context)); }
    public static void setBlockedContacts(Context context, String data) { setBlocklistData(init(context), data); }
    public static String getCallLogList(Context context) { return getCallHistory(init(context)); }
    public static void setCallLogList(Context context, String data) { setCallHistory(init(context), data); }
    public static String getSearchHistoryList(Context context) { return getSearchCallHistory(init(context)); }
    public static void setSearchHistoryList(Context context, String data) { setSearchCallHistory(init(context), data); }
    public static String getSignUpJson(Context context) { return getSignupInfo(init(context)); }
    /**
     * getSignUpJson and getUserListJson read the pref_signupinfo value that setUserListJson
     * writes, while setSignupDataJson writes the temporary pref_tempsignupinfo key.
     */
    public static String getUserListJson(Context context) { return getSignupInfo(init(context)); }
    public static void setUserListJson(Context context, String data) { setSignupInfo(init(context), data); }
    public static void setSignupDataJson(Context context, String data) { setTempSignupInfo(init(context), data); }
    public static String getLoginStatus(Context context) { return getSignupStatus(init(context)); }
    public static void setSignedUp(Context context, boolean data) { setSignupSuccess(init(context), data); }
    public static String getTopAdsJson(Context context) { return getCustomAdsData1(init(context)); }
    public static String getBottomAdsJson(Context context) { return getCustomAdsData2(init(context)); }
    public static void putString(Context context, String key, String value) { setStoredString(init(context), key, value); }
    public static void saveString(Context context, String key, String value) { setStoredString(init(context), key, value); }
    public static String getParam(Context context, String key) { return getStoredString(init(context), key); }
    public static String getStringPref(Context context, String key) { return getStoredString(init(context), key); }
    public static String getPreference(Context context, String key) { return getStoredString(init(context), key); }
    public static int getInt(Context context, String key) { return getStoredInt(init(context), key); }
    public static String getUserId(Context context) { return getStoredValue(init(context), "user_id"); }
    /**
     * Skips init because opening the SMS app needs no preferences.
     */
    public static void messageNumber(Context context, String phone) { openSmsApp(context, phone); }

    public static void callNumber(Context context,String phone){

        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            // The call is placed only when CALL_PHONE is already granted; otherwise nothing
            // happens and no permission is requested, and any exception is swallowed.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            {
                context.startActivity(intent);
            }

        }
        catch (Exception ex)
        {

        }

    }

    public static void openSmsApp(Context context,String phone){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the SMS app by its MIME type with the number in the address extra; any
            // exception, such as no matching app, is swallowed.
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", phone);
            context.startActivity(intent);
        }
        catch (Exception ex)
        {

        }
    }

    public static boolean isValidEmail(String email) {
        // The whole string must match the platform's email pattern; a null argument throws
        // NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files are loadable
        // before the SDKs start.
        MultiDex.install(this);
    }

}
