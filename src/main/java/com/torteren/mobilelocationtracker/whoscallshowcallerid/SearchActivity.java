/*
 * Looks up a typed phone number for a caller-ID screen, checking a JSON list of saved contacts
 * kept in preferences first and a remote lookup service only when that list has no match.
 * searchNumber puts the view into a loading state and records the number in detailIntent.
 * lookupContact then either fills the shared fields (contactName, imageUrl, email, contactFlag)
 * from the saved list or calls searchOnline, whose listener parses one of three response formats
 * into those same fields. showResult renders the fields, stores a named hit in search history and
 * the saved list, and picks between a loaded photo and a letter tile. A SIM-data loader runs
 * alongside each lookup and feeds carrier, location and region into labels and into the intent
 * that opens the detail screen when the result row is tapped.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.AdManager;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.TextDrawable.IBuilder;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.adapter.SearchHistoryAdapter;
import com.example.object.ContactData;
import com.example.object.SearchHistory;
import com.example.service.CallerLookupApi;
import com.example.service.SimDataLoader;
import com.example.util.NetworkChecker;
import com.example.util.SearchHistoryStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * Created once in initViews and reused for every search. putExtra replaces a value under the
     * same key, so an extra from an earlier search stays until a later put overwrites it.
     */
    private Intent detailIntent;
    private AdManager adManager;
    private ProgressBar progressBar;
    private NetworkChecker networkChecker;
    /**
     * Refreshed from networkChecker on every searchOnline call.
     */
    private boolean online;
    private IBuilder tileFactory;
    public EditText searchBar;
    private ImageView clearButton, profileImage, profileDrawable;
    private RelativeLayout apiResultLayout, historyLayout;
    private TextView noDataText, simNameText, locationText, nameText, numberText;
    private RecyclerView historyRecycler;
    private SearchHistoryAdapter historyAdapter;
    private SearchHistoryStore historyStore;
    private Gson gson;
    private CountryCodePicker countryPicker;
    private CallerLookupApi lookupService;
    SimDataLoader simDataLoader;
    Context context;

    /**
     * Of these fields, only email and imageUrl are reassigned in this class. The rest go to the
     * detail screen with these starting values.
     */
    String name = "", gender = "", spamScore = "", spamType = "", address = "";
    /**
     * The literal string "null" is used as an absent marker here, and every check in this class
     * treats "null" and "" the same.
     */
    String email = "null", facebook = "null", twitter = "null", imageUrl = "null", tags = "", lastSeen = "";

    /**
     * The anonymous TypeToken subclass captures the generic type, so Gson can rebuild a
     * List<ContactData> from the saved JSON. Both lookupContact and saveContactHistory use it.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();

    /**
     * Written either by a saved-list hit in lookupContact or by one of the API response branches.
     * showResult treats "" and "null" as no match.
     */
    private String contactName = "";
    private ColorGenerator avatarColors = ColorGenerator.DEFAULT;
    /**
     * Set to the trimmed query in searchNumber before any lookup starts, so showResult and
     * saveContactHistory key their records on it.
     */
    private String searchedNumber = "";
    private String countryName = "";
    private String stateName = "";
    /**
     * Marks where the result came from. It is copied from the saved entry on a cache hit and set
     * to ContactData.API_SEARCHED_CONTACT on an API hit.
     */
    private String contactFlag = "";

    public SearchActivity() {
    }

    /**
     * Returns the _id of a device contact whose phone matches number, by querying the PhoneLookup
     * filter URI with the encoded number. The result is used only as the contactId extra in
     * searchNumber.
     */
    public static int lookupContactId(String number, Context context) {
        // Encode number
        number = Uri.encode(number);
        // Falls back to a random id when no contact matches
        int contactId = new Random().nextInt();
        // Get name and id from number
        String[] projection = new String[]{"display_name", "_id"};
        // Any exception, such as a SecurityException when the contacts permission is not granted,
        // is swallowed, and the random fallback id is returned.
        try {
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number), projection, null, null, null);

            if (cursor != null) {
                // Each row overwrites contactId, so when two contacts share the number, the id of
                // the last row returned wins.
                while (cursor.moveToNext()) {
                    contactId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return contactId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("Search Activity open"));
        }
        adManager = new AdManager(SearchActivity.this);
        // initViews must run before loadSearchHistory, because it assigns context and
        // historyStore, which loadSearchHistory reads. Swapping the two calls would fail with a
        // NullPointerException.
        initViews();
        adManager.showRandomInterstitial(3);
        loadSearchHistory();
    }

    /**
     * Binds the stored search history to the RecyclerView. historyAdapter is created only when
     * loadBookmarks returns a list, which is why later uses of the adapter sit inside try blocks.
     */
    private void loadSearchHistory() {
        historyRecycler = findViewById(R.id.search_history_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        historyRecycler.setLayoutManager(linearLayoutManager);
        List<SearchHistory> searchHistoryList = historyStore.loadBookmarks();
        if (searchHistoryList != null) {
            historyAdapter = new SearchHistoryAdapter(searchHistoryList, context);
            historyRecycler.setAdapter(historyAdapter);
        }
        for (SearchHistory history : searchHistoryList) {
            Log.d("Data", "SearchHistory :- " + history.getName() + " - " + history.getNumber());
        }
    }


    private void initViews() {
        // Assigned first because NetworkChecker, SearchHistoryStore and the detail Intent below
        // all take it.
        context = SearchActivity.this;
        networkChecker = new NetworkChecker(context);
        gson = new Gson();
        tileFactory = TextDrawable.builder().round();
        historyStore = new SearchHistoryStore(context);
        detailIntent = new Intent(context, UserDetailActivity.class);
        progressBar = findViewById(R.id.pb_loading);
        apiResultLayout = findViewById(R.id.apiSearchResult);
        historyLayout = findViewById(R.id.searchHistory);
        noDataText = findViewById(R.id.tv_nodatafound);
        profileImage = findViewById(R.id.ivProfile);
        profileDrawable = findViewById(R.id.ivProfileDrawable);
        nameText = findViewById(R.id.tv_name);
        numberText = findViewById(R.id.mobilenumber);
        simNameText = findViewById(R.id.simname);
        locationText = findViewById(R.id.location);
        countryPicker = findViewById(R.id.spCountryPicker);
        // The stored default country preference must hold a numeric dial code. Otherwise
        // Integer.parseInt throws NumberFormatException and onCreate fails.
        countryPicker.setCountryForPhoneCode(Integer.parseInt(PreferenceManager.getStringPref(this, "param_valid_defaultcountry_code")));
        ImageView back = findViewById(R.id.left_action);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        clearButton = findViewById(R.id.clear_btn);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the screen to the history view and reloads the entries from the store,
                // so records merged by showResult since the last load appear in the list.
                adManager.showRandomInterstitial(5);
                searchBar.setText("");
                clearButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                apiResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                try {
                    List<SearchHistory> searchHistoryList = historyStore.loadBookmarks();
                    if (searchHistoryList != null) {
                        // This replaces the adapter's data rather than creating a new adapter. The
                        // catch absorbs the case where historyAdapter was never built.
                        historyAdapter.setSearchHistories(searchHistoryList);
                    }
                } catch (Exception e) {
                }
            }
        });

        searchBar = findViewById(R.id.search_bar_text);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible exactly while the field holds at least one
                // character.
                if (!charSequence.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                try {
                    // Narrows the shown history to entries matching the typed text, on every
                    // keystroke.
                    historyAdapter.filterSearchHistories(charSequence.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This runs before the action check, so every editor action, not only search,
                // reaches showRandomInterstitial.
                adManager.showRandomInterstitial(1);
                // A search action is consumed (returns true), whether or not a search starts.
                // Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText())) {
                        searchNumber(v.getText());
                    } else {
                        Toast.makeText(context, "Please enter number", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        simDataLoader = new SimDataLoader(SearchActivity.this);
        lookupService = new CallerLookupApi();
        // Every response from lookupService comes back through this listener. The branches below
        // convert each response format into contactName and imageUrl, then hand off to showResult.
        lookupService.setListener(new CallerLookupApi.LookupListener() {
            @Override
            public void onShowCallerResult(int statusCode, String code, String number) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onApiSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String phone, int lookupType, String identifier) {
                // The identifier tells which response format arrived. It is compared against the
                // two keys exposed by lookupService, and any other identifier falls through to the
                // status_code format.
                if (identifier.equalsIgnoreCase(lookupService.whosThatResponseKey)) {
                    try {
                        String response = new String(responseBody);
                        JSONObject mainObj = new JSONObject(response);
                        JSONObject status = mainObj.getJSONObject("status");
                        String myServerStatusCode = status.getString("code");
                        // In this format, a status code of "0" means a match. For example,
                        // {"status":{"code":"0"},"data":[{"title":"Ann"}]} yields contactName
                        // "Ann" and an empty imageUrl.
                        if (myServerStatusCode.equalsIgnoreCase("0")) {
                            JSONArray jsonArray = mainObj.getJSONArray("data");
                            // Only the first element of data is used. An empty array makes
                            // getJSONObject(0) throw, which lands in the catch below and shows the
                            // no-data view.
                            JSONObject firstMatch = jsonArray.getJSONObject(0);
                            contactName = firstMatch.getString("title");
                            imageUrl = "";
                            contactFlag = ContactData.API_SEARCHED_CONTACT;
                            showResult();
                            onShowCallerResult(0, countryCode, phone);

                        } else {
                            progressBar.setVisibility(View.GONE);
                            apiResultLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        apiResultLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } else if (identifier.equalsIgnoreCase(lookupService.showCallerResponseKey)) {
                    String response = new String(responseBody);
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        contactName = mainObj.getString("name");
                        imageUrl = mainObj.getString("image");
                        contactFlag = ContactData.API_SEARCHED_CONTACT;
                        showResult();
                        onShowCallerResult(0, countryCode, phone);
                    } catch (Exception e) {
                        apiResultLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } else {
                    String response = new String(responseBody);
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        String status_code = mainObj.getString("status_code");
                        // Here, a status_code of "1" means a match, and the details sit under the
                        // info object. Any other code shows the no-data view.
                        if (status_code.equalsIgnoreCase("1")) {
                            JSONObject inObj = mainObj.getJSONObject("info");
                            contactName = inObj.getString("name");
                            imageUrl = inObj.getString("image");
                            Log.d("APIRESPONCE", "CALL OUR API RESPONCE  Number :- " + phone + " Found Name :- " + contactName);
                            contactFlag = ContactData.API_SEARCHED_CONTACT;
                            showResult();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            apiResultLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        apiResultLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onApiFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error, int lookupType, String countryCode, String number) {
                progressBar.setVisibility(View.GONE);
                apiResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        });

        // These defaults cover the detail screen opened before any SIM data arrives. onCity and
        // onCarrier overwrite them on later searches.
        detailIntent.putExtra("country", "Not Determine");
        detailIntent.putExtra("simname", "");
        // Opens the detail screen with whatever the shared fields hold at the moment of the tap.
        // lat, longi and time are always sent blank.
        apiResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contactName.equalsIgnoreCase("") || !contactName.equalsIgnoreCase("null")) {
                    detailIntent.putExtra("name", contactName);
                    detailIntent.putExtra("gender", gender);
                    detailIntent.putExtra("spamScore", spamScore);
                    detailIntent.putExtra("spamType", spamType);
                    detailIntent.putExtra("address", address);
                    detailIntent.putExtra("email", email);
                    detailIntent.putExtra("facebook", facebook);
                    detailIntent.putExtra("twitter", twitter);
                    detailIntent.putExtra("image", imageUrl);
                    detailIntent.putExtra("tags", tags);
                    detailIntent.putExtra("lastSeen", lastSeen);
                    detailIntent.putExtra("lat", "");
                    // The country code is read from the picker when the row is tapped, so changing
                    // the picker after a search changes the code that is sent.
                    detailIntent.putExtra("code", countryPicker.getSelectedCountryCode());
                    detailIntent.putExtra("longi", "");
                    detailIntent.putExtra("flag", contactFlag);

                    // Collapses both absent markers into an empty photo extra, so the detail
                    // screen receives only "" or a real URL.
                    if (imageUrl.equalsIgnoreCase("null") || imageUrl.equalsIgnoreCase("")) {
                        detailIntent.putExtra("photo", "");
                    } else {
                        detailIntent.putExtra("photo", imageUrl);
                    }

                    detailIntent.putExtra("time", "");
                    startActivity(detailIntent);
                }
            }
        });
    }

    /**
     * Renders the current shared fields, records a named result in history and the saved contact
     * list, and sets the avatar. Every successful lookup path calls it, whether from the cache or
     * the API.
     */
    public void showResult() {
        // The result layout is shown first and then swapped for the no-data text when the name is
        // blank or "null", for example a cached entry saved with no name.
        apiResultLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);

        if (contactName.equalsIgnoreCase("") || contactName.equalsIgnoreCase("null")) {
            noDataText.setVisibility(View.VISIBLE);
            apiResultLayout.setVisibility(View.GONE);
        }

        nameText.setText(contactName);

        if (searchedNumber != null || !searchedNumber.equalsIgnoreCase("")) {

            ArrayList<SearchHistory> histories = new ArrayList<>();
            // The history entry takes the picker's country code at the moment the result arrives,
            // together with the trimmed searched number.
            SearchHistory history = new SearchHistory();
            history.setCountryCode(countryPicker.getSelectedCountryCode());
            history.setNumber(searchedNumber);
            if (!contactName.equalsIgnoreCase("") || !contactName.equalsIgnoreCase("null")) {
                history.setName(contactName);
            }
            if (!imageUrl.equalsIgnoreCase("null") || !imageUrl.equalsIgnoreCase("")) {
                history.setImage(imageUrl);
            }
            // Only results with a real name reach history and the saved list. For example, an API
            // that returns name "null" shows the no-data view and stores nothing.
            if (!contactName.equalsIgnoreCase("null") && !contactName.equalsIgnoreCase("")) {
                histories.add(history);
                // A one-element list is merged into the stored bookmarks. saveContactHistory then
                // appends the same hit to the preferences JSON list.
                historyStore.mergeBookmarks(histories);
                saveContactHistory();
            }
        }

        try {
            if (imageUrl.equalsIgnoreCase("null") && imageUrl.equalsIgnoreCase("")) {
                profileImage.setVisibility(View.GONE);
                profileDrawable.setVisibility(View.VISIBLE);
                TextDrawable tile = tileFactory.build(String.valueOf(contactName.toUpperCase().charAt(0)), avatarColors.getColor(contactName));
                profileDrawable.setImageDrawable(tile);
            } else {
                Picasso.with(context).load(imageUrl).placeholder(R.drawable.contacts).error(R.drawable.contacts).into(profileImage);
                profileImage.setVisibility(View.VISIBLE);
                profileDrawable.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("Dta", "Error" + e.getMessage());
            profileImage.setVisibility(View.GONE);
            profileDrawable.setVisibility(View.VISIBLE);
            TextDrawable tile = tileFactory.build(String.valueOf(contactName.toUpperCase().charAt(0)), avatarColors.getColor(contactName));
            profileDrawable.setImageDrawable(tile);
        }
        // This second block runs after the one above, so the visibility it sets is what remains on
        // screen. A missing image gives a round tile with the name's first letter in upper case
        // (for "maria", "M") and a color chosen from the name.
        try {
            if (!contactName.equalsIgnoreCase("null") || !contactName.equalsIgnoreCase("")) {
                if (imageUrl.equalsIgnoreCase("null") || imageUrl.equalsIgnoreCase("")) {
                    profileImage.setVisibility(View.GONE);
                    profileDrawable.setVisibility(View.VISIBLE);
                    TextDrawable tile = tileFactory.build(String.valueOf(contactName.toUpperCase().charAt(0)), avatarColors.getColor(contactName));
                    profileDrawable.setImageDrawable(tile);
                } else {
                    // Picasso loads the URL asynchronously into profileImage, so the photo may
                    // appear after this method returns.
                    Picasso.with(context).load(imageUrl).into(profileImage);
                    profileImage.setVisibility(View.VISIBLE);
                    profileDrawable.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // When building the tile throws, for example charAt(0) on an empty name, the static
            // contacts drawable is shown instead.
            profileDrawable.setImageResource(R.drawable.contacts_s);
        }
    }

    /**
     * Appends the current result to the JSON contact list in preferences, unless an equal entry is
     * already there. lookupContact reads that list on later searches, so a repeat search for the
     * same number can be answered without the network.
     */
    private void saveContactHistory() {
        ArrayList<ContactData> contactDataList = null;
        // An empty string means nothing has been saved yet. Otherwise Gson parses the stored JSON,
        // and it returns null when that JSON is the literal null.
        if (PreferenceManager.getSavedContactsJson(getApplicationContext()).equals("")) {
            contactDataList = new ArrayList<ContactData>();
        } else {
            contactDataList = gson.fromJson(PreferenceManager.getSavedContactsJson(getApplicationContext()), contactListType);
        }
        if (contactDataList != null && contactDataList.size() > 0) {
            try {
                ContactData searchedContact = new ContactData();
                searchedContact.setPhonenumber(searchedNumber);
                searchedContact.setCountryCode(countryPicker.getSelectedCountryCode());
                // The probe holds only the number and country code. contains relies on
                // ContactData.equals, so what counts as a duplicate is decided there.
                if (!contactDataList.contains(searchedContact)) {
                    searchedContact.setFlag(ContactData.API_SEARCHED_CONTACT);
                    searchedContact.setName(contactName);
                    searchedContact.setPhonenumber(searchedNumber);
                    searchedContact.setCountryCode(countryPicker.getSelectedCountryCode());
                    searchedContact.setLat(0.0);
                    searchedContact.setLongi(0.0);
                    searchedContact.setTime("");
                    if (email.equalsIgnoreCase("null") || email.equalsIgnoreCase("")) {
                        searchedContact.setEmail("");
                    } else {
                        searchedContact.setEmail(email);
                    }
                    if (imageUrl.equalsIgnoreCase("") || imageUrl.equalsIgnoreCase("null")) {
                        searchedContact.setPhotoId("");
                    } else {
                        searchedContact.setPhotoId(imageUrl);
                    }
                    // The SIM name is taken from the label's current text, which is whatever
                    // onCarrier last wrote. If the carrier callback for this search has not run
                    // yet, that text can come from an earlier search.
                    searchedContact.setSimname(simNameText.getText().toString().trim());
                    searchedContact.setState(stateName);
                    searchedContact.setCountry(countryName);
                    searchedContact.setLocation("");
                    // This replaces the flag set a few lines up, so the stored flag is always the
                    // current contactFlag.
                    searchedContact.setFlag(contactFlag);
                    contactDataList.add(searchedContact);
                    // The whole list is serialized again and written back, replacing the previous
                    // JSON.
                    PreferenceManager.setSavedContactsJson(context, new Gson().toJson(contactDataList));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a search for the typed text. It hides the keyboard, puts the view into its loading
     * state, stores the trimmed number and the number extras, then hands off to lookupContact with
     * the picker's country code.
     */
    public void searchNumber(CharSequence charSequence) {
        try {
            // The keyboard can only be hidden through a focused view's window token. Failures here
            // are ignored so that the search still runs.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("Contact Searched"));
        }
        // The number label shows the text as typed, while searchedNumber and the extras use the
        // trimmed form.
        numberText.setText(charSequence.toString());
        // Moves the cursor to the trimmed length. For " 123 " that is index 3, which is valid
        // because the field holds 5 characters.
        searchBar.setSelection(charSequence.toString().trim().length());
        historyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        apiResultLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);

        searchedNumber = charSequence.toString().trim();

        detailIntent.putExtra("number", charSequence.toString().trim());
        detailIntent.putExtra("phonenum", "" + charSequence.toString().trim());
        // Stored as a string. When no device contact matches, it is the random fallback from
        // lookupContactId.
        detailIntent.putExtra("contactId", "" + lookupContactId(charSequence.toString().trim(), context));
        lookupContact(charSequence.toString().trim(), countryPicker.getSelectedCountryCode());
    }

    /**
     * Answers from the saved contact list when it holds an entry equal to this number and country
     * code. Otherwise it calls searchOnline. In either case it then starts the SIM-data lookup.
     */
    public void lookupContact(String phone, String code) {
        ArrayList<ContactData> contactDataList = null;
        if (PreferenceManager.getSavedContactsJson(getApplicationContext()).equals("")) {
            contactDataList = new ArrayList<ContactData>();
        } else {
            contactDataList = gson.fromJson(PreferenceManager.getSavedContactsJson(getApplicationContext()), contactListType);
        }
        // A null list (stored JSON null) and an empty list (nothing stored) both go straight to
        // the online search.
        if (contactDataList == null) {
            searchOnline(phone);
        } else {
            if (contactDataList.size() > 0) {
                try {
                    ContactData searchedContact = new ContactData();
                    searchedContact.setPhonenumber(phone);
                    searchedContact.setCountryCode(code);
                    if (contactDataList.contains(searchedContact)) {
                        int pos = contactDataList.indexOf(searchedContact);
                        if (pos != -1) {
                            contactName = contactDataList.get(pos).getName();
                            contactDataList.get(pos).getSimname();
                            contactDataList.get(pos).getState();
                            contactDataList.get(pos).getLocation();
                            contactDataList.get(pos).getLat();
                            contactDataList.get(pos).getLongi();
                            try {
                                // Any exception from reading the email leaves it as "", so the
                                // detail screen never gets a leftover value from the previous
                                // search.
                                email = contactDataList.get(pos).getEmail();
                            } catch (Exception e) {
                                email = "";
                            }

                            // A null or empty photo id becomes "", which the display code treats
                            // as no image.
                            String photoUrl = contactDataList.get(pos).getPhotoId();
                            if (photoUrl != null && !photoUrl.equals("")) {
                                imageUrl = photoUrl;
                            } else {
                                imageUrl = "";
                            }

                            contactFlag = contactDataList.get(pos).getFlag();
                            // A cache hit renders right away, with no network call and no listener
                            // involvement.
                            showResult();
                        }
                    } else {
                        searchOnline(phone);
                    }
                } catch (Exception e) {

                    // An exception during the cache check ends the search with the no-data view
                    // and does not fall back to the online search.
                    historyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    apiResultLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                searchOnline(phone);
            }
        }

        // Runs after both the cached path and the online path, including offline searches.
        // saveContactHistory reads countryName, stateName and the SIM label as these callbacks
        // have left them by the time it runs.
        simDataLoader.loadSimData(phone, countryPicker.getSelectedCountryCode(), new SimDataLoader.SimDataCallback() {
            @Override
            public void onCarrier(String carrier) {
                // A non-empty carrier shows the label and sets the simname extra. The else branch
                // clears both.
                if (!carrier.equalsIgnoreCase("")) {
                    simNameText.setText(carrier);
                    simNameText.setVisibility(View.VISIBLE);
                    detailIntent.putExtra("simname", carrier);
                } else {
                    // An empty SIM name hides the label until a search finds one.
                    simNameText.setText("");
                    simNameText.setVisibility(View.GONE);
                    detailIntent.putExtra("simname", "");
                }
            }

            @Override
            public void onLocation(String address) {
                // The location label and extra are both set from the address, and an empty address
                // clears them.
                if (!address.equalsIgnoreCase("")) {
                    locationText.setText(address);
                    detailIntent.putExtra("location", address);
                } else {
                    locationText.setText("");
                    detailIntent.putExtra("location", "");
                }
            }

            @Override
            public void onCity(String city) {
                // The city value is stored in countryName and in the country extra. "Not
                // Determine" stands in when the city is empty.
                if (!city.equalsIgnoreCase("")) {
                    countryName = city;
                    detailIntent.putExtra("country", city);
                } else {
                    countryName = "Not Determine";
                    detailIntent.putExtra("country", "Not Determine");
                }

            }

            @Override
            public void onState(String state) {
                // Fills stateName for saveContactHistory and the state extra, with an empty string
                // when nothing is known.
                if (!state.equalsIgnoreCase("")) {
                    stateName = state;
                    detailIntent.putExtra("state", state);
                } else {
                    stateName = "";
                    detailIntent.putExtra("state", "");
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Checks connectivity, then asks lookupService to search. Results arrive later through the
     * listener set in initViews, which ends the loading state.
     */
    public void searchOnline(String phoneNumber) {
        online = networkChecker.isNetworkConnected();
        if (online) {
            try {
                // Exceptions thrown synchronously by search end the attempt with the no-data view.
                // Later failures come back through onApiFailure instead.
                lookupService.search(context, countryPicker.getSelectedCountryCode(), phoneNumber, 0);
            } catch (Exception e) {
                historyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                apiResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } else {
            // Offline, the no-data text is replaced with a connection message. Nothing in this
            // class sets that text back afterwards.
            progressBar.setVisibility(View.GONE);
            apiResultLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("Please check your internet connection.");
        }
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard whenever the screen loses the foreground, using the same
        // focus-token approach as searchNumber.
        super.onPause();
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }
}
