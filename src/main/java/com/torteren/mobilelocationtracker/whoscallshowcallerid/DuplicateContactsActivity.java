package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.support.v7.app.AppCompatActivity;

/** Skeleton: filled in by its issue. */
public class DuplicateContactsActivity extends AppCompatActivity {
    public android.widget.Button mergeButton;
    public static android.os.Handler handler;
}
