package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.support.v7.app.AppCompatActivity;

import com.example.object.FacebookFriendsData;
import com.example.object.FbAndContactsDataToMerge;

import java.util.ArrayList;

/** The Facebook photos for the contacts: all photos, and the matched ones (conflicts), in two tabs. */
public class PhotosActivity extends AppCompatActivity {
    public ArrayList<FbAndContactsDataToMerge> photos, matchedPhotos;
    public ArrayList<FacebookFriendsData> facebookPhotos;

    private static final ArrayList<MatchesListener> matchesListeners = new ArrayList<>();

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
}
