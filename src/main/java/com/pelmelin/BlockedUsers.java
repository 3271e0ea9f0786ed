/*
 * Shows the contacts that the local database marks as blocked, in a divided vertical list, or a
 * no-data text when there are none. onCreate builds the toolbar, loads the list and creates the
 * message handler. onResume then hands that handler and this activity to the shared
 * LocationSocketManager. When a message with code 1004 carries a status code of 1, the matching
 * users are unblocked in the database and removed from the list on screen. A status code of 0 ends
 * the session and restarts the app at the splash screen.
 */
package com.pelmelin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.ContactsDbHelper;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.Introduction.NewSplashActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.adapter.FavouriteAdapter;
import com.pelmelin.model.TrackedContact;
import com.pelmelin.utils.ListDividerDecoration;
import com.pelmelin.utils.LoaderDialog;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUsers extends AppCompatActivity {

    /**
     * This same list instance is given to FavouriteAdapter, so rows removed in the handler leave
     * the adapter once it is notified.
     */
    ArrayList<TrackedContact> blockedUsers;
    RecyclerView blockedListView;
    FavouriteAdapter adapter;
    ContactsDbHelper database;
    TextView noDataView;
    Handler handler;
    /**
     * Fetched once when the activity is constructed; the same instance is registered again in
     * every onResume.
     */
    LocationSocketManager locationSocketManager = LocationSocketManager.getInstance();
    /**
     * Shared with the adapter and hidden by the handler when a 1004 message arrives.
     */
    LoaderDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blocked_users);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.blockedList));
        txtTitle.setTypeface(PreferenceManager.regularFont);

        database = ContactsDbHelper.getInstance(this);
        loader = new LoaderDialog(BlockedUsers.this);
        // The handler must exist before onResume runs, because onResume passes the field to the
        // socket manager.
        setupHandler();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        blockedListView = (RecyclerView) findViewById(R.id.blockedList);
        noDataView = (TextView) findViewById(R.id.txtNoData);
        noDataView.setTypeface(PreferenceManager.lightFont);
        // The result may be null or empty; the check below chooses between the list and the
        // no-data text.
        blockedUsers = database.getBlockedContacts();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        blockedListView.setLayoutManager(layoutManager);
        blockedListView.setItemAnimator(new DefaultItemAnimator());
        ListDividerDecoration divider = new ListDividerDecoration(blockedListView.getContext(), ListDividerDecoration.VERTICAL);
        blockedListView.addItemDecoration(divider);

        // The adapter is created only when there are rows, so it can stay null; the handler checks
        // for that before notifying it.
        if (blockedUsers != null && blockedUsers.size() > 0) {
            adapter = new FavouriteAdapter(this, loader, blockedUsers);
            blockedListView.setAdapter(adapter);
            noDataView.setVisibility(View.GONE);
            blockedListView.setVisibility(View.VISIBLE);
        } else {
            blockedListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }

    }

    private void setupHandler() {

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message inputMessage) {
                // The first test is always true whenever the second one is, so only code 1004 is
                // handled and every other code falls through to return false.
                if (inputMessage.what != 1007 && inputMessage.what == 1004) {
                    try {
                        // Any error from hiding the loader is only printed, so the reply is still
                        // parsed.
                        loader.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A payload that is not valid JSON, or lacks the keys read below, throws a
                        // JSONException that is caught and printed.
                        JSONObject json = new JSONObject(inputMessage.obj.toString());
                        if (json.getInt("status_code") == 1) {
                            // Walks backwards so that remove(i) shifts only entries already
                            // checked. For a list of three where index 2 matches, removing it
                            // leaves indexes 0 and 1 still to visit, unchanged.
                            for (int i = blockedUsers.size() - 1; i >= 0; i--) {
                                // Every entry whose user id equals info.UserID is removed, so
                                // duplicates are all cleared.
                                if (blockedUsers.get(i).getUserId().equals(json.getJSONObject("info").getString("UserID"))) {
                                    database.setBlocked(blockedUsers.get(i).getUserId(), 0);
                                    // The dashboard handler is static and may be null, so message
                                    // 1009 is sent only when it exists.
                                    if (Dashboard.handler != null) {
                                        Dashboard.handler.sendEmptyMessage(1009);
                                    }
                                    blockedUsers.remove(i);
                                }
                            }
                            // When the last row is gone, or no adapter was ever set, the list is
                            // swapped for the no-data text instead of being notified.
                            if (blockedUsers.size() > 0 && adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                blockedListView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }

                        } else if (json.getInt("status_code") == 0) {
                            Toast.makeText(BlockedUsers.this, "Token Expired. Please login again.", Toast.LENGTH_SHORT).show();
                            // Saved preferences are cleared before the splash screen starts. The
                            // clear-task flags leave it as the only activity, so back cannot
                            // return here.
                            PreferenceManager.resetPreferences();
                            Intent intent = new Intent(BlockedUsers.this, NewSplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BlockedUsers.this, "Problem occurred while getting data. Try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Returning false tells Handler the callback did not fully consume the message.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the socket manager holds this screen's handler whenever this
        // screen comes back to the front.
        locationSocketManager.setHandler(handler);
        locationSocketManager.setActivity(this);
    }
}
