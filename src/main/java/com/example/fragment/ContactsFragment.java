/*
 * Shows the user's saved contacts as a list grouped by first letter, with advertisement
 * placeholder rows, built from a JSON string kept in preferences. Each reload creates a new
 * GetContactList task. The task parses, filters, optionally sorts and reformats times, and builds
 * section headers in the background. On the UI thread it then hands the rows to
 * LocationListAdapter, which is wrapped by SectionedListAdapter. Reloads start when the view is
 * created, when the search query is cleared, from a system broadcast registered between onResume
 * and onPause, and from a local "ContactSync" broadcast registered until onDestroy. onAttach must
 * run first, because activity is used throughout.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.adapter.LocationListAdapter;
import com.example.object.ContactData;
import com.example.sectionedlistview.SectionedListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.PreferenceManager;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContactsFragment extends Fragment {

    ProgressBar progressBar;
    ListView listView;
    /**
     * Section data written by refreshContactList and SearchContactList; GetContactList uses its
     * own fields of the same names instead.
     */
    ArrayList<String> sectionTitles;
    ArrayList<Integer> sectionPositions;
    LocationListAdapter adapter;
    public static String data2 = "rivera/1";
    public static String TRUE_data2 = "/morgan_23.php?1";
    private Context context;
    private SectionedListAdapter listAdapter;
    /**
     * Reused header list, cleared and refilled on every rebuild before it is copied into an array
     * for listAdapter.
     */
    private ArrayList<SectionedListAdapter.Section> sectionHeaders;
    private MainActivity activity;
    /**
     * The most recently created load task; each trigger replaces it, because an AsyncTask instance
     * can be executed only once.
     */
    public GetContactList getContactList;
    View rootView;
    Gson gson = new Gson();
    /**
     * Captures the generic List<ContactData> type so Gson builds ContactData elements rather than
     * maps.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {}.getType();
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so January maps to index 0.
     */
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both fields point at the host; the cast throws ClassCastException if the fragment is
        // attached to anything other than MainActivity.
        if (context != null) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Answers.getInstance is called only after Fabric has been set up, so the event is logged
        // each time the tab becomes visible and skipped otherwise.
        if(isVisibleToUser && Fabric.isInitialized())
        {
            Answers.getInstance().logCustom(new CustomEvent("13. Contact Tab Open"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        // init looks up its views from rootView, so the layout must be inflated before it runs.
        init();
        return rootView;
    }

    public void init() {
        sectionHeaders = new ArrayList<SectionedListAdapter.Section>();
        // Enables onPrepareOptionsMenu, whose toolbar search takes the place of the hidden field
        // below.
        setHasOptionsMenu(true);

        listView = (ListView)rootView.findViewById(R.id.locationList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        EditText searchField = (EditText) rootView.findViewById(R.id.search_edt);
        // The field is hidden, yet its watcher stays attached and acts the same way as the toolbar
        // search.
        searchField.setVisibility(View.GONE);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text is filtered by the adapter; clearing the text reloads the full
                // list from preferences instead, but only when a user id is stored.
                if (!TextUtils.isEmpty(s)) {
                    adapter.filterContacts(s.toString().trim());
                } else {
                    if (!PreferenceManager.getUserId(getActivity()).equals("")) {
                        getContactList = new GetContactList();
                        execute();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        adapter = new LocationListAdapter(getActivity(), "");
        adapter.setContactsFragment(this);
        // The sectioned adapter wraps the contact adapter and adds a list_item_header view at each
        // section position.
        listAdapter = new SectionedListAdapter(getActivity(), adapter,
                R.layout.list_item_header, R.id.header);
        // With no stored user id nothing is loaded, and the ListView never gets an adapter,
        // because only onPostExecute sets one.
        if(!PreferenceManager.getUserId(getActivity()).equals(""))
        {
            getContactList = new GetContactList();
            execute();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.nav_refresh);
        // Hides refresh and shows search while this fragment contributes to the menu.
        item.setVisible(false);
        menu.findItem(R.id.nav_search).setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.nav_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true marks the submit as handled; filtering already happens as the
                // text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Any exception from filtering or reloading is swallowed, so a failed search
                // leaves the current list unchanged.
                try {
                    if (!TextUtils.isEmpty(s)) {

                        adapter.filterContacts(s.trim());
                    } else {
                        if (!PreferenceManager.getUserId(getActivity()).equals("")) {
                            getContactList = new GetContactList();
                            execute();
                        }
                    }

                }catch (Exception e){

                }
                // Returning false lets the SearchView apply its default handling of the change.
                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    public void refresh() {

    }

    /**
     * Runs on the thread pool where available, so overlapping loads can run in parallel. Each load
     * builds its own contacts and section lists, and the last one to finish decides what is shown.
     */
    public void execute(){
        // Precondition: callers assign a new GetContactList first; running the same instance a
        // second time throws IllegalStateException.
        if (getContactList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getContactList.execute();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and a non-null Intent is handled: the host gets
        // is_logout=1 as its own result and then finishes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    Intent results = new Intent();
                    results.putExtra("is_logout", "1");
                    getActivity().setResult(Activity.RESULT_OK, results);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the unregister call in onPause. The sync receiver is
        // only unregistered in onDestroy, so it is taken off first to be registered once.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("refreshContectList"));
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(syncReceiver);
            LocalBroadcastManager.getInstance(activity).registerReceiver(syncReceiver, new IntentFilter("ContactSync"));
        } catch (Exception e) {

        }
    }

    /**
     * Builds the display list off the UI thread; doInBackground fills the fields below, and
     * onPostExecute reads them afterwards.
     */
    public class GetContactList extends AsyncTask<Void, Void, Void> {
        // This load's own lists, so that a load started meanwhile cannot change them.
        ArrayList<ContactData> contacts;
        ArrayList<String> sectionTitles;
        ArrayList<Integer> sectionPositions;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // These fields are filled on the background thread and read later in onPostExecute.
            // That handoff is why they are not local variables.
            sectionTitles = new ArrayList<String>();
            sectionPositions = new ArrayList<Integer>();
            try {
                // An empty stored string means there are no contacts yet, which gives an empty
                // list and no sections.
                if (!PreferenceManager.getContactsJson(activity).equals("")) {
                    contacts = gson.fromJson(PreferenceManager.getContactsJson(activity), contactListType);
                } else {
                    contacts = new ArrayList<ContactData>();
                }

                try {
                    // Drops rows flagged searched_contact; i-- keeps the index on the element that
                    // shifted into the removed slot. A null flag throws, the inner catch ends the
                    // filtering there, and later rows are kept.
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).getFlag().equalsIgnoreCase("searched_contact")) {
                            contacts.remove(i);
                            i--;
                        }
                    }
                } catch (Exception e) {

                }

                if (contacts != null && contacts.size() > 0) {
                    // When reload_data is empty the list is sorted by name and the times are
                    // rewritten. Otherwise the stored order and time strings are kept, and only
                    // sections and ads are added.
                    if (PreferenceManager.getPreference(activity, "reload_data").equals("")) {
                        Collections.sort(contacts, new Comparator() {

                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByName((ContactData) o1, (ContactData) o2);
                            }

                            public int compareByName(ContactData o1, ContactData o2) {
                                // Case-insensitive, so "bob" and "Bob" sort together; a null name
                                // throws out of the sort into the outer catch.
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        });

                        // an advertisement placeholder row is inserted every 15 positions
                        int i = 0;
                        // Example with sorted Alice, Amy, Bob. At j=0, "A" opens a section at 0,
                        // and because i==0, "AAdvertisement" is inserted at 0 and i becomes 15, so
                        // the header sits above the ad row. Bob later opens "B" at 3. Inserted ads
                        // are never visited, but the row they push to j+1 is visited twice.
                        for (int j = 0; j < contacts.size(); j++) {
                            // The stored time is shifted from GMT-04:00 to GMT+05:30. It is then
                            // parsed back in GMT+05:30 and replaced with relative text
                            // such as "2 hour ago". If parsing fails, the original time string
                            // stays.
                            if (!contacts.get(j).getTime().equals("")) {
                                // Formatting in GMT+05:30 and parsing back in the same zone gives
                                // the original instant, read as GMT-04:00. On the second visit the
                                // rewritten text no longer parses, so it is left as is.
                                String modifiedTime = convertTimestamp(contacts.get(j).getTime());
                                try {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                                    Date date = simpleDateFormat.parse(modifiedTime);
                                    contacts.get(j).setTime(getTimeDifference(date));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // An empty name throws here; the outer catch hides the progress bar,
                            // and onPostExecute still shows the rows and sections built so far.
                            String ch = contacts.get(j).getName().substring(0, 1).toUpperCase();
                            if (!sectionTitles.contains(ch)) {
                                sectionTitles.add(ch);
                                sectionPositions.add(j);
                                if (i == j) {
                                    ContactData data = new ContactData();
                                    data.setName(ch + "Advertisement");
                                    contacts.add(j, data);
                                    i = i + 15;
                                }
                            } else {
                                if (i == j) {
                                    ContactData data = new ContactData();
                                    data.setName(ch + "Advertisement");
                                    contacts.add(j, data);
                                    i = i + 15;
                                }
                            }
                        }
                    } else {
                        // Same section and ad placement without sorting or time rewriting. Because
                        // of the contains check, a letter opens only one section, even if its
                        // contacts are not adjacent.
                        int i = 0;
                        for (int j = 0; j < contacts.size(); j++) {
                            String ch = contacts.get(j).getName().substring(0, 1).toUpperCase();
                            if (!sectionTitles.contains(ch)) {
                                sectionTitles.add(ch);
                                sectionPositions.add(j);
                                if (i == j) {
                                    ContactData data = new ContactData();
                                    data.setName(ch + "Advertisement");
                                    contacts.add(j, data);
                                    i = i + 15;
                                }
                            } else {
                                if (i == j) {
                                    ContactData data = new ContactData();
                                    data.setName(ch + "Advertisement");
                                    contacts.add(j, data);
                                    i = i + 15;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // doInBackground runs off the UI thread, so the view change is posted to it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Each completion replaces the adapter data and reattaches listAdapter to the
                // ListView; any exception here is swallowed and leaves the list as it was.
                progressBar.setVisibility(View.GONE);

                adapter.setContactList(contacts);
                sectionHeaders.clear();
                // Title i pairs with position i, because doInBackground appends to both lists
                // together.
                for (int i = 0; i < sectionPositions.size(); i++) {
                    sectionHeaders.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionTitles.get(i)));
                }

                listAdapter.setSections(sectionHeaders.toArray(new SectionedListAdapter.Section[]{}));
                listAdapter.notifyDataSetChanged();
                listView.setAdapter(listAdapter);
            }catch (Exception e){

            }
        }
    }

    /**
     * Rebuilds headers for an already filtered list passed as the first argument, with no sorting
     * or ad rows; unlike GetContactList, it writes the fragment's shared section fields.
     */
    public class SearchContactList extends AsyncTask<ArrayList<ContactData>, Void, Void> {
        ArrayList<ContactData> searchResults;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ArrayList<ContactData>... arrayLists) {
            sectionTitles = new ArrayList<String>();
            sectionPositions = new ArrayList<Integer>();
            searchResults = new ArrayList<ContactData>();

            try {
                // Copies the references into a new list, so later changes to the caller's list do
                // not alter these results; a null argument throws and is caught below.
                searchResults.addAll(arrayLists[0]);
                if (searchResults != null && searchResults.size() > 0) {
                    for (int j = 0; j < searchResults.size(); j++) {
                        String ch = searchResults.get(j).getName().substring(0, 1).toUpperCase();
                        if (!sectionTitles.contains(ch)) {
                            sectionTitles.add(ch);
                            sectionPositions.add(j);
                        }
                    }
                }
            } catch (Exception e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // adapter is null until init runs; in that case only the progress bar changes.
            progressBar.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.updateContacts(searchResults);
                sectionHeaders.clear();
                for (int i = 0; i < sectionPositions.size(); i++) {
                    sectionHeaders.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionTitles.get(i)));
                }
                listAdapter.setSections(sectionHeaders.toArray(new SectionedListAdapter.Section[]{}));

                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        Log.d("onPause", "onPause: contactpause");
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onPause();
    }


    @Override
    public void onDestroy() {
        Log.d("onPause", "onPause: contactdistory");
        if(syncReceiver != null){
            // The sync receiver stays registered while the fragment is paused, so sync broadcasts
            // keep reloading the list until the fragment is destroyed.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose "refresh" extra equals refreshContectList, ignoring case, cause
            // the toast and the reload; other intents with this action are ignored.
            if (intent != null && intent.getStringExtra("refresh") != null && intent.getStringExtra("refresh").equalsIgnoreCase("refreshContectList")) {
                Toast.makeText(context, "Contactlist updated", Toast.LENGTH_SHORT).show();
                if(!PreferenceManager.getUserId(getActivity()).equals("")) {
                    getContactList = new GetContactList();
                    execute();
                }
            }
        }
    };

    /**
     * Synchronous counterpart of SearchContactList. It puts a header at the first row of each new
     * initial, adds no ads, and replaces the adapter data directly, so it must be called on the UI
     * thread.
     */
    public void refreshContactList(ArrayList<ContactData> filterAllContactList) {
        sectionTitles = new ArrayList<String>();
        sectionPositions = new ArrayList<Integer>();
        ArrayList<ContactData> contactList = new ArrayList<ContactData>();

        try {
            contactList.addAll(filterAllContactList);
            if (contactList != null && contactList.size() > 0) {
                for (int j = 0; j < contactList.size(); j++) {
                    String ch = contactList.get(j).getName().substring(0, 1).toUpperCase();
                    if (!sectionTitles.contains(ch)) {
                        sectionTitles.add(ch);
                        sectionPositions.add(j);
                    }
                }
            }

            if (adapter != null) {
                adapter.updateContacts(contactList);
                sectionHeaders.clear();
                for (int i = 0; i < sectionPositions.size(); i++) {
                    sectionHeaders.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionTitles.get(i)));
                }

                listAdapter.setSections(sectionHeaders.toArray(new SectionedListAdapter.Section[]{}));
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }

    }

    // converts a GMT-04:00 timestamp into GMT+05:30
    private String convertTimestamp(String time) {
        // Fallback returned on any parse failure; it has no seconds field, so the caller's
        // yyyy-MM-dd HH:mm:ss parse then fails and the stored time is kept.
        String timeStamp = "00-00-0000 00:00";
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            originalFormat.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            // Example: 10:00:00 at GMT-04:00 is 14:00 UTC and is formatted as 19:30:00 in
            // GMT+05:30, a 9.5-hour shift that also carries over the date when it crosses
            // midnight.
            Date date = originalFormat.parse(time);
            SimpleDateFormat expectedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            expectedFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            timeStamp = expectedFormat.format(date);
        } catch (Exception e) {}

        return timeStamp;
    }

    /**
     * Days use the whole elapsed time, while hours, minutes and seconds are remainders, and only
     * the largest unit that applies is shown. Example: 1 h 30 min gives hours=1, so the text is "1
     * hour ago"; 30 h gives days=1, "Yesterday"; 50 h shows the absolute date.
     */
    public String getTimeDifference(Date time) {
        Date currentDate = new Date();
        String timeText = null;
        try {
            long diff = currentDate.getTime() - time.getTime();
            long secs = (diff / 1000) % 60;

            long min = (diff / (1000 * 60)) % 60;
            long hours = (diff / (1000 * 60 * 60)) % 24;

            long days = diff / (1000 * 60 * 60 * 24);
            // The absolute text uses the device's default zone and a 12-hour clock
            // (Calendar.HOUR), and minutes and seconds are not zero-padded, for example 3:5:9 PM.
            if(days > 1)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                String month = months[calendar.get(Calendar.MONTH)];
                timeText = "" + calendar.get(Calendar.DATE) + "/" + month + "/" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + " " + (calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
            }
            else if (days == 1) timeText = "Yesterday";
            else if (hours > 0) timeText = "" + hours + " hour ago";
            else if (min > 0) timeText = "" + min + " minute ago";
            else timeText = secs + " second ago";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null time throws inside the try, so null is returned.
        return timeText;
    }

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("broad cast","true");
            // Unlike the other triggers, this one reloads without checking for a stored user id.
            getContactList = new GetContactList();
            execute();
        }
    };
}
