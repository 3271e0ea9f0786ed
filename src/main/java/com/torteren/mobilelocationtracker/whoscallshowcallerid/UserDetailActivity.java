/*
 * Shows one contact's details taken from the starting intent: name, number, photo, SIM name,
 * email, location and Facebook. It also offers call-history, phone-call and SMS actions, each
 * preceded by an AdManager interstitial call. onCreate reads the extras, binds the views and fills
 * them, in that order, because populateViews needs both the fields and the views. A static
 * ContactSaveListener, set from elsewhere, is then told the number, code, name and photo whenever
 * a usable name was received.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.AdManager;
import com.example.object.ContactData;
import com.squareup.picasso.Picasso;

public class UserDetailActivity extends AppCompatActivity {
    private ImageView profileImage,messageIcon;
    private AppBarLayout appBarLayout;
    private TextView facebookText, nameText, mobileText, simNameText, emailText, callHistoryText,locationText;
    private LinearLayout locationLayout, emailLayout, facebookLayout;
    private RelativeLayout callLayout;
    /**
     * name, email, simName and location start as "", so any that loadExtras does not reach keep
     * that default.
     */
    private String number, image, name = "", gender, spamScore, spamType, address, email = "", facebook, twitter, tags,lastSeen,simName="",location="";
    private AdManager adHelper;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        adHelper = new AdManager(this);

        // This order matters: populateViews reads the fields set by loadExtras and the views found
        // by bindViews.
        loadExtras();
        bindViews();
        populateViews();
        // The screen that set the listener learns the name and photo shown for this number.
        if (contactListener != null && !name.equals("") && !name.equalsIgnoreCase("null")) {
            // The last argument is true only when the "flag" extra equals
            // ContactData.API_SEARCHED_CONTACT.
            contactListener.onContactResolved(number, getIntent().getStringExtra("code"), name, image,
                    ContactData.API_SEARCHED_CONTACT.equals(getIntent().getStringExtra("flag")));
        }
    }

    private void loadExtras() {
        if (getIntent() != null) {
            // Every starter sends phonenum, photo, simname and location; email and facebook come
            // from the search alone and read "null" when absent.
            try {
                number = getIntent().getStringExtra("phonenum");
                name = getIntent().getStringExtra("name");
                gender = getIntent().getStringExtra("gender");
                spamScore = getIntent().getStringExtra("spamScore");
                spamType = getIntent().getStringExtra("spamType");
                address = getIntent().getStringExtra("address");
                // String.valueOf turns a missing extra into the text "null" instead of a null
                // reference, so the "null" checks in populateViews work for email and facebook.
                email = String.valueOf(getIntent().getStringExtra("email")).trim();
                facebook = String.valueOf(getIntent().getStringExtra("facebook"));
                twitter = getIntent().getStringExtra("twitter");
                image = getIntent().getStringExtra("photo");
                tags = getIntent().getStringExtra("tags");
                lastSeen = getIntent().getStringExtra("lastSeen");
                // A missing "simname" or "location" makes trim throw, and the catch swallows it.
                // Fields assigned earlier keep their values, while location keeps "" if the throw
                // happens at simname.
                simName = getIntent().getStringExtra("simname").trim();
                location = getIntent().getStringExtra("location").trim();
            } catch (Exception ex) {
            }
        }
    }

    private void bindViews() {
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        messageIcon = (ImageView) findViewById(R.id.iv_msg);

        nameText = (TextView) findViewById(R.id.tv_name);
        mobileText = (TextView) findViewById(R.id.tvMobileno);

        simNameText = (TextView) findViewById(R.id.tvSimname);
        emailText = (TextView) findViewById(R.id.tvEmail);
        callHistoryText = (TextView) findViewById(R.id.call_history);
        locationText=(TextView) findViewById(R.id.tvlocation);
        facebookText = (TextView) findViewById(R.id.tvFacebook);
        callLayout = (RelativeLayout) findViewById(R.id.call_layout);
        locationLayout = (LinearLayout) findViewById(R.id.lout_location);
        facebookLayout = (LinearLayout) findViewById(R.id.lout_facebook);
        emailLayout = (LinearLayout) findViewById(R.id.lout_email);
    }

    private void populateViews() {

        // "null" or "" marks an absent image.
        if (!image.equalsIgnoreCase("null") && !image.equals("")) {
            Picasso.with(context).load(image).error(R.drawable.contacts_white).into(profileImage);
            appBarLayout.setBackgroundResource(R.drawable.iv_callerid_back);
        } else {
            profileImage.setImageResource(R.drawable.contacts_white);
            appBarLayout.setBackgroundResource(0);
            appBarLayout.setBackgroundResource(R.drawable.drawable_dialogue);
        }

        nameText.setText(name);
        mobileText.setText(number);

        // An empty SIM name hides only its text view.
        if (!simName.equalsIgnoreCase("")) {
            simNameText.setText(simName);
        } else {
            simNameText.setVisibility(View.GONE);
        }

        callHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every action first calls showRandomInterstitial(2) and then starts its intent.
                adHelper.showRandomInterstitial(2);

                Intent i = new Intent(context, SpecificCallHistoryActivity.class);
                i.putExtra("num", number);
                startActivity(i);
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adHelper.showRandomInterstitial(2);
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });

        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adHelper.showRandomInterstitial(2);
                // An "sms" URI built from the number opens a messaging app addressed to it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));
            }
        });

        // Email and Facebook rows are hidden only when the value is "null" in any case; an empty
        // string still shows an empty row.
        if (!email.equalsIgnoreCase("null")) {
            emailText.setText(email);
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        if (!location.equalsIgnoreCase("")) {
            locationText.setText(location);
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        if (!facebook.equalsIgnoreCase("null")) {
            facebookText.setText(facebook);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Static, so one listener serves every instance of this screen until it is replaced.
     */
    private static ContactSaveListener contactListener;

    /** Told of the name and photo found for a number shown here. */
    public interface ContactSaveListener {
        void onContactResolved(String mobNumber, String code, String name, String photo, boolean trueCaller);
    }

    /**
     * Replaces any earlier listener; passing null stops the notification in onCreate.
     */
    public static void setContactListener(ContactSaveListener listener) {
        contactListener = listener;
    }
}
