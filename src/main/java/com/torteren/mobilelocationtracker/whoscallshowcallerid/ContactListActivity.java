/*
 * Shows a contact list handed over through the launching intent, sorted by name, grouped under
 * first-letter headers, with advertisement rows mixed in. setupViews wires the toolbar and views,
 * then starts ContactLoadTask and shows either an interstitial or a rating dialog. The task sorts
 * and rewrites the shared contacts list off the main thread, filling sectionTitles and
 * sectionPositions as it goes. Its onPostExecute then joins these into sections and wraps the row
 * adapter in a SectionedListAdapter.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ads.AdManager;
import com.example.adapter.LocationListAdapter;
import com.example.object.ContactData;
import com.example.object.CountryData;
import com.example.sectionedlistview.SectionedListAdapter;
import com.example.util.RateDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class ContactListActivity extends AppCompatActivity {

    /**
     * Row adapter that receives the processed contacts in onPostExecute; the sectioned adapter
     * wraps it.
     */
    LocationListAdapter adapter;
    String stateName;
    /**
     * Shared between the main thread and the background task, which sorts it, rewrites times and
     * inserts advertisement rows into it.
     */
    ArrayList<ContactData> contacts;
    Toolbar toolbar;
    ListView listView;
    ProgressBar progressBar;
    public ContactLoadTask contactLoader;
    Type countryListType = new TypeToken<List<CountryData>>() {
    }.getType();
    Gson gson = new Gson();
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();

    /**
     * Filled in step with sectionPositions, so index k of each list describes the same header.
     */
    ArrayList<String> sectionTitles;
    ArrayList<Integer> sectionPositions;
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so it needs exactly twelve entries.
     */
    String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private ArrayList<SectionedListAdapter.Section> sectionItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactlist);
        // Must be non-null, because setupViews calls contacts.size() for the title before any null
        // check.
        contacts = (ArrayList<ContactData>) getIntent().getSerializableExtra("data");

        setupViews();

    }

    public void setupViews() {
        stateName = getIntent().getStringExtra("state");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The count shown is the incoming size, taken before any advertisement rows are added.
        getSupportActionBar().setTitle(stateName + " (" + contacts.size() + ")");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK to the caller whenever the toolbar's navigation button closes
                // the screen.
                setResult(RESULT_OK);
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.locationList);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);


        // The adapter, listView and progressBar must be assigned before the task starts, because
        // onPreExecute runs at once inside the execute call and onPostExecute uses all three.
        adapter = new LocationListAdapter(ContactListActivity.this, stateName);
        contactLoader = new ContactLoadTask();
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
        // load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            contactLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            contactLoader.execute();


        adLoader = new AdManager(this);
        Random random = new Random();
        // nextInt(4) gives 0 to 3, so an interstitial shows about one time in four and the rating
        // dialog otherwise.
        if (random.nextInt(4) == 1) {

            adLoader.showRandomInterstitial(1);
        } else {
            new RateDialog(ContactListActivity.this).showRateDialog();
        }
    }

    private AdManager adLoader;

    /**
     * Work is split across threads: doInBackground only builds data in the shared fields, and
     * onPostExecute turns it into views on the main thread.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception from showing the bar is dropped, so loading goes on without it.
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            sectionTitles = new ArrayList<>();
            sectionPositions = new ArrayList<>();

            // An empty or null list skips all processing, which leaves both section lists empty.
            if (contacts != null && contacts.size() > 0) {
                Collections.sort(contacts, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        ContactData first = (ContactData) o1;
                        ContactData second = (ContactData) o2;
                        return compareByName(first, second);
                    }

                    public int compareByName(ContactData first, ContactData second) {

                        // A null name compares as the text "null", so the order stays consistent.
                        int orderValue = -1;
                        try {
                            orderValue = String.valueOf(first.getName()).compareToIgnoreCase(String.valueOf(second.getName()));
                        } catch (Exception e) {
                        }
                        return orderValue;
                    }
                });
                // an advertisement row is inserted every 10 positions
                int nextAdPosition = 0;
                for (int i = 0; i < contacts.size(); i++) {
                    if (contacts.get(i).getTime() != null && !contacts.get(i).getTime().equals("")) {
                        // The stored time is read as GMT-04:00 and rewritten as GMT+05:30, then
                        // parsed back in that same zone, so d is the instant of the original stamp
                        // taken as GMT-04:00.
                        String shiftedTime = convertTimeZone(contacts.get(i).getTime());
                        try {


                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Read in the zone that convertTimeZone writes.
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                            Date d = sdf.parse(shiftedTime);
                            String givenDateString = formatTimeAgo(d);

                            // The raw stamp is replaced by display text, so later code sees a
                            // phrase such as "Yesterday" in place of a timestamp.
                            contacts.get(i).setTime(givenDateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("time", "" + shiftedTime);
                    }
                    try {
                        // A null or empty name throws here, and the catch skips that row. That row
                        // gets no section. If it sat on nextAdPosition, no later ad is inserted,
                        // because nextAdPosition never matches a larger i.
                        String title = contacts.get(i).getName().substring(0, 1).toUpperCase();
                        if (!sectionTitles.contains(title)) {
                            sectionTitles.add(title);
                            sectionPositions.add(i);
                            // When a new letter starts at an ad slot, the section position i ends
                            // up pointing at the ad row. For example, "Alice" at 0 gets section
                            // "A" at 0, "AAdvertisement" is inserted at 0 and the next ad slot
                            // becomes 10.
                            if (nextAdPosition == i) {
                                ContactData adRow = new ContactData();
                                adRow.setName(title + "Advertisement");
                                // The insert shifts the current contact to i + 1, and
                                // contacts.size() is read again each pass, so the loop visits that
                                // contact next. Its title is already in sectionTitles by then, so
                                // it adds no new section.
                                contacts.add(i, adRow);
                                nextAdPosition = i + 10;
                            }
                        } else {
                            if (nextAdPosition == i) {
                                ContactData adRow = new ContactData();
                                adRow.setName(title + "Advertisement");
                                contacts.add(i, adRow);
                                nextAdPosition = i + 10;
                            }
                        }


                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        /**
         * Works on wall-clock text only. For example, 22:00:00 read as GMT-04:00 becomes 07:30:00
         * on the following day in GMT+05:30, a shift of nine and a half hours.
         */
        private String convertTimeZone(String time) {
            // Returned unchanged if parsing fails, so the caller's parse then gets this fallback
            // text.
            String dateAfter = "00-00-0000 00:00";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date parsed = null;

                sdf.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
                parsed = sdf.parse(time);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                dateAfter = sdf1.format(parsed);
                Log.e("our daTE", "" + dateAfter);

            } catch (Exception e) {
            }

            return dateAfter;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            adapter.setContacts(contacts);
            // Each Section pairs a list position with its letter, and both lists are the same
            // length because they were added to together.
            for (int i = 0; i < sectionPositions.size(); i++) {
                sectionItems.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionTitles.get(i)));
            }

            SectionedListAdapter sectionedAdapter = new SectionedListAdapter(getApplicationContext(),
                    adapter, R.layout.list_item_header, R.id.header);
            // The array must be passed in before the adapter is attached, so the headers are in
            // place for the first layout.
            sectionedAdapter.setSections(sectionItems.toArray(new SectionedListAdapter.Section[0]));
            listView.setAdapter(sectionedAdapter);
        }
    }

    /**
     * Works in whole milliseconds split into fields. A diff of 3,725,000 ms gives 5 seconds, 2
     * minutes, 1 hour and 0 days, so the result is "1 hour ago". A null previous throws inside the
     * try, so the method returns null.
     */
    public String formatTimeAgo(Date previous) {
        Date current = new Date();
        String friendlyLastReadAt = null;
        try {
            long diff = current.getTime() - previous.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // Only two or more full days get an absolute date. Exactly one day gives "Yesterday",
            // and anything shorter uses the largest nonzero unit among hours, minutes and seconds.
            if (diffDays > 1) {
                Calendar mydate = Calendar.getInstance();
                mydate.setTime(previous);

                String day = mydate.get(Calendar.DATE) + "";
                String month = monthNames[mydate.get(Calendar.MONTH)];
                String year = mydate.get(Calendar.YEAR) + "";

                // HOUR is the 12-hour field (0–11), followed by AM or PM.
                String hour = mydate.get(Calendar.HOUR) + "";
                String sec = mydate.get(Calendar.SECOND) + "";
                String min = mydate.get(Calendar.MINUTE) + "";
                int AM_PM = mydate.get(Calendar.AM_PM);

                // Fields are not zero-padded, so 9 hours, 5 minutes and 3 seconds print as
                // "9:5:3".
                String date = day + "/" + month + "/" + year + " " + hour + ":" + min + ":" + sec + " " + (AM_PM == Calendar.AM ? "AM" : "PM");
                friendlyLastReadAt = "" + date;
            } else if (diffDays == 1) {
                friendlyLastReadAt = "Yesterday";
            } else if (diffHours > 0) {
                friendlyLastReadAt = diffHours + " hour ago";
            } else if (diffMinutes > 0) {
                friendlyLastReadAt = diffMinutes + " minute ago";
            } else {
                friendlyLastReadAt = diffSeconds + " second ago";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendlyLastReadAt;
    }

}
