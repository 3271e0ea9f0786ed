/*
 * Drives the number search screen through its country picker and search bar. It checks the result
 * card, the carrier and place, the kept search history, the detail screen a result opens and the
 * per-number call history, and also the screen that fetches a typed address and shows the answer.
 * Each test starts with StandIns.start, the copied database and home country code 1. The search
 * helpers pick the country, type the number, fire the search editor action and poll until the
 * loading spinner is gone.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.util.ApiConstants;
import com.example.util.DatabaseCopier;
import com.hbb20.CountryCodePicker;
import com.pelmelin.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LookupEndpoints;

/** The number search: the three lookups, the history, the detail screen it opens; the API test screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /** A number in Austin that only the app's own API knows (stubs/standin/numbers.json). */
    private static final String ADA = "5125550147";
    /**
     * The application context, set in setUp before each test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        context = RuntimeEnvironment.getApplication();
        // What the splash and the sign-up leave behind: the numbering plan and the home country.
        DatabaseCopier.copyDatabase(context);
        PreferenceManager.putString(context, "param_valid_defaultcountry_code", "1");
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 50 ms, so background work
     * gets about ten seconds of real time. It returns quietly on timeout, and the caller's next
     * assertion reports the failure.
     */
    private static void waitUntil(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 200 && view.getVisibility() != visibility; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Reuses the given screen, so a second search can run on the results of the first. Returns the
     * same activity for chaining.
     */
    private static SearchActivity search(SearchActivity activity, int countryCode, String number) throws InterruptedException {
        ((CountryCodePicker) activity.findViewById(R.id.spCountryPicker)).setCountryForPhoneCode(countryCode);
        activity.searchBar.setText(number);
        activity.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(activity.findViewById(R.id.pb_loading), View.GONE);
        return activity;
    }

    /**
     * Runs the search on a freshly set-up SearchActivity.
     */
    private static SearchActivity search(int countryCode, String number) throws InterruptedException {
        return search(Robolectric.setupActivity(SearchActivity.class), countryCode, number);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void batchSearchFindsANumber() throws Exception {
        assertEquals("Nora Field", text(search(1, "2025550143"), R.id.tv_name));
    }

    @Test
    public void aBatchSearchResultTakesNoPhotoFromTheSearchBefore() throws Exception {
        LookupEndpoints.addNumber("{\"country_code\": \"1\", \"phone\": \"5125550111\", \"name\": \"Mia Cruz\", \"image\": \"/pictures/mia.png\", \"sites\": [\"own\"]}");
        // The inner search finds a number whose answer has a photo. The outer one then finds Nora
        // Field on the same screen, and her detail intent must carry an empty "photo" extra, not
        // the earlier path.
        SearchActivity activity = search(search(1, "5125550111"), 1, "2025550143");
        activity.findViewById(R.id.apiSearchResult).performClick();
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("photo"));
    }

    @Test
    public void searchPageFindsANumberTheBatchSearchLacks() throws Exception {
        // Country code 44, a number the batch search has no answer for.
        assertEquals("Owen Hart", text(search(44, "7700900123"), R.id.tv_name));
    }

    @Test
    public void ownApiFindsANumberBothSitesLack() throws Exception {
        // Country code 91: the result card must still show, with the name from the app's own API.
        SearchActivity activity = search(91, "9000000017");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.apiSearchResult).getVisibility());
        assertEquals("Ravi Menon", text(activity, R.id.tv_name));
    }

    @Test
    public void numberingPlanGivesCarrierAndPlace() throws Exception {
        // The first number's prefix is not in the plan, which hides the carrier until one is found.
        SearchActivity activity = search(search(1, "2025550143"), 1, ADA);
        assertEquals("Ada Stone", text(activity, R.id.tv_name));
        // The carrier view, hidden after the first search, must be shown again with "Landline",
        // and the place written as state, city.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.simname).getVisibility());
        assertEquals("Landline", text(activity, R.id.simname));
        assertEquals("Texas, Austin", text(activity, R.id.location));
    }

    @Test
    public void unknownNumberFindsNothingAndIsNotKept() throws Exception {
        SearchActivity activity = search(1, "5125550100");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nodatafound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.apiSearchResult).getVisibility());
        // A fresh screen reads the kept history, and its count of 0 shows the failed number was
        // not saved.
        RecyclerView history = Robolectric.setupActivity(SearchActivity.class).findViewById(R.id.search_history_recyclerview);
        assertEquals(0, history.getAdapter().getItemCount());
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        SearchActivity activity = search(1, "");
        // An empty number shows a toast and leaves the history list on screen.
        assertEquals("Please enter number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchHistory).getVisibility());
    }

    @Test
    public void historyKeepsFoundNumbersAndFiltersAsYouType() throws Exception {
        search(1, "2025550143");
        search(91, "9000000017");
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        RecyclerView history = activity.findViewById(R.id.search_history_recyclerview);
        assertEquals(2, history.getAdapter().getItemCount());
        // Typing filters the history without a search. "nora" matches the entry named Nora Field,
        // and "9000" matches by number.
        activity.searchBar.setText("nora");
        assertEquals(1, history.getAdapter().getItemCount());
        activity.searchBar.setText("9000");
        assertEquals(1, history.getAdapter().getItemCount());
        activity.searchBar.setText("777");
        assertEquals(0, history.getAdapter().getItemCount());
        // The clear button empties the text, and both kept entries come back.
        activity.findViewById(R.id.clear_btn).performClick();
        assertEquals(2, history.getAdapter().getItemCount());
        // A tap on an entry searches its number again.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out the RecyclerView makes it create its rows, so getChildAt(0)
        // returns a view. Row 0 is expected to be Ravi Menon, the number searched last.
        history.measure(0, 0);
        history.layout(0, 0, 480, 800);
        history.getChildAt(0).performClick();
        waitUntil(activity.findViewById(R.id.pb_loading), View.GONE);
        assertEquals("Ravi Menon", text(activity, R.id.tv_name));
    }

    @Test
    public void resultOpensTheDetailScreenAndItsCallHistory() throws Exception {
        final List<String> told = new ArrayList<>();
        // The listener records code, number, name and the searched flag. The expected list shows
        // it ran once, with searched true. It is static, so it is set back to null before the test
        // goes on.
        UserDetailActivity.setContactListener((number, code, name, photo, searched) -> told.add(code + number + name + searched));
        SearchActivity activity = search(1, ADA);
        activity.findViewById(R.id.apiSearchResult).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), intent.getComponent().getClassName());

        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        assertEquals("Ada Stone", text(detail, R.id.tv_name));
        assertEquals(ADA, text(detail, R.id.tvMobileno));
        assertEquals("Landline", text(detail, R.id.tvSimname));
        assertEquals("Texas, Austin", text(detail, R.id.tvlocation));
        // The email row is hidden since this answer carries no email.
        assertEquals(View.GONE, detail.findViewById(R.id.lout_email).getVisibility());
        assertEquals("[1" + ADA + "Ada Stonetrue]", told.toString());
        UserDetailActivity.setContactListener(null);

        detail.findViewById(R.id.call_history).performClick();
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpecificCallHistoryActivity.class.getName(), intent.getComponent().getClassName());
        // The call history screen gets the bare number in the "num" extra.
        assertEquals(ADA, intent.getStringExtra("num"));
    }

    @Test
    public void callHistoryOfANumberListsOnlyItsCalls() throws Exception {
        // Of the three calls, two are to 2025550143, one with +1 and one without. The screen must
        // list those two and leave out +15125550100.
        PreferenceManager.setCallHistory(context, "[{\"phonenumber\": \"+12025550143\", \"callType\": \"Incoming\", \"duration\": \"00:42\"},"
                + " {\"phonenumber\": \"+15125550100\", \"callType\": \"Outgoing\", \"duration\": \"01:00\"},"
                + " {\"phonenumber\": \"2025550143\", \"callType\": \"Missed\", \"duration\": \"00:00\"}]");
        SpecificCallHistoryActivity activity = Robolectric.buildActivity(SpecificCallHistoryActivity.class,
                new Intent(context, SpecificCallHistoryActivity.class).putExtra("num", "2025550143")).setup().get();
        // The list is expected to be the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2025550143", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // Row 1, the missed call, shows the number as its name and the duration in parentheses.
        assertEquals("(00:00)", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void apiTestScreenShowsTheAnswerOfATypedAddress() throws Exception {
        ApiTestActivity activity = Robolectric.setupActivity(ApiTestActivity.class);
        ((EditText) activity.findViewById(R.id.edtURL)).setText(ApiConstants.WHOSTHAT_URL + "/batchsearch?e164=%2B12025550143");
        activity.findViewById(R.id.btntest).performClick();
        TextView result = activity.findViewById(R.id.result);
        // Polls like waitUntil, up to 200 times 50 ms, until the answer text contains "title".
        for (int i = 0; i < 200 && !result.getText().toString().contains("title"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(result.getText().toString().contains("\"title\":\"Nora Field\""));

        // An address that answers with an error says so in place of "Loading".
        ((EditText) activity.findViewById(R.id.edtURL)).setText(ApiConstants.BASE_URL + "/graph/nothing");
        activity.findViewById(R.id.btntest).performClick();
        // Polls while the result still reads "Loading". An address answering with an error must
        // replace that text with the error's reason, "Bad Request".
        for (int i = 0; i < 200 && result.getText().toString().equals("Loading"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Bad Request", result.getText().toString());
    }
}
