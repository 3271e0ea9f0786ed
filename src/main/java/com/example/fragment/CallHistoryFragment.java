/*
 * Keeps a JSON copy of the call log in the preferences and shows it. Each resume reads only the
 * calls newer than the newest stored one, fills them from matching saved contacts, prepends them
 * and writes the store back, queuing unmatched numbers in the search history store. While resumed,
 * a broadcast makes the list reread the store without touching the call log. The search box
 * filters the adapter, and the empty note follows the rows the adapter reports back.
 */
package com.example.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CallHistoryAdapter;
import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.SearchCallHistory;
import com.example.service.CallStateReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The call history tab. The calls come from the phone's call log into the call_history store,
 * where the lookup services add what they find about the numbers; the list shows the store.
 */
public class CallHistoryFragment extends Fragment {

    ListView listView;
    TextView noDataView;
    CallHistoryAdapter adapter;
    Gson gson = new Gson();
    /**
     * Gson needs these TypeToken types to build typed lists from the stored JSON.
     */
    Type callLogListType = new TypeToken<List<CallLogData>>() {}.getType();
    Type contactListType = new TypeToken<List<ContactData>>() {}.getType();
    Type searchHistoryType = new TypeToken<List<SearchCallHistory>>() {}.getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listCallHistory);
        noDataView = (TextView) rootView.findViewById(R.id.tvNoData);
        adapter = new CallHistoryAdapter(getActivity(), listView);
        adapter.setFragment(this);
        listView.setAdapter(adapter);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; a refresh sent while paused is not received, but
        // loadCallLog right after rereads everything anyway.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("CallHistoryDataRefresh"));
        loadCallLog();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    /**
     * Adds the calls logged since the newest stored one to the front of the store, then shows it;
     * their numbers that no saved contact holds go to the search history, once each.
     */
    public void loadCallLog() {
        // Newest first, so index 0 holds the newest stored call.
        ArrayList<CallLogData> callLogs = storedCallLogs();
        ArrayList<CallLogData> newCalls = new ArrayList<>();
        // Gson gives null for an empty stored string, hence the null checks on contacts below.
        ArrayList<ContactData> contacts = gson.fromJson(PreferenceManager.getLocation(getActivity()), contactListType);
        ArrayList<SearchCallHistory> searches = gson.fromJson(PreferenceManager.getSearchHistoryList(getActivity()), searchHistoryType);
        if (searches == null) searches = new ArrayList<>();
        // Call dates are epoch milliseconds as text; the query keeps DATE strictly above this
        // value, e.g. with "5000" stored a call at 5000 is skipped and one at 5001 is read, and
        // "0" reads the whole log.
        String lastDate = callLogs.isEmpty() ? "0" : callLogs.get(0).getCalldate();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // DEFAULT_SORT_ORDER is date descending, so newCalls is built newest first, the order
            // the store keeps.
            Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                    CallLog.Calls.DATE + " > ?", new String[]{lastDate}, CallLog.Calls.DEFAULT_SORT_ORDER);
            while (cursor.moveToNext()) {
                CallLogData call = new CallLogData();
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                // Index 0 of the split is used as the country code and index 1 as the number.
                String[] split = CallStateReceiver.splitNumber(getActivity(), number);
                call.setPhonenumber(split[1]);
                call.setCountryCode(split[0]);
                call.setName(name == null ? "" : name);
                // Every type other than outgoing and incoming, e.g. rejected or voicemail, is
                // labelled "Missed".
                call.setCallType(type == CallLog.Calls.OUTGOING_TYPE ? "Outgoing" : type == CallLog.Calls.INCOMING_TYPE ? "Incoming" : "Missed");
                call.setCalldate(String.valueOf(date));
                call.setTime(timeFormat.format(new Date(date)));
                // DURATION is in seconds; formatElapsedTime gives e.g. "01:15" for 75.
                call.setDuration(DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION))));
                // Empty strings instead of null for these fields, and a fixed country until a
                // contact or lookup fills it.
                call.setPhotoId("");
                call.setSimname("");
                call.setLocation("");
                call.setState("");
                call.setCountry("Not Determine");
                // A saved contact whose number ends the logged one lends its name, code and place.
                for (int i = 0; contacts != null && i < contacts.size(); i++) {
                    ContactData contact = contacts.get(i);
                    if (contact.getPhonenumber() != null && !contact.getPhonenumber().equals("")
                            && number.replaceAll("[^0-9]", "").endsWith(contact.getPhonenumber())) {
                        // A name cached in the call log is kept over the contact's.
                        if (call.getName().equals("")) call.setName(contact.getName());
                        call.setPhonenumber(contact.getPhonenumber());
                        call.setCountryCode(contact.getCountryCode());
                        call.setContactID(contact.getContactID());
                        call.setFlag(contact.getFlag());
                        call.setPhotoId(contact.getPhotoId());
                        call.setSimname(contact.getSimname());
                        call.setLocation(contact.getLocation());
                        call.setState(contact.getState());
                        call.setCountry(contact.getCountry());
                        break;
                    }
                }
                // GetContactHistoryDetailService looks up each number that no saved contact holds.
                if ((contacts == null || !contacts.contains(call)) && !callLogs.contains(call) && !newCalls.contains(call))
                    searches.add(new SearchCallHistory(call.getPhonenumber(), call.getCountryCode()));
                // Added after the check above, so a number twice in this batch is queued only
                // once.
                newCalls.add(call);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prepending keeps the whole list newest first.
        callLogs.addAll(0, newCalls);
        // Both stores are written back even when no call was new.
        PreferenceManager.setCallHistory(getActivity(), gson.toJson(callLogs));
        PreferenceManager.setSearchHistoryList(getActivity(), gson.toJson(searches));
        showCallLogs(callLogs);
    }

    /**
     * Any parse failure or empty store yields an empty list, never null.
     */
    private ArrayList<CallLogData> storedCallLogs() {
        ArrayList<CallLogData> callLogs = null;
        try {
            callLogs = gson.fromJson(PreferenceManager.getCallHistory(getActivity()), callLogListType);
        } catch (Exception e) {
        }
        return callLogs == null ? new ArrayList<CallLogData>() : callLogs;
    }

    private void showCallLogs(ArrayList<CallLogData> callLogs) {
        adapter.setCallLogs(callLogs);
        refreshCallHistoryList(callLogs);
    }

    /** Called with the rows shown, after each filtering: with none, the empty note shows. */
    public void refreshCallHistoryList(ArrayList<CallLogData> callLogs) {
        noDataView.setVisibility(callLogs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The listener is set each time the menu is prepared, replacing the previous one.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.nav_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true marks the submit as handled, so the SearchView takes no action of
                // its own; filtering already happens on each change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Surrounding spaces are dropped before filtering.
                adapter.filter(s.trim());
                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    /** The lookup services send "CallHistoryDataRefresh" once they have written the store. */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the stored list only; the call log is not read here.
            showCallLogs(storedCallLogs());
        }
    };
}
