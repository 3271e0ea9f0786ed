/*
 * Decides from the stored login status whether to show a three-page intro or go straight on. A
 * returning user sees the splash layout while LoadContactsTask reads the saved contact JSON, sorts
 * it by name, saves it back and opens MainActivity. A new user gets the intro pager, whose skip
 * and got-it buttons call proceedToLogin: below API 23 it opens Login at once, from 23 only if
 * hasAllPermissions passes, else showPermissionDialog leads to requestMissingPermissions and a
 * granted answer opens Login. initViews also copies the bundled database from assets if it is
 * missing.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid.Introduction;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.Widgets.CircleIndicator;
import com.example.object.ContactData;
import com.example.util.DatabaseCopier;
import com.example.util.LocationDatabase;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup.Login;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.PreferenceManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NewSplashActivity extends AppCompatActivity {

    private static int splashDelay = 1000;
    /**
     * Holds the stream of the bundled call2location.db asset, opened in initViews just before
     * DatabaseCopier.copyDatabase runs; it stays null when the database file already exists.
     */
    public static InputStream databaseStream;


    /**
     * Page total handed to IntroPagerAdapter; the page-change listener and the next button
     * hardcode 2 as the last index, so they rely on this staying 3.
     */
    int pageCount = 3;
    private IntroPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private RelativeLayout bottomNavigationLayout, gotItLayout,bottomLayout;
    private TextView nextText, skipText;
    private LinearLayout splashLayout;
    private CircleIndicator pageIndicator;
    CountryCodePicker countryPicker;
    NetworkChecker networkChecker;


    /**
     * Written by LoadContactsTask on its background thread and read again in onPostExecute; once
     * the task has run, its entries hold relative labels in place of stored times.
     */
    ArrayList<ContactData> contacts;
    // The sorted list as it is saved, with its real times, before they become display labels.
    String sortedContactsJson;
    Gson gson = new Gson();
    /**
     * A TypeToken keeps the generic List<ContactData> type, which a class literal loses to
     * erasure, so Gson can build typed elements.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {}.getType();

    public LoadContactsTask loadContactsTask;
    Boolean isReturningUser=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Fabric.with(this, new Crashlytics());
        // requestWindowFeature must come before setContentView; Android throws once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_new);
        initViews();
    }


    /**
     * Binds the views, then branches on stored login status; the click listeners and the database
     * copy that follow the branch run on both paths.
     */
    public void initViews(){

        networkChecker=new NetworkChecker(NewSplashActivity.this);
        skipText= (TextView) findViewById(R.id.txt_skip);
        nextText= (TextView) findViewById(R.id.txt_next);
        bottomNavigationLayout= (RelativeLayout) findViewById(R.id.bottomNavigationLayout);
        gotItLayout= (RelativeLayout) findViewById(R.id.gotItLayout);
        bottomLayout= (RelativeLayout) findViewById(R.id.bottomLayout);
        splashLayout= (LinearLayout) findViewById(R.id.splashLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (CircleIndicator) findViewById(R.id.indicator);
        countryPicker = (CountryCodePicker) findViewById(R.id.spCountryPicker);


        // Returning users skip the intro pages and go straight to the main screen
        if(PreferenceManager.getLoginStatus(this).equals("fail")||PreferenceManager.getLoginStatus(this).equals("success")){

            // A status of fail counts as returning too, so any recorded login outcome, success or
            // fail, skips the intro.
            Answers.getInstance().logCustom(new CustomEvent("22. Splash Screen Return User"));

            // The splash layout stays up while the task runs, and the pager, indicator and bottom
            // bar are hidden.
            splashLayout.setVisibility(View.VISIBLE);
            bottomNavigationLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);

            loadContactsTask = new LoadContactsTask();
            // executeOnExecutor is available from API 11 and runs the task on the shared thread
            // pool; older releases fall back to plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadContactsTask.execute();
            }

        }else {

            String userCC=((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            countryPicker.setCountryForNameCode(userCC.toLowerCase());


            // Whatever code the picker now shows as selected is stored under
            // param_valid_defaultcountry_code in preferences.
            PreferenceManager.putString(getApplicationContext(), "param_valid_defaultcountry_code", countryPicker.getSelectedCountryCode());

            splashLayout.setVisibility(View.GONE);
            bottomNavigationLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);

            // A limit of 3 pages either side covers all three pages, so FragmentStatePagerAdapter
            // keeps each alive instead of destroying and rebuilding it while swiping.
            viewPager.setOffscreenPageLimit(3);
            pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), pageCount);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int position) {

                    // On the last page the "got it" button replaces the bottom navigation
                    if (position == 2) {


                        bottomLayout.setVisibility(View.GONE);
                        gotItLayout.setVisibility(View.VISIBLE);

                        // The slide-in replays each time page 2 is selected, including after
                        // swiping back to it.
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(NewSplashActivity.this, R.anim.abc_slide_in_bottom);
                        gotItLayout.startAnimation(slideUpAnimation);
                    } else {
                        // Leaving the last page in either direction brings back the normal bottom
                        // bar and hides got it.
                        gotItLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        }



        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Target is one past the current page; from page 2 it becomes 3, fails the range
                // check and nothing happens.
                int current = viewPager.getCurrentItem() + 1;
                if (current >= 0 && current <= 2) {
                    viewPager.setCurrentItem(current);
                }
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToLogin();
            }
        });


        gotItLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToLogin();
            }
        });




        // Copy the bundled database from the assets on first start
        LocationDatabase myDbHelper = new LocationDatabase(this);
        try {

            // The database is looked up at a fixed path under the app's data directory; if
            // call2location.db is already there, the copy is skipped.
            File dbFile = new File("/data/data/" + getApplicationContext().getPackageName() + "/databases/call2location.db");

            if (dbFile.exists()) {
            } else {
                try {
                    myDbHelper.open();
                    myDbHelper.close();
                    System.out.println("copying database .... ");
                    databaseStream = getAssets().open("call2location.db");
                    DatabaseCopier.copyDatabase(getApplicationContext());

                } catch (IOException e) {

                    // An IOException during the copy is only printed; startup goes on with
                    // whatever is on disk.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception from the whole block surfaces to the user only as a short toast
            // of its text.
            Toast.makeText(NewSplashActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Chooses the next step after the intro. Below API 23 Login opens straight away. From 23 the
     * overlay setting does not change the outcome: Login opens when hasAllPermissions is true,
     * else the permission dialog appears. Login is started under request code 1.
     */
    public void proceedToLogin(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(NewSplashActivity.this)) {
                if(hasAllPermissions())
                {
                    Intent i = new Intent(NewSplashActivity.this, Login.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(i, 1);
                }else {
                    showPermissionDialog();

                }
            }
            else {
                if(hasAllPermissions())
                {
                    Intent i = new Intent(NewSplashActivity.this, Login.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(i, 1);
                }
                else
                {
                    showPermissionDialog();
                }
            }
        } else {
            Intent i = new Intent(NewSplashActivity.this, Login.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, 1);

        }
    }



    /**
     * Checks only five permissions, which is fewer than requestMissingPermissions asks for. Any
     * ungranted one lands in ungrantedPermissions and makes this return false, whether or not a
     * rationale would be shown.
     */
    public boolean hasAllPermissions() {
        List<String> deniedPermissions = new ArrayList<>();
        List<String> ungrantedPermissions = new ArrayList<>();

        if (!collectPermissionForRationale(ungrantedPermissions, Manifest.permission.WRITE_CONTACTS)) {
            deniedPermissions.add("Contact");
        }

        if (!collectPermissionForRationale(ungrantedPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            deniedPermissions.add("write storage");
        }

        if (!collectPermissionForRationale(ungrantedPermissions, Manifest.permission.READ_PHONE_STATE)) {
            deniedPermissions.add("Read Phone");
        }

        if (!collectPermissionForRationale(ungrantedPermissions, Manifest.permission.WRITE_CALL_LOG)) {
            deniedPermissions.add("Write Calllog");
        }

        if (!collectPermissionForRationale(ungrantedPermissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
            deniedPermissions.add("location");
        }


        // deniedPermissions plays no part in the result. Only the list of ungranted permissions
        // decides it.
        if (ungrantedPermissions.size() == 0) {
            return true;
        } else {
            // One missing permission is enough, e.g. location alone leaves the list at size 1 and
            // the result is false.
            return false;
        }
    }



    /**
     * Requests, under code 124, every one of ten permissions not yet granted, in the order checked
     * here; the answer comes back in onRequestPermissionsResult. If all ten are granted, no
     * request is made and nothing further happens.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        List<String> deniedPermissions = new ArrayList<>();
        List<String> ungrantedPermissions = new ArrayList<>();


        if (!collectPermission(ungrantedPermissions, Manifest.permission.WRITE_CONTACTS)) {
            deniedPermissions.add("Contact");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            deniedPermissions.add("write storage");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            deniedPermissions.add("read storage");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.READ_PHONE_STATE)) {
            deniedPermissions.add("Read Phone");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.WRITE_CALL_LOG)) {
            deniedPermissions.add("Write Calllog");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.RECEIVE_SMS)) {
            deniedPermissions.add("sms");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.CALL_PHONE)) {
            deniedPermissions.add("call phone");
        }


        if (!collectPermission(ungrantedPermissions, Manifest.permission.READ_CALL_LOG)) {
            deniedPermissions.add("read Calllog");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.GET_ACCOUNTS)) {
            deniedPermissions.add("get accounts");
        }

        if (!collectPermission(ungrantedPermissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
            deniedPermissions.add("location");
        }



        // Only ungrantedPermissions decides whether and what to request; both branches send the
        // same array, so deniedPermissions changes nothing here.
        if (ungrantedPermissions.size() > 0) {
            if (deniedPermissions.size() > 0) {
                for(int i=0;i<1;i++)
                {
                    requestPermissions(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 124);
                }
            } else {
                requestPermissions(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 124);
            }
        }
    }

    /**
     * Adds the permission to the given list whenever it is ungranted, and returns false only when
     * it is ungranted and shouldShowRequestPermissionRationale is false, which covers a permission
     * never asked for as well as one refused with don't ask again. Granted ones, and ungranted
     * ones with a rationale, return true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectPermission(List<String> deniedPermissions, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. The request lists permissions in the order collected,
        // so if WRITE_CONTACTS was missing and gets granted, Login opens even when every other one
        // is refused. An empty grantResults, as when the request is interrupted, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 124) {
            Intent i = new Intent(NewSplashActivity.this, Login.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, 1);

        }

    }


    /**
     * From API 23, and only while drawing over other apps is not allowed, opens the system
     * settings screen for that right under request code 1234; otherwise does nothing.
     */
    public void requestOverlayPermission(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            }
        }

    }



    /**
     * Back finishes with RESULT_OK instead of the default cancelled result, so a caller waiting on
     * this activity sees success.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {}
                else {}
            }
        }
    }


    /**
     * Same check as collectPermission, used by hasAllPermissions: the permission enters the list
     * whenever it is ungranted, whatever the return value.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectPermissionForRationale(List<String> deniedPermissions, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the lout_permission view in a dialog that back and outside taps cannot dismiss. Yes,
     * Sure opens the overlay settings screen when needed, closes the dialog and 100 ms later calls
     * requestMissingPermissions; Cancel only closes it, leaving the user on the intro.
     */
    public void showPermissionDialog() {

        LayoutInflater alertInflater = LayoutInflater.from(NewSplashActivity.this);
        View v = alertInflater.inflate(R.layout.lout_permission, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewSplashActivity.this);
        builder.setView(v);
        builder.setCancelable(false).setPositiveButton("Yes, Sure", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                requestOverlayPermission();
                dialog.cancel();

                // The Handler is made on the main thread, so the delayed request runs there, after
                // the overlay screen has already been started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestMissingPermissions();
                    }
                }, 100);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the buttons once show() has built the dialog, so the colours are
        // set afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));



    }






    /**
     * Turns a past instant into a label by its distance from now: under a minute gives seconds,
     * under an hour minutes, under a day hours, 24 to 48 hours Yesterday, beyond that a full date.
     * E.g. 3,725,000 ms ago: seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours 1, days 0, so the
     * result is 1 hour ago.
     */
    public String formatRelativeTime(Date date) {

        String time = null;
        long days, hours, minutes, seconds;
        Date localCurrent = new Date();


        try {
            // A null date throws here; the catch prints it and the method returns null.
            long diff = localCurrent.getTime() - date.getTime();
            seconds = diff / 1000 % 60;
            minutes = diff / (60 * 1000) % 60;
            hours = diff / (60 * 60 * 1000) % 24;

            // days is not wrapped, so it counts whole 24-hour spans; 50 hours gives 2.
            days = diff / (24 * 60 * 60 * 1000);


            // Two or more whole days: day/month/year hour:min:sec AM or PM, from fields in the
            // device's default time zone and with no zero padding, e.g. 9:5:3 PM.
            if (days > 1) {

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                String dd=cal.get(Calendar.DAY_OF_MONTH)+"";
                String mm=monthNames[cal.get(Calendar.MONTH)]+"";
                String yy=cal.get(Calendar.YEAR)+"";
                String hh=cal.get(Calendar.HOUR)+"";
                String ss=cal.get(Calendar.SECOND)+"";
                String min=cal.get(Calendar.MINUTE)+"";

                int ampm= cal.get(Calendar.AM_PM);

                // Hour is on a 12-hour clock, followed by AM or PM.
                time=dd+"/"+mm+"/"+yy+" "+hh+":"+min+":"+ss+" "+(ampm == Calendar.AM ? "AM" : "PM");

            } else if (days == 1) {
                time = "Yesterday";
            } else if (hours > 0) {
                time = hours + " hour ago";
            } else if (minutes > 0) {
                time = minutes + " minute ago";
            } else {
                time = seconds + " second ago";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;

    }


    // Sorts the saved contacts by name and turns their times into relative labels
    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {

            // An empty stored string means no contacts and gives an empty list; otherwise Gson
            // parses the JSON into ContactData objects.
            if(!PreferenceManager.getContactsJson(NewSplashActivity.this.getApplicationContext()).equals(""))
            {
                contacts= gson.fromJson(PreferenceManager.getContactsJson(NewSplashActivity.this.getApplicationContext()),contactListType);
            }
            else
            {
                contacts=new ArrayList<>();
            }


            // Sorting, saving and relabelling happen only for a non-empty list; otherwise
            // sortedContactsJson stays null and onPostExecute serializes contacts as it is.
            if(contacts!=null && contacts.size()>0)
            {
                try
                {
                    // The Comparator is raw, so each argument is cast to ContactData; names
                    // compare ignoring case, so alice sorts before Bob. If sorting throws, the
                    // catch lets the task go on with the list as it then stands.
                    Collections.sort(contacts, new Comparator() {
                        public int compare(Object arg0, Object arg1) {
                            return compareByName((ContactData) arg0, (ContactData) arg1);
                        }

                        public int compareByName(ContactData o1, ContactData o2) {
                            int result = -1;
                            try
                            {
                                // A null name on either side throws; the catch swallows it and -1
                                // is returned.
                                result = o1.getName().compareToIgnoreCase(o2.getName());
                            }
                            catch (Exception e)
                            {

                            }

                            return result;
                        }

                    });

                }
                catch (Exception e)
                {

                }

                // Must stay ahead of the loop below: serializing after it would store labels such
                // as Yesterday instead of times.
                sortedContactsJson = gson.toJson(contacts);
                for(int i=0;i<contacts.size();i++)
                {
                    try
                    {
                        // Each time is rewritten in place into a label such as "Yesterday"; the
                        // saved list keeps the real times.
                        if(contacts.get(i).getTime()!=null && !contacts.get(i).getTime().equals(""))
                        {
                            // convertTimeZone reads the stored time at GMT-04:00 and writes it at
                            // +05:30; input it cannot parse comes back as its fallback text.
                            String srvTime=convertTimeZone(contacts.get(i).getTime());

                            try
                            {

                                // Parsed in the zone convertTimeZone writes, +05:30.
                                SimpleDateFormat srvFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                srvFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                                // Formatting and reparsing in the same zone gives back the instant
                                // read at GMT-04:00, so only that reading matters. The fallback
                                // text has no seconds field, so parsing throws and the stored time
                                // is left as is.
                                Date srvDate =  srvFormat.parse(srvTime);

                                contacts.get(i).setTime(formatRelativeTime(srvDate));


                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

            }



            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread after doInBackground. When sorting never ran, contacts is
         * serialized instead, giving [] for an empty list.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Overwrites the stored contacts with the sorted list, real times kept.
            PreferenceManager.saveContactsJson(NewSplashActivity.this.getApplicationContext(), sortedContactsJson == null ? new Gson().toJson(contacts) : sortedContactsJson);


            // The save comes first; NEW_TASK with CLEAR_TASK then clears the task MainActivity
            // joins, and finish closes this screen with RESULT_OK.
            Intent i = new Intent(NewSplashActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(i);

            NewSplashActivity.this.setResult(RESULT_OK);
            NewSplashActivity.this.finish();




        }
    }


    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11, so there must be exactly
     * twelve entries.
     */
    String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};


    // Converts a server time from GMT-04:00 to GMT+05:30
    private String convertTimeZone(String time){
        // Returned unchanged when parsing fails, e.g. for text not in yyyy-MM-dd HH:mm:ss form.
        String timeAfterConvertion = "00-00-0000 00:00";
        try
        {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fmt.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            Date date = fmt.parse(time);
            SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The output zone is 9 h 30 min ahead of the input zone, so 22:00:00 becomes 07:30:00
            // on the next day.
            fmtOut.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            timeAfterConvertion=fmtOut.format(date);
        }
        catch (Exception ex)
        {
        }

        return timeAfterConvertion;
    }

}
