package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.fragment.ToolsFragment;
import com.example.util.ContactSyncManager;
import com.pelmelin.utils.PreferenceManager;

/**
 * Hosts ToolsFragment, which casts its context to this class, and hands every activity result on
 * to it (the Facebook login waits there). While no contacts are stored, it reads the phone's
 * contacts with ContactSyncManager, whose "ContactSync" broadcast then starts the fragment's load.
 */
public class ToolsActivity extends AppCompatActivity {
    ToolsFragment toolsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolsFragment = new ToolsFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, toolsFragment).commit();
    }

    /** Runs after the fragment's onResume, so its receiver is registered before the sync ends. */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (PreferenceManager.getLocation(this).equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContactSyncManager.getInstance().syncContacts(getApplicationContext());
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toolsFragment.onActivityResult(requestCode, resultCode, data);
    }
}
