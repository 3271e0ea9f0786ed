/*
 * Shows the splash screen, taking one of two paths by the signup status kept in PreferenceManager.
 * A returning user ("fail" or "success") sees only a progress bar while ContactLoadTask reads the
 * saved contact list as JSON, sorts it by name and turns each stored time into a display label,
 * then saves the sorted list and opens MainActivity. A new user gets a default country from the
 * mobile network, a one-time copy of the bundled database, and a Start button. That button opens
 * WelcomeActivity once the runtime permissions are granted; otherwise it shows a dialog leading to
 * the overlay setting and the permission request. The contacts field and sortedContactsJson are
 * written on the background thread and read in onPostExecute.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.example.object.ContactData;
import com.example.util.DatabaseCopier;
import com.example.util.DotsProgressBar;
import com.example.util.LocationDatabase;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.pelmelin.utils.PreferenceManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;


public class SplashActivity extends Activity{
    private static int DELAY_MS = 1000;
    /**
     * Assigned only on the returning-user path in onCreate, so it stays null for new users;
     * ContactLoadTask also runs only on that path.
     */
    DotsProgressBar progressBar;
    NetworkChecker networkChecker;
    LocationDatabase databaseHelper;
    LinearLayout startLayout;
    TextView startButton;
    TextView policyText;
    CountryCodePicker countryPicker;
    public ContactLoadTask loadTask;
    /**
     * Filled by ContactLoadTask from the saved JSON. After sorting, each entry's time is replaced
     * in place by a label from formatRelativeTime, so the list no longer holds the stored times.
     */
    ArrayList<ContactData> contacts;
    // The sorted list as it is saved, with its real times, before they become display labels.
    String sortedContactsJson;
    /**
     * True when the stored signup status is "fail" or "success"; initViews uses it to choose the
     * loading path over the first-run setup.
     */
    private boolean dataReady;

    Gson gson = new Gson();
    /**
     * Captures the generic type List<ContactData> at runtime, so Gson builds ContactData objects
     * rather than untyped maps.
     */
    Type contactListType = new TypeToken<List<ContactData>>(){}.getType();
    Boolean contactsLoaded = false;
    /**
     * Set in initViews to an open stream over the bundled call2location.db asset just before
     * DatabaseCopier.copyDatabase runs.
     */
    public static InputStream databaseStream;

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11.
     */
    String[] monthNames ={"Jan","Feb","Mar","Apr","May","Jun","July","Aug","Sep","Oct","Nov","Dec" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The screen size in pixels is kept in static fields, so the values last for the process
        // and not just for this activity.
        PreferenceManager.screenHeight=displayMetrics.heightPixels;
        PreferenceManager.screenWidth=displayMetrics.widthPixels;

        try {
            // For each signing certificate of this package, logs the Base64 text of its SHA digest
            // under the tag "KeyHash:"; a missing package or digest algorithm is caught and does
            // not stop startup.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        startLayout=(LinearLayout)findViewById(R.id.lout_start);

        String status=PreferenceManager.getSignupStatus(SplashActivity.this);
        dataReady=false;
        // Both known outcomes count as signed up, so the start layout is hidden and the dot
        // progress bar is shown while contacts load; any other status keeps the start layout.
        if(status.equals("fail")||status.equals("success")){
            dataReady=true;
            if (null != startLayout) {
                startLayout.setVisibility(View.GONE);
            }
            progressBar=(DotsProgressBar)findViewById(R.id.dotsProgressBar);
            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }




        // Runs after dataReady and progressBar are set, since initViews branches on the first and
        // the load task's onPreExecute uses the second.
        initViews();
    }
    /**
     * Wires the Start and policy buttons on both paths, even when the start layout is hidden.
     */
    public void initViews(){
        networkChecker=new NetworkChecker(this);
        startButton=(TextView) findViewById(R.id.ivStart);
        policyText=(TextView) findViewById(R.id.checkPolicy);
        countryPicker=(CountryCodePicker)findViewById(R.id.spCountryPicker);


        if(dataReady){

            // An AsyncTask can be executed only once, so a new task is made on each pass through
            // initViews.
            loadTask = new ContactLoadTask();


            // executeOnExecutor exists only from Honeycomb on, where plain execute() runs tasks
            // one at a time on a shared serial queue; the thread pool lets this load run beside
            // other tasks, and older versions fall back to execute().
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else{
                loadTask.execute();
            }
        }
        else {
            // getNetworkCountryIso gives the country of the registered mobile network as an ISO
            // code, which can be empty with no network; it is lowered to lower case, and the
            // picker's phone code for that country is saved under
            // "param_valid_defaultcountry_code".
            TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            String simCountry = tm.getNetworkCountryIso();
            simCountry = simCountry.toLowerCase();
            countryPicker.setCountryForNameCode(simCountry);
            PreferenceManager.setStoredString(getApplicationContext(), "param_valid_defaultcountry_code", countryPicker.getSelectedCountryCode());

            databaseHelper = new LocationDatabase(SplashActivity.this);
            try {
                // Checks the app's databases directory directly; the copy below runs only when
                // call2location.db is not there yet, so it happens once unless the file is
                // removed.
                File file = new File("/data/data/" + getApplicationContext().getPackageName() + "/databases/call2location.db");
                if (!file.exists()) {
                    try {

                        // An IOException from this block is only printed and the screen goes on;
                        // any other exception falls to the outer catch and its text is shown in a
                        // short toast.
                        databaseHelper.open();
                        databaseHelper.close();
                        System.out.println("copying database .... ");

                        databaseStream = getAssets().open("call2location.db");
                        DatabaseCopier.copyDatabase(getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(SplashActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        // On API 23 and up, WelcomeActivity opens only when hasBasicPermissions finds all five
        // permissions granted, whatever canDrawOverlays returns; otherwise the dialog leads to the
        // overlay setting and the permission request. Below API 23 permissions are granted at
        // install, so it opens at once. In each case this activity finishes right after starting
        // WelcomeActivity.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(SplashActivity.this)) {
                        if (hasBasicPermissions()) {
                            Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                            startActivityForResult(intent, 1);
                            SplashActivity.this.finish();
                        } else {
                            showOverlayPermissionDialog();
                        }
                    } else {
                        if (hasBasicPermissions()) {
                            Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                            startActivityForResult(intent, 1);
                            SplashActivity.this.finish();
                        } else {
                            showOverlayPermissionDialog();
                        }
                    }
                } else {
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    startActivityForResult(intent, 1);
                    SplashActivity.this.finish();
                }

            }
        });



        // The page in WebViewActivity opens on every version except KitKat, where a tap does
        // nothing.
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT!= Build.VERSION_CODES.KITKAT){
                    Intent intent=new Intent(SplashActivity.this, WebViewActivity.class);
                    startActivity(intent);

                }

            }
        });



    }
    /**
     * Runs the returning-user load. onPreExecute sets up the progress bar on the UI thread,
     * doInBackground reads, sorts and labels the contacts off it, and onPostExecute saves the
     * sorted list and moves to MainActivity. Results pass through the activity's contacts and
     * sortedContactsJson fields, not through the type parameters, which are all Void.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Asks for four dots; an exception here, such as from a null progress bar, is ignored so
         * loading still starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try{
                progressBar.setDotsCount(4);

            }
            catch(Exception e){

            }
        }

        protected Void doInBackground(Void... params) {
            try{

                // An empty saved string gives an empty list, and so does JSON that fails to parse.
                // The JSON text null parses to null, which the size check below lets through
                // untouched.
                if(!PreferenceManager.getLocation(SplashActivity.this).equals("")){

                    contacts=gson.fromJson(PreferenceManager.getLocation(SplashActivity.this), contactListType);
                }
                else{
                    contacts=new ArrayList<>();
                }
            }
            catch(Exception e){
                contacts=new ArrayList<>();
            }
            // Sorting and labelling happen only for a non-empty list; otherwise sortedContactsJson
            // stays null and onPostExecute saves the list as it stands.
            if(contacts!=null&&contacts.size()>0){

                //sort all contacts by name

                try{
                    Collections.sort(contacts, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByName((ContactData) o1, (ContactData) o2);
                        }

                        // Names compare without regard to case, so "anna" and "Anna" are equal and
                        // keep their order, since Collections.sort is stable. If either name is
                        // null the call throws and -1 is returned.
                        public int compareByName(ContactData obj1, ContactData obj2) {
                            int comparison = -1;
                            try {
                                comparison = obj1.getName().compareToIgnoreCase(obj2.getName());
                            } catch (Exception e) {
                            }


                            return comparison;
                        }
                    });

                }
                catch(Exception e){

                }
                // Taken after sorting but before the loop below, so the saved JSON keeps each
                // stored time while the in-memory list gets display labels.
                sortedContactsJson = gson.toJson(contacts);
                for(int i=0;i<contacts.size();i++){
                    // A failure on one entry is ignored and the loop goes on to the next.
                    try{
                        if(contacts.get(i).getTime()!=null&&!contacts.get(i).getTime().equals("")){
                            // Entries with a null or empty time keep it as is. Example: a stored
                            // 10:00:00 is read as GMT-04:00, which is 14:00 UTC, and is written as
                            // 19:30:00 in GMT+05:30. Parsing that back in GMT+05:30 gives the same
                            // instant, so the label is measured from the stored time.
                            String shiftedTime = reformatTimestamp(contacts.get(i).getTime());

                            try {
                                // The shifted text is parsed again in the zone it was shifted to.
                                SimpleDateFormat shiftedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                shiftedFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                                // If reformatTimestamp fell back to "00-00-0000 00:00", the
                                // missing seconds make this parse throw, so the stack trace is
                                // printed and that entry keeps its stored time.
                                Date date= shiftedFormat.parse(shiftedTime);
                                contacts.get(i).setTime(formatRelativeTime(date));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    catch(Exception e){

                    }
                }

            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);


        }

        /**
         * Runs on the UI thread after doInBackground. With an empty or null list,
         * sortedContactsJson is null, so the list is saved as Gson writes it, "[]" or "null".
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is saved back sorted, with its real times and not the display labels.
            PreferenceManager.setLocation(SplashActivity.this, sortedContactsJson == null ? new Gson().toJson(contacts) : sortedContactsJson);
            // NEW_TASK with CLEAR_TASK removes every activity in the current task, this one
            // included, and MainActivity starts as the new root.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);        }
    }
    /**
     * Returns true only when all five listed permissions are granted: collectMissingPermission
     * adds each one that is not, and the size of that list decides. It relies on the API 23
     * checkSelfPermission, and the Start button calls it only on API 23 and up.
     */
    public boolean hasBasicPermissions() {
        //Get the String array of needed permissions
        ArrayList<String> deniedList = new ArrayList<String>();
        boolean shouldShowMessage = false;
        if (!collectMissingPermission(deniedList, Manifest.permission.WRITE_CONTACTS)) {
            shouldShowMessage = true;
        }
        if (!collectMissingPermission(deniedList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shouldShowMessage = true;
        }
        if (!collectMissingPermission(deniedList, Manifest.permission.READ_PHONE_STATE)) {
            shouldShowMessage = true;
        }
        if (!collectMissingPermission(deniedList, Manifest.permission.WRITE_CALL_LOG)) {
            shouldShowMessage = true;
        }
        if (!collectMissingPermission(deniedList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            shouldShowMessage = true;
        }
        return deniedList.size() == 0;
    }

    /**
     * Collects whichever of the ten listed permissions are not yet granted and asks for them in
     * one system request with code 124, which onRequestPermissionsResult matches; with nothing
     * missing, no request is made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestAllPermissions() {
        final ArrayList<String> permissionsList = new ArrayList<String>();
        boolean shouldShowMessage = false;
        if (!checkPermission(permissionsList, Manifest.permission.WRITE_CONTACTS)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.READ_PHONE_STATE)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.RECEIVE_SMS)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.READ_CALL_LOG)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.GET_ACCOUNTS)) {
            shouldShowMessage = true;
        }
        if (!checkPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            shouldShowMessage = true;
        }

        if (permissionsList.size() > 0) {

            if (shouldShowMessage) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                }
            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            }
        }
    }

    /**
     * Adds a permission that is not granted to the list. Returns false only when it is missing and
     * the system advises no rationale, as for one never asked for or denied with don't ask again;
     * a granted permission returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Only grantResults[0], the first permission in the request, is checked: if it was granted,
     * request 124 opens WelcomeActivity whatever the others got. An empty result, as when the
     * request is cancelled, opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 124:
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    /**
     * Opens the system screen for drawing over other apps, pointed at this package, only on API 23
     * and up and only while that right is missing; the answer comes back to onActivityResult with
     * code 1234.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            }
        }

    }

    /**
     * For request 1 with RESULT_OK, a result carrying data makes this activity pass on an
     * "is_logout" extra of "1" but stay open. With no data, it passes plain RESULT_OK and
     * finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("is_logout", "1");
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(SplashActivity.this)) {

                }
            }

        }
    }

    /**
     * Same rule as checkPermission, used by hasBasicPermissions to fill its list of missing
     * permissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectMissingPermission(List<String> deniedList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            deniedList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows an untitled dialog with a transparent background. Its allow button opens the overlay
     * setting and closes the dialog, then asks for the runtime permissions 100 ms later on this
     * thread's looper.
     */
    public void showOverlayPermissionDialog() {
        final Dialog dialog = new Dialog(SplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.draw_permission_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
        TextView allowButton = (TextView) dialog.findViewById(R.id.btn_allow);
        allowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestOverlayPermission();
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        requestAllPermissions();
                    }
                }, 100);


            }
        });

    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" time as GMT-04:00 and writes the same instant in GMT+05:30,
     * 9.5 hours later on the clock, so 20:00:00 becomes 05:30:00 on the next day. Text that fails
     * to parse gives "00-00-0000 00:00".
     */
    private String reformatTimestamp(String  time) {
        String newTimestamp = "00-00-0000 00:00";
        try {

            SimpleDateFormat sourceSDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sourceSDT.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            Date date = sourceSDT.parse(time);
            SimpleDateFormat destSDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            destSDT.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            return newTimestamp = destSDT.format(date);
        } catch (Exception e) {
        }

        return newTimestamp;
    }

    /**
     * Measures the gap t in milliseconds from date to now and picks a label by whole days: more
     * than 1 day gives the date and time, exactly 1 gives "Yesterday", and under a day the largest
     * non-zero unit is used. Example: t of 3 h 25 min gives days 0 and hours 3, so "3 hour ago"; t
     * of 25 min gives "25 minute ago". A null date makes the subtraction throw, and null is
     * returned.
     */
    public String formatRelativeTime(Date date)
    {
        Date currentDate = new Date();
        String expectedData = null;

        try
        {
            long t = currentDate.getTime() - date.getTime();
            final long SECOND_MILLIS = 1000L;
            final long MINUTE_MILLIS = 60 * 1000L;
            final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
            final long DAY_MILLIS = 24 * HOUR_MILLIS;

            long sec = (t/(SECOND_MILLIS)) % 60;
            long min = (t/(MINUTE_MILLIS)) % 60;
            long hours = (t/(HOUR_MILLIS)) % 24;
            long days = t / (DAY_MILLIS);
            // Example: t of 50 hours gives days 2, so the label is built from the date itself in
            // the device's default zone, as day/month/year h:m:s with no zero padding. The month
            // number is MONTH plus 1, and 9:05:00 in the evening ends "9:5:0 PM".
            if (days > 1) {

                Calendar mCurrentDate = Calendar.getInstance();
                mCurrentDate.setTime(date);

                String mDate = mCurrentDate.get(Calendar.DAY_OF_MONTH) + "";

                String mMount = monthNames[mCurrentDate.get(Calendar.MONTH)] + "";

                String mYear = mCurrentDate.get(Calendar.YEAR) + "";
                // HOUR is the 12-hour field, so 0 to 11, and AM or PM ends the text.
                String mHours = mCurrentDate.get(Calendar.HOUR) + "";
                String mSeconds = mCurrentDate.get(Calendar.SECOND) + "";
                String mMinutes = mCurrentDate.get(Calendar.MINUTE) + "";
                int amPm = mCurrentDate.get(Calendar.AM_PM);
                expectedData = mDate + "/" + (mCurrentDate.get(Calendar.MONTH) + 1)+ "/" + mYear+" " + mHours + ":" + mMinutes + ":" + mSeconds+" "+(amPm == Calendar.AM ? "AM" : "PM");


            }
            else if (days == 1)
            {
                // Covers t from 24 hours up to just under 48 hours.
                expectedData = "Yesterday";
            }
            else if (hours > 0)
            {
                expectedData = hours + " hour ago";
            }
            else if (min > 0)
            {
                expectedData = min + " minute ago";
            }
            else
            {
                // Covers anything under a minute, including t of 0, which gives "0 second ago".
                expectedData = sec + " second ago";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return expectedData;
    }


}
