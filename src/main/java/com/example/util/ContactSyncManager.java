/*
 * Reads the device contact book through the Android contacts provider and files contacts into
 * three lists, located, geo and invalid. It stores each list as JSON through PreferenceManager,
 * then sends a local "ContactSync" broadcast. syncContacts drives the work: for each contact it
 * calls queryOrganizationData, attachAccountInfo (which calls isWhatsAppContact),
 * getEmailAddresses and loadPhoneNumbers to fill a ContactData, then splits the first phone number
 * into a country code and national number and looks it up in a numbering-plan table. The lists are
 * built in locals on each call, and only the located list carries over entries from the JSON
 * stored by the previous run. getSignUpData separately turns stored sign-up JSON back into
 * objects, and getInstance lazily creates one shared object.
 */
package com.example.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.example.object.ContactData;
import com.example.object.DuplicateContactsData;
import com.example.object.FacebookFriendsData;
import com.example.object.FbAndContactsDataToMerge;
import com.example.object.SignUpData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The public fields below are shared state that any holder of an instance can read or replace;
 * syncContacts works only on locals and stored preferences, so calling it leaves these fields as
 * they were.
 */
public class ContactSyncManager {

    /**
     * Null until the first getInstance call, then kept for as long as the class stays loaded.
     */
    private static ContactSyncManager instance;

    public HashMap<String, ArrayList<DuplicateContactsData>> duplicateContacts;

    // Data lists
    public ArrayList<ContactData> phoneContacts;
    public ArrayList<ContactData> simContacts;
    public ArrayList<ContactData> localContacts;
    public ArrayList<ContactData> foreignContacts;
    public ArrayList<ContactData> invalidContacts;
    public ArrayList<ContactData> whatsAppContacts;
    public ArrayList<ContactData> nonWhatsAppContacts;
    public ArrayList<ContactData> pendingContacts;
    public ArrayList<ContactData> otherContacts;
    
    // Mapping structures
    public HashMap<String, ArrayList<ContactData>> contactsByNumber;
    public HashMap<String, ArrayList<ContactData>> contactsByAccount;
    
    // Flags
    public boolean facebookSynced = false;
    public boolean contactsLoaded = false;
    public boolean syncInProgress = false;
    public boolean serviceStarted = false;
    
    // Facebook data
    public ArrayList<FacebookFriendsData> facebookFriends;
    public ArrayList<FbAndContactsDataToMerge> fbContactsToMerge;
    
    /**
     * Four consecutive codes, 1001 through 1004, final so they cannot be reassigned; they are
     * instance fields, so callers read them through an object such as the one from getInstance.
     */
    public final int firstRequestCode = 1001;
    public final int secondRequestCode = 1002;
    public final int thirdRequestCode = 1003;
    public final int fourthRequestCode = 1004;

    public boolean refreshNeeded = false;
    public int counter = 0;

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call.
     */
    public static ContactSyncManager getInstance() {
        if (instance == null) {
            instance = new ContactSyncManager();
        }
        return instance;
    }

    /**
     * Public, so code can build instances apart from the one getInstance hands out; such instances
     * share no field values with it, since every field here except the singleton reference belongs
     * to each instance.
     */
    public ContactSyncManager() {
    }

    /**
     * Rebuilds the sign-up list from the JSON string PreferenceManager keeps. An empty stored
     * string yields a new empty list. Anything else goes straight to Gson, so a malformed string
     * throws Gson's exception to the caller rather than falling back the way the located-contacts
     * read in syncContacts does.
     */
    public ArrayList<SignUpData> getSignUpData(Context context) {
        ArrayList<SignUpData> signUpData = null;
        // The anonymous TypeToken subclass records the full generic type List<SignUpData>; with
        // only List.class, Gson would have no element type and would build maps instead of
        // SignUpData objects.
        Type listType = new TypeToken<List<SignUpData>>() {
        }.getType();
        Gson gson = new Gson();
        // The stored string is fetched twice, once for the emptiness test and once for parsing,
        // each time through PreferenceManager.
        if (!PreferenceManager.getSignUpJson(context).equals("")) {
            signUpData = gson.fromJson(PreferenceManager.getSignUpJson(context), listType);
            return signUpData;
        }
        return new ArrayList<SignUpData>();
    }

    /**
     * Rebuilds the three stored contact lists in one pass over the contact book and returns
     * nothing; its results are the located, geo and invalid JSON strings saved at the end and the
     * broadcast that follows. If the contacts query yields null or no rows, it returns before
     * saving, so the lists from an earlier run stay stored and no broadcast is sent. An exception
     * inside the main loop is logged and likewise ends the call before anything is saved, because
     * the saves sit at the end of that same try block.
     */
    public void syncContacts(Context context) {
        // Holds the digit-only keys of the numbers accepted so far; each lookup is a linear scan,
        // so a check costs time in proportion to the contacts already accepted.
        ArrayList<String> acceptedNumbers = new ArrayList<String>();

        Log.d("contacts", "Servicestart");
        // Created once per call but opened inside the loop, just before each numbering-plan
        // lookup.
        LocationDatabase db = new LocationDatabase(context);
        String DISPLAY_NAME = android.provider.ContactsContract.Contacts.DISPLAY_NAME;
        // Collects contacts that have a country code but whose numbering-plan lookup returned no
        // cursor, or a row with a null first column, and whose national number has 7 to 13
        // characters; saved as the geo list.
        ArrayList<ContactData> geo = new ArrayList<ContactData>();

        // Collects the contacts the pass rejects: nameless contacts with no number, numbers whose
        // digits were already accepted, entries already present in the located or geo list, and
        // numbers outside the length limits.
        ArrayList<ContactData> invaliddata = new ArrayList<ContactData>();
        Type listType = new TypeToken<List<ContactData>>() {
        }.getType();
        Uri CONTENT_URI = android.provider.ContactsContract.Contacts.CONTENT_URI;
        Uri URI_PHONE = Phone.CONTENT_URI;
        // ********sorting*********
        String sortOrder = "upper(" + DISPLAY_NAME + ") ASC";

        ContentResolver contentResolver = context.getContentResolver();
        try {
            // A null projection asks the provider for all columns, which covers _ID, display_name
            // and has_phone_number read below. Sorting on upper(display_name) makes the order
            // ignore case, and that order decides which contact keeps a shared number: for "anna"
            // and "Bob" with the same digits, ANNA sorts before BOB, so Anna is accepted and Bob
            // goes to invalid.
            Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, sortOrder);

            Gson gson = new Gson();
            ArrayList<ContactData> loc;

            // Previously located contacts are loaded first, less those from the contact book,
            // which this pass files again. New contacts equal to one of those kept (a number a
            // lookup found) count as duplicates and go to invalid. Unreadable JSON starts the list
            // empty.
            if (!PreferenceManager.getLocatedContactsJson(context).equals("")) {
                try {
                    // Gson exceptions on a damaged string are caught here, so the pass starts from
                    // an empty located list rather than failing.
                    loc = gson.fromJson(PreferenceManager.getLocatedContactsJson(context), listType);
                } catch (Exception e) {
                    loc = new ArrayList<ContactData>();
                }
            } else {
                loc = new ArrayList<ContactData>();
            }
            // Walking from the end means a removal only shifts entries that have already been
            // checked: with five entries, removing index 3 moves index 4 down, and the loop next
            // looks at index 2.
            for (int i = loc.size() - 1; i >= 0; i--) {
                if (ContactData.CONTACT_BOOK_CONTACT.equals(loc.get(i).getFlag()))
                    loc.remove(i);
            }

            if (cursor == null) {
                return;
            }

            if (cursor.getCount() == 0)
                return;

            try {
                // Rows are visited by position, from 0 to getCount() minus one, in the
                // case-insensitive name order set by the query.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));

                    String company = null;
                    String title = null;
                    Cursor organizationCursor = null;

                    try {
                        // Only the first organization row is read. If the query or read fails, the
                        // catch leaves company and title null, and the finally closes the cursor
                        // either way.
                        organizationCursor = queryOrganizationData(context, contactID);
                        if (organizationCursor != null) {
                            organizationCursor.moveToFirst();

                            // In the Organization data kind, DATA holds the company name and DATA4
                            // the job title; getCount is checked because the result of moveToFirst
                            // is ignored.
                            if (organizationCursor.getCount() > 0) { // user has
                                // organization
                                // data
                                company = organizationCursor.getString(organizationCursor
                                        .getColumnIndex(Organization.DATA));
                                title = organizationCursor.getString(organizationCursor
                                        .getColumnIndex(Organization.DATA4));
                            }

                        }
                    } catch (Exception e) {

                    } finally {
                        if (organizationCursor != null) {
                            organizationCursor.close();
                        }
                    }

                    // The provider gives has_phone_number as text, so it is parsed before the
                    // comparisons below.
                    long HAS_PHONE_NUMBER = Long.parseLong(cursor.getString(cursor
                            .getColumnIndex("has_phone_number")));

                    // contacts without a phone number are skipped when they have a name
                    if (HAS_PHONE_NUMBER <= 0
                            && name != null && !name.equalsIgnoreCase("")) {
                        continue;
                    }

                    // Reached only for contacts that have no number and a null or empty name,
                    // since named contacts without a number were skipped above; they are stored as
                    // invalid with whatever email, company and account data exist.
                    if (HAS_PHONE_NUMBER <= 0) {
                        ContactData c = new ContactData();
                        c.setFlag(c.CONTACT_BOOK_CONTACT);
                        c.setName(name);
                        c.setLat(0);
                        c.setLongi(0);
                        c.setTime("");
                        // The contact ID comes from the provider as a string and is parsed to a
                        // long for the email query.
                        String emailAddress = getEmailAddresses(context,
                                Long.parseLong(contactID));
                        c.setEmail(emailAddress);
                        c.setContactID(contactID);
                        c.setCompany(company);
                        c.setJobTitle(title);
                        attachAccountInfo(context, c, contactID);
                        invaliddata.add(c);
                        continue;
                    }

                    // Only the first phone row is classified below; loadPhoneNumbers queries the
                    // same rows again to record every number by type.
                    Cursor phones = contentResolver.query(URI_PHONE, null, Phone.CONTACT_ID
                            + " = ?", new String[]{contactID}, "upper("
                            + Phone.DISPLAY_NAME + ") ASC");
                    if (phones != null) {
                        if (phones.getCount() != 0) {
                            phones.moveToFirst();

                            // The ID and name are read again from the phone row, so the stored
                            // name is the phone row's display name.
                            contactID = phones.getString(phones
                                    .getColumnIndex(Phone.CONTACT_ID));
                            name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
                            String phoneNo = phones.getString(phones
                                    .getColumnIndex(Phone.NUMBER));

                            String PHOTO_ID;
                            // The PHOTO_URI column is read only on Honeycomb and later; on older
                            // releases the value stays null and is stored as an empty string
                            // below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                PHOTO_ID = phones.getString(phones.getColumnIndex(Phone.PHOTO_URI));
                            } else {
                                PHOTO_ID = null;
                            }

                            if (phoneNo != null) {

                                ContactData c = new ContactData();
                                attachAccountInfo(context, c, contactID);

                                c.setFlag(c.CONTACT_BOOK_CONTACT);
                                c.setName(name);
                                c.setLat(0);
                                c.setLongi(0);
                                c.setTime("");
                                String emailAddress = getEmailAddresses(context, Long.parseLong(contactID));

                                c.setEmail(emailAddress);
                                c.setContactID(contactID);
                                c.setOriginalNumber(phoneNo);
                                c.setCompany(company);
                                c.setJobTitle(title);
                                try {
                                    // A failure while reading numbers is ignored, so the contact
                                    // keeps whatever numbers were added before the error, possibly
                                    // none.
                                    loadPhoneNumbers(context, c, contactID);
                                } catch (Exception e) {
                                }

                                if (PHOTO_ID == null) {
                                    c.setPhotoId("");
                                } else {
                                    c.setPhotoId(PHOTO_ID);
                                }

                                // The location fields start empty and are filled only when a
                                // numbering-plan row matches.
                                c.setSimname("");
                                c.setState("");
                                c.setCountry("");
                                c.setLocation("");

                                // a number that cannot be processed skips only this contact
                                try {
                                    // The key keeps digits only, so "+91 98765-43210" becomes
                                    // "919876543210"; the same line written as "098765 43210"
                                    // becomes "09876543210", a different key, so both contacts are
                                    // accepted.
                                    String digits = c.getOriginalNumber().replaceAll("[^0-9]", "");
                                    // acceptedNumbers holds only the keys of contacts accepted so far
                                    // in this pass. It starts empty on every call, so duplicates
                                    // are never detected across runs.
                                    if (acceptedNumbers.contains(digits)) {
                                        // invalid
                                        invaliddata.add(c);

                                    } else // valid
                                    {
                                        acceptedNumbers.add(digits);
                                        // One leading zero is removed, so "09876543210" becomes
                                        // "9876543210". A number starting "+0" loses both
                                        // characters, so "+0447911123456" becomes "447911123456"
                                        // and then takes the branch for numbers without a plus.
                                        if (phoneNo.startsWith("0")) {
                                            phoneNo = phoneNo.substring(1,
                                                    phoneNo.length());
                                        }
                                        if (phoneNo.startsWith("+0")) {
                                            phoneNo = phoneNo.substring(2,
                                                    phoneNo.length());
                                        }

                                        // A number without a leading plus is split against the
                                        // default country code from PreferenceManager; each
                                        // getParam call below reads that setting again rather than
                                        // using a local copy.
                                        if (!phoneNo.startsWith("+")) {

                                            // The prefix test runs before non-digit characters are
                                            // removed, so "91 98765 43210" matches code "91" but
                                            // "(91) 98765 43210" does not.
                                            if (phoneNo
                                                    .startsWith(PreferenceManager
                                                            .getParam(context,
                                                                    "param_valid_defaultcountry_code"))) {

                                                // remove non-digit characters from the phone
                                                // number
                                                phoneNo = phoneNo.replaceAll(
                                                        "[^0-9]", "");

                                                // For the codes 91, 95, 298, 233 and 39, the number
                                                // is split only when it is longer than that
                                                // country's limit of 10, 8, 5, 9 and 10 digits
                                                // respectively; otherwise every digit stays national
                                                // and the default code is assigned.
                                                if (PreferenceManager
                                                        .getParam(context,
                                                                "param_valid_defaultcountry_code")
                                                        .equals("91")) {

                                                    // With code 91, "919876543210" has 12 digits, more
                                                    // than 10, so it splits into code "91" and number
                                                    // "9876543210"; "9198765432" has exactly 10 and is
                                                    // kept whole as the national number under code "91".
                                                    if (phoneNo.length() > 10) {

                                                        String countrycode = phoneNo
                                                                .substring(
                                                                        0,
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length());
                                                        String phone = phoneNo
                                                                .substring(
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length(),
                                                                        phoneNo.length());
                                                        c.setCountryCode(countrycode);
                                                        c.setPhonenumber(phone);

                                                    } else {
                                                        c.setCountryCode(PreferenceManager
                                                                .getParam(context,
                                                                        "param_valid_defaultcountry_code"));
                                                        c.setPhonenumber(phoneNo);
                                                    }

                                                } else if (PreferenceManager
                                                        .getParam(context,
                                                                "param_valid_defaultcountry_code")
                                                        .equals("95")) {

                                                    // With code 95, a digit string longer than 8 loses
                                                    // its first two digits as the country code; 8 digits
                                                    // or fewer stay whole.
                                                    if (phoneNo.length() > 8) {

                                                        String countrycode = phoneNo
                                                                .substring(
                                                                        0,
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length());
                                                        String phone = phoneNo
                                                                .substring(
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length(),
                                                                        phoneNo.length());
                                                        c.setCountryCode(countrycode);
                                                        c.setPhonenumber(phone);

                                                    } else {
                                                        c.setCountryCode(PreferenceManager
                                                                .getParam(context,
                                                                        "param_valid_defaultcountry_code"));
                                                        c.setPhonenumber(phoneNo);
                                                    }

                                                } else if (PreferenceManager
                                                        .getParam(context,
                                                                "param_valid_defaultcountry_code")
                                                        .equals("298")) {

                                                    // With code 298, any string longer than 5 digits is
                                                    // split after three digits: "298123456" gives code
                                                    // "298" and number "123456".
                                                    if (phoneNo.length() > 5) {

                                                        String countrycode = phoneNo
                                                                .substring(
                                                                        0,
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length());
                                                        String phone = phoneNo
                                                                .substring(
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length(),
                                                                        phoneNo.length());
                                                        c.setCountryCode(countrycode);
                                                        c.setPhonenumber(phone);

                                                    } else {
                                                        c.setCountryCode(PreferenceManager
                                                                .getParam(context,
                                                                        "param_valid_defaultcountry_code"));
                                                        c.setPhonenumber(phoneNo);
                                                    }

                                                } else if (PreferenceManager
                                                        .getParam(context,
                                                                "param_valid_defaultcountry_code")
                                                        .equals("233")) {

                                                    // With code 233, "233241234567" has 12 digits and
                                                    // splits into "233" and "241234567"; a 9-digit
                                                    // "233123456" stays whole.
                                                    if (phoneNo.length() > 9) {

                                                        String countrycode = phoneNo
                                                                .substring(
                                                                        0,
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length());
                                                        String phone = phoneNo
                                                                .substring(
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length(),
                                                                        phoneNo.length());
                                                        c.setCountryCode(countrycode);
                                                        c.setPhonenumber(phone);

                                                    } else {
                                                        c.setCountryCode(PreferenceManager
                                                                .getParam(context,
                                                                        "param_valid_defaultcountry_code"));
                                                        c.setPhonenumber(phoneNo);
                                                    }

                                                } else if (PreferenceManager
                                                        .getParam(context,
                                                                "param_valid_defaultcountry_code")
                                                        .equals("39")) {

                                                    // With code 39, strings of more than 10 digits are
                                                    // split after two: "393471234567" gives "39" and
                                                    // "3471234567".
                                                    if (phoneNo.length() > 10) {

                                                        String countrycode = phoneNo
                                                                .substring(
                                                                        0,
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length());
                                                        String phone = phoneNo
                                                                .substring(
                                                                        PreferenceManager
                                                                        .getParam(context,
                                                                                "param_valid_defaultcountry_code")
                                                                        .length(),
                                                                        phoneNo.length());
                                                        c.setCountryCode(countrycode);
                                                        c.setPhonenumber(phone);

                                                    } else {
                                                        c.setCountryCode(PreferenceManager
                                                                .getParam(context,
                                                                        "param_valid_defaultcountry_code"));
                                                        c.setPhonenumber(phoneNo);
                                                    }

                                                } else {

                                                    // Any other default code is always split off,
                                                    // whatever the length: with code "44",
                                                    // "447911123456" gives "44" and "7911123456".
                                                    String countrycode = phoneNo
                                                            .substring(
                                                                    0,
                                                                    PreferenceManager
                                                                    .getParam(context,
                                                                            "param_valid_defaultcountry_code")
                                                                    .length());
                                                    String phone = phoneNo
                                                            .substring(
                                                                    PreferenceManager
                                                                    .getParam(context,
                                                                            "param_valid_defaultcountry_code")
                                                                    .length(),
                                                                    phoneNo.length());
                                                    c.setCountryCode(countrycode);
                                                    c.setPhonenumber(phone);

                                                }

                                            } else {

                                                // The number does not start with the default code,
                                                // so all of its digits become the national number
                                                // under the default code: "98765 43210" with code
                                                // "91" gives "9876543210".
                                                c.setPhonenumber(phoneNo.replaceAll(
                                                        "[^0-9]", ""));
                                                c.setCountryCode(PreferenceManager
                                                        .getParam(context,
                                                                "param_valid_defaultcountry_code"));

                                            }

                                        } else {
                                            // Numbers with a plus go to libphonenumber. The empty
                                            // region is enough because the plus carries the
                                            // country code, so "+44 7911 123456" yields code "44"
                                            // and national number "7911123456".
                                            try {
                                                PhoneNumber number = null;

                                                PhoneNumberUtil phoneUtil = PhoneNumberUtil
                                                        .getInstance();
                                                number = phoneUtil.parse(phoneNo.trim(),
                                                        "");
                                                String code = String.valueOf(number
                                                        .getCountryCode());
                                                String phone = String.valueOf(number
                                                        .getNationalNumber()).replaceAll(
                                                        "[^0-9]", "");

                                                c.setPhonenumber(phone);
                                                c.setCountryCode(code);

                                            } catch (NumberParseException e) {
                                                // On a parse failure the number is kept as written,
                                                // plus sign and separators included, under the
                                                // default code.
                                                System.err.println("NumberParseException was thrown: "
                                                        + e.toString());

                                                c.setPhonenumber(phoneNo);
                                                c.setCountryCode(PreferenceManager.getParam(
                                                        context,
                                                        "param_valid_defaultcountry_code"));
                                            }

                                        }

                                        // The country code is empty only when the default code
                                        // setting is empty, and then the numbering-plan lookup is
                                        // skipped. The contact goes to located if no equal entry
                                        // is already there and its number is under 14 characters;
                                        // otherwise it goes to invalid.
                                        if (c.getCountryCode().equals("")) {
                                            // contains relies on ContactData's equals to find an
                                            // equal entry already in the list, including entries
                                            // kept from the previous run.
                                            if (!loc.contains(c)) {
                                                if (c.getPhonenumber().length() < 14)
                                                    loc.add(c);
                                                else
                                                    invaliddata.add(c);
                                            } else {
                                                invaliddata.add(c);
                                            }
                                        } else {

                                            Cursor planCursor = null;

                                            try {
                                                // A failure to open the database or to parse the
                                                // code as an integer leaves planCursor null. The contact
                                                // then follows the geo path below instead of being
                                                // dropped.
                                                db.open();
                                                // The country code is parsed to an int for the
                                                // lookup, and the national number is passed along
                                                // for the table to match.
                                                planCursor = db.queryNumberingPlan(
                                                        Integer.parseInt(c.getCountryCode()),
                                                        c.getPhonenumber());
                                            } catch (Exception e) {
                                            }
                                            String planCountryCode = null;

                                            if (planCursor != null) {

                                                try {

                                                    if (planCursor.getCount() > 0) {

                                                        if (planCursor.moveToFirst()) {
                                                            // Each row is handled in turn: a null first column
                                                            // sends the contact down the geo path, and the
                                                            // continue inside this do-while jumps to the
                                                            // moveToNext test rather than past it.
                                                            do {

                                                                planCountryCode = planCursor.getString(0);

                                                                if (planCountryCode == null) {
                                                                    if (!geo.contains(c)) {

                                                                        // The geo list accepts national numbers of 7 to 13
                                                                        // characters; "12345" (5 characters) and
                                                                        // "12345678901234" (14 characters) both go to
                                                                        // invalid.
                                                                        if (c.getPhonenumber()
                                                                                .length() > 6
                                                                                && c.getPhonenumber()
                                                                                .length() < 14)
                                                                            geo.add(c);
                                                                        else
                                                                            invaliddata
                                                                                    .add(c);
                                                                    } else {
                                                                        invaliddata.add(c);
                                                                    }

                                                                    continue;
                                                                }

                                                                // Columns 4, 2 and 5 of the plan row fill the SIM
                                                                // name, country and state, and column 5 also fills
                                                                // the location.
                                                                c.setSimname(planCursor.getString(4));
                                                                c.setCountry(planCursor.getString(2));
                                                                c.setState(planCursor.getString(5));
                                                                c.setLocation(planCursor
                                                                        .getString(5));

                                                                if (!loc.contains(c)) {

                                                                    // A located entry needs a number under 14
                                                                    // characters; a 14-character number goes to invalid
                                                                    // instead.
                                                                    if (c.getPhonenumber()
                                                                            .length() < 14)
                                                                        loc.add(c);
                                                                    else
                                                                        invaliddata.add(c);
                                                                } else {
                                                                    invaliddata.add(c);
                                                                }

                                                            } while (planCursor.moveToNext());

                                                        }
                                                    }

                                                } finally {
                                                    // Closes the plan cursor even if reading a row
                                                    // throws; the exception then reaches the catch
                                                    // below, and the loop moves on to the next contact.
                                                    planCursor.close();
                                                }

                                            } else {
                                                if (!geo.contains(c)) {
                                                    if (c.getPhonenumber()
                                                            .length() > 6
                                                            && c.getPhonenumber()
                                                            .length() < 14)
                                                        geo.add(c);
                                                    else
                                                        invaliddata.add(c);
                                                } else {
                                                    invaliddata.add(c);
                                                }
                                            }

                                        }

                                    }
                                } catch (Exception e) {

                                }
                            }
                        }

                        // Closed once the first row has been handled, whether or not the contact
                        // was filed.
                        phones.close();

                    }

                }

                Log.d("contacts", "Serviceover");

                // ContactsFragment and ToolsFragment reload the lists on the local "ContactSync".
                Intent intent = new Intent("ContactSync");

                // The located list holds the entries kept from the previous run plus those from
                // this pass, while geo and invalid are written only from this pass. All three are
                // saved before the broadcast, so receivers that reload on it read the new data.
                PreferenceManager.setLocatedContactsJson(context, new Gson().toJson(loc));

                PreferenceManager.setGeoContactsJson(context, new Gson().toJson(geo));

                PreferenceManager.setInvalidContactsJson(context, new Gson().toJson(invaliddata));

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            } catch (Exception e) {
                // Reached when anything in the loop throws outside the inner catches; the saves
                // and the broadcast above are then skipped.
                e.printStackTrace();
                Log.d("<<<<Error", "<<<<Error " + e.getMessage());

            } finally {
                // Closes the main contacts cursor on both the normal and the failing path of the
                // loop.
                cursor.close();
            }

        } catch (Exception e) {
            // Catches failures in the outer steps, such as the contacts query itself, and shows a
            // short Toast instead of letting the exception leave the method.
            Toast.makeText(context, "Please restart app, and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the account name and type of the first raw contact linked to the given contact ID
     * onto the ContactData, and records whether the contact has a WhatsApp voice-call entry. With
     * no raw contact row, all three are left unset. Errors are printed and the method returns
     * normally.
     */
    public void attachAccountInfo(Context context, ContactData c, String c_id) {
        Cursor cur = null;
        try {

            cur = context.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts.ACCOUNT_NAME,
                            RawContacts.ACCOUNT_TYPE}, RawContacts.CONTACT_ID + "=?",
                    new String[]{c_id}, null);
            if (cur != null && cur.getCount() > 0) {

                cur.moveToFirst();
                c.setAccount(cur.getString(cur
                        .getColumnIndex(RawContacts.ACCOUNT_NAME)));
                c.setAccountType(cur.getString(cur
                        .getColumnIndex(RawContacts.ACCOUNT_TYPE)));
                c.setAvailableOnWhatsApp(isWhatsAppContact(context, c_id));

                cur.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public String getEmailAddresses(Context context, long contactId) {
        String emailAddressSeparatedByComma = "";
        String[] projection = new String[]{Email.DATA, Email.TYPE};

        // The ID is a long, so only digits and a minus sign can reach this concatenated selection.
        String selection = Email.CONTACT_ID + "=" + contactId;

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    Email.CONTENT_URI, projection, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(Email.DATA);
                    while (cursor.isAfterLast() == false) {
                        String emailAddress = cursor.getString(dataIndex);
                        emailAddressSeparatedByComma += emailAddress;
                        cursor.moveToNext();
                    }

                }

                cursor.close();
            } else {
                emailAddressSeparatedByComma = "";
            }

        } catch (Exception e) {
            // On an error the cursor is closed and whatever was appended before the error is
            // returned.
            if (cursor != null) {
                cursor.close();
            }
        }

        return emailAddressSeparatedByComma;
    }

    /**
     * Reads every phone row of the contact and files each number under its type in the contact's
     * type map, adding to any numbers already there. A number is reduced to its national digits
     * when libphonenumber parses it, and otherwise to all of its digits. Any failure, including a
     * null cursor, is swallowed by the catch, and the finally closes the cursor.
     */
    public void loadPhoneNumbers(Context context, ContactData c,
                                 String personId) {
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Phone.CONTACT_ID + " = ?",
                    new String[]{personId}, null);

            if (cursor.moveToFirst()) {
                do {
                    // Column "data2" holds the phone type code in Phone rows, the same column as
                    // Phone.TYPE.
                    int phoneType = cursor.getInt(cursor.getColumnIndex("data2"));
                    String phoneNo = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        // With an empty region, only numbers written with a leading plus parse:
                        // "+91 98765 43210" gives "9876543210", while "098765 43210" fails and
                        // falls back to "09876543210".
                        PhoneNumber number = phoneUtil.parse(phoneNo.trim(),"");
                        phoneNo=String.valueOf(number
                                        .getNationalNumber())
                                .replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        phoneNo = phoneNo.replaceAll("[^0-9]", "");
                    }

                    // An existing list for this type is extended, and a mapped null list is
                    // replaced by a fresh one before the add; two rows of type 2 end as {2:
                    // [first, second]}.
                    if (c.getAllNumbersWithType() != null && c.getAllNumbersWithType().containsKey(phoneType)) {
                        ArrayList<String> phnList = c.getAllNumbersWithType().get(phoneType);
                        if (phnList == null)
                            phnList = new ArrayList<String>();
                        phnList.add(phoneNo);
                        c.getAllNumbersWithType().put(phoneType, phnList);
                    } else {
                        // A new type goes into the map of the types before it, or into a new map.
                        HashMap<Integer,ArrayList<String>> list = c.getAllNumbersWithType() != null ? c.getAllNumbersWithType() : new HashMap<Integer,ArrayList<String>> ();
                        ArrayList<String> phnList = new ArrayList<String>();
                        phnList.add(phoneNo);
                        list.put(phoneType, phnList);

                        c.setAllNumbersWithType(list);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns true when the contacts provider holds at least one data row for this contact with
     * the WhatsApp voice-call MIME type under the com.whatsapp account type. Zero rows give false,
     * and any exception, including a null cursor, also gives false.
     */
    private boolean isWhatsAppContact(Context context, String contactId) {
        boolean check;
        try {

            String[] projection = new String[]{Data.CONTACT_ID, Data.MIMETYPE,
                    Data._ID, RawContacts.ACCOUNT_TYPE, Data.DATA3};
            String selection = Data.MIMETYPE + " =? and "
                    + RawContacts.ACCOUNT_TYPE + "=? and " + Data.CONTACT_ID
                    + "=?";
            // The contact ID is passed as a bound argument, so it is matched as a value rather
            // than spliced into the SQL.
            String[] selectionArgs = new String[]{
                    "vnd.android.cursor.item/vnd.com.whatsapp.voip.call",
                    "com.whatsapp", "" + contactId};

            Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
                    projection, selection, selectionArgs, null);

            if (c.getCount() > 0) {
                check = true;
                c.close();
            } else {
                check = false;
                c.close();
            }
        } catch (Exception e) {
            check = false;
        }

        return check;
    }

    /**
     * Returns the organization rows for one contact, ordered by the primary sort key; the cursor
     * may be null as ContentResolver.query allows, and the caller owns it and must close it, as
     * syncContacts does in its finally block.
     */
    public Cursor queryOrganizationData(Context context, String c_id) {
        Uri uri = Data.CONTENT_URI;
        // The arguments bind in order to the two placeholders: first the contact ID, then the
        // Organization MIME type.
        String[] args = new String[]{c_id, Organization.CONTENT_ITEM_TYPE};
        Cursor crsr = context.getContentResolver()
                .query(uri, new String[]{Data.CONTACT_ID,
                                Organization.DATA, Organization.DATA4}, Data.CONTACT_ID + " = ?" + " and "
                                + Data.MIMETYPE + " = ?",
                        args, Organization.SORT_KEY_PRIMARY);

        return crsr;

    }

}
