package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One contact: its picture (the shared element "imgProfile"; the local picture first, then the
 * picture address), name, number and email, as the extras give them.
 */
public class FacebookUserInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_user_info);
        String picture = getIntent().getStringExtra("ppUri");
        if (TextUtils.isEmpty(picture))
            picture = getIntent().getStringExtra("ppUrl");
        if (!TextUtils.isEmpty(picture))
            Glide.with(this).load(picture).into((ImageView) findViewById(R.id.imgProfile));
        ((TextView) findViewById(R.id.txtName)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.txtNumber)).setText(getIntent().getStringExtra("number"));
        ((TextView) findViewById(R.id.txtEmail)).setText(getIntent().getStringExtra("email"));
    }
}
