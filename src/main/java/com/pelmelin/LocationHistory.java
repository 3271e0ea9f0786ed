/*
 * Shows the stored location history as a divided vertical list, with the most recent database
 * entry at the top. When the database returns null or no entries, a no-data text is shown instead
 * of the list. On every resume it registers itself with the shared socket manager.
 */
package com.pelmelin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zentarel.ContactsDbHelper;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.adapter.LocationHistoryAdapter;
import com.pelmelin.model.ContactInfo;
import com.pelmelin.utils.ListDividerDecoration;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

public class LocationHistory extends AppCompatActivity {

    RecyclerView historyView;
    /**
     * Stays null when there is no history, because it is created only in the non-empty branch.
     */
    LocationHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.locationHistory));
        txtTitle.setTypeface(PreferenceManager.regularFont);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        historyView = (RecyclerView) findViewById(R.id.locationHistoryList);
        // Local to onCreate, since the visibility is decided once and not changed later.
        TextView noDataView = (TextView) findViewById(R.id.txtNoData);
        noDataView.setTypeface(PreferenceManager.lightFont);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyView.setLayoutManager(layoutManager);
        historyView.setItemAnimator(new DefaultItemAnimator());
        ListDividerDecoration divider = new ListDividerDecoration(historyView.getContext(), ListDividerDecoration.VERTICAL);
        historyView.addItemDecoration(divider);

        // Loaded once in onCreate, so entries added while this screen is open do not appear until
        // it is reopened.
        ArrayList<ContactInfo> history = ContactsDbHelper.getInstance(this).getAllLocations();
        if (history != null && history.size() > 0) {
            // Reverses the list in place, so the database's last entry comes first. For example,
            // [A, B, C] is shown as C, B, A.
            Collections.reverse(history);
            adapter = new LocationHistoryAdapter(this, history);
            historyView.setAdapter(adapter);
            // Only the no-data text is hidden here; the list keeps whatever visibility the layout
            // gives it.
            noDataView.setVisibility(View.GONE);

        } else {
            // With no entries the list is hidden and the no-data text is shown, so no adapter is
            // ever set.
            historyView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so the socket manager refers to this screen while it
        // is in front.
        LocationSocketManager.getInstance().setActivity(this);
    }
}
