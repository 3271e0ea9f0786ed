package com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup;

import android.support.v7.app.AppCompatActivity;

/** Skeleton: filled in by its issue. */
public class Login extends AppCompatActivity {
}
