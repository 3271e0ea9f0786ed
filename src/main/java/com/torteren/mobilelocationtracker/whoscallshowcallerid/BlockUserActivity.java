/*
 * Loads the blocked contacts, stored as a JSON list of ContactData, into a vertical list run by
 * BlockedListAdapter, and shows the empty text instead when there are none.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.adapter.BlockedListAdapter;
import com.example.object.ContactData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/** The blocked numbers, from the blocked-contacts store; each row unblocks its number. */
public class BlockUserActivity extends AppCompatActivity {

    RecyclerView blockedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
        blockedList = (RecyclerView) findViewById(R.id.blockedList);
        blockedList.setLayoutManager(new LinearLayoutManager(this));
        List<ContactData> blockedContacts = new ArrayList<ContactData>();
        // An empty stored string means nothing is blocked yet, and it is not parsed.
        if (!PreferenceManager.getBlockedContacts(this).equals(""))
            blockedContacts = new Gson().fromJson(PreferenceManager.getBlockedContacts(this), new TypeToken<List<ContactData>>() {
            }.getType());
        blockedList.setAdapter(new BlockedListAdapter(blockedContacts, this));
        // Called here for a list that starts empty. Being public, it lets other code switch to the
        // empty view the same way.
        if (blockedContacts.isEmpty())
            onListEmpty();
    }

    public void onListEmpty() {
        blockedList.setVisibility(View.GONE);
        findViewById(R.id.txtNoBlocked).setVisibility(View.VISIBLE);
    }
}
