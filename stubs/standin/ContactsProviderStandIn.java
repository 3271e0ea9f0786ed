/*
 * Stand-in for Android's contacts provider (authority com.android.contacts) and call-log provider
 * (authority call_log), which Robolectric, the host here, does not have. One small SQLite
 * ContentProvider, registered by the runs and tests under both authorities (StandIns.providers()),
 * serves the URIs the app uses: Contacts (and a contact's photo), RawContacts, Data with its Phone
 * and Email kinds, PhoneLookup's filter URI and CallLog.Calls. Each raw contact is its own contact
 * (no aggregation); a contact's name, phone flag and photo come from its data rows. It starts empty:
 * contacts and calls are inserted through the content resolver, as on a phone.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, RAW_CONTACTS = 4, RAW_CONTACT = 5,
            DATA = 6, DATA_ROW = 7, PHONES = 8, EMAILS = 9, PHONE_LOOKUP = 10, CALLS = 11, CALL = 12;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String contacts = ContactsContract.AUTHORITY;
        MATCHER.addURI(contacts, "contacts", CONTACTS);
        MATCHER.addURI(contacts, "contacts/#", CONTACT);
        MATCHER.addURI(contacts, "contacts/#/photo", PHOTO);
        MATCHER.addURI(contacts, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(contacts, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(contacts, "data", DATA);
        MATCHER.addURI(contacts, "data/#", DATA_ROW);
        MATCHER.addURI(contacts, "data/phones", PHONES);
        MATCHER.addURI(contacts, "data/emails", EMAILS);
        MATCHER.addURI(contacts, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL);
    }

    private static String quoted(String value) {
        return "'" + value + "'";
    }

    private static final String NAME = quoted(StructuredName.CONTENT_ITEM_TYPE),
            ORGANIZATION = quoted(Organization.CONTENT_ITEM_TYPE), PHONE = quoted(Phone.CONTENT_ITEM_TYPE),
            EMAIL = quoted(Email.CONTENT_ITEM_TYPE), PHOTO_TYPE = quoted(Photo.CONTENT_ITEM_TYPE);

    private static final String[] SCHEMA = {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, starred INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                    + " is_super_primary INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT,"
                    + " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT,"
                    + " data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)",
            // The display name comes from the best-ranked data row, as on Android: name, then
            // organization, then phone, then email.
            "CREATE VIEW contacts AS SELECT *, display_name AS sort_key, CASE WHEN photo_id NOT NULL THEN "
                    + quoted(ContactsContract.Contacts.CONTENT_URI + "/") + " || _id || '/photo' END AS photo_uri,"
                    + " CASE WHEN photo_id NOT NULL THEN " + quoted(ContactsContract.Contacts.CONTENT_URI + "/")
                    + " || _id || '/photo' END AS photo_thumb_uri FROM (SELECT r._id AS _id, r.starred AS starred,"
                    + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND data1 NOT NULL AND mimetype IN ("
                    + NAME + ", " + ORGANIZATION + ", " + PHONE + ", " + EMAIL + ") ORDER BY mimetype = " + NAME
                    + " DESC, mimetype = " + ORGANIZATION + " DESC, mimetype = " + PHONE + " DESC LIMIT 1) AS display_name,"
                    + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + PHONE
                    + ") AS has_phone_number, (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = "
                    + PHOTO_TYPE + " AND data15 NOT NULL LIMIT 1) AS photo_id FROM raw_contacts r)",
            "CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
                    + " r.account_type AS account_type, c.display_name AS display_name, c.sort_key AS sort_key,"
                    + " c.has_phone_number AS has_phone_number, c.photo_id AS photo_id, c.photo_uri AS photo_uri,"
                    + " c.photo_thumb_uri AS photo_thumb_uri, c.starred AS starred FROM data d"
                    + " JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id",
            "CREATE VIEW phone_lookup AS SELECT _id AS data_id, contact_id AS _id, display_name, data1 AS number,"
                    + " data2 AS type, data3 AS label, has_phone_number, photo_id, photo_uri, photo_thumb_uri,"
                    + " starred FROM view_data WHERE mimetype = " + PHONE,
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER"
                    + " NOT NULL DEFAULT 1, date INTEGER, duration INTEGER, type INTEGER, new INTEGER, is_read INTEGER,"
                    + " name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, geocoded_location TEXT)"
    };

    /** One in-memory database for both authorities; a new registration (a test's new host) starts it empty. */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null) db.close();
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) db.execSQL(statement);
        return true;
    }

    /** What a URI reads, what it writes, and the condition it adds, followed by that condition's values. */
    private static String[] target(Uri uri) {
        String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        switch (MATCHER.match(uri)) {
            // Inserting at the contacts URI adds a raw contact in this stub, while Android's
            // provider refuses inserts into Contacts because it builds aggregate contacts itself.
            case CONTACTS: return new String[]{"contacts", "raw_contacts", null};
            case CONTACT: return new String[]{"contacts", "raw_contacts", "_id = ?", id};
            case PHOTO: return new String[]{"view_data", "data", "contact_id = ? AND mimetype = ?", id, Photo.CONTENT_ITEM_TYPE};
            case RAW_CONTACTS: return new String[]{"raw_contacts", "raw_contacts", null};
            case RAW_CONTACT: return new String[]{"raw_contacts", "raw_contacts", "_id = ?", id};
            case DATA: return new String[]{"view_data", "data", null};
            case DATA_ROW: return new String[]{"view_data", "data", "_id = ?", id};
            case PHONES: return new String[]{"view_data", "data", "mimetype = ?", Phone.CONTENT_ITEM_TYPE};
            case EMAILS: return new String[]{"view_data", "data", "mimetype = ?", Email.CONTENT_ITEM_TYPE};
            case CALLS: return new String[]{"calls", "calls", null};
            case CALL: return new String[]{"calls", "calls", "_id = ?", id};
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String where(String[] target, String selection) {
        if (selection == null || selection.isEmpty()) return target[2];
        return target[2] == null ? selection : target[2] + " AND (" + selection + ")";
    }

    private static String[] whereArgs(String[] target, String[] selectionArgs) {
        List<String> args = new ArrayList<>(Arrays.asList(target).subList(3, target.length));
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    /** The rows of the URI's table that the URI and the selection pick, by _id. */
    private static String rows(String[] target, String selection) {
        String where = where(target, selection);
        return "_id IN (SELECT _id FROM " + target[0] + (where == null ? "" : " WHERE " + where) + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection and its arguments are ignored for phone lookups in this stub, while
        // Android's provider applies them on top of the number match.
        if (MATCHER.match(uri) == PHONE_LOOKUP) return lookup(uri.getLastPathSegment(), projection, sortOrder);
        String[] target = target(uri);
        if (sortOrder == null && CALLS == MATCHER.match(uri)) sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        return db.query(target[0], projection, where(target, selection), whereArgs(target, selectionArgs),
                null, null, sortOrder);
    }

    /** A row for each phone number that is the same number as the one given, as PhoneLookup finds it. */
    private Cursor lookup(String number, String[] projection, String sortOrder) {
        List<String> ids = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        try (Cursor phones = db.query("phone_lookup", new String[]{"data_id", "number"}, null, null, null, null, null)) {
            while (phones.moveToNext()) {
                if (!PhoneNumberUtils.compare(phones.getString(1), number)) continue;
                ids.add(phones.getString(0));
                marks.append(marks.length() == 0 ? "?" : ", ?");
            }
        }
        return db.query("phone_lookup", projection, "data_id IN (" + marks + ")", ids.toArray(new String[0]),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            completeName(values);
        }
        long id = db.insertOrThrow(target[1], null, values);
        if (target[1].equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** A name given whole is split into its parts, and one given in parts is joined, as Android does. */
    private static void completeName(ContentValues values) {
        String whole = values.getAsString(StructuredName.DISPLAY_NAME);
        if (whole == null) {
            StringBuilder joined = new StringBuilder();
            for (String part : new String[]{StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME}) {
                if (values.getAsString(part) != null) joined.append(' ').append(values.getAsString(part));
            }
            if (joined.length() > 0) values.put(StructuredName.DISPLAY_NAME, joined.toString().trim());
        } else if (!values.containsKey(StructuredName.GIVEN_NAME) && !values.containsKey(StructuredName.FAMILY_NAME)) {
            // The split takes the first word as the given name, the last as the family name and
            // the rest as the middle name, so "Dr. Jane Doe Jr." gives given "Dr.", middle "Jane
            // Doe" and family "Jr.", unlike Android, which recognizes prefixes and suffixes.
            String[] words = whole.trim().split("\\s+");
            values.put(StructuredName.GIVEN_NAME, words[0]);
            if (words.length > 1) values.put(StructuredName.FAMILY_NAME, words[words.length - 1]);
            if (words.length > 2) {
                values.put(StructuredName.MIDDLE_NAME, String.join(" ", Arrays.asList(words).subList(1, words.length - 1)));
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        return db.update(target[1], values, rows(target, selection), whereArgs(target, selectionArgs));
    }

    /** Deleting a contact or raw contact deletes its data rows with it. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        // Rows are removed at once in this stub, whereas Android's provider only marks raw
        // contacts as deleted when the caller is not a sync adapter.
        int count = db.delete(target[1], rows(target, selection), whereArgs(target, selectionArgs));
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, unlike Android's provider, which answers the directory
        // or item MIME type of each URI it serves.
        return null;
    }

    /** A contact's photo (contacts/#/photo, its PHOTO_URI) opens as a file of the photo row's bytes. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor photo = query(uri, new String[]{Photo.PHOTO}, null, null, null)) {
            if (!photo.moveToFirst() || photo.isNull(0)) throw new FileNotFoundException(uri.toString());
            File file = File.createTempFile("photo", ".jpg", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo.getBlob(0));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
