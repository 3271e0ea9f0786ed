package com.example.UnknownNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.adapter.CallHistoryAdapter;
import com.example.fragment.CallHistoryFragment;
import com.example.service.CallCardsTest;
import com.example.service.GetContactHistoryDetailService;
import com.pelmelin.utils.PreferenceManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivityTest;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.LookupEndpoints;

/** The logged numbers that no contact holds: the unknown-numbers screen's walk, and the look-up after a call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class UnknownNumberTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Calls logged in international form, one from the saved contact; the outside sites know two of the others. */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        LookupEndpoints.addNumber("{\"country_code\": \"1\", \"phone\": \"3125550177\", \"name\": \"Lee Park\", \"sites\": [\"whosthat\"]}");
        LookupEndpoints.addNumber("{\"country_code\": \"44\", \"phone\": \"2079460321\", \"name\": \"Mia Chen\", \"sites\": [\"showcaller\"]}");
        PreferenceManager.setStoredString(app, "param_valid_defaultcountry_code", "1");
        PreferenceManager.setLocation(app, "[{\"name\":\"Ben Ford\",\"phonenumber\":\"6175550123\",\"countryCode\":\"1\",\"location\":\"Boston\"}]");
        StandIns.logCall("+13125550177", 5000);
        StandIns.logCall("+16175550123", 4000);
        StandIns.logCall("+442079460321", 3000);
        StandIns.logCall("+14045550111", 2000);
        StandIns.logCall("+13125550177", 1000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theUnknownNumbersAreListedAndNamed() throws Exception {
        shadowOf(main).clickMenuItem(R.id.nav_unknown_numbers);
        UnknownNumberActivity screen = Robolectric.buildActivity(UnknownNumberActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(3, UnknownNumberActivity.numberList.size());
        CallHistoryAdapter rows = (CallHistoryAdapter) ((ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        assertEquals("44 2079460321", rows.getCallLog(1).getCountryCode() + " " + rows.getCallLog(1).getPhonenumber());

        Robolectric.buildService(UnknownCallerService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        StandIns.waitFor(() -> !rows.getCallLog(1).getName().isEmpty());
        assertEquals("Lee Park", rows.getCallLog(0).getName());
        assertEquals("Mia Chen", rows.getCallLog(1).getName());
        assertEquals("", rows.getCallLog(2).getName());
    }

    @Test
    public void theEndOfACallLooksUpTheLoggedUnknownNumbers() throws Exception {
        CallCardsTest.callState(app, TelephonyManager.EXTRA_STATE_RINGING, "+14045550111");
        // Without the overlay permission the cards are screens: the one service started is the look-up.
        Intent lookup = CallCardsTest.callState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(GetContactHistoryDetailService.class.getName(), lookup.getComponent().getClassName());
        Robolectric.buildService(GetContactHistoryDetailService.class, lookup).create().startCommand(0, 1);

        View history = MainActivityTest.tab(main, CallHistoryFragment.class);
        StandIns.waitFor(() -> MainActivityTest.texts(history).contains("Mia Chen"));
        assertTrue(MainActivityTest.texts(history).contains("Lee Park"));
        assertFalse(PreferenceManager.getSearchHistoryList(app).contains("6175550123"));
    }
}
