package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.example.adapter.RestoreContactAdapter;
import com.example.fragment.ConflictsFragment;
import com.example.fragment.FacebookPhotosFragment;
import com.example.fragment.ToolsFragment;
import com.example.object.FacebookFriendsData;
import com.example.object.FbAndContactsDataToMerge;
import com.example.util.ContactSyncManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Facebook photos for the contacts, in two tabs: the contacts that matched one friend (photos)
 * and those that matched several (matchedPhotos, the conflicts). While ToolsFragment still loads the
 * friends (extra isLoading) it shows a progress bar and fills the tabs when the load finishes. The
 * ticked rows' photos are written to the contacts with the save button.
 */
public class PhotosActivity extends AppCompatActivity implements ToolsFragment.onFacebookDataLoadListener,
        RestoreContactAdapter.ContactSelectionListener {
    public ArrayList<FbAndContactsDataToMerge> photos, matchedPhotos;
    public ArrayList<FacebookFriendsData> facebookPhotos;

    private static final ArrayList<MatchesListener> matchesListeners = new ArrayList<>();
    private View progress;
    private Button saveButton;

    /** Told when the photos or the matches change; each tab overrides the pair it listens to. */
    public static abstract class MatchesListener {
        public void onPhotosUpdated(boolean changed) {
        }

        public void onPhotosReset() {
        }

        public void onMatchesChanged(boolean isEmpty) {
        }

        public void onMatchesReset() {
        }
    }

    /** Each tab registers its own listener; every registered one hears each update. */
    public static void setMatchesListener(MatchesListener listener) {
        matchesListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        progress = findViewById(R.id.progLoading);
        saveButton = (Button) findViewById(R.id.btnSavePhotos);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhotos();
            }
        });
        if (getIntent().getBooleanExtra("isLoading", false)) {
            progress.setVisibility(View.VISIBLE);
        } else {
            loadPhotos();
        }
        ToolsFragment.setFacebookDataLoadListener(this);
        RestoreContactAdapter.setListener(this);

        MainActivity.showTabs(this, new Fragment[]{new FacebookPhotosFragment(), new ConflictsFragment()},
                new String[]{"Photos", "Conflicts"});
    }

    @Override
    protected void onDestroy() {
        ToolsFragment.setFacebookDataLoadListener(null);
        RestoreContactAdapter.setListener(null);
        matchesListeners.clear();
        super.onDestroy();
    }

    /**
     * Splits ContactSyncManager's merges: a contact with one match goes to photos, one with several to
     * matchedPhotos (its first match, whose suggestions list the others). The lists are refilled in
     * place, since the tabs' adapters keep them.
     */
    private void loadPhotos() {
        ContactSyncManager syncState = ContactSyncManager.getInstance();
        facebookPhotos = syncState.facebookFriends;
        if (syncState.fbContactsToMerge == null) return;
        if (photos == null) {
            photos = new ArrayList<>();
            matchedPhotos = new ArrayList<>();
        }
        photos.clear();
        matchedPhotos.clear();
        HashMap<String, Integer> matches = new HashMap<>();
        for (FbAndContactsDataToMerge merge : syncState.fbContactsToMerge) {
            Integer count = matches.get(merge.getContactId());
            matches.put(merge.getContactId(), count == null ? 1 : count + 1);
        }
        for (FbAndContactsDataToMerge merge : syncState.fbContactsToMerge) {
            Integer count = matches.remove(merge.getContactId());
            if (count != null) (count == 1 ? photos : matchedPhotos).add(merge);
        }
    }

    @Override
    public void onLoadingStarted() {
        progress.setVisibility(View.VISIBLE);
        for (MatchesListener listener : matchesListeners) {
            listener.onMatchesReset();
            listener.onPhotosReset();
        }
    }

    @Override
    public void onLoadingFinished() {
        progress.setVisibility(View.GONE);
        loadPhotos();
        for (MatchesListener listener : matchesListeners) {
            listener.onMatchesChanged(photos == null || photos.isEmpty());
            listener.onPhotosUpdated(true);
        }
    }

    /** The save button shows while any row is ticked. */
    @Override
    public void onSelectionChanged(boolean selectionMode) {
        saveButton.setVisibility(checked().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private ArrayList<FbAndContactsDataToMerge> checked() {
        ArrayList<FbAndContactsDataToMerge> checked = new ArrayList<>();
        for (ArrayList<FbAndContactsDataToMerge> list : new ArrayList[]{photos, matchedPhotos}) {
            if (list == null) continue;
            for (FbAndContactsDataToMerge merge : list) {
                if (merge.isChecked()) checked.add(merge);
            }
        }
        return checked;
    }

    /** Writes each ticked row's Facebook photo to its contact, and drops those rows and their merges. */
    private void savePhotos() {
        ArrayList<FbAndContactsDataToMerge> saved = checked();
        ArrayList<FbAndContactsDataToMerge> merges = ContactSyncManager.getInstance().fbContactsToMerge;
        for (FbAndContactsDataToMerge merge : saved) {
            SuggestionsActivity.setContactPhoto(getApplicationContext(), merge.getContactId(), merge.getFbProfilePicUrl());
            for (int i = merges.size() - 1; i >= 0; i--) {
                if (merges.get(i).getContactId().equals(merge.getContactId())) merges.remove(i);
            }
        }
        onLoadingFinished();
        onSelectionChanged(false);
    }
}
