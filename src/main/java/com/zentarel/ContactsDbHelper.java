/*
 * Keeps tracked contacts, notification records, location points and backup entries in a local
 * SQLite database of four tables, turning each model object into a row and back by column name.
 * One shared helper comes from getInstance, and each method gets the database itself, runs one
 * statement and closes any cursor it opens. Contact rows are found by one of three keys: id (flag
 * setters, deleteContact, getContactById), contact_id (updateContactNameAndPhone, hasContact) or
 * phone plus country code (updateContact, getContactByPhone). The only state besides the database
 * is the blocked-contact list. getUnblockedContacts fills that list, getAllContacts empties it,
 * and it is null until one of them runs.
 */
package com.zentarel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.object.BackupData;
import com.pelmelin.model.ContactInfo;
import com.pelmelin.model.NotificationRecord;
import com.pelmelin.model.TrackedContact;

import java.util.ArrayList;

/**
 * Opens or creates the file ContactsDb.db at schema version 1; raising that number makes
 * SQLiteOpenHelper call onUpgrade on the next open.
 */
public class ContactsDbHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ContactsDbHelper instance;
    /**
     * The first call builds the helper with the given context; every later call returns that same
     * object and ignores its argument.
     */
    public static ContactsDbHelper getInstance(final Context context){
        if(instance==null){
            instance = new ContactsDbHelper(context);
        }
        return instance;
    }
    /**
     * Filled only as a side effect of getUnblockedContacts, so its contents depend on which
     * contact reader ran last on this helper object.
     */
    private ArrayList<TrackedContact> blockedContacts;
    /**
     * The constructor is public, so a helper made with new has its own blockedContacts list,
     * separate from the one on the shared instance.
     */
    public ContactsDbHelper(final Context context) {
        super(context, "ContactsDb.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // contacts has no primary key and stores id as text, so nothing stops two rows with the
        // same id, contact_id or phone; lookups that read one row take the first match.
        db.execSQL("create table contacts (id text,contact_id text,onesignal_uid text, name text, phone text, c_code text, pp_url text,gender integer, permission_status integer, is_favorite integer, is_blocked integer, is_registered integer)");
        // The integer primary key id in these three tables is assigned by SQLite when an insert
        // leaves it out, which every insert method here does.
        db.execSQL("create table notifications (id integer primary key,noti_id text, name text, status integer, message text,pp_url text,location_time text)");
        db.execSQL("create table location_history (id integer primary key,latitude text, longitude text, location_time text)");
        db.execSQL("create table backup_contacts (id integer primary key,file_name text, backup_time text, file_size text, contacts_count integer)");
    }


    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Every table is dropped before onCreate rebuilds the schema, so an upgrade discards all
        // stored contacts, notifications, locations and backups.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS location_history");
        db.execSQL("DROP TABLE IF EXISTS backup_contacts");
        onCreate(db);
    }

    /**
     * Adds a new row even if an equal contact is already stored; callers can check first with
     * hasContact, which looks the contact up by contact_id.
     */
    public void insertContact(final TrackedContact contact) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Each getter here is written to a fixed column, and the readers below call the matching
        // setter from that same column, for example getContactId() to contact_id and back
        // through setContactId(). Any change to one side must be made on the other, or values
        // move between fields on a round trip.
        contentValues.put("id", contact.getUserId());
        contentValues.put("contact_id", contact.getContactId());
        contentValues.put("name", contact.getName());
        contentValues.put("onesignal_uid", contact.getOneSignalId());
        contentValues.put("gender", contact.getGender());
        contentValues.put("phone", contact.getPhoneNumber());
        contentValues.put("c_code", contact.getCountryCode());
        contentValues.put("pp_url", contact.getPhotoUrl());
        contentValues.put("permission_status", contact.getStatus());
        contentValues.put("is_favorite", contact.isFavorite() ? 1 : 0);
        contentValues.put("is_blocked", contact.isBlocked() ? 1 : 0);
        contentValues.put("is_registered", contact.isRegistered() ? 1 : 0);
        contentValues.put("gender",contact.getGender());
        // A failed insert is not reported, because the row id returned by insert is discarded.
        db.insert("contacts", null, contentValues);
    }
    /**
     * noti_id holds the record's OneSignal id and is the key that updateNotification and
     * getNotificationById use later.
     */
    public void insertNotification(final NotificationRecord record) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", record.getName());
        contentValues.put("message", record.getMessage());
        contentValues.put("status", record.getType());
        contentValues.put("noti_id",record.getOneSignalId());
        // The record's timestamp goes into location_time, which is the column the readers load it
        // back from.
        contentValues.put("location_time",record.getTimestamp());
        contentValues.put("pp_url",record.getPhotoUrl());
        db.insert("notifications", null, contentValues);

    }

    /**
     * Latitude and longitude go into text columns and come back as strings from getAllLocations.
     */
    public void insertLocation(final ContactInfo contactInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("latitude", contactInfo.getLatitude());
        contentValues.put("longitude", contactInfo.getLongitude());
        contentValues.put("location_time", contactInfo.getTimestamp());
        db.insert("location_history", null, contentValues);
    }
    /**
     * The new row's integer id is chosen by SQLite; getAllBackups returns it as a string, which is
     * what deleteBackup expects.
     */
    public void insertBackup(final BackupData data) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_name", data.getFileName());
        // backup_time has text affinity, so a number put here is kept as text, and
        // getLatestBackupTime orders by it as text.
        contentValues.put("backup_time", data.getTimeInMillies());
        contentValues.put("file_size", data.getFileSize());
        contentValues.put("contacts_count", data.getTotalContacts());
        db.insert("backup_contacts", null, contentValues);
    }

    /**
     * Returns how many rows were removed, 0 when no row has that id. SQLite converts the string
     * argument to match the integer key.
     */
    public Integer deleteBackup(final String id) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("backup_contacts", "id = ? ", new String[]{id});
    }
    /**
     * Changes every row whose noti_id equals the record's OneSignal id and leaves noti_id as it
     * is; when nothing matches, no row is written and no error is raised.
     */
    public void updateNotification(final NotificationRecord record) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", record.getName());
        contentValues.put("status", record.getType());
        contentValues.put("message", record.getMessage());
        contentValues.put("pp_url",record.getPhotoUrl());
        contentValues.put("location_time",record.getTimestamp());
        db.update("notifications", contentValues, "noti_id = ?", new String[]{String.valueOf(record.getOneSignalId())});
    }

    /**
     * Rewrites every column except contact_id on each row with the same phone and country code. It
     * returns true whether or not any row matched.
     */
    public boolean updateContact(final TrackedContact contact) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", contact.getName());
        contentValues.put("id", contact.getUserId());
        contentValues.put("onesignal_uid", contact.getOneSignalId());
        contentValues.put("phone", contact.getPhoneNumber());
        contentValues.put("c_code", contact.getCountryCode());
        contentValues.put("pp_url", contact.getPhotoUrl());
        contentValues.put("gender",contact.getGender());
        contentValues.put("permission_status", contact.getStatus());
        contentValues.put("is_favorite", contact.isFavorite() ? 1 : 0);
        contentValues.put("is_blocked", contact.isBlocked() ? 1 : 0);
        contentValues.put("is_registered", contact.isRegistered() ? 1 : 0);
        // The phone and country code are both written and used as the match key, so this method
        // cannot move a contact to a new number; updateContactNameAndPhone can, by matching on
        // contact_id.
        db.update("contacts", contentValues, "phone = ?  and c_code = ?", new String[]{contact.getPhoneNumber(), contact.getCountryCode()});
        return true;
    }

    /**
     * Changes name and phone on every row with the given contact_id. A null name throws
     * NullPointerException at the quote removal. A null phone or contactId becomes the string
     * "null" through String.valueOf.
     */
    public void updateContactNameAndPhone(String name,String phone,String contactId) {
        // Removes single quotes before saving, so "O'Neil" is stored as "ONeil" even though the
        // values are passed as bound arguments.
        name = name.replaceAll("'","");
        final SQLiteDatabase db = getWritableDatabase();
        Log.d("updating contact::","number::"+phone);
        db.execSQL("UPDATE contacts SET name=?, phone=? WHERE contact_id=?",
                new Object[]{name, String.valueOf(phone), String.valueOf(contactId)});
    }

    /**
     * The int is written into the SQL as a quoted literal such as '1'; the column's integer
     * affinity stores it as the number 1, which is what the readers compare with. Any value other
     * than 1, such as 2, reads back as not blocked.
     */
    public void setBlocked(String id,int b) {
        final SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE contacts SET is_blocked='"+b+"' WHERE id=?", new Object[]{String.valueOf(id)});
    }

    /**
     * Works like setBlocked on is_favorite, and getFavoriteContacts selects only rows where this
     * value is exactly 1.
     */
    public void setFavorite(String id,int b) {
        final SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE contacts SET is_favorite='"+b+"' WHERE id=?", new Object[]{String.valueOf(id)});
    }

    /**
     * Stores any int for permission_status; readers pass it to setStatus without checking its
     * range.
     */
    public void setPermissionStatus(String id,int s) {
        final SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE contacts SET permission_status='"+s+"' WHERE id=?", new Object[]{String.valueOf(id)});
    }

    /**
     * Matches on id, not contact_id, and returns how many rows were removed.
     */
    public Integer deleteContact(final String id) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("contacts", "id = ? ", new String[]{id});
    }

    /**
     * Looks only at whether the contact_id query returns a row, so duplicate rows still give true.
     */
    public boolean hasContact(final String contactId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from contacts where contact_id = ?", new String[]{String.valueOf(contactId)});
        Log.d("Cursor size::","size:::"+cursor.getCount());
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }


    // Returns the unblocked contacts; blocked ones are collected for getBlockedContacts().
    public ArrayList<TrackedContact> getUnblockedContacts() {
        // The list is made on first use and cleared on later calls, so a list reference returned
        // earlier by getBlockedContacts sees the new contents.
        ArrayList<TrackedContact> contactsList = new ArrayList<>();
        if(blockedContacts==null){
            blockedContacts = new ArrayList<>();
        }else{
            blockedContacts.clear();
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from contacts", null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            TrackedContact model = new TrackedContact();
            model.setUserId(cursor.getString(cursor.getColumnIndex("id")));
            model.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
            model.setName(cursor.getString(cursor.getColumnIndex("name")));
            model.setOneSignalId(cursor.getString(cursor.getColumnIndex("onesignal_uid")));
            model.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
            model.setCountryCode(cursor.getString(cursor.getColumnIndex("c_code")));
            model.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            model.setPhotoUrl(cursor.getString(cursor.getColumnIndex("pp_url")));
            model.setStatus(cursor.getInt(cursor.getColumnIndex("permission_status")));
            model.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
            model.setBlocked(cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1);
            model.setRegistered(cursor.getInt(cursor.getColumnIndex("is_registered")) == 1);
            // Only the value 1 counts as blocked; any other value in is_blocked puts the contact
            // in the returned list.
            if(cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1){
                Log.d("DbHelper blocked::",model.getName());
                blockedContacts.add(model);
            }else{
                Log.d("DbHelper unblocked::",model.getName());
                contactsList.add(model);
            }
        }
        cursor.close();
        return contactsList;
    }
    /**
     * Returns every row, blocked ones included, mapped the same way as getUnblockedContacts.
     */
    public ArrayList<TrackedContact> getAllContacts() {
        ArrayList<TrackedContact> contactsList = new ArrayList<>();
        if(blockedContacts==null){
            blockedContacts = new ArrayList<>();
        }else{
            // The list is cleared but never refilled here, so getBlockedContacts returns an empty
            // list after this method until getUnblockedContacts runs again.
            blockedContacts.clear();
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from contacts", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            TrackedContact model = new TrackedContact();
            model.setUserId(cursor.getString(cursor.getColumnIndex("id")));
            model.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
            model.setName(cursor.getString(cursor.getColumnIndex("name")));
            model.setOneSignalId(cursor.getString(cursor.getColumnIndex("onesignal_uid")));
            model.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
            model.setCountryCode(cursor.getString(cursor.getColumnIndex("c_code")));
            model.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            model.setPhotoUrl(cursor.getString(cursor.getColumnIndex("pp_url")));
            model.setStatus(cursor.getInt(cursor.getColumnIndex("permission_status")));
            model.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
            model.setBlocked(cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1);
            model.setRegistered(cursor.getInt(cursor.getColumnIndex("is_registered")) == 1);
            contactsList.add(model);
        }
        cursor.close();
        return contactsList;
    }
    /**
     * Returns the shared list itself, not a copy. It is null until getUnblockedContacts or
     * getAllContacts has run, and empty after getAllContacts.
     */
    public ArrayList<TrackedContact> getBlockedContacts(){
        return blockedContacts;
    }
    /**
     * Blocked contacts are included when they are favorites, and blockedContacts is not touched.
     */
    public ArrayList<TrackedContact> getFavoriteContacts() {
        ArrayList<TrackedContact> contactsList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // Filtering is done in SQL, so only rows whose is_favorite is the number 1 are read.
        Cursor cursor = db.rawQuery("select * from contacts where is_favorite=1", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            TrackedContact model = new TrackedContact();
            model.setUserId(cursor.getString(cursor.getColumnIndex("id")));
            model.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
            model.setName(cursor.getString(cursor.getColumnIndex("name")));
            model.setOneSignalId(cursor.getString(cursor.getColumnIndex("onesignal_uid")));
            model.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
            model.setCountryCode(cursor.getString(cursor.getColumnIndex("c_code")));
            model.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            model.setPhotoUrl(cursor.getString(cursor.getColumnIndex("pp_url")));
            model.setStatus(cursor.getInt(cursor.getColumnIndex("permission_status")));
            model.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
            model.setBlocked(cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1);
            model.setRegistered(cursor.getInt(cursor.getColumnIndex("is_registered")) == 1);
            contactsList.add(model);
        }
        cursor.close();
        return contactsList;
    }

    /**
     * Clears the contacts table and leaves the other three tables as they are.
     */
    public void deleteAllContacts() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("contacts", null, null);
    }
    public TrackedContact getContactById(final String id) {
        TrackedContact contact = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM contacts WHERE id = ? ", new String[]{String.valueOf(id)});
        // Only the first matching row is read, and null is returned when none match.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            contact = new TrackedContact();
            contact.setUserId(cursor.getString(cursor.getColumnIndex("id")));
            contact.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
            contact.setName(cursor.getString(cursor.getColumnIndex("name")));
            contact.setOneSignalId(cursor.getString(cursor.getColumnIndex("onesignal_uid")));
            contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
            contact.setCountryCode(cursor.getString(cursor.getColumnIndex("c_code")));
            contact.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            contact.setPhotoUrl(cursor.getString(cursor.getColumnIndex("pp_url")));
            contact.setStatus(cursor.getInt(cursor.getColumnIndex("permission_status")));
            contact.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
            contact.setBlocked(cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1);
            contact.setRegistered(cursor.getInt(cursor.getColumnIndex("is_registered")) == 1);
        }
        cursor.close();
        return contact;
    }
    /**
     * The match is exact on both the phone and c_code text, so the same number stored with a
     * different format or country code is not found; the first match wins and null means no match.
     */
    public TrackedContact getContactByPhone(final String number,final String contryCode) {
        TrackedContact contact = null;
        SQLiteDatabase db = getReadableDatabase();
        Log.d("data :::","data are:::"+number+"::"+contryCode);
        Cursor cursor = db.rawQuery("SELECT * FROM contacts WHERE phone = ? AND c_code = ?",
                new String[]{String.valueOf(number), String.valueOf(contryCode)});
        Log.d("data :::","data are:::"+cursor.getCount());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            contact = new TrackedContact();
            contact.setUserId(cursor.getString(cursor.getColumnIndex("id")));
            contact.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
            contact.setName(cursor.getString(cursor.getColumnIndex("name")));
            contact.setOneSignalId(cursor.getString(cursor.getColumnIndex("onesignal_uid")));
            contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
            contact.setCountryCode(cursor.getString(cursor.getColumnIndex("c_code")));
            contact.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            contact.setPhotoUrl(cursor.getString(cursor.getColumnIndex("pp_url")));
            contact.setStatus(cursor.getInt(cursor.getColumnIndex("permission_status")));
            contact.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
            contact.setBlocked(cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1);
            contact.setRegistered(cursor.getInt(cursor.getColumnIndex("is_registered")) == 1);
        }
        cursor.close();
        return contact;
    }

    /**
     * Looks up by noti_id, not the table's integer id, and returns null when nothing matches. With
     * duplicate noti_id rows only the first is read.
     */
    public NotificationRecord getNotificationById(final String id) {
        NotificationRecord record = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM notifications WHERE noti_id = ? ", new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            record = new NotificationRecord();
            // The integer id column is never copied into the record, so only noti_id identifies it
            // afterwards.
            record.setOneSignalId(cursor.getString(cursor.getColumnIndex("noti_id")));
            record.setName(cursor.getString(cursor.getColumnIndex("name")));
            record.setType(cursor.getInt(cursor.getColumnIndex("status")));
            record.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            record.setPhotoUrl(cursor.getString(cursor.getColumnIndex("pp_url")));
            record.setTimestamp(cursor.getString(cursor.getColumnIndex("location_time")));
        }
        cursor.close();
        return record;
    }


    /**
     * There is no ORDER BY, so the list comes back in the order SQLite gives, with no sorting by
     * time.
     */
    public ArrayList<NotificationRecord> getAllNotifications() {
        ArrayList<NotificationRecord> records = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from notifications", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            NotificationRecord record = new NotificationRecord();
            record.setOneSignalId(cursor.getString(cursor.getColumnIndex("noti_id")));
            record.setName(cursor.getString(cursor.getColumnIndex("name")));
            record.setType(cursor.getInt(cursor.getColumnIndex("status")));
            record.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            record.setPhotoUrl(cursor.getString(cursor.getColumnIndex("pp_url")));
            record.setTimestamp(cursor.getString(cursor.getColumnIndex("location_time")));
            records.add(record);

        }
        cursor.close();
        return records;
    }

    /**
     * Each point becomes a ContactInfo with only latitude, longitude and timestamp set; the row id
     * is not read.
     */
    public ArrayList<ContactInfo> getAllLocations() {
        ArrayList<ContactInfo> contacts = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from location_history", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            contactInfo.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            contactInfo.setTimestamp(cursor.getString(cursor.getColumnIndex("location_time")));
            contacts.add(contactInfo);

        }
        cursor.close();
        return contacts;
    }

    /**
     * Unlike the other readers, this one copies the integer id column, as a string, so a caller
     * can pass it to deleteBackup.
     */
    public ArrayList<BackupData> getAllBackups() {
        ArrayList<BackupData> contacts = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from backup_contacts", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            final BackupData b = new BackupData();
            // getString on the integer key gives its decimal text, for example 7 becomes "7".
            b.setId(cursor.getString(cursor.getColumnIndex("id")));
            b.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
            b.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
            b.setTimeInMillies(cursor.getString(cursor.getColumnIndex("backup_time")));
            b.setTotalContacts(cursor.getInt(cursor.getColumnIndex("contacts_count")));
            contacts.add(b);

        }
        cursor.close();
        return contacts;
    }

    /**
     * Returns the largest backup_time by text order, or null when the table is empty or reading
     * the value fails.
     */
    public String getLatestBackupTime() {
        String time = null;
        SQLiteDatabase db = getReadableDatabase();
        // Values are compared as strings, so "1700" sorts above "16999"; the first row is the
        // numeric maximum only when all values have the same number of digits.
        Cursor cursor = db.rawQuery("select backup_time from backup_contacts ORDER BY backup_time DESC LIMIT 1", null);
        // On an empty result moveToFirst just returns false, and the count check below keeps time
        // at null.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Any failure reading the column is printed and swallowed, so the method still returns
            // null instead of throwing.
            try{
                time = cursor.getString(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        return time;
    }

}
