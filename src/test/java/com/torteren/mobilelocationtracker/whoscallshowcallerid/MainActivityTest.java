/*
 * Robolectric tests for MainActivity's tabs and for the screens they open: the dialer, a place's
 * contact list and the call history page. setUp stores a user id and the home country code, copies
 * the database and makes tel: call intents resolve. Most tests then add phone contacts through
 * StandIns, run ContactSyncManager.syncContacts, build the activity and read each tab through
 * fragment and tab. texts collects what a view shows, and waitFor polls until work that loads
 * after setup has put the expected text on screen.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torteren.mobilelocationtracker.whoscallshowcallerid.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CallHistoryAdapter;
import com.example.adapter.LocationAdapter;
import com.example.fragment.AppFragment;
import com.example.fragment.CallHistoryFragment;
import com.example.fragment.ContactsFragment;
import com.example.fragment.DialerFragment;
import com.example.fragment.LocationFragment;
import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.LocationData;
import com.example.util.ContactSyncManager;
import com.example.util.DatabaseCopier;
import com.pelmelin.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The home screen's tabs: contacts, dialer, call history, apps and contacts by place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MainActivityTest {
    /**
     * The Robolectric application. It is set again in setUp before each test, so no test sees
     * another's.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // The user id and the country code "91" are stored before any activity is built. The
        // contacts below are written with +91 numbers.
        PreferenceManager.setStoredValue(app, "user_id", "7");
        PreferenceManager.setStoredString(app, "param_valid_defaultcountry_code", "91");
        DatabaseCopier.copyDatabase(app);
        // Something on the phone answers a call.
        ComponentName phone = new ComponentName("com.android.server.telecom", "Call");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(phone);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so the filter must list that
        // category as well as ACTION_CALL and the tel scheme, or no activity would resolve for the
        // app's call intents.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CALL);
        filter.addDataScheme("tel");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(phone, filter);
    }

    @Test
    public void tabsShowTheSavedContactsTheCallHistoryAndTheApps() throws Exception {
        // The call is logged with the same number without spaces or separators, so the history tab
        // is expected to show it under the contact's saved name.
        StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
        StandIns.logCall("+912212345678", System.currentTimeMillis());
        ContactSyncManager.getInstance().syncContacts(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View contacts = tab(activity, ContactsFragment.class);
        // Contacts load after setup, so the test polls before asserting. The place next to the
        // contact, Maharashtra, is expected for this +91 22 number.
        waitFor(() -> texts(contacts).contains("Asha Rao"));
        assertTrue(texts(contacts).contains("Maharashtra"));
        // Read once, without waiting: the history tab is expected to be filled by the time the
        // contacts tab has loaded.
        ArrayList<String> history = texts(tab(activity, CallHistoryFragment.class));
        assertTrue(history.contains("Asha Rao"));
        assertTrue(history.contains("01:05"));
        // The apps of group 2 from the server's list; a tap opens the app's store page.
        final ViewGroup apps = tab(activity, AppFragment.class).findViewById(R.id.locationList);
        waitFor(() -> texts(apps).contains("Number Backup"));
        assertTrue(texts(apps).contains("Call Recorder Notes"));
        assertFalse(texts(apps).contains("Travel Clock"));
        // Clicks the first row view itself, so the row's own click listener has to start the store
        // intent. The whole data string, address and package id, is compared.
        apps.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.callnotes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSecondSyncFilesTheContactsAgainWithoutTheDeletedOne() throws Exception {
        StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
        StandIns.addContact("Vikram Iyer", "+91 80 2222 3333", null);
        ContactSyncManager.getInstance().syncContacts(app);
        // The delete assumes that Vikram Iyer, added second, got raw contact id 2. The second sync
        // must then drop him from the saved location data and leave the temporary list as the
        // empty JSON array.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + " = 2", null);
        ContactSyncManager.getInstance().syncContacts(app);
        assertTrue(PreferenceManager.getLocation(app).contains("Asha Rao"));
        assertFalse(PreferenceManager.getLocation(app).contains("Vikram Iyer"));
        assertEquals("[]", PreferenceManager.getTempLocation(app));
    }

    @Test
    public void theSearchFiltersTheContacts() throws Exception {
        StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
        StandIns.addContact("Vikram Iyer", "+91 80 2222 3333", null);
        ContactSyncManager.getInstance().syncContacts(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View contacts = tab(activity, ContactsFragment.class);
        waitFor(() -> texts(contacts).contains("Vikram Iyer"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar's nav_search menu item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.nav_search).getActionView();
        // Passing false sets the text without submitting it, so the filtering must follow the text
        // as it changes.
        search.setQuery("vik", false);
        // Waits for Asha Rao to leave the list rather than for Vikram Iyer to appear, because he
        // is already shown before the query.
        waitFor(() -> !texts(contacts).contains("Asha Rao"));
        assertTrue(texts(contacts).contains("Vikram Iyer"));
    }

    @Test
    public void theDialerTabFiltersByDigitsAndCalls() throws Exception {
        StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
        StandIns.addContact("Vikram Iyer", "+91 80 2222 3333", null);
        ContactSyncManager.getInstance().syncContacts(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dialer = tab(activity, DialerFragment.class);
        // Typing 8 then 0 matches only Vikram Iyer, whose number after the country code begins 80.
        // Asha Rao's begins 22.
        dialer.findViewById(R.id.num_8).performClick();
        dialer.findViewById(R.id.num_0).performClick();
        // Advances the main looper by 20 ms so any filtering the key presses posted has run before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ArrayList<String> shown = texts(dialer.findViewById(R.id.listContact));
        assertTrue(shown.contains("Vikram Iyer"));
        assertFalse(shown.contains("Asha Rao"));
        dialer.findViewById(R.id.call).performClick();
        // The call button dials the typed digits, tel:80, not the matched contact's full number.
        assertEquals("tel:80", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDialerScreenCallsAndComesBackToTheCallHistory() throws Exception {
        StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
        ContactSyncManager.getInstance().syncContacts(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.nav_dialer);
        // The menu item starts the dialer for a result. The same intent is used below to build
        // DialerActivity and to hand its result back.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class, started).setup().get();
        dialer.findViewById(R.id.num_2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ListView matches = dialer.findViewById(R.id.listContact);
        assertTrue(texts(matches).contains("Asha Rao"));
        matches.performItemClick(matches.getChildAt(0), 0, 0);
        // Tapping a match dials the contact's number without the +91 prefix and without spaces:
        // "+91 22 1234 5678" becomes 2212345678.
        assertEquals("tel:2212345678", shadowOf(dialer).getNextStartedActivity().getDataString());
        for (int key : new int[]{R.id.num_star, R.id.num_hash, R.id.num_0, R.id.num_hash}) dialer.findViewById(key).performClick();
        dialer.findViewById(R.id.call).performClick();
        // The typed "2" followed by *, #, 0, # gives "2*#0#". The decoded scheme-specific part is
        // compared, so the check does not depend on how '#' is written in the URI string.
        assertEquals("2*#0#", shadowOf(dialer).getNextStartedActivity().getData().getSchemeSpecificPart());
        dialer.onBackPressed();
        // Robolectric does not pass results between activities, so the dialer's result code is
        // handed to MainActivity by hand. It is then expected to show pager page 2, the call
        // history.
        shadowOf(activity).receiveResult(started, shadowOf(dialer).getResultCode(), null);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aPlaceOpensItsContacts() throws Exception {
        StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
        StandIns.addContact("Vikram Iyer", "+91 80 2222 3333", null);
        ContactSyncManager.getInstance().syncContacts(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The place tab's root view is expected to be a ListView itself.
        ListView places = (ListView) tab(activity, LocationFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(texts(places).contains("Karnataka"));
        assertTrue(texts(places).contains("Maharashtra"));
        // Row 0 is expected to be Karnataka and row 1 Maharashtra. The started intent must open
        // ContactListActivity with only that place's contacts.
        places.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), started.getComponent().getClassName());
        ContactListActivity place = Robolectric.buildActivity(ContactListActivity.class, started).setup().get();
        final View list = place.findViewById(R.id.locationList);
        waitFor(() -> texts(list).contains("Asha Rao"));
        assertFalse(texts(list).contains("Vikram Iyer"));
        // The title is the place name followed by its contact count in parentheses. Here only Asha
        // Rao is in Maharashtra.
        assertEquals("Maharashtra (1)", place.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aPlaceShowsWhenItsContactsWereLastSeen() throws Exception {
        StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
        StandIns.addContact("Ravi Shah", "+91 22 8765 4321", null);
        ContactSyncManager.getInstance().syncContacts(app);
        ListView places = (ListView) tab(Robolectric.buildActivity(MainActivity.class).setup().get(), LocationFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Both contacts have +91 22 numbers, so both fall under the one place in row 0.
        places.getChildAt(0).performClick();
        Intent started = shadowOf((MainActivity) places.getContext()).getNextStartedActivity();
        // The place's contacts travel as a serializable list in the "data" extra. Their times are
        // rewritten here and the extra is put back before the list screen is built.
        ArrayList<ContactData> contacts = (ArrayList<ContactData>) started.getSerializableExtra("data");
        // Times are kept as the server's, at GMT-04:00.
        SimpleDateFormat serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverTime.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
        // 125 minutes ago is 2 hours 5 minutes, so the list is expected to show "2 hour ago", with
        // the part-hour dropped.
        contacts.get(0).setTime(serverTime.format(new Date(System.currentTimeMillis() - 125 * 60 * 1000)));
        // An old time is expected to show as a day/month/year date followed by a time, not as an
        // age.
        contacts.get(1).setTime("2020-03-15 10:00:00");
        ContactListActivity place = Robolectric.buildActivity(ContactListActivity.class, started.putExtra("data", contacts)).setup().get();
        final View list = place.findViewById(R.id.locationList);
        waitFor(() -> texts(list).contains("Ravi Shah"));
        // The shown texts are passed as the failure message so a failed check prints what the list
        // actually showed.
        assertTrue(texts(list).toString(), texts(list).contains("2 hour ago"));
        assertTrue(texts(list).toString(), texts(list).stream().anyMatch(text -> text.startsWith("15/Mar/2020 ")));
    }

    @Test
    public void withoutANetworkOrCallsTheTabsSaySo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // No active network, and no contacts are added. The app list and the call history then
        // have nothing to show.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A phone with no contacts: the tabs come once its contacts are read, empty.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the pager adapter rather than for a text, since the empty tabs show none to
        // wait for.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);
        assertTrue(texts(tab(activity, ContactsFragment.class)).isEmpty());
        // Both tabs are expected to make their tvNoData message visible rather than show an empty
        // list.
        assertEquals(View.VISIBLE, tab(activity, AppFragment.class).findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.VISIBLE, tab(activity, CallHistoryFragment.class).findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void theDialerDrawsANamelessContactAndDialsTheHash() throws Exception {
        StandIns.addContact("Vikram Iyer", "+91 80 2222 3333", null);
        // The second contact has an empty name, so its row must still draw a tile without a name
        // to draw from.
        StandIns.addContact("", "+91 80 2222 4444", null);
        ContactSyncManager.getInstance().syncContacts(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dialer = tab(activity, DialerFragment.class);
        ListView list = dialer.findViewById(R.id.listContact);
        press(dialer, R.id.num_8, R.id.num_0);
        // After 8 and 0 both numbers match: 80 2222 3333 and 80 2222 4444.
        assertEquals(2, list.getChildCount());
        Drawable before = ((ImageView) list.getChildAt(0).findViewById(R.id.ivTextDrawable)).getDrawable();
        // Only the nameless contact is left, drawn in a row that showed a contact before.
        press(dialer, R.id.num_2, R.id.num_2, R.id.num_2, R.id.num_2, R.id.num_4);
        Drawable tile = ((ImageView) list.getChildAt(0).findViewById(R.id.ivTextDrawable)).getDrawable();
        // The tile must be present and a new drawable object, not the one left from what row 0
        // showed before.
        assertTrue(tile != null && tile != before);
        press(dialer, R.id.num_hash, R.id.call);
        // The call dials the typed digits with the trailing hash, 8022224#, read decoded from the
        // URI.
        assertEquals("8022224#", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    /**
     * Clicks each key in turn, then advances the main looper by 20 ms so work the presses posted
     * has run before the caller reads the list.
     */
    static void press(View dialer, int... keys) {
        for (int key : keys) dialer.findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void aContactsTimeShowsItsAgeWhateverTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The device zone is set to GMT so the age must come out right even when the device and
        // the stored times use different zones. The finally block restores the old default so
        // later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            StandIns.addContact("Asha Rao", "+91 22 1234 5678", null);
            ContactSyncManager.getInstance().syncContacts(app);
            // Asha was last seen 3 hours ago; stored times are written in GMT-04:00.
            SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            stored.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            // 181 minutes ago is 3 hours 1 minute, expected to show as "3 hour ago".
            String seen = stored.format(new Date(System.currentTimeMillis() - 181 * 60000));
            // Relies on the sync having written each contact's time as an empty "time" field. That
            // exact text is replaced with the formatted time.
            PreferenceManager.setLocation(app, PreferenceManager.getLocation(app).replace("\"time\":\"\"", "\"time\":\"" + seen + "\""));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final View contacts = tab(activity, ContactsFragment.class);
            waitFor(() -> texts(contacts).contains("Asha Rao"));
            assertTrue(texts(contacts).contains("3 hour ago"));
            Date older = new GregorianCalendar(2024, Calendar.MARCH, 5, 21, 30, 7).getTime();
            // An older date is shown with a 12-hour clock and AM/PM, and with minutes and seconds
            // unpadded, so 21:30:07 becomes 9:30:7 PM. The date is built in the GMT default set
            // above.
            assertEquals("5/Mar/2024 9:30:7 PM", new ContactsFragment().getTimeDifference(older));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anAdRowShowsOneOfFewerThanThreeSavedAdsAndASearchKeepsTheTags() throws Exception {
        String ads = "[{\"name\":\"com.example.one\",\"category\":\"One ad\"}]";
        // The same single-ad list is saved in both ad slots, so every pick from either slot can
        // only be "One ad".
        PreferenceManager.setCustomAdsData1(app, ads);
        PreferenceManager.setCustomAdsData2(app, ads);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup parent = new FrameLayout(activity);
        CallHistoryAdapter history = new CallHistoryAdapter(activity, new ListView(activity));
        history.setFragment((CallHistoryFragment) fragment(activity, CallHistoryFragment.class));
        LocationData adRow = new LocationData("CustomAdvertisement", new ArrayList<>());
        // Repeated six times, each time with a fresh ad row and a fresh LocationAdapter, so a pick
        // that varies between calls would still be checked against both slots.
        for (int i = 0; i < 6; i++) {
            history.setCallLogs(Arrays.asList(call("Advertisement", "")));
            assertEquals("One ad", ((TextView) history.getView(0, null, parent).findViewById(R.id.tvAppName)).getText().toString());
            LocationAdapter places = new LocationAdapter(activity);
            places.setLocations(Arrays.asList(adRow));
            assertEquals("One ad", ((TextView) places.getView(0, null, parent).findViewById(R.id.tvAppName)).getText().toString());
        }
        // A number found by the lookup is tagged; the search moves an untagged one to its place.
        history.setCallLogs(Arrays.asList(call("Asha Rao", ContactData.API_SEARCHED_CONTACT), call("Vikram Iyer", "")));
        // Before the filter Asha Rao, tagged as found by the lookup, is in row 0. After "vik"
        // Vikram Iyer takes row 0 and must show no tag.
        history.filter("vik");
        assertEquals(View.GONE, history.getView(0, null, parent).findViewById(R.id.searchByTag).getVisibility());
    }

    /**
     * Builds an incoming call in Maharashtra with the given name and flag. An empty flag marks an
     * untagged call.
     */
    static CallLogData call(String name, String flag) {
        CallLogData call = new CallLogData();
        call.setName(name);
        call.setFlag(flag);
        call.setCallType("Incoming");
        call.setLocation("Maharashtra");
        return call;
    }

    @Test
    public void theAppsTabTakesAnEmptyAnswerAndOneThatComesAfterItIsLeft() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppFragment apps = (AppFragment) fragment(controller.get(), AppFragment.class);
        // An empty body with status 200 must be handled without throwing. The test has no
        // assertions and fails only on an exception.
        apps.new AppListResponseHandler().onSuccess(200, null, new byte[0]);
        // This handler is made while the fragment is live but answered only after the activity is
        // paused, stopped and destroyed.
        AppFragment.AppListResponseHandler late = apps.new AppListResponseHandler();
        controller.pause().stop().destroy();
        late.onSuccess(200, null, "{\"status_code\":0}".getBytes());
    }

    /**
     * Returns the first fragment in the activity's fragment manager that is an instance of type.
     * If there is none, for example when the tabs are not yet set up, it fails with an
     * AssertionError naming the type.
     */
    static Fragment fragment(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Returns the fragment's root view, which is null if that view has not been created.
     */
    public static View tab(MainActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    /** The texts a view shows, its hidden parts left out. */
    public static ArrayList<String> texts(View view) {
        // Walks the view tree depth-first in child order. An INVISIBLE or GONE view adds nothing,
        // and neither do any of its children. Subclasses of TextView such as buttons and edit
        // boxes also add their text.
        ArrayList<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
