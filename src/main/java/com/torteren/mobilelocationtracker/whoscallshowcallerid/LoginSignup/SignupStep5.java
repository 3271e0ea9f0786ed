/*
 * Collects the email for the last step of a multi-step signup, then registers the user with a
 * remote server and stores the outcome in preferences. onCreate takes the earlier steps' values
 * from the launching Intent, binds the email field and sets slide transitions. Tapping next
 * validates the email and calls registerUser, which first writes a provisional record to
 * preferences and then posts a multipart request whose result SignupResponseHandler receives
 * through callbacks. On an accepted response the handler stores the server's record, sets the
 * signup status to "success" and opens MainActivity, and onResume finishes this screen whenever
 * that status is stored.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.object.SignUpData;
import com.example.object.SignUpResponce;
import com.example.util.ApiConstants;
import com.example.util.CharShifter;
import com.example.util.ImageCompressor;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SignupStep5 extends AppCompatActivity {
    private EditText emailField;
    /**
     * Filled by readIntentExtras; a missing extra leaves the field null, and a null profilePicture
     * means no image is attached to the request.
     */
    private String countryCode,phoneNumber,firstName,lastName,password,gender,profilePicture;
    Gson gson = new Gson();
    /**
     * Shared between registerUser, which creates and shows it, and the handler callbacks, which
     * re-show or dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on every registerUser call by saveUserData and holds the single provisional record.
     */
    private ArrayList<SignUpData> signUpDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindViews, because findViewById only searches the layout inflated here.
        setContentView(R.layout.activity_signupstep5);
        readIntentExtras();
        bindViews();
        applyWindowTransitions();
    }
    private void readIntentExtras() {
        // Keys must match the extras put on the launching Intent; a key that is absent yields null
        // rather than an exception.
        countryCode = getIntent().getStringExtra("countryCode");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        firstName = getIntent().getStringExtra("firstName");
        lastName = getIntent().getStringExtra("lastName");
        gender = getIntent().getStringExtra("gender");
        profilePicture = getIntent().getStringExtra("profilePicture");
        password = getIntent().getStringExtra("password");
    }

    private void applyWindowTransitions() {
        // Slide and window transitions exist only from API 21, hence the guard; excluding the
        // system bar backgrounds keeps them fixed while the content slides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide enterTrans = new Slide(Gravity.RIGHT);
            enterTrans.excludeTarget(android.R.id.navigationBarBackground, true);
            enterTrans.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(enterTrans);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide exitTrans = new Slide(Gravity.LEFT);
            exitTrans.excludeTarget(android.R.id.navigationBarBackground, true);
            exitTrans.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setExitTransition(exitTrans);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }
    private void bindViews() {
        emailField = (EditText) findViewById(R.id.txt_email);
        // The email from the Intent is only a starting value; fillEmailFromAccount overwrites it
        // whenever an account is found.
        emailField.setText(getIntent().getStringExtra("email"));
        // From API 23 reading accounts needs GET_ACCOUNTS granted at runtime; no request is made
        // here, so without an earlier grant the Intent email stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission= hasAccountsPermission();
            if(hasPermission){
                fillEmailFromAccount();
            }
        } else {
            fillEmailFromAccount();
        }

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        ((Button) findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that surrounding spaces neither fail validation nor get sent to the
                // server.
                String email = emailField.getText().toString().trim();

                if (TextUtils.isEmpty(email)) {
                    emailField.setError("Please enter email address");
                } else if (!PreferenceManager.isValidEmail(email)) {
                    emailField.setError("Please enter valid email address");
                }

                // The checks are repeated so that only a non-empty, valid email reaches
                // registration; in every other case one of the errors above is shown.
                if (!TextUtils.isEmpty(email) && (PreferenceManager.isValidEmail(email))) {
                    // ANDROID_ID identifies the device to the app and is sent as device_id.
                    String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // The empty string becomes device_token in the request and both device and
                    // user token in the provisional record.
                    registerUser(email, password, firstName, lastName, countryCode, phoneNumber, "", "2", deviceId, profilePicture,gender);
                }
            }
        });
    }
    public void registerUser(String userEmail, String userPassword, String userFirstName,
                             String userLastName, String countryCode, String phonenumber, String token, String deviceType, String deviceID, String profile_pic,String gender) {
        // Runs before the request so that credentials and a provisional record are stored even if
        // the request fails or the app is closed.
        saveUserData(userEmail, userPassword, userFirstName, userLastName, countryCode, phonenumber, token, deviceType, deviceID, profile_pic,gender);
        // Indeterminate and not cancelable, so the user cannot dismiss it while the request runs;
        // onFinish and onFailure close it.
        progressDialog = ProgressDialog.show(SignupStep5.this, "", "Loading...", true, false);
        Log.e("lattitude",""+ PreferenceManager.getStoredValue(getApplicationContext(), "param_valid_latitude"));

        RequestParams requestParams = new RequestParams();

        requestParams.put("email", userEmail);
        requestParams.put("password", userPassword);
        requestParams.put("first_name", userFirstName);
        requestParams.put("last_name", userLastName);
        // The decoded constant travels as an ordinary form field named "Bearer", not as an HTTP
        // header.
        requestParams.put("Bearer", CharShifter.decode(ApiConstants.ENCODED_BEARER_TOKEN));
        requestParams.put("gender", gender);
        requestParams.put("country_code", countryCode);
        requestParams.put("phone", phonenumber);
        requestParams.put("device_token", token);
        // Joins the names with one space, e.g. "X" and "Y" give "X Y"; a null name would appear as
        // the text "null".
        requestParams.put("display_name", userFirstName + " " + userLastName);
        requestParams.put("device_type", deviceType);
        requestParams.put("device_id", deviceID);
        // Concatenation with "" turns a stored null into the string "null" rather than leaving the
        // field out.
        requestParams.put("latitude", "" + PreferenceManager.getStoredValue(getApplicationContext(), "param_valid_latitude"));
        requestParams.put("longitude", "" + PreferenceManager.getStoredValue(getApplicationContext(), "param_valid_longitude"));

        /*CREATE CUSTOM IMAGE FILE */
        Log.d("SignupStep5","ProfilePicture :- "+profilePicture);
        // The compressed copy is attached only if its file exists; otherwise the request goes
        // without a picture.
        if (profile_pic != null) {
            try {
                ImageCompressor imageCompressor = new ImageCompressor();
                String Imagepath = imageCompressor.compressImage(profile_pic);
                File file = new File(Imagepath);
                if (file.exists()) {
                    requestParams.put("profile_pic", file);
                    long fileSizeInBytes = file.length();
                    // Integer division rounds down, e.g. 2,621,440 bytes give 2560 KB and 2 MB,
                    // while 800,000 bytes give 781 KB.
                    long fileSizeInKB = fileSizeInBytes / 1024;
                    long fileSizeInMB = fileSizeInKB / 1024;
                    // At 1024 KB or more the size is logged in MB, otherwise in KB.
                    if (fileSizeInKB >= 1024)
                        Log.d("ImageUploadedSize", "ImageUploadedSize :- " + fileSizeInMB + " MB");
                    else Log.d("ImageUploadedSize", "ImageUploadedSize :- " + fileSizeInKB + " KB");
                }
            } catch (FileNotFoundException ex) {
                // Thrown when the file cannot be attached; registration still goes ahead, just
                // without the picture.
                Log.d("ImageUploadedSize", "ImageUploadedSizeError :- " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // The timeout is given in milliseconds, so 120000 allows two minutes.
        client.setTimeout(120000);
        // The post is asynchronous and returns at once; the outcome arrives through the handler's
        // callbacks.
        client.post(CharShifter.decode(ApiConstants.ENCODED_SIGNUP_URL), requestParams, new SignupResponseHandler());
    }


    /**
     * An inner class, so its callbacks can reach the activity's dialog, fields and context.
     */
    public class SignupResponseHandler extends AsyncHttpResponseHandler {
        private SignUpResponce response;

        @Override
        public void onStart() {
            // Re-shows the dialog created in registerUser; exceptions are ignored so a closed
            // window cannot abort the request.
            try {
                if (progressDialog != null)
                    progressDialog.show();
            } catch (Exception e) {
            }

            super.onStart();
        }

        @Override
        public void onFinish() {
            // Dismisses the dialog if it is showing; otherwise only the reference is cleared.
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                else progressDialog = null;
            } catch (Exception e) {
            }
            super.onFinish();
        }

        @Override
        public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
            try {
                // Decoded with the platform default charset; a null body throws here, and the
                // catch below handles it.
                String signupResponse = new String(responseBody);
                Log.e("Signup1", "Signup Responce received");
                // Malformed JSON or a missing info object throws, so control jumps to the catch
                // and nothing is stored.
                response = new Gson().fromJson(signupResponse, SignUpResponce.class);
                ArrayList<SignUpData> signUpDataArrayList;
                if (!PreferenceManager.getUserListJson(getApplicationContext()).equals("")) {
                    signUpDataArrayList = new ArrayList<>();
                } else
                    signUpDataArrayList = new ArrayList<>();

                /* CHECK SIGNUP RESPONSE*/
                if (response.statusCode != 1&&response.statusCode != 15) {
                    Toast.makeText(getApplicationContext(), response.msg, Toast.LENGTH_SHORT).show();
                } else {
                    SignUpData signUpData = new SignUpData();
                    signUpData.setUser_id(response.info.userId);
                    signUpData.setEmail(response.info.email);
                    signUpData.setPassword(response.info.password);
                    signUpData.setFirst_name(response.info.firstName);
                    signUpData.setLast_name(response.info.lastName);
                    signUpData.setGender(response.info.gender);
                    signUpData.setCountry_code(response.info.countryCode);
                    signUpData.setPhone(response.info.phone);
                    signUpData.setDevice_token(response.info.deviceToken);
                    signUpData.setUser_token(response.info.userToken);
                    signUpData.setDisplayname(response.info.displayName);
                    // When the server returns an empty picture, the local path kept from the
                    // Intent is stored instead.
                    if (response.info.profilePic.equalsIgnoreCase(""))
                        signUpData.setProfile_pic(profilePicture);
                    else {
                        String profile_pic = response.info.profilePic;
                        if (!profile_pic.equalsIgnoreCase("")) {
                            if (!profile_pic.startsWith("http://") && !profile_pic.startsWith("https://")) {
                                profile_pic = "http://" + response.info.profilePic;
                            }
                        }
                        signUpData.setProfile_pic(profile_pic);
                    }

                    signUpData.setLocation("");
                    Log.d("Signup", "Signup Sucess");
                    if (!signUpDataArrayList.contains(signUpData)) {
                        signUpDataArrayList.add(signUpData);
                        // Clears the provisional JSON that saveUserData wrote and records
                        // "success", which onResume uses to close this screen.
                        PreferenceManager.setSignupDataJson(getApplicationContext(), "");
                        PreferenceManager.setSignupStatus(getApplicationContext(), "success");
                        PreferenceManager.setSignedUp(getApplicationContext(), true);
                        // Replaces the provisional credentials with the phone and password
                        // returned by the server.
                        PreferenceManager.putString(getApplicationContext(), "param_valid_user_id", response.info.phone);
                        PreferenceManager.putString(getApplicationContext(), "param_valid_password", response.info.password);
                        PreferenceManager.putString(getApplicationContext(), "user_id", response.info.userId);
                        PreferenceManager.putString(getApplicationContext(), "user_tokenn", response.info.userToken);
                        // The stored user list then holds just this one server record.
                        PreferenceManager.setUserListJson(getApplicationContext(), gson.toJson(signUpDataArrayList));

                        Intent intent = new Intent(SignupStep5.this, MainActivity.class);
                        // setFlags replaces any existing flags; NEW_TASK with CLEAR_TASK removes
                        // the signup screens from the task, so back does not return to them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        SignupStep5.this.startActivityForResult(intent, 1);
                    }
                }
            } catch (Exception e) {
                // Any parse or storage failure is only logged; the user sees no message, and
                // onFinish still closes the dialog.
                Log.d("Error", "ErrorLog " + e.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Log.d("Signup", "SignupFail :- " + e.getMessage());
            // Marks the user as not signed up, then opens MainActivity without clearing the task,
            // so this screen stays on the back stack.
            PreferenceManager.setSignedUp(getApplicationContext(), false);
            Intent intent = new Intent(SignupStep5.this, MainActivity.class);
            SignupStep5.this.startActivityForResult(intent, 1);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                else progressDialog = null;
            } catch (Exception e3) {
            }
        }
    }

    private void saveUserData(String userEmail, String userPassword, String userFirstName, String userLastName, String countryCode, String phonenumber, String token, String deviceType, String deviceID, String profile_pic,String gender) {
        // Builds a one-item list for the current attempt; user_id stays empty until the server
        // supplies one.
        signUpDataList = new ArrayList<>();
        SignUpData signUpDataListItem = new SignUpData();
        signUpDataListItem.setUser_id("");
        signUpDataListItem.setEmail(userEmail);
        signUpDataListItem.setPassword(userPassword);
        signUpDataListItem.setFirst_name(userFirstName);
        signUpDataListItem.setLast_name(userLastName);
        signUpDataListItem.setGender(gender);
        signUpDataListItem.setCountry_code(countryCode);
        signUpDataListItem.setPhone(phonenumber);
        signUpDataListItem.setDevice_token(token);
        // The same token value is stored as both device and user token in the provisional record.
        signUpDataListItem.setUser_token(token);
        signUpDataListItem.setDisplayname(userFirstName + " " + userLastName);
        signUpDataListItem.setDevice_type(deviceType);
        signUpDataListItem.setDevice_id(deviceID);
        signUpDataListItem.setProfile_pic(profile_pic);
        signUpDataListItem.setLocation("");
        signUpDataList.add(signUpDataListItem);
        // Stored as a JSON array holding one object, which the success callback later clears.
        PreferenceManager.setSignupDataJson(getApplicationContext(), gson.toJson(signUpDataList));
        PreferenceManager.putString(getApplicationContext(), "param_valid_user_id", phonenumber);
        PreferenceManager.putString(getApplicationContext(), "param_valid_password", userPassword);
        // Cleared so that a user_id left from an earlier attempt does not remain before the server
        // answers.
        PreferenceManager.putString(getApplicationContext(), "user_id", "");
    }

    public void fillEmailFromAccount(){
        AccountManager accountManager = AccountManager.get(this);
        // Each matching account overwrites the field, so the last account wins; with none, the
        // earlier text stays. The cursor is moved to the end of the text.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for(Account account: accounts){
            emailField.setText(account.name);
            emailField.setSelection(emailField.getText().length());
        }

    }
    /**
     * Below API 23 permissions are granted at install, so the method returns true; above that it
     * reports the current runtime grant without requesting it.
     */
    public boolean hasAccountsPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission("android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard","Permission is granted");
                return true;
            } else {
                return false;

            }
        }
        else {
            Log.v("sdcard","Permission is granted");

            return true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // While the stored status stays "success", this screen closes whenever it resumes,
        // including on return from MainActivity.
        if (PreferenceManager.getSignupStatus(getApplicationContext()).equals("success")) {
            SignupStep5.this.finish();
        }
    }
}
