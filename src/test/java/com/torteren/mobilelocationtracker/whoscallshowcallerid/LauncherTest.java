/*
 * Checks where the launcher sends the user, based on the stored sign-up status: with no status set
 * it starts SplashActivity, and once the status is "success" it starts MainActivity.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;

import com.pelmelin.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes a new user to SplashActivity and a signed-up one to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherRoutesByTheSignupStatus() throws Exception {
        StandIns.start();
        assertEquals(SplashActivity.class.getName(), route());
        // Only the stored status changes between the two checks. route builds a fresh
        // StartupActivity, so the second launcher reads the new value.
        PreferenceManager.setSignupStatus(RuntimeEnvironment.getApplication(), "success");
        assertEquals(MainActivity.class.getName(), route());
    }

    private static String route() {
        Activity launcher = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Runs main-looper tasks due within one second, so a start the launcher posts for later
        // has happened before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }
}
