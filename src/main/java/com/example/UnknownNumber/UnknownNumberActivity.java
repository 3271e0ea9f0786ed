/*
 * Builds the list of calls whose numbers no saved contact holds, from the stored contacts and call
 * history JSON. It hands that list to the screen's adapter and, through the static numberList, to
 * the service started last. numberList is refilled on each creation, so the service and the rows
 * start from the same set.
 */
package com.example.UnknownNumber;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.example.adapter.CallHistoryAdapter;
import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the call history's numbers that no saved contact holds, in the call history's rows, and
 * starts UnknownCallerService to look them up; its reports reach the rows through the adapter's
 * handler.
 */
public class UnknownNumberActivity extends AppCompatActivity {
    /**
     * Static, so it outlives the activity; each NumberItem added starts with processed false.
     */
    public static ArrayList<NumberItem> numberList = new ArrayList<>();
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        CallHistoryAdapter adapter = new CallHistoryAdapter(this, listView);
        listView.setAdapter(adapter);
        handler = CallHistoryAdapter.handler;

        Gson gson = new Gson();
        List<ContactData> contacts = new ArrayList<>();
        // An empty stored string skips parsing and keeps the empty list, so contains() below finds
        // no contact.
        if (!PreferenceManager.getLocation(this).equals(""))
            contacts = gson.fromJson(PreferenceManager.getLocation(this), new TypeToken<List<ContactData>>() {}.getType());
        List<CallLogData> unknownCalls = new ArrayList<>();
        numberList.clear();
        if (!PreferenceManager.getCallHistory(this).equals("")) {
            List<CallLogData> calls = gson.fromJson(PreferenceManager.getCallHistory(this), new TypeToken<List<CallLogData>>() {}.getType());
            for (CallLogData call : calls) {
                // contains() calls ContactData.equals with the call on the left, so a call with an
                // empty country code matches a contact by number alone. The second check keeps one
                // row per number and code, e.g. three calls from one number give one row.
                if (!contacts.contains(call) && !unknownCalls.contains(call)) {
                    unknownCalls.add(call);
                    numberList.add(new NumberItem(call.getName(), call.getPhonenumber(), call.getCountryCode()));
                }
            }
        }
        adapter.setCallLogs(unknownCalls);
        startService(new Intent(this, UnknownCallerService.class));
    }
}
