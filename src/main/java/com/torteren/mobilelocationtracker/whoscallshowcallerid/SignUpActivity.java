/*
 * Collects first name, last name, email, password, gender and an optional profile photo, checks
 * them when Continue is tapped, and starts SignupStep5 with these values plus the "cc" and "phone"
 * extras this screen was started with. A dialog offers gallery or camera, and either choice goes
 * through an ImageChooserManager. onActivityResult passes the result back to that manager,
 * building a new one if the activity was recreated, and the manager then calls onImageChosen or
 * onImagesChosen, which store the image paths and show the small thumbnail with Picasso. The
 * chooser type, media path and chosen paths are written to the instance state and read back, so a
 * picker round trip that recreates the activity can still finish. The email field is prefilled
 * from the device's Google accounts when account access is allowed.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.object.SignUpData;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup.SignupStep5;
import com.pelmelin.utils.PreferenceManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Collects sign-up details and an optional profile photo, then passes them to SignupStep5;
 * implements ImageChooserListener to receive the image chooser's results.
 */
public class SignUpActivity extends AppCompatActivity implements ImageChooserListener {

    /**
     * Static, so these values outlive any one instance. populateData shows thumbPath after a
     * restore, and onImageChosen stores the small thumbnail in thumbsPath.
     */
    private static String thumbPath, thumbsPath;
    TextView continueText;
    Toolbar toolbar;
    ImageView profileImage;
    EditText emailEdit, firstNameEdit,  lastNameEdit, passwordEdit;
    LinearLayout genderLayout;
    NetworkChecker networkChecker;
    /**
     * Public and static. "1" means the male button is selected and "2" the female one. initViews
     * resets it to "1" each time the screen is built, so the empty check in the Continue handler
     * fails only if other code clears it.
     */
    public static String gender = "";
    TextView femaleText, maleText;
    Type listType = new TypeToken<List<SignUpData>>() {
    }.getType();
    Gson gson = new Gson();
    String countryCode, phone;
    /**
     * Set to mediaPath in onActivityResult, then to the small thumbnail once an image arrives.
     */
    String lastPath = "";
    Boolean isConnected = false;
    /**
     * Null after the activity has been recreated, because only its type and path are saved.
     * onActivityResult checks for that case and calls recreateChooser before submitting.
     */
    private ImageChooserManager chooser;

    /**
     * First holds the path returned by chooser.choose(), which recreateChooser passes to
     * reinitialize. After an image arrives it holds the small thumbnail path, and it is saved as
     * "media_path".
     */
    private String mediaPath;
    /**
     * Full-size image path sent to SignupStep5 as "profilePicture". It stays null when no photo
     * has been chosen.
     */
    private String originalPath;

    /**
     * Either 291 or 294, matching the request code given to the manager. It is saved so that
     * recreateChooser builds a manager for the same source.
     */
    private int chooserType;
    /**
     * Set to true once an image has been received. When the restored flag is true,
     * onRestoreInstanceState redraws the photo through populateData.
     */
    private boolean activityResultOver = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Analytics run only when Fabric.isInitialized() is true; any failure is swallowed so that logging
            // never blocks the screen from opening.
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("3. Signup Screen Open"));
            }
        } catch (Exception ex) {

        }
        setContentView(R.layout.activity_signup);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A missing "cc" or "phone" extra leaves the field null, and that null is forwarded unchanged
     * to SignupStep5.
     */
    public void initViews() {
        try {
            countryCode = getIntent().getStringExtra("cc");
            phone = getIntent().getStringExtra("phone");
        } catch (Exception e2) {

        }
        networkChecker = new NetworkChecker(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar set on the previous line, so these calls have
        // a bar to act on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Sign Up");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation and the back key both finish with RESULT_OK and no data.
                setResult(RESULT_OK);
                finish();
            }
        });
        continueText = (TextView) findViewById(R.id.tvContinue);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        emailEdit = (EditText) findViewById(R.id.etEmailAddress);
        firstNameEdit = (EditText) findViewById(R.id.etFirstName);

        genderLayout = (LinearLayout) findViewById(R.id.lout_Gender);
        femaleText = (TextView) findViewById(R.id.tvFemale);
        lastNameEdit = (EditText) findViewById(R.id.etLastName);
        passwordEdit = (EditText) findViewById(R.id.etPassword);

        maleText = (TextView) findViewById(R.id.tvMale);
        // The male style is applied here as the default, to match gender "1" set just below.
        maleText.setBackgroundResource(R.drawable.drwable_textview2);
        maleText.setTextColor(getResources().getColor(R.color.white));
        femaleText.setBackgroundResource(R.drawable.drwable_textview3);
        femaleText.setTextColor(getResources().getColor(R.color.white));
        gender = "1";


        // On Android M and later, the email is filled only if GET_ACCOUNTS is already granted at
        // runtime; this screen does not ask for it. Earlier versions grant the permission at
        // install time, so the email is filled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasAccountPermission()) {
                fillAccountEmail();
            }
        } else {
            fillAccountEmail();
        }

        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() >= 6) {
                    continueText.setBackgroundResource(R.drawable.btn_garadient);
                } else {
                    continueText.setBackgroundResource(R.drawable.btn_garadient);
                }
            }
        });

        RelativeLayout addPhotosLayout = (RelativeLayout) findViewById(R.id.add_photos);
        addPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooserDialog();
            }

        });

        femaleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                femaleText.setBackgroundResource(R.drawable.drwable_textview1);
                femaleText.setTextColor(getResources().getColor(R.color.white));
                maleText.setBackgroundResource(R.drawable.drwable_textview4);
                maleText.setTextColor(getResources().getColor(R.color.white));
                gender = "2";
            }
        });
        maleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                maleText.setBackgroundResource(R.drawable.drwable_textview2);
                maleText.setTextColor(getResources().getColor(R.color.white));
                femaleText.setBackgroundResource(R.drawable.drwable_textview3);
                femaleText.setTextColor(getResources().getColor(R.color.white));

                gender = "1";

            }
        });
        // Checks run in order: first name, email, password of at least 6 characters, then gender.
        // The first check that fails shows a toast and stops. For example, "abc12" has length 5
        // and is rejected. The last name is never checked.
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (firstNameEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter firstname.", Toast.LENGTH_SHORT).show();
                } else if (emailEdit.getText().toString().equals("") || !PreferenceManager.isValidEmail(emailEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please valid enter email.", Toast.LENGTH_SHORT).show();
                } else if (passwordEdit.getText().length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please enter at list 6 digit password", Toast.LENGTH_SHORT).show();
                } else if (gender.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select your gender.", Toast.LENGTH_SHORT).show();
                } else {

                    if (Fabric.isInitialized()) {
                        Answers.getInstance().logCustom(new CustomEvent("4. Signup Button Clicked"));
                    }
                    // Connectivity is checked only after every field has passed. The keyboard is
                    // hidden before the next screen starts.
                    isConnected = networkChecker.isNetworkConnected();
                    if (isConnected) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                        submitSignUp();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });
    }

    /**
     * Writes "0.0" to the latitude and longitude preferences, then starts SignupStep5 with every
     * field as an extra. This activity is not finished, so backing out of the next screen returns
     * here with the fields still filled.
     */
    public void submitSignUp() {

        PreferenceManager.saveString(getApplicationContext(), "param_valid_latitude", 0.0 + "");
        PreferenceManager.saveString(getApplicationContext(), "param_valid_longitude", 0.0 + "");

        Log.e("lat long", 0.0 + "" + 0.0 + "");

        Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Intent i = new Intent(SignUpActivity.this, SignupStep5.class);
        i.putExtra("email", emailEdit.getText().toString());
        i.putExtra("password", passwordEdit.getText().toString());
        i.putExtra("firstName", firstNameEdit.getText().toString());
        i.putExtra("lastName", lastNameEdit.getText().toString());
        i.putExtra("profilePicture", originalPath);
        i.putExtra("gender", gender);
        i.putExtra("countryCode", countryCode);
        i.putExtra("phoneNumber", phone);
        startActivity(i);
    }

    /**
     * List index 0 opens the gallery and index 1 opens the camera.
     */
    private void showChooserDialog() {
        final CharSequence[] actions = {"Gallary", "Camera"};
        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    openGallery();
                } else if (i == 1) {
                    openCamera();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * EXTRA_ALLOW_MULTIPLE is set, so several images may come back, but onImagesChosen uses only
     * the first. Failures from choose() are only printed, leaving mediaPath unchanged.
     */
    private void openGallery() {
        // 291: request code for picking from the gallery
        chooserType = 291;
        chooser = new ImageChooserManager(SignUpActivity.this, 291, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        chooser.setExtras(extras);
        chooser.setImageChooserListener(this);
        chooser.clearOldFiles();

        try {
            mediaPath = chooser.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the gallery path, this sets no extras and does not clear old files before choosing.
     */
    private void openCamera() {

        // 294: request code for capturing with the camera
        chooserType = 294;
        chooser = new ImageChooserManager(SignUpActivity.this, 294, true);
        chooser.setImageChooserListener(this);
        try {
            mediaPath = chooser.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For 291 or 294 with RESULT_OK, chooser.submit processes the data and reports through the
     * listener callbacks below, and a failure shows a toast asking the user to reselect. For
     * request code 1 with RESULT_OK, this screen finishes with RESULT_OK; when data is present it
     * also adds "is_logout" set to "1". Other codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        lastPath = mediaPath;
        if (resultCode == RESULT_OK
                && (requestCode == 291 || requestCode == 294)) {
            if (chooser == null) {
                recreateChooser();
            }
            try {
                chooser.submit(requestCode, data);
            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong please reselect image.", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                Intent result = new Intent();
                result.putExtra("is_logout", "1");
                setResult(RESULT_OK, result);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * The body runs through runOnUiThread because it updates views. It stores the original,
     * thumbnail and small-thumbnail paths and displays the small one.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityResultOver = true;
                originalPath = image.getFilePathOriginal();
                lastPath = image.getFileThumbnailSmall();
                mediaPath = image.getFileThumbnailSmall();
                thumbPath = image.getFileThumbnail();
                thumbsPath = image.getFileThumbnailSmall();
                if (image != null) {
                    showImage(profileImage, image.getFileThumbnailSmall());
                }
            }
        });
    }

    /**
     * Only the image at index 0 is forwarded to onImageChosen. An empty set does nothing, and
     * exceptions are ignored.
     */
    @Override
    public void onImagesChosen(final ChosenImages images) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("ICA", "On Images Chosen: " + images.size());
                try {
                    if (images != null) {
                        if (images.size() > 0) {
                            onImageChosen(images.getImage(0));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The view is made visible before loading, and the file is fitted and center-cropped. A
     * Picasso load error or a thrown exception hides profileImage.
     */
    private void showImage(ImageView imageView, String path) {
        profileImage.setVisibility(View.VISIBLE);
        try {
            Picasso.with(this)
                    .load(Uri.fromFile(new File(path))).fit().centerCrop()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            profileImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            profileImage.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            profileImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the chooser's error text in a long toast on the UI thread.
     */
    @Override
    public void onError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("ICA", "OnError: " + error);
                Toast.makeText(SignUpActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Rebuilds the manager with the saved chooserType and the same multiple-selection extra, then
     * gives it the saved mediaPath through reinitialize so that submit can continue the pending
     * pick.
     */
    private void recreateChooser() {
        chooser = new ImageChooserManager(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        chooser.setExtras(extras);
        chooser.setImageChooserListener(this);
        chooser.reinitialize(mediaPath);
    }

    /**
     * Every key is written on each save, including null paths. This is why onRestoreInstanceState
     * can read "orig", "thumb" and "thumbs" whenever "activity_result_over" is present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("ICA", "Saving Stuff");
        Log.i("ICA", "File Path: " + mediaPath);
        Log.i("ICA", "Chooser Type: " + chooserType);
        outState.putBoolean("activity_result_over", activityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", mediaPath);
        outState.putString("orig", originalPath);
        outState.putString("thumb", thumbPath);
        outState.putString("thumbs", thumbsPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fields are restored before super is called. When an image had already arrived, populateData
     * draws it again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }

            if (savedInstanceState.containsKey("media_path")) {
                mediaPath = savedInstanceState.getString("media_path");
            }

            if (savedInstanceState.containsKey("activity_result_over")) {
                activityResultOver = savedInstanceState.getBoolean("activity_result_over");
                originalPath = savedInstanceState.getString("orig");
                thumbPath = savedInstanceState.getString("thumb");
                thumbsPath = savedInstanceState.getString("thumbs");
            }
        }

        Log.i("ICA", "Restoring Stuff");
        Log.i("ICA", "File Path: " + mediaPath);
        Log.i("ICA", "Chooser Type: " + chooserType);
        Log.i("ICA", "Activity Result Over: " + activityResultOver);

        if (activityResultOver) {
            populateData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows thumbPath, the larger thumbnail, whereas onImageChosen shows the small one. Nothing is
     * drawn when thumbPath is null.
     */
    private void populateData() {
        Log.i("ICA", "Populating Data");
        if (thumbPath != null) {
            showImage(profileImage, thumbPath);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("ICA", "Activity Destroyed");
    }


    /**
     * Finishes with RESULT_OK, the same as Up navigation.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }



    /**
     * Each Google account overwrites the field in turn, so the last account's name remains, with
     * the cursor placed at its end. With no accounts the field is left unchanged.
     */
    public void fillAccountEmail() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for(Account account : accounts) {
            emailEdit.setText(account.name);
            emailEdit.setSelection(emailEdit.getText().length());
        }
    }

    /**
     * Always returns true below Android M. On M and later it only checks the current grant and
     * never asks for it.
     */
    public boolean hasAccountPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {
                return false;
            }
        } else {
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }
}
