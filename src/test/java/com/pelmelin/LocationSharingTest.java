package com.pelmelin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmelin.model.TrackedContact;
import com.pelmelin.utils.NotificationExtenderBareBonesExample;
import com.pelmelin.utils.PreferenceManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.FirstRunTest;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.Introduction.NewSplashActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.StandIns;
import com.zentarel.ContactsDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AccountEndpoints;
import standin.LocationRelay;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location sharing between this install (Ann, signed up from the launcher) and two other users of her
 * phone's contacts, Bob (joined before her) and Cy (joins after), whom the tests play through the
 * stand-in server; her third contact, Dee, has not joined.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {
    private static long numbers = 5550000 + System.nanoTime() % 400000;
    private final Application app = RuntimeEnvironment.getApplication();
    private JSONObject bob, cy;
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        ContactsDbHelper database = ContactsDbHelper.getInstance(app);
        database.onUpgrade(database.getWritableDatabase(), 1, 1); // the helper outlives a test: start it empty
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bob = signUp("Bob");
        sends(bob, "update_onesignalid", "UserOneSignalID", push(bob));
        cy = signUp("Cy");
        StandIns.addContact("Bob Lee", "+1" + bob.getString("phone"), null);
        StandIns.addContact("Cy Park", "+1" + cy.getString("phone"), null);
        StandIns.addContact("Dee Moss", "+1617" + numbers++, null);
        PreferenceManager.screenWidth = 720;
        PreferenceManager.screenHeight = 1280;
        final MainActivity main = FirstRunTest.signUpFromTheLauncher(String.valueOf(617 * 10000000L + numbers++));
        waitFor(() -> !PreferenceManager.getLocation(app).equals(""));
        shadowOf(main).clickMenuItem(R.id.nav_location_sharing);
        dashboard = (Dashboard) open(main, Dashboard.class);
        waitFor(() -> LocationRelay.user(PreferenceManager.getUid()).contains(PreferenceManager.getOneSignalUid()));
        sends(cy, "update_onesignalid", "UserOneSignalID", push(cy));
        // Each NEW_JOIN push marks its user as an app user.
        waitFor(() -> database.getContactById(bob.getString("userId")) != null
                && database.getContactById(cy.getString("userId")) != null && rows().getAdapter().getCount() == 3);
    }

    @Test
    public void appUsersHaveAMenuAndTheOtherContactAnInvite() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, row(i).findViewById(R.id.btnInvite).getVisibility());
        }
        assertEquals("Dee Moss", ((TextView) row(2).findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void askingForALocationShowsTheAnswerOnTheMapAndInTheHistory() throws Exception {
        row(0).findViewById(R.id.mainLinear).performClick();
        MapActivity map = (MapActivity) open(dashboard, MapActivity.class);
        JSONObject request = gets(bob, "loc_req");
        assertEquals("Ann Lee", request.getString("UserName"));
        sends(bob, "location_req_response", "OtherUserOneSignalID", request.getString("UserOneSignalID"),
                "flag", true, "Latitude", 48.8584, "Longitude", 2.2945);
        waitFor(() -> map.location != null);
        assertEquals(48.8584, map.location.latitude, 1e-9);
        assertEquals(2.2945, map.location.longitude, 1e-9);
        assertTrue(map.map != null && !map.loadingDialog.isShowing());
        shadowOf(dashboard).clickMenuItem(R.id.nav_location_history);
        RecyclerView list = open(dashboard, LocationHistory.class).findViewById(R.id.locationHistoryList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob Lee", ContactsDbHelper.getInstance(app).getAllNotifications().get(0).getName());
    }

    @Test
    public void withoutLocationRightsTheMapStillShowsTheAnswerAfterTheWaitIsClosed() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        row(0).findViewById(R.id.mainLinear).performClick();
        MapActivity map = (MapActivity) open(dashboard, MapActivity.class);
        map.loadingDialog.onBackPressed();
        sends(bob, "location_req_response", "OtherUserOneSignalID", gets(bob, "loc_req").getString("UserOneSignalID"),
                "flag", true, "Latitude", 48.8584, "Longitude", 2.2945);
        waitFor(() -> map.location != null);
        assertTrue(map.map != null);
        ProgressBar wait = map.loadingDialog.findViewById(R.id.progressBar);
        int ticks = wait.getProgress();
        Thread.sleep(1200);
        assertEquals(ticks, wait.getProgress()); // the timeout that closes the screen has stopped
    }

    @Test
    public void aRequestMadeWithoutSignUpDataIsListed() throws Exception {
        PreferenceManager.setUserListJson(app, "");
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        row(0).findViewById(R.id.mainLinear).performClick();
        assertEquals("Bob Lee", ContactsDbHelper.getInstance(app).getAllNotifications().get(0).getName());
    }

    @Test
    public void anUnnamedContactAndAnAdRowAreDrawn() throws Exception {
        for (String name : new String[]{"", "CustomAdvertisement"}) {
            TrackedContact contact = new TrackedContact();
            contact.setName(name);
            ContactsDbHelper.getInstance(app).insertContact(contact);
        }
        Dashboard.handler.sendEmptyMessage(1009);
        waitFor(() -> rows().getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.mainLinear).getVisibility());
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.adsLayout).getVisibility());
    }

    @Test
    public void aRequestIsAllowedOrDenied() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        answer(DialogInterface.BUTTON_POSITIVE);
        JSONObject allowed = gets(cy, "location_req_response");
        assertTrue(allowed.getBoolean("flag"));
        assertEquals(51.5, allowed.getDouble("Latitude"), 1e-9);
        assertEquals(1, ContactsDbHelper.getInstance(app).getAllNotifications().size());

        answer(DialogInterface.BUTTON_NEGATIVE);
        JSONObject denied = gets(cy, "location_req_response");
        assertFalse(denied.getBoolean("flag"));
        assertFalse(denied.has("Latitude"));
    }

    @Test
    public void aContactIsFavouritedBlockedAndUnblocked() throws Exception {
        ContactsDbHelper database = ContactsDbHelper.getInstance(app);
        menu(1, R.id.txtFavorite);
        waitFor(() -> database.getFavoriteContacts().size() == 1);
        RecyclerView favourites = open(drawer(2), FavouriteListActivity.class).findViewById(R.id.favouritesList);
        assertEquals(1, favourites.getAdapter().getItemCount());

        menu(1, R.id.txtBlock);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> rows().getAdapter().getCount() == 2);
        assertTrue(LocationRelay.user(PreferenceManager.getUid()).contains("\"Blocked\":[\"" + cy.getString("userId") + "\"]"));

        BlockedUsers blocked = (BlockedUsers) open(drawer(3), BlockedUsers.class);
        RecyclerView blockedList = blocked.findViewById(R.id.blockedList);
        layout(blockedList);
        blockedList.getChildAt(0).findViewById(R.id.imgActionIcon).performClick();
        waitFor(() -> rows().getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.txtNoData).getVisibility());
        assertTrue(LocationRelay.user(PreferenceManager.getUid()).contains("\"Blocked\":[]"));
    }

    @Test
    public void anAnswerIsListedInTheNotifications() throws Exception {
        sends(bob, "location_req_response", "OtherUserOneSignalID", PreferenceManager.getOneSignalUid(), "flag", false);
        waitFor(() -> ContactsDbHelper.getInstance(app).getAllNotifications().size() == 1);
        RecyclerView list = open(drawer(1), Notifications.class).findViewById(R.id.notificationsList);
        layout(list);
        assertEquals("Bob declined your request to track location.",
                ((TextView) list.getChildAt(0).findViewById(R.id.txtMessage)).getText().toString());
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.imgProfile)).getDrawable() != null);

        Dashboard.handler = null; // no home screen in this run of the app
        sends(bob, "location_req_response", "OtherUserOneSignalID", PreferenceManager.getOneSignalUid(), "flag", true);
        waitFor(() -> ContactsDbHelper.getInstance(app).getAllNotifications().size() == 2);
    }

    @Test
    public void anInvalidSessionSendsTheUserBackToTheStart() throws Exception {
        PreferenceManager.setUserListJson(app, "[{\"user_id\":\"" + PreferenceManager.getUid() + "\",\"user_token\":\"expired\"}]");
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        menu(0, R.id.txtFavorite);
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(NewSplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("new", PreferenceManager.getSignupStatus(app));
    }

    private JSONObject signUp(String name) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("Bearer", StandInServer.TOKEN);
        form.put("email", name + "@example.com");
        form.put("password", "secret");
        form.put("first_name", name);
        form.put("country_code", "1");
        form.put("phone", "617" + (numbers++));
        return new JSONObject(AccountEndpoints.signUp(form)).getJSONObject("info");
    }

    /** The user's install: its push id, and the events its socket sends. */
    private static String push(JSONObject user) throws Exception {
        return "push-" + user.getString("userId");
    }

    private void sends(JSONObject user, String event, Object... fields) throws Exception {
        JSONObject json = new JSONObject().put("en", event).put("UserID", user.getString("userId")).put("UserToken", user.getString("userToken"));
        for (int i = 0; i < fields.length; i += 2) json.put((String) fields[i], fields[i + 1]);
        assertEquals(1, new JSONObject(LocationRelay.event(json.toString())).getInt("status_code"));
    }

    /** The next push of this type that reaches the user's install. */
    private JSONObject gets(JSONObject user, String type) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            JSONArray pushes = new JSONObject(LocationRelay.pushes(push(user))).getJSONArray("pushes");
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject data = pushes.getJSONObject(i).getJSONObject("additionalData");
                if (data.getString("type").equals(type)) found[0] = data;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Cy asks for this install's location, and Ann answers the question shown. */
    private void answer(int button) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        sends(cy, "loc_req", "OtherUserOneSignalID", PreferenceManager.getOneSignalUid(), "message", "{} is waiting for your response to get your location.");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private View row(int position) {
        ListView list = rows();
        return list.getAdapter().getView(position, null, list);
    }

    private ListView rows() {
        return dashboard.findViewById(R.id.contactList);
    }

    /** Picks an entry of the row's menu. */
    private void menu(int position, int entry) {
        row(position).findViewById(R.id.txtMenu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entry).performClick();
    }

    /** Taps the drawer's entry at this position; returns the Dashboard, which starts its screen. */
    private Dashboard drawer(int position) {
        RecyclerView list = dashboard.findViewById(R.id.drawerList);
        layout(list);
        list.getChildAt(position).performClick();
        return dashboard;
    }

    private android.app.Activity open(android.app.Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), intent).setup().get();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** Runs the main looper, and the push service as Android would start it, until the condition holds (10 s at most). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(NotificationExtenderBareBonesExample.class.getName())) {
                    Robolectric.buildIntentService(NotificationExtenderBareBonesExample.class, intent).create().startCommand(0, 1);
                }
            }
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out");
    }
}
