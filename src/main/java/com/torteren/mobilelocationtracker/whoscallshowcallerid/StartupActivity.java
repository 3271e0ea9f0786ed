/*
 * Shows a get-started layout, then after one second stores the screen size, logs the signing key
 * hash and routes by the saved signup status. "fail" or "success" goes to MainActivity, and
 * anything else goes to SplashActivity. Both are started with request code 1 as the root of a new,
 * cleared task.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelmelin.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_getstarted);

        // The work is posted to run 1000 ms later on the UI thread, so the layout shows for a
        // second first.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Same screen-size and key-hash steps as SplashActivity: the size goes into static
                // PreferenceManager fields and the hash goes to logcat.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                PreferenceManager.screenHeight=displayMetrics.heightPixels;
                PreferenceManager.screenWidth=displayMetrics.widthPixels;

                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                    }
                } catch (PackageManager.NameNotFoundException e) {

                } catch (NoSuchAlgorithmException e) {

                }
                String status=PreferenceManager.getSignupStatus(StartupActivity.this);
                // Same rule as SplashActivity: only these two status values count as signed up.
                if(status.equals("fail")||status.equals("success")){
                    Intent intent=new Intent(
                            StartupActivity.this,
                            MainActivity.class
                    );
                    // NEW_TASK with CLEAR_TASK removes the current task's activities, this one
                    // included, before the new activity starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 1);

                }
                else{
                    Intent intent=new Intent(
                            StartupActivity.this,
                            SplashActivity.class
                    );
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 1);

                }
            }
        }, 1000);

    }

    /**
     * Finishes on RESULT_OK for any request code, and on request 1 for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if(requestCode==1){
                Log.d("finish", "finish()");
                finish();
            }
            else
            finish();
        }
        if(requestCode==1){
            finish();
        }
    }
}
