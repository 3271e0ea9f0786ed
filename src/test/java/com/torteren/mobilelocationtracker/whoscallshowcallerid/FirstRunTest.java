/*
 * Tests the first run end to end, along with the sign-up, login and forgot-password screens,
 * against the server that StandIns.start() starts before each test. signUpFromTheLauncher walks a
 * new user from the launcher through splash, permissions, welcome, Login, SignUpActivity and
 * SignupStep5 to MainActivity; two tests then check how the phone's contacts appear in the tabs.
 * The other tests build a single screen directly. register() first creates an account through
 * AccountEndpoints.signUp, so that a login with that number leads to AlreadyRegisterdActivity.
 * next() and started() poll the main looper because the server's answers arrive asynchronously.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.example.fragment.CallHistoryFragment;
import com.example.fragment.ContactsFragment;
import com.example.fragment.DialerFragment;
import com.example.fragment.LocationFragment;
import com.example.object.SignUpData;
import com.example.util.ApiConstants;
import com.google.gson.Gson;
import com.pelmelin.utils.PreferenceManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.Introduction.NewSplashActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup.Login;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup.SignupStep5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.AccountEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run, sign-up and login against the stand-in server; a new user's phone contacts in the tabs; every number placed. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void newUserSignsUpFromTheLauncherAndSeesThePhonesContacts() throws Exception {
        StandIns.addContact("Amy Cole", "+1 312 555 0177", null);
        StandIns.addContact("Ben Ford", "+1 617 555 0123", null);
        StandIns.addContact("Cara Diaz", "+1 617 555 0145", null);
        // The logged number has no spaces, unlike the stored contact, yet the call history must
        // still show the contact's name.
        StandIns.logCall("+16175550123", System.currentTimeMillis());
        final MainActivity main = signUpFromTheLauncher("5550100");

        // A completed sign-up stores the status "success" and a JSON array of users whose first
        // entry holds the country code, phone and display name.
        assertEquals("success", PreferenceManager.getSignupStatus(main));
        SignUpData user = new Gson().fromJson(PreferenceManager.getUserListJson(main), SignUpData[].class)[0];
        assertEquals("1 5550100 Ann Lee", user.getCountry_code() + " " + user.getPhone() + " " + user.getDisplayname());
        // The profile picture file is written from the bitmap that the photo step returns.
        assertTrue(new File(user.getProfile_pic()).exists());

        // The tabs come once the phone's contacts are read, without opening Tools.
        StandIns.waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        final View contacts = MainActivityTest.tab(main, ContactsFragment.class);
        StandIns.waitFor(() -> MainActivityTest.texts(contacts).contains("Cara Diaz"));
        // Section letters appear between the names, and a region name is shown among the contact
        // rows.
        assertTrue(MainActivityTest.texts(contacts).containsAll(Arrays.asList("A", "Amy Cole", "B", "Ben Ford", "C", "Illinois")));
        View dialer = MainActivityTest.tab(main, DialerFragment.class);
        // Typing 6, 1, 7 keeps the two contacts whose numbers contain 617 and drops the one with
        // 312.
        for (int digit : new int[]{R.id.num_6, R.id.num_1, R.id.num_7}) dialer.findViewById(digit).performClick();
        // Advancing the looper by 20 ms lets the work posted by the digit clicks run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ArrayList<String> matches = MainActivityTest.texts(dialer.findViewById(R.id.listContact));
        assertTrue(matches.containsAll(Arrays.asList("Ben Ford", "Cara Diaz")));
        assertFalse(matches.contains("Amy Cole"));
        // The location tab shows the region of the two 617 contacts together with the count 2.
        assertTrue(MainActivityTest.texts(MainActivityTest.tab(main, LocationFragment.class)).containsAll(Arrays.asList("Massachusetts", "2")));
        assertTrue(MainActivityTest.texts(MainActivityTest.tab(main, CallHistoryFragment.class)).contains("Ben Ford"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void contactsOutsideTheListedPrefixesArePlacedInTheirCountry() throws Exception {
        StandIns.addContact("Amy Cole", "+1 212 555 0142", null);
        StandIns.addContact("Dan Ruiz", "+1 303 555 0128", null);
        StandIns.addContact("Eva Roth", "+49 30 901820", null);
        final MainActivity main = signUpFromTheLauncher("5550103");

        StandIns.waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        final View contacts = MainActivityTest.tab(main, ContactsFragment.class);
        StandIns.waitFor(() -> MainActivityTest.texts(contacts).contains("Eva Roth"));
        ArrayList<String> shown = MainActivityTest.texts(contacts);
        // Each place name directly follows its contact's name in the text list, so indexOf + 1
        // reads that contact's place. A number outside the listed prefixes falls back to its
        // country, as with the 303 and +49 contacts.
        assertEquals("New York", shown.get(shown.indexOf("Amy Cole") + 1));
        assertEquals("United States", shown.get(shown.indexOf("Dan Ruiz") + 1));
        assertEquals("Germany", shown.get(shown.indexOf("Eva Roth") + 1));
        // With one contact per place, each place is listed once with the count 1, in exactly this
        // order.
        assertEquals(Arrays.asList("Germany", "1", "New York", "1", "United States", "1"),
                MainActivityTest.texts(MainActivityTest.tab(main, LocationFragment.class)));
    }

    /** Walks a new user (Ann Lee, number `phone`) from the launcher through sign-up to the home screen, and shows it. */
    public static MainActivity signUpFromTheLauncher(String phone) {
        Activity launcher = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // One second of simulated time lets the launcher's routing run before its started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SplashActivity splash = next(launcher, SplashActivity.class);

        // A fresh install has no permissions: the start button asks for the overlay, then the rest.
        splash.findViewById(R.id.ivStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow).performClick();
        // Allowing in the dialog first starts the overlay settings screen; only after the looper
        // advances is the runtime permission request made.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(splash).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The same request code is passed back in onRequestPermissionsResult below.
        assertEquals(124, request.requestCode);
        // This intent is consumed so that next() below sees the welcome screen instead.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // new int[n] is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission is
        // reported as granted, matching the grant made just before.
        splash.onRequestPermissionsResult(124, request.requestedPermissions, new int[request.requestedPermissions.length]);

        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        // Four Next clicks page through the welcome screen, and the last one starts Login.
        for (int page = 0; page < 4; page++) welcome.findViewById(R.id.tvNext).performClick();
        SignUpActivity signUp = login(next(welcome, Login.class), phone, SignUpActivity.class);

        type(signUp, R.id.etFirstName, "Ann");
        type(signUp, R.id.etLastName, "Lee");
        type(signUp, R.id.etEmailAddress, "ann@example.com");
        type(signUp, R.id.etPassword, "secret1");
        signUp.findViewById(R.id.add_photos).performClick();
        // Item 1 of the photo chooser starts an activity, and its result is returned with a 40x30
        // bitmap under the "data" extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        signUp.findViewById(R.id.tvContinue).performClick();

        SignupStep5 step5 = next(signUp, SignupStep5.class);
        // Step 5 is pre-filled with the email typed on the sign-up screen.
        assertEquals("ann@example.com", ((EditText) step5.findViewById(R.id.txt_email)).getText().toString());
        step5.findViewById(R.id.btn_next).performClick();
        return next(step5, MainActivity.class);
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.checkPolicy).performClick();
        WebViewActivity page = next(splash, WebViewActivity.class);
        // The WebView is the first child of the activity's content frame; its shadow records the
        // last URL loaded.
        WebView webView = (WebView) ((FrameLayout) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ApiConstants.BASE_URL + "/privacy_policy", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void registeredNumberSignsInWithTheRightPasswordOnly() throws Exception {
        register("5550101", "dan@example.com", "letmein");
        AlreadyRegisterdActivity already = login(Robolectric.buildActivity(Login.class).setup().get(), "5550101",
                AlreadyRegisterdActivity.class);

        type(already, R.id.etPassword, "wrong1");
        already.findViewById(R.id.tvContinue).performClick();
        assertEquals("Please enter correct password.", ShadowToast.getTextOfLatestToast());
        // The wrong password is refused with a toast, and no screen is started.
        assertNull(shadowOf(already).peekNextStartedActivity());

        type(already, R.id.etPassword, "letmein");
        already.findViewById(R.id.tvContinue).performClick();
        assertEquals(MainActivity.class.getName(), started(already).getComponent().getClassName());
        assertEquals("success", PreferenceManager.getSignupStatus(already));
        // The stored user id is the phone number used to log in.
        assertEquals("5550101", PreferenceManager.getStoredValue(already, "param_valid_user_id"));
    }

    @Test
    public void forgotPasswordChangesItOnTheServer() throws Exception {
        register("5550102", "eve@example.com", "oldpass");
        // One user is seeded here, so the two entries checked below show that a second one was
        // added during forgot-password.
        PreferenceManager.setSignupInfo(RuntimeEnvironment.getApplication(), "[{\"user_id\":\"7\"}]");
        AlreadyRegisterdActivity already = login(Robolectric.buildActivity(Login.class).setup().get(), "5550102",
                AlreadyRegisterdActivity.class);

        already.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals("ev*@*********om", ((EditText) already.findViewById(R.id.etForgotEmail)).getText().toString());
        type(already, R.id.etConfirmEmail, "eve@example.com");
        already.findViewById(R.id.tvForgotEmail).performClick();
        type(already, R.id.etNewPassword, "newpass");
        type(already, R.id.etConfirmPassword, "newpass");
        already.findViewById(R.id.tvForgotPass).performClick();
        assertEquals(MainActivity.class.getName(), started(already).getComponent().getClassName());
        assertEquals(2, new Gson().fromJson(PreferenceManager.getSignupInfo(already), SignUpData[].class).length);

        Intent again = login(Robolectric.buildActivity(Login.class).setup().get(), "5550102",
                AlreadyRegisterdActivity.class).getIntent();
        // The next login's intent carries the MD5 of the new password, which shows the server now
        // holds the new one.
        assertEquals(AlreadyRegisterdActivity.md5("newpass"), again.getStringExtra("password"));
    }

    @Test
    public void returningUserGoesStraightToMainWithItsContactsSorted() {
        // A success status marks a returning user, and both splash screens must route straight to
        // MainActivity.
        PreferenceManager.setSignupStatus(RuntimeEnvironment.getApplication(), "success");
        for (Class<? extends Activity> splash : new Class[]{SplashActivity.class, NewSplashActivity.class}) {
            // Reset on each pass because the splash rewrites the stored list sorted. The check
            // expects "adam" before "Zoe", which a case-sensitive comparison would reverse, since
            // uppercase letters sort before lowercase.
            PreferenceManager.setLocation(RuntimeEnvironment.getApplication(), "[{\"name\":\"Zoe\",\"time\":\"2020-01-01 10:00:00\"},{\"name\":\"adam\"}]");
            Activity shown = Robolectric.buildActivity(splash).setup().get();
            assertEquals(MainActivity.class.getName(), started(shown).getComponent().getClassName());
            // Sorted, and the time stays the real one, for the tabs to show how long ago it was.
            assertTrue(PreferenceManager.getLocation(shown).matches(".*adam.*Zoe.*2020-01-01 10:00:00.*"));
        }
    }

    @Test
    public void introPagesEndInLogin() {
        NewSplashActivity intro = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        // The permissions are granted before the clicks; two Next clicks are then expected to
        // reveal the got-it layout.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.ACCESS_FINE_LOCATION);
        intro.findViewById(R.id.txt_next).performClick();
        intro.findViewById(R.id.txt_next).performClick();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.gotItLayout).getVisibility());
        intro.findViewById(R.id.gotItLayout).performClick();
        next(intro, Login.class);
    }

    @Test
    public void aResultOfRequestOneGoesUpTheChain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int page = 0; page < 4; page++) welcome.findViewById(R.id.tvNext).performClick();
        // The result goes to the request the welcome screen started. It must finish and pass the
        // is_logout extra on unchanged as its own result.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("is_logout", "1"));
        assertTrue(welcome.isFinishing());
        assertEquals("1", shadowOf(welcome).getResultIntent().getStringExtra("is_logout"));
    }

    @Test
    public void emptyFieldsAreRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvContinue).performClick();
        assertEquals("Please enter phone number.", ShadowToast.getTextOfLatestToast());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.tvContinue).performClick();
        assertEquals("Please enter firstname.", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.etFirstName, "Ann");
        signUp.findViewById(R.id.tvContinue).performClick();
        // Fields are checked in order (first name, then email, then password), and the toast
        // reports the first one that fails; the last name is never required here.
        assertEquals("Please valid enter email.", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.etEmailAddress, "ann@example.com");
        signUp.findViewById(R.id.tvContinue).performClick();
        assertEquals("Please enter at list 6 digit password", ShadowToast.getTextOfLatestToast());

        SignupStep5 step5 = Robolectric.buildActivity(SignupStep5.class).setup().get();
        step5.findViewById(R.id.btn_next).performClick();
        // Step 5 reports an empty email as an error on the field, not as a toast.
        assertEquals("Please enter email address", ((EditText) step5.findViewById(R.id.txt_email)).getError());

        AlreadyRegisterdActivity already = Robolectric.buildActivity(AlreadyRegisterdActivity.class,
                new Intent().putExtra("email", "eve@example.com").putExtra("password", "x")).setup().get();
        already.findViewById(R.id.tvContinue).performClick();
        assertEquals("Please enter Password.", ShadowToast.getTextOfLatestToast());
        already.findViewById(R.id.tvForgotPassword).performClick();
        already.findViewById(R.id.tvForgotEmail).performClick();
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
        already.findViewById(R.id.tvForgotPass).performClick();
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        // No refused form may start a screen.
        for (Activity screen : new Activity[]{login, signUp, step5, already}) {
            assertNull(shadowOf(screen).peekNextStartedActivity());
        }
    }

    /** Signs a user up at the stand-in server, as another phone would have. */
    private static void register(String phone, String email, String password) {
        Map<String, String> form = new HashMap<>();
        // The token is sent as an ordinary form field under the key "Bearer".
        form.put("Bearer", ApiConstants.BEARER_TOKEN);
        form.put("country_code", "1");
        form.put("phone", phone);
        form.put("email", email);
        form.put("password", password);
        form.put("first_name", "Dan");
        AccountEndpoints.signUp(form);
    }

    /** Types the number into Login and continues to the screen the server's answer leads to. */
    private static <T extends Activity> T login(Login login, String phone, Class<T> type) {
        type(login, R.id.etPhone, phone);
        login.findViewById(R.id.tvContinue).performClick();
        return next(login, type);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits (up to 10 s, for the stand-in server's answers) for the next screen `from` starts, and shows it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The next screen is built from the same intent, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen `from` starts, waiting up to 10 s for it. */
    private static Intent started(Activity from) {
        // At most 200 rounds of idling plus a 50 ms sleep, about 10 s in all; each idle runs
        // callbacks posted by background answers. If nothing is started, the result is null and
        // the caller's getComponent() throws.
        for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of letting the wait continue.
                throw new AssertionError(e);
            }
        }
        // Unlike peek, this removes the intent, so the next call sees the following started
        // screen.
        return shadowOf(from).getNextStartedActivity();
    }
}
