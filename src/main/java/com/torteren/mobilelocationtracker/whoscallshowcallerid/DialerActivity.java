/*
 * A dial pad screen that builds a number one key press at a time and, after each change, lists the
 * saved contacts whose phone number begins with what has been typed. The contacts are read once in
 * initViews, from a JSON string returned by PreferenceManager and parsed by Gson into allContacts.
 * refreshMatches rebuilds matchedContacts from that list and hands it to the adapter. dialedNumber
 * is the shared state: each key handler appends to it, deleteDigit trims it, and refreshMatches
 * copies it into the text field. Calls go through dialNumber, either from the green button with
 * the field's text or from a tapped list row.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ads.AdManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.adapter.ContactAdapter2;
import com.example.object.ContactData;
import com.example.util.RateDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import io.fabric.sdk.android.Fabric;

public class DialerActivity extends AppCompatActivity {

    /**
     * Keypad cells and the call button are LinearLayouts, so each one gets its own click listener
     * in setClickListeners.
     */
    LinearLayout key1, key2, key3, key4, key5, key6, key7, key8, key9, keyStar, key0, keyHash, callButton;
    EditText numberInput;
    ImageView backspaceButton;
    ListView contactList;
    /**
     * Digits typed so far. It starts empty, and since any string starts with the empty string, the
     * first refreshMatches lists every contact that has a non-null number.
     */
    String dialedNumber = "";
    ContactAdapter2 contactAdapter;
    /**
     * matchedContacts backs the list and is what a row click indexes into; allContacts is the
     * parsed source; contactsCopy is rebuilt from allContacts on each refresh.
     */
    ArrayList<ContactData> matchedContacts, contactsCopy, allContacts;
    /**
     * Built from an anonymous TypeToken subclass so Gson can parse a generic List<ContactData>
     * despite type erasure.
     */
    Type contactListType;
    private AdManager adManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contactListType = new TypeToken<List<ContactData>>() {
        }.getType();

        setContentView(R.layout.fragment_dialer);

        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("9. Dialer Open"));
        }

        adManager = new AdManager(this);

        initViews();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Slide the screen in from the bottom, leaving the system bars out of the transition.
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
        }

        // nextInt(2) returns 0 or 1, so an interstitial is requested on 1 and the rate dialog is
        // shown on 0, with even odds and never both.
        Random random = new Random();
        if (random.nextInt(2) == 1) {
            adManager.showRandomInterstitial(1);
        } else  {
            new RateDialog(this).showRateDialog();
        }

    }

    public void initViews() {
        key1 = (LinearLayout) findViewById(R.id.num_1);
        key2 = (LinearLayout) findViewById(R.id.num_2);
        key3 = (LinearLayout) findViewById(R.id.num_3);
        key4 = (LinearLayout) findViewById(R.id.num_4);
        key5 = (LinearLayout) findViewById(R.id.num_5);
        key6 = (LinearLayout) findViewById(R.id.num_6);
        key7 = (LinearLayout) findViewById(R.id.num_7);
        key8 = (LinearLayout) findViewById(R.id.num_8);
        key9 = (LinearLayout) findViewById(R.id.num_9);
        key0 = (LinearLayout) findViewById(R.id.num_0);
        keyStar = (LinearLayout) findViewById(R.id.num_star);
        keyHash = (LinearLayout) findViewById(R.id.num_hash);
        callButton = (LinearLayout) findViewById(R.id.call);
        numberInput = (EditText) findViewById(R.id.etNumber);
        // TYPE_NULL keeps the system keyboard from opening, so the field is filled only through
        // the on-screen keys via refreshMatches.
        numberInput.setInputType(InputType.TYPE_NULL);
        // Loads the font from the app's assets folder; createFromAsset throws if the file is
        // missing.
        Typeface face = Typeface.createFromAsset(getAssets(), "halvatica.ttf");
        numberInput.setTypeface(face);
        backspaceButton = (ImageView) findViewById(R.id.ivCancel);
        contactList = (ListView) findViewById(R.id.listContact);
        contactAdapter = new ContactAdapter2(this);
        contactList.setAdapter(contactAdapter);

        // Both lists are parsed from the same stored string, giving two separate object graphs. If
        // the stored value is null, Gson returns null and refreshMatches then skips filtering.
        contactsCopy = new Gson().fromJson(PreferenceManager.getLocation(getApplicationContext()), contactListType);
        allContacts = new Gson().fromJson(PreferenceManager.getLocation(getApplicationContext()), contactListType);
        // Listeners are attached only after the views and lists exist; refreshMatches then fills
        // the list for the empty input.
        setClickListeners();
        refreshMatches();

    }

    public void setClickListeners() {

        key0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key appends its symbol and refilters. For example, pressing 5 then 0 makes
                // dialedNumber "50" and keeps only contacts whose number starts with "50".
                dialedNumber += "0";
                refreshMatches();
            }
        });

        key1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "1";
                refreshMatches();
            }
        });

        key2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "2";
                refreshMatches();
            }
        });

        key3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "3";
                refreshMatches();
            }
        });

        key4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "4";
                refreshMatches();
            }
        });

        key5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "5";
                refreshMatches();
            }
        });

        key6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "6";
                refreshMatches();
            }
        });

        key7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "7";
                refreshMatches();
            }
        });

        key8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "8";
                refreshMatches();
            }
        });

        key9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only key 9 also requests an interstitial before appending its digit.
                adManager.showRandomInterstitial(2);
                dialedNumber += "9";
                refreshMatches();
            }
        });

        keyStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "*";
                refreshMatches();
            }
        });

        keyHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "#";
                refreshMatches();
            }

        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });


        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the displayed text rather than dialedNumber; the two agree because
                // refreshMatches writes dialedNumber into this field.
                String number = numberInput.getText().toString();
                // Empty text does nothing. Exceptions from logging or dialing are dropped, so a
                // failed call leaves the screen as it was.
                if (number != null && !number.equals("") && number.length() > 0) {
                    try {
                        if (Fabric.isInitialized()) {
                            Answers.getInstance().logCustom(new CustomEvent("10. Dialer Green Button Pressed"));
                        }
                        dialNumber(number);
                    } catch (Exception ex) {
                    }
                }
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes matchedContacts, the same list last given to the adapter, so
                // the tapped row and the dialed contact correspond.
                dialNumber(matchedContacts.get(i).getPhonenumber());
            }
        });
    }

    /**
     * Places a call directly with ACTION_CALL on a tel: URI built by Uri.fromParts, which encodes
     * symbols such as * and #. It first asks the package manager for activities that accept the
     * intent, and starts one only if at least one exists. Any exception, such as a
     * SecurityException when call permission is missing, is swallowed.
     */
    private void dialNumber(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.fromParts("tel", number, null));
            List<ResolveInfo> resInfos = getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfos.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows dialedNumber, then keeps the contacts whose phone number starts with it. For example,
     * with input "55", "5551234" matches but "1555" does not. If allContacts is null,
     * matchedContacts stays empty and the adapter is not updated, so the list keeps what it showed
     * before.
     */
    public void refreshMatches() {
        numberInput.setText(dialedNumber);
        matchedContacts = new ArrayList<>();

        contactsCopy = new ArrayList<>();
        contactsCopy.clear();
        if (contactsCopy != null && allContacts != null) {

            contactsCopy.addAll(allContacts);

            ContactData contactData = new ContactData();
            contactData.setPhonenumber(dialedNumber);
            contactData.setCountryCode("");

            for (int i = 0; i < contactsCopy.size(); i++) {
                try {
                    // Contacts without a number are skipped; the try keeps one bad entry from
                    // stopping the loop.
                    if (contactsCopy.get(i).getPhonenumber() != null
                            && dialedNumber != null)
                        if (contactsCopy.get(i).getPhonenumber().startsWith(dialedNumber)) {
                            matchedContacts.add(contactsCopy.get(i));
                        }
                } catch (Exception ex) {
                }
            }
            contactAdapter.setContacts(matchedContacts);
        }
    }

    /**
     * On empty input it only clears the list, without refreshMatches. Otherwise it drops the last
     * character, e.g. "123" becomes "12", and refilters.
     */
    public void deleteDigit() {
        if (dialedNumber.length() == 0) {
            matchedContacts = new ArrayList<>();
            contactAdapter.setContacts(matchedContacts);
        } else {
            dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
            refreshMatches();
        }
    }

    /**
     * Returns RESULT_OK to the caller and finishes after the transition, so the window transition
     * can run before the activity closes.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        supportFinishAfterTransition();
    }
}
