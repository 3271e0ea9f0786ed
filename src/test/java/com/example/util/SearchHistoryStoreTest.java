package com.example.util;

import android.app.Application;

import com.example.object.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryStoreTest {

    private static SearchHistory search(String name, String number, String countryCode) {
        SearchHistory history = new SearchHistory();
        history.setName(name);
        history.setNumber(number);
        history.setCountryCode(countryCode);
        return history;
    }

    @Test
    public void aSearchAgainReplacesItsEntryAndComesFirst() {
        new SearchHistoryStore(RuntimeEnvironment.getApplication()).mergeBookmarks(new ArrayList<>(Arrays.asList(
                search("Ann", "2125550123", "1"), search("Bob", "2125550123", "44"))));
        SearchHistoryStore store = new SearchHistoryStore(RuntimeEnvironment.getApplication());
        store.mergeBookmarks(new ArrayList<>(Arrays.asList(search("Ann Lee", "2125550123", "1"))));

        List<SearchHistory> stored = store.loadBookmarks();
        assertEquals(2, stored.size());
        assertEquals("Ann Lee", stored.get(0).getName());
        assertEquals("Bob", stored.get(1).getName());
    }
}
