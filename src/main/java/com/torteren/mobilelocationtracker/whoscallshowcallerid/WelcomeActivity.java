package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.adapter.WelcomePagerAdapter;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup.Login;

/**
 * Onboarding of the first run, started by SplashActivity with request 1: the welcome pages, then
 * Login. A RESULT_OK from Login is passed up, with its data, and this screen finishes.
 */
public class WelcomeActivity extends AppCompatActivity {
    ViewPager viewPager;
    WelcomePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new WelcomePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    startActivityForResult(new Intent(WelcomeActivity.this, Login.class), 1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
