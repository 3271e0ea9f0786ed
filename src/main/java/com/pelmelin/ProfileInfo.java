package com.pelmelin;

import android.support.v7.app.AppCompatActivity;

/** Skeleton: filled in by its issue. */
public class ProfileInfo extends AppCompatActivity {
}
