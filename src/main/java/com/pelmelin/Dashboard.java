/*
 * Sets up the home screen. It merges the contacts saved in preferences into ContactsDbHelper and
 * lists the unblocked ones through ContactListAdapter. On each resume it points
 * LocationSocketManager at its static handler. A location answer on that handler is stored and
 * passed to the static LocationCallback. A block, favourite or permission reply updates the
 * database and then posts 1009 to reload the list. Both statics hold whatever was set last, so the
 * newest Dashboard and the last callback set receive the messages.
 */
package com.pelmelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.object.ContactData;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.adapter.ContactListAdapter;
import com.pelmelin.fragments.DrawerFragment;
import com.pelmelin.model.ContactInfo;
import com.pelmelin.model.TrackedContact;
import com.pelmelin.utils.LoaderDialog;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.PreferenceManager;
import com.pelmelin.utils.SocketEvents;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.Introduction.NewSplashActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.zentarel.ContactsDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location tracker's home: the saved contacts kept as tracked contacts, with the drawer.
 * handler: 1009 reloads the list, 1010 passes a location answer on to the map, 1004 is a socket reply.
 */
public class Dashboard extends AppCompatActivity {

    /**
     * Public and static, so it can be reached without an activity reference. It is null until the
     * first onCreate, and each onCreate replaces it.
     */
    public static Handler handler;
    /**
     * Only one callback is held at a time. showLocation checks it for null, so it may stay unset.
     */
    static LocationCallback locationCallback;
    ContactsDbHelper database;
    ArrayList<TrackedContact> contacts;
    ContactListAdapter adapter;
    LoaderDialog loader;

    /**
     * For each 1010 answer, exactly one of these two methods runs when a callback is set.
     */
    public interface LocationCallback {
        void onLocationReceived(LatLng point, String address);

        void onLocationUnavailable();
    }

    public static void setLocationCallback(LocationCallback callback) {
        locationCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.DASHBOARD));
        txtTitle.setTypeface(PreferenceManager.regularFont);
        DrawerFragment drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        database = ContactsDbHelper.getInstance(this);
        loader = new LoaderDialog(this);
        // saveContacts runs before the list is read, so newly saved contacts appear in the first
        // load.
        saveContacts();
        // After saveContacts: the relay answers with new_join pushes, matched against the tracked contacts.
        PreferenceManager.sendOneSignalId();
        // Only contacts that are not blocked are listed.
        contacts = database.getUnblockedContacts();
        adapter = new ContactListAdapter(this, contacts, loader);
        ((ListView) findViewById(R.id.contactList)).setAdapter(adapter);

        // The handler is built in onCreate without a looper, so it runs on the main thread, where
        // touching the adapter is allowed.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    if (message.what == 1009) {
                        contacts = database.getUnblockedContacts();
                        adapter.setContacts(contacts);
                    } else if (message.what == 1010) {
                        // message.obj is turned into a string and parsed. A malformed body is
                        // caught below and the message is dropped.
                        showLocation(new JSONObject(message.obj.toString()));
                    } else if (message.what == 1004) {
                        onReply(new JSONObject(message.obj.toString()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true marks every message as handled, unknown codes included.
                return true;
            }
        });
    }

    /** The saved phone contacts (country code and number apart) join the tracked contacts by their contact id. */
    private void saveContacts() {
        String json = PreferenceManager.getLocation(this);
        // An empty stored string means nothing was saved, so no merge happens.
        if (json.equals("")) return;
        List<ContactData> saved = new Gson().fromJson(json, new TypeToken<List<ContactData>>() {
        }.getType());
        for (ContactData c : saved) {
            // Known ids only get their name and phone refreshed. The country code is set only when
            // a contact is first inserted, and the photo URL starts empty.
            if (database.hasContact(c.getContactID())) {
                database.updateContactNameAndPhone(c.getName(), c.getPhonenumber(), c.getContactID());
            } else {
                TrackedContact contact = new TrackedContact();
                contact.setContactId(c.getContactID());
                contact.setName(c.getName());
                contact.setPhoneNumber(c.getPhonenumber());
                contact.setCountryCode(c.getCountryCode());
                contact.setPhotoUrl("");
                database.insertContact(contact);
            }
        }
    }

    /** A location answered is kept in the location history and shown on the map screen that asked. */
    private void showLocation(JSONObject answer) throws JSONException {
        // A position is taken only when flag is true and Latitude is present. Longitude is read
        // without a check, so if it is missing the JSONException drops the answer before anything
        // is stored.
        if (answer.getBoolean("flag") && answer.has("Latitude")) {
            ContactInfo point = new ContactInfo();
            point.setLatitude(answer.getString("Latitude"));
            point.setLongitude(answer.getString("Longitude"));
            // The timestamp is this device's time of arrival in milliseconds, not a time from the
            // answer.
            point.setTimestamp(String.valueOf(System.currentTimeMillis()));
            database.insertLocation(point);
            if (locationCallback != null) {
                // The address is passed empty.
                locationCallback.onLocationReceived(new LatLng(answer.getDouble("Latitude"), answer.getDouble("Longitude")), "");
            }
        } else if (locationCallback != null) {
            locationCallback.onLocationUnavailable();
        }
    }

    /** A reply to a block, favourite or permission change made from a row's menu. */
    private void onReply(JSONObject json) throws JSONException {
        // Hiding is wrapped so a failure there does not stop the reply from being applied.
        try {
            loader.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A status_code of 1 is success, 0 is an expired token, and any other value shows a
        // generic error.
        if (json.getInt("status_code") == 1) {
            JSONObject info = json.getJSONObject("info");
            // optString gives "" for a missing en. That matches no event, so the list reloads with
            // no change.
            String event = json.optString("en");
            if (event.equals(SocketEvents.USER_BLOCK)) {
                database.setBlocked(info.getString("UserID"), info.getInt("Blocked"));
            } else if (event.equals(SocketEvents.USER_FAVORITE)) {
                database.setFavorite(info.getString("UserID"), info.getInt("Favorite"));
            } else if (event.equals(SocketEvents.CHANGE_LOCATION_PERMISSION)) {
                database.setPermissionStatus(info.getString("UserID"), info.getInt("Permission"));
            }
            // Posting 1009 instead of reloading directly queues the reload behind the current
            // message on the same handler.
            handler.sendEmptyMessage(1009);
        } else if (json.getInt("status_code") == 0) {
            Toast.makeText(this, "Token Expired. Please login again.", Toast.LENGTH_SHORT).show();
            // Preferences are cleared, and the splash screen starts in a new cleared task, which
            // removes this activity and the back stack.
            PreferenceManager.resetPreferences();
            Intent intent = new Intent(this, NewSplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Problem occurred while getting data. Try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on each resume makes socket replies reach this activity's handler
        // whenever it returns to the front.
        LocationSocketManager.getInstance().setHandler(handler);
        LocationSocketManager.getInstance().setActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_location_history) {
            startActivity(new Intent(this, LocationHistory.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
