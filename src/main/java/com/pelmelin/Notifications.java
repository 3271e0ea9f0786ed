/*
 * Shows the notifications stored in the local database as a divided vertical list, or a no-data
 * text when there are none. The list is loaded once in onCreate, and the screen registers itself
 * with the shared socket manager on every resume.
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
import com.pelmelin.adapter.NotificationAdapter;
import com.pelmelin.model.NotificationRecord;
import com.pelmelin.utils.ListDividerDecoration;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;

public class Notifications extends AppCompatActivity {

    /**
     * The only field, since the no-data text and the adapter are needed only inside onCreate.
     */
    RecyclerView notificationsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.notifications));
        txtTitle.setTypeface(PreferenceManager.regularFont);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        notificationsView = (RecyclerView) findViewById(R.id.notificationsList);
        TextView noDataView = (TextView) findViewById(R.id.txtNoData);
        // Uses the regular font, while the other list screens use the light font for their no-data
        // text.
        noDataView.setTypeface(PreferenceManager.regularFont);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationsView.setLayoutManager(layoutManager);
        notificationsView.setItemAnimator(new DefaultItemAnimator());
        ListDividerDecoration divider = new ListDividerDecoration(notificationsView.getContext(), ListDividerDecoration.VERTICAL);
        notificationsView.addItemDecoration(divider);
        // Calls size() directly below, so this line expects the database to return a list and not
        // null.
        ArrayList<NotificationRecord> list = ContactsDbHelper.getInstance(this).getAllNotifications();

        // Exactly one of the two views is visible, chosen by whether any notifications exist.
        if (list.size() > 0) {
            noDataView.setVisibility(View.GONE);
            notificationsView.setVisibility(View.VISIBLE);
            // The adapter gets only the list, with no context or loader, unlike the contact
            // adapters.
            NotificationAdapter adapter = new NotificationAdapter(list);
            notificationsView.setAdapter(adapter);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            notificationsView.setVisibility(View.GONE);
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
