package com.example.fragment;

import android.support.v4.app.Fragment;

import com.example.object.CallLogData;

import java.util.ArrayList;

/** Skeleton: filled in by its issue. */
public class CallHistoryFragment extends Fragment {
    public void refreshCallHistoryList(ArrayList<CallLogData> list) {
    }
}
