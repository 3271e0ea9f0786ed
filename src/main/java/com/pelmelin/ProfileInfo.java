/*
 * Fills the profile screen from the first entry that ContactSyncManager.getSignUpData returns: the
 * display name, the phone as "+code-number" and the picture. With no entry, the views keep what
 * the layout gives them. The toolbar's back arrow closes the activity.
 */
package com.pelmelin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.object.SignUpData;
import com.example.util.ContactSyncManager;
import com.example.util.RoundedImageView;
import com.pelmelin.utils.PreferenceManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

import java.util.ArrayList;

/** The user's own profile, from the stored sign-up data. */
public class ProfileInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Replaces the default up arrow with R.drawable.back, resolved against this activity's
        // theme.
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.profile));
        txtTitle.setTypeface(PreferenceManager.regularFont);
        // A tap on the toolbar's navigation icon, the arrow set above, finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RoundedImageView profileImage = (RoundedImageView) findViewById(R.id.imgProfile);
        TextView userNameView = (TextView) findViewById(R.id.txtUserName);
        TextView phoneView = (TextView) findViewById(R.id.txtPhoneNumber);
        userNameView.setTypeface(PreferenceManager.semiboldFont);
        phoneView.setTypeface(PreferenceManager.regularFont);
        // Only index 0 is used, and any further entries are ignored.
        ArrayList<SignUpData> userData = ContactSyncManager.getInstance().getSignUpData(this);
        if (userData.size() > 0) {
            userNameView.setText(userData.get(0).getDisplayname());
            // Example: country code 1 and phone 5550100 show as +1-5550100.
            phoneView.setText("+" + userData.get(0).getCountry_code() + "-" + userData.get(0).getPhone());
            String picture = userData.get(0).getProfile_pic();
            // A null or empty picture leaves the image view as the layout set it. Otherwise Glide
            // loads the picture asynchronously into the circular view.
            if (picture != null && !picture.equals("")) {
                Glide.with(this).load(picture).into(profileImage);
            }
        }
    }
}
