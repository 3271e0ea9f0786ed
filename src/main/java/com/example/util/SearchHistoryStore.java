package com.example.util;

import android.content.Context;
import android.text.TextUtils;

import com.example.object.SearchHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The search history, newest first, kept in serialized form in a file of the app. */
public class SearchHistoryStore {
    private final File file;

    public SearchHistoryStore(Context context) {
        file = new File(context.getFilesDir(), "search_history");
    }

    /** The stored entries, or an empty list when there are none yet. */
    @SuppressWarnings("unchecked")
    public List<SearchHistory> loadBookmarks() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<SearchHistory>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return new ArrayList<>();
        }
    }

    /** Puts each entry first, in place of a stored one with the same number and country code. */
    public void mergeBookmarks(ArrayList<SearchHistory> histories) {
        List<SearchHistory> bookmarks = loadBookmarks();
        for (SearchHistory history : histories) {
            for (Iterator<SearchHistory> stored = bookmarks.iterator(); stored.hasNext(); ) {
                SearchHistory old = stored.next();
                if (TextUtils.equals(old.getNumber(), history.getNumber())
                        && TextUtils.equals(old.getCountryCode(), history.getCountryCode())) {
                    stored.remove();
                }
            }
            bookmarks.add(0, history);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(bookmarks);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
