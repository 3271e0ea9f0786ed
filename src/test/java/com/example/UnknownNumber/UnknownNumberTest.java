package com.example.UnknownNumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.adapter.CallHistoryAdapter;
import com.pelmelin.utils.PreferenceManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LookupEndpoints;

/** The unknown-numbers screen, opened from the main menu, and the lookup walk it starts. */
@RunWith(RobolectricTestRunner.class)
public class UnknownNumberTest {
    @Test
    public void walkResolvesTheUnknownNumbersAndReportsThem() throws Exception {
        StandIns.start();
        LookupEndpoints.addNumber("{\"country_code\": \"1\", \"phone\": \"3125550188\", \"name\": \"Lee Park\", \"sites\": [\"own\"]}");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.setStoredString(app, "param_valid_defaultcountry_code", "1");
        PreferenceManager.setLocation(app, "[{\"name\":\"Anna Berg\",\"phonenumber\":\"5551234567\",\"countryCode\":\"1\",\"location\":\"Austin\"}]");
        StandIns.logCall("3125550188", 4000);
        StandIns.logCall("5551234567", 3000);
        StandIns.logCall("2025550143", 2000);
        StandIns.logCall("3125550188", 1000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.nav_unknown_numbers);
        UnknownNumberActivity screen = Robolectric.buildActivity(UnknownNumberActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, UnknownNumberActivity.numberList.size());

        Robolectric.buildService(UnknownCallerService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        CallHistoryAdapter rows = (CallHistoryAdapter) ((ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        for (int i = 0; i < 400 && rows.getCallLog(1).getName().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Lee Park", rows.getCallLog(0).getName());
        assertEquals("Nora Field", rows.getCallLog(1).getName());
    }
}
