/*
 * Shows a phone keypad whose keys append characters to dialedNumber and mirror that string into a
 * read-only field. It also filters contacts, loaded as JSON from PreferenceManager, down to those
 * whose number starts with it. onAttach must run first, since init reads the activity it stores to
 * load the font, build the adapter and read the preferences. init binds the views, parses the
 * contacts and then calls buttonClick, which wires every key. Each key goes through setEditText
 * and the back arrow through removeEdittext, while both the call button and a tapped list row end
 * in placeCall. Key 9 and the call button also ask AdManager for an interstitial.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.MainActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DialerFragment extends Fragment {

    View rootView;
    LinearLayout button1, button2, button3, button4, button5, button6, button7,
            button8, button9, buttonStar, button0, buttonHash, callButton;
    EditText numberField;
    ImageView cancelButton;
    /**
     * The typed number. The field only mirrors it, and every key handler and removeEdittext edit
     * this string before calling setEditText.
     */
    String dialedNumber = "";
    ListView contactList;
    ContactAdapter2 contactAdapter;
    /**
     * Rows last handed to the adapter, so a tapped list position indexes straight into this list.
     */
    ArrayList<ContactData> searchResults;
    ArrayList<ContactData> contacts;
    /**
     * Full contact list, parsed once in init. Each keystroke filters a fresh copy of it and never
     * changes this list.
     */
    ArrayList<ContactData> storedContacts;
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds ContactData
     * objects rather than generic maps.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {}.getType();
    private Context context;
    private MainActivity activity;
    private AdManager adManager;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_dialer, container, false);

        // Dialer Open analytics event
        try {
            // Logging sits inside try/catch so an analytics failure cannot stop the view from
            // being built.
            if (io.fabric.sdk.android.Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("9. Dialer Open"));
            }
        } catch (Exception ex) {
        }

        adManager = new AdManager(getActivity());

        // init looks up every view through rootView, so it can only run after the inflate above.
        init();

        return rootView;
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so activity is set by the time init uses
     * it. The cast throws ClassCastException if the host is not MainActivity.
     */
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;

        if (c != null){
            activity = (MainActivity) context;
        }
    }

    /**
     * Binds the views, then parses the same preference string twice, so contacts can be rebuilt
     * while storedContacts keeps the parsed list. buttonClick must come last because it attaches
     * listeners to the views bound here.
     */
    public void init() {
        /**
         * Initializing the buttons
         */

        button1 = (LinearLayout) rootView.findViewById(R.id.num_1);
        button2 = (LinearLayout) rootView.findViewById(R.id.num_2);
        button3 = (LinearLayout) rootView.findViewById(R.id.num_3);
        button4 = (LinearLayout) rootView.findViewById(R.id.num_4);
        button5 = (LinearLayout) rootView.findViewById(R.id.num_5);
        button6 = (LinearLayout) rootView.findViewById(R.id.num_6);
        button7 = (LinearLayout) rootView.findViewById(R.id.num_7);
        button8 = (LinearLayout) rootView.findViewById(R.id.num_8);
        button9 = (LinearLayout) rootView.findViewById(R.id.num_9);
        button0 = (LinearLayout) rootView.findViewById(R.id.num_0);
        buttonStar = (LinearLayout) rootView.findViewById(R.id.num_star);
        buttonHash = (LinearLayout) rootView.findViewById(R.id.num_hash);
        callButton = (LinearLayout) rootView.findViewById(R.id.call);
        /**
         * Initializing EditText
         */
        numberField = (EditText) rootView.findViewById(R.id.etNumber);
        // TYPE_NULL stops the soft keyboard, so digits arrive only through the on-screen keys.
        numberField.setInputType(InputType.TYPE_NULL);
        // The font file is read from the app assets each time the view is created.
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "halvatica.ttf");
        numberField.setTypeface(myTypeface);
        /**
         * Initializing remove arrow
         */
        cancelButton = (ImageView) rootView.findViewById(R.id.ivCancel);
        /**
         * Initializing listview and adapter
         */
        contactList = (ListView) rootView.findViewById(R.id.listContact);
        contactAdapter = new ContactAdapter2(activity);
        contactList.setAdapter(contactAdapter);

        contacts = new Gson().fromJson(PreferenceManager.getLocation(activity), contactListType);
        storedContacts = new Gson().fromJson(PreferenceManager.getLocation(activity), contactListType);

        buttonClick();
    }

    public void buttonClick() {

        // Each key handler appends one character and calls setEditText, which refreshes both the
        // field and the matching contacts.
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "0";
                setEditText();
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "1";
                setEditText();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "2";
                setEditText();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "3";
                setEditText();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "4";
                setEditText();
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "5";
                setEditText();
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "6";
                setEditText();
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "7";
                setEditText();
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "8";
                setEditText();
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only key 9 among the keypad keys requests an interstitial, and it does so before
                // its digit is appended.
                adManager.showRandomInterstitial(2);
                dialedNumber += "9";
                setEditText();
            }
        });

        buttonStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "*";
                setEditText();
            }
        });

        buttonHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialedNumber += "#";
                setEditText();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeEdittext();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adManager.showRandomInterstitial(2);

                // Reads the field rather than dialedNumber. Both hold the same text, because
                // setEditText is the only place that writes the field.
                String number = numberField.getText().toString();
                // An empty field returns before any analytics event or call attempt.
                if (number == null || number.equals("") || number.length() <= 0) return;

                try {
                    // Dialer Green Button Pressed analytics event
                    if (io.fabric.sdk.android.Fabric.isInitialized()) {
                        Answers.getInstance().logCustom(new CustomEvent("10. Dialer Green Button Pressed"));
                    }
                    placeCall(number);
                } catch (Exception ex) {
                }
            }
        });

        // Dials the tapped contact. The position matches searchResults because that list is the
        // one setEditText handed to the adapter.
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                placeCall(searchResults.get(position).getPhonenumber());
            }
        });
    }

    /**
     * ACTION_CALL is sent only when some activity resolves it, and all errors, including a refused
     * call permission, are ignored. For input "12#", the URI is "tel:12%23", so the hash is dialed.
     */
    private void placeCall(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.fromParts("tel", number, null));
            if (activity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the matches from storedContacts on every keystroke. Example: with stored numbers
     * 5551234, 5559999 and 123, dialing 555 keeps the first two, and one more 9 leaves only
     * 5559999.
     */
    public void setEditText() {
        numberField.setText(dialedNumber);
        searchResults = new ArrayList<>();
        contacts = new ArrayList<>();
        contacts.clear();
        // When the stored preference string is empty, no filtering happens and the adapter is not
        // updated.
        if (!PreferenceManager.getLocation(activity).equals("")) {
            contacts.addAll(storedContacts);

            ContactData contact = new ContactData();
            contact.setPhonenumber(dialedNumber);
            contact.setCountryCode("");

            for (int i = 0; i < contacts.size(); i++) {
                try {
                    // Contacts without a number are skipped, and an exception on one entry only
                    // drops that entry.
                    if (contacts.get(i).getPhonenumber() != null && dialedNumber != null)
                        if (contacts.get(i).getPhonenumber().startsWith(dialedNumber)) {
                            searchResults.add(contacts.get(i));
                        }
                } catch (Exception ex) {
                }
            }
            contactAdapter.setContacts(searchResults);
        }
    }

    /**
     * Handler for the back arrow. With text present it drops the last character and refilters, so
     * 123# becomes 123. On an empty number it just empties the list.
     */
    public void removeEdittext() {
        if (dialedNumber.length() == 0) {
            searchResults = new ArrayList<>();
            contactAdapter.setContacts(searchResults);
        } else {
            dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
            setEditText();
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Hides the refresh item while the dialer is shown.
        menu.findItem(R.id.nav_refresh).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 22 with RESULT_OK switches the host to tab index 2. Any other result
        // is ignored.
        if(resultCode == Activity.RESULT_OK && requestCode == 22) {
            ((MainActivity)getActivity()).selectTab(2);
        }
    }
}
