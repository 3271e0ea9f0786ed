/*
 * Tests the Facebook photos flow: logging in from the tools screen matches Graph friends to phone
 * contacts, choosing a suggestion writes a contact photo, and a refused login leaves the user
 * logged out. setUp resets the ContactSyncManager singleton's flags and lists and clears the
 * current access token, so each test starts with no sync state. openTools seeds the Graph data and
 * the contacts, waits for the sync, and clicks the photos row. logInAndOpenPhotos builds on it
 * through the login dialog. Each activity is built through open() so that tearDown can close it.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.example.object.FbAndContactsDataToMerge;
import com.example.util.ContactSyncManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.pelmelin.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.GraphEndpoints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torteren.mobilelocationtracker.whoscallshowcallerid.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookPhotosTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    ContentResolver resolver;
    /** Closed after each test, so that no screen of one test hears the next one's broadcasts and loads. */
    List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        ContactSyncManager syncState = ContactSyncManager.getInstance();
        // The chained assignment sets all four flags to false in one statement.
        syncState.serviceStarted = syncState.contactsLoaded = syncState.facebookSynced = syncState.syncInProgress = false;
        syncState.facebookFriends = null;
        syncState.fbContactsToMerge = null;
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        // close() takes each screen through pause, stop and destroy.
        for (ActivityController<?> screen : screens) screen.close();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Ada Lane matches one friend, Tom matches two (a conflict), Zed Quinn none. */
    ToolsActivity openTools() throws Exception {
        // Each friend's picture is a file URI that person() writes. The conflict's two suggestions
        // come from one entry in friends and one in invitable_friends, and the test expects the
        // second of these, from invitable_friends, to be the second suggestion.
        GraphEndpoints.load("{\"me\": " + person("1", "Sam", "Carter") + ", \"friends\": [" + person("2", "Ada", "Lane")
                + ", " + person("3", "Tom", "Baker") + "], \"invitable_friends\": [" + person("4", "Tom", "Hill") + "]}");
        StandIns.addContact("Ada Lane", "2125550101", null);
        StandIns.addContact("Tom", "2125550102", null);
        StandIns.addContact("Zed Quinn", "2125550103", null);
        ToolsActivity tools = open(ToolsActivity.class, null);
        // The photos row is clicked only after the sync has started and the contacts have been
        // read.
        waitFor(() -> ContactSyncManager.getInstance().syncInProgress && ContactSyncManager.getInstance().contactsLoaded);
        tools.findViewById(R.id.photosLinear).performClick();
        return tools;
    }

    String person(String id, String first, String last) throws Exception {
        // The file holds the text "picture of <first> <last>", so a photo stored later can be
        // compared byte for byte with that string.
        File picture = new File(folder.getRoot(), id + ".png");
        Files.write(picture.toPath(), ("picture of " + first + " " + last).getBytes());
        // Values are spliced into the JSON without escaping, so callers pass plain letters and
        // digits.
        return "{\"id\": \"" + id + "\", \"name\": \"" + first + " " + last + "\", \"first_name\": \"" + first
                + "\", \"last_name\": \"" + last + "\", \"picture\": \"" + picture.toURI() + "\"}";
    }

    /** Logs in from the tools screen's photos row, then opens the photos screen it starts and waits for the matches. */
    PhotosActivity logInAndOpenPhotos() throws Exception {
        openTools();
        // The latest dialog is the one the photos row opened in openTools.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFbLogin).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity call below still receives
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLoading", false));
        PhotosActivity photos = open(PhotosActivity.class, intent);
        // The progress bar turning GONE is taken as the sign that matching has finished and the
        // lists are filled.
        waitFor(() -> photos.findViewById(R.id.progLoading).getVisibility() == View.GONE);
        return photos;
    }

    ListView tab(PhotosActivity photos, int index) {
        // Tab 0 holds the exact matches and tab 1 the conflicts, in the order the fragment manager
        // holds them.
        List<Fragment> tabs = photos.getSupportFragmentManager().getFragments();
        return tabs.get(index).getView().findViewById(R.id.fbPhotosList);
    }

    @Test
    public void loggingInMatchesTheFriendsToTheContacts() throws Exception {
        PhotosActivity photos = logInAndOpenPhotos();
        assertTrue(PreferenceManager.isFbLogin());
        ListView photosList = tab(photos, 0), conflictsList = tab(photos, 1);
        assertEquals(1, photosList.getAdapter().getCount());
        FbAndContactsDataToMerge exact = (FbAndContactsDataToMerge) photosList.getAdapter().getItem(0);
        assertEquals("Ada Lane", exact.getContactName());
        assertEquals("Ada Lane", exact.getFacebookName());
        assertEquals(View.VISIBLE, conflictsList.getVisibility());
        assertEquals(1, conflictsList.getAdapter().getCount());
        FbAndContactsDataToMerge conflict = (FbAndContactsDataToMerge) conflictsList.getAdapter().getItem(0);
        assertEquals("Tom", conflict.getContactName());
        // The one-word contact matches two Facebook people, so its row carries both as suggestions
        // rather than being merged.
        assertEquals(2, conflict.getSuggestionList().size());
        // The contact with no Facebook match must not appear anywhere in the merge list.
        for (FbAndContactsDataToMerge merge : ContactSyncManager.getInstance().fbContactsToMerge) {
            assertFalse(merge.getContactName().equals("Zed Quinn"));
        }
    }

    @Test
    public void choosingASuggestionSetsTheContactPhoto() throws Exception {
        PhotosActivity photos = logInAndOpenPhotos();
        ListView conflictsList = tab(photos, 1);
        // Clicking the conflict row's mainLayout starts SuggestionsActivity; its intent is taken
        // on the next line.
        conflictsList.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        SuggestionsActivity suggestions = open(SuggestionsActivity.class, intent);
        RecyclerView list = suggestions.findViewById(R.id.suggestionList);
        // A RecyclerView creates no rows until it is measured and laid out. measure(0, 0) passes
        // UNSPECIFIED specs, and layout then builds the rows, so getChildAt(1) exists.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Tom Hill, the second suggestion
        list.getChildAt(1).performClick();
        String contactId = ((FbAndContactsDataToMerge) conflictsList.getAdapter().getItem(0)).getContactId();
        byte[] expected = "picture of Tom Hill".getBytes();
        // The photo is written asynchronously. photo() returns an empty array until a row exists,
        // so the wait ends once the stored blob has the expected length, and the next line checks
        // its content.
        waitFor(() -> expected.length == photo(contactId).length);
        assertArrayEquals(expected, photo(contactId));
    }

    byte[] photo(String contactId) {
        // Only rows of this contact with the photo MIME type are matched; the first row's blob is
        // returned, or an empty array when there is none.
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Photo.PHOTO},
                Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{contactId, Photo.CONTENT_ITEM_TYPE}, null)) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : new byte[0];
        }
    }

    @Test
    public void aCancelledLoginLeavesTheUserLoggedOut() throws Exception {
        ToolsActivity tools = openTools();
        // Set before the click that starts the login; the checks below expect no started activity,
        // no token and no stored login flag.
        LoginManager.refuseNextLogin(null);
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btnFbLogin).performClick();
        // Running the queued main-thread work lets any login callback finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(PreferenceManager.isFbLogin());
        tools.findViewById(R.id.photosLinear).performClick();
        // A second click on the photos row must open a new dialog, not leave the old one as the
        // latest.
        assertNotSame(login, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
