package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.support.v7.app.AppCompatActivity;

/** Skeleton: filled in by its issue. */
public class BlockUserActivity extends AppCompatActivity {
    public void onListEmpty() {
    }
}
