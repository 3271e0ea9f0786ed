/*
 * Lists the contacts that the local database marks as favourites, in a divided vertical
 * RecyclerView backed by FavouriteAdapter2. Unlike the other list screens it has no no-data text,
 * so an empty list shows as a blank RecyclerView. On every resume it registers itself with the
 * shared socket manager but sets no handler.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zentarel.ContactsDbHelper;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.adapter.FavouriteAdapter2;
import com.pelmelin.model.TrackedContact;
import com.pelmelin.utils.ListDividerDecoration;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;

public class FavouriteListActivity extends AppCompatActivity {

    FavouriteAdapter2 adapter;
    /**
     * Handed straight to the adapter, which shows this list as loaded.
     */
    ArrayList<TrackedContact> favourites;
    RecyclerView favouritesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favourite_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.favouriteList));
        txtTitle.setTypeface(PreferenceManager.regularFont);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        favouritesView = (RecyclerView) findViewById(R.id.favouritesList);
        favourites = ContactsDbHelper.getInstance(this).getFavoriteContacts();
        // Calls size() directly, so this line expects the database to return a list and not null.
        Log.d("favorite List::", "list size::" + favourites.size());
        // No orientation is set; LinearLayoutManager is vertical by default, which matches the
        // other list screens.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        favouritesView.setLayoutManager(layoutManager);
        favouritesView.setItemAnimator(new DefaultItemAnimator());
        ListDividerDecoration divider = new ListDividerDecoration(favouritesView.getContext(), ListDividerDecoration.VERTICAL);
        favouritesView.addItemDecoration(divider);
        // The adapter is set even when the list is empty.
        adapter = new FavouriteAdapter2(this, favourites);
        favouritesView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the activity is registered here, unlike the blocked-users screen, which also gives
        // the socket manager a handler.
        LocationSocketManager.getInstance().setActivity(this);
    }
}
