package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.widget.ListView;

import com.example.adapter.CallLogAdapter;
import com.example.object.CallLogData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/** The calls of one number (extra "num"), taken from the app's stored call log. */
public class SpecificCallHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        CallLogAdapter adapter = new CallLogAdapter(this);
        listView.setAdapter(adapter);

        String number = getIntent().getStringExtra("num");
        List<CallLogData> calls = new ArrayList<>();
        if (!PreferenceManager.getCallLogList(this).equals("")) {
            List<CallLogData> callLogs = new Gson().fromJson(PreferenceManager.getCallLogList(this), new TypeToken<List<CallLogData>>() {
            }.getType());
            for (CallLogData call : callLogs) {
                if (PhoneNumberUtils.compare(call.getPhonenumber(), number)) {
                    calls.add(call);
                }
            }
        }
        adapter.setCallLogs(calls);
    }
}
