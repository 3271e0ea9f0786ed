package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.support.v7.app.AppCompatActivity;

/** Skeleton: filled in by its issue. */
public class CleanUpActivity extends AppCompatActivity {
    public boolean editorOpened;

    public void showContacts(java.util.ArrayList<com.example.object.ContactData> contacts) {
    }
}
