/*
 * Builds one LocationData per distinct non-empty state from the stored contacts and hands the list
 * to the adapter. The list is rebuilt on every resume and whenever the page becomes visible, so it
 * follows changes to the stored contacts.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.adapter.LocationAdapter;
import com.example.object.ContactData;
import com.example.object.LocationData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The saved contacts by place: one row per state, which opens that state's contacts. */
public class LocationFragment extends Fragment {

    LocationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new LocationAdapter(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showPlaces();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The saved contacts may have changed since the list was built, e.g. by a sync.
        if (isVisibleToUser && adapter != null) {
            showPlaces();
        }
    }

    /** Groups the saved contacts by their state, in the states' order. */
    public void showPlaces() {
        // Gson gives null for an empty store, which the loop's null check turns into no rows.
        List<ContactData> contacts = new Gson().fromJson(PreferenceManager.getLocation(getActivity()),
                new TypeToken<List<ContactData>>() {}.getType());
        // TreeMap orders states by String order, which is case-sensitive: "Zeta" sorts before
        // "alpha".
        TreeMap<String, ArrayList<ContactData>> byState = new TreeMap<>();
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            String state = contacts.get(i).getState();
            // Contacts with a null or empty state appear in no row.
            if (!TextUtils.isEmpty(state)) {
                if (!byState.containsKey(state)) {
                    byState.put(state, new ArrayList<ContactData>());
                }
                byState.get(state).add(contacts.get(i));
            }
        }
        ArrayList<LocationData> locations = new ArrayList<>();
        for (Map.Entry<String, ArrayList<ContactData>> entry : byState.entrySet()) {
            // Each row holds the grouped list itself, e.g. contacts in states B, A, B give rows A
            // with one contact and B with two.
            locations.add(new LocationData(entry.getKey(), entry.getValue()));
        }
        adapter.setLocations(locations);
    }
}
