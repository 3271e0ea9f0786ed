package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.object.ContactData;
import com.example.util.DatabaseCopier;
import com.google.gson.Gson;
import com.pelmelin.utils.PreferenceManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.StandIns;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.UserDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

/** The call receiver and the cards it shows for a ringing call and at the end of a call. */
@RunWith(RobolectricTestRunner.class)
public class CallCardsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.setStoredString(app, "param_valid_defaultcountry_code", "1");
        ContactData anna = new ContactData();
        anna.setName("Anna Berg");
        anna.setPhonenumber("5551234567");
        anna.setCountryCode("1");
        anna.setLocation("Texas, Austin");
        anna.setSimname("Carrier A");
        anna.setPhotoId("");
        PreferenceManager.setLocation(app, new Gson().toJson(Arrays.asList(anna)));
    }

    /** Sends a call state as the phone does and returns the intent of the card it starts. */
    public static Intent callState(Application app, String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Starts the card service with its intent and returns the text of the card it draws. */
    static View card(Class<? extends Service> card, Intent intent) {
        Robolectric.buildService(card, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windowViews();
        return views.get(views.size() - 1);
    }

    static List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static String name(View card) {
        return ((TextView) card.findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void ringingFromSavedContactShowsItsName() {
        Intent started = callState(app, TelephonyManager.EXTRA_STATE_RINGING, "+1 555-123-4567");
        assertEquals(BeforeCallStartDialog.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("cc"));
        View card = card(BeforeCallStartDialog.class, started);
        assertEquals("Anna Berg", name(card));
        assertEquals("Carrier A", ((TextView) card.findViewById(R.id.tvSimName)).getText().toString());
    }

    @Test
    public void outgoingCallStartsTheSameCard() {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+44 7700 900123"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeforeCallStartDialog.class.getName(), started.getComponent().getClassName());
        assertEquals("7700900123", started.getStringExtra("number"));
        assertEquals("44", started.getStringExtra("cc"));
    }

    @Test
    public void ringingFromUnknownNumberShowsTheNameTheLookupFinds() throws Exception {
        View card = card(BeforeCallStartDialog.class, callState(app, TelephonyManager.EXTRA_STATE_RINGING, "+1 202-555-0143"));
        for (int i = 0; i < 200 && !name(card).equals("Nora Field"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Nora Field", name(card));
    }

    @Test
    public void aSecondRingingCallKeepsItsCard() {
        ServiceController<BeforeCallStartDialog> cards = Robolectric.buildService(BeforeCallStartDialog.class,
                callState(app, TelephonyManager.EXTRA_STATE_RINGING, "+1 555-123-4567")).create().startCommand(0, 1);
        cards.withIntent(callState(app, TelephonyManager.EXTRA_STATE_RINGING, "+1 202-555-0143")).startCommand(0, 2);
        // The system destroys a service asked to stop.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; )
            if (stopped.getComponent().getClassName().equals(BeforeCallStartDialog.class.getName())) cards.destroy();
        assertEquals(1, windowViews().size());
        assertEquals("2025550143", ((TextView) windowViews().get(0).findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void ringingFromAHiddenNumberShowsTheCardWhenTheLookupFindsNothing() throws Exception {
        View card = card(BeforeCallStartDialog.class, callState(app, TelephonyManager.EXTRA_STATE_RINGING, ""));
        StandIns.waitFor(() -> card.findViewById(R.id.ivTextDrawable).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutDrawingOverAppsTheCardIsAnActivity() {
        ShadowSettings.setCanDrawOverlays(false);
        callState(app, TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayCallDialogueActivity.class.getName(), started.getComponent().getClassName());
        DisplayCallDialogueActivity activity = Robolectric.buildActivity(DisplayCallDialogueActivity.class, started).setup().get();
        assertEquals("Anna Berg", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void endOfCallShowsCallEndCardAndBlockingStoresTheNumber() {
        callState(app, TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
        Intent end = callState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(CallEndDialogService.class.getName(), end.getComponent().getClassName());
        assertEquals(GetContactHistoryDetailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        View card = card(CallEndDialogService.class, end);
        assertEquals("Anna Berg", name(card));

        card.findViewById(R.id.lout_block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getBlocklistData(app).contains("\"phonenumber\":\"5551234567\""));
        assertEquals("Unblock", ((TextView) card.findViewById(R.id.tvBlock)).getText().toString());
    }

    @Test
    public void theEndCardFollowsADragGoesOnASwipeAndOpensTheDetailsOnATap() {
        Intent end = new Intent(app, CallEndDialogService.class).putExtra("number", "5551234567").putExtra("cc", "1");
        View card = card(CallEndDialogService.class, end);
        // The card follows the finger; released past 400 px sideways it goes.
        touch(card, MotionEvent.ACTION_DOWN, 100, 20);
        touch(card, MotionEvent.ACTION_MOVE, 250, 60);
        assertEquals(150, card.getViewRootImpl().mWindowAttributes.x);
        assertEquals(40, card.getViewRootImpl().mWindowAttributes.y);
        assertNull(shadowOf(app).getNextStartedActivity());
        touch(card, MotionEvent.ACTION_MOVE, 600, 60);
        touch(card, MotionEvent.ACTION_UP, 600, 60);
        assertFalse(windowViews().contains(card));
        assertNull(shadowOf(app).getNextStartedActivity());

        card = card(CallEndDialogService.class, end);
        touch(card, MotionEvent.ACTION_DOWN, 100, 20);
        touch(card, MotionEvent.ACTION_UP, 100, 20);
        assertEquals(UserDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endOfACallWithNoContactsSavedStillLooksUpTheNumber() throws Exception {
        PreferenceManager.setLocation(app, "");
        DatabaseCopier.copyDatabase(app);
        View card = card(CallEndDialogService.class, new Intent(app, CallEndDialogService.class).putExtra("number", "2212345678").putExtra("cc", "91"));
        assertEquals("Landline", ((TextView) card.findViewById(R.id.tvSimName)).getText().toString());
    }

    static void touch(View card, int action, float x, float y) {
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void smsReachingSmsDialogueShowsItsCard() throws Exception {
        assertEquals(SmsDialogue.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(new Intent("android.provider.Telephony.SMS_RECEIVED"), 0).get(0).activityInfo.name);
        PreferenceManager.setSignupInfo(app, "[{\"user_id\":\"7\",\"user_token\":\"t7\"}]");
        StandIns.addContact("Carl Diaz", "5559876543", null);

        // Two parts of one text from +1 555-987-6543, whom the server does not know but the phone's contacts do.
        assertEquals("Hello there", sms("Carl Diaz", "00040B915155896745F300005210512100000006C8329BFD0601",
                "00040B915155896745F3000052105121000000057474595E06").extras.getString(Notification.EXTRA_TEXT));
        // "Hi" from +1 202-555-0143, whom the server knows.
        assertEquals("Hi", sms("Nora Field", "00040B912120550541F300005210512100000002C834").extras.getString(Notification.EXTRA_TEXT));
    }

    /** Broadcasts a received text as the phone does, one PDU (hex) a part, and returns its notification once titled so. */
    private Notification sms(String title, String... pdus) throws Exception {
        byte[][] parts = new byte[pdus.length][];
        for (int p = 0; p < pdus.length; p++) {
            parts[p] = new byte[pdus[p].length() / 2];
            for (int i = 0; i < parts[p].length; i++) parts[p][i] = (byte) Integer.parseInt(pdus[p].substring(2 * i, 2 * i + 2), 16);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", parts).putExtra("format", "3gpp"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        StandIns.waitFor(() -> notifications.getNotification(66) != null
                && title.equals(notifications.getNotification(66).extras.getString(Notification.EXTRA_TITLE)));
        return notifications.getNotification(66);
    }
}
