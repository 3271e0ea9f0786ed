/*
 * Lists the duplicate groups held in the shared ContactSyncManager, lets the user check them and
 * merges the checked ones in one contacts-provider batch. For each checked group, mergeGroup
 * queries its contacts and queues update, insert and delete operations. mergeChecked then applies
 * the batch and removes the merged groups. It also updates the three stored contact lists and
 * saves them through PreferenceManager, then signals ToolsFragment and closes. The static handler
 * lets other screens change a group entry while this screen is alive.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.example.adapter.DuplicateContactsAdapter;
import com.example.fragment.ToolsFragment;
import com.example.object.ContactData;
import com.example.object.DuplicateContactsData;
import com.example.util.ContactSyncManager;
import com.google.gson.Gson;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The duplicate groups found by ToolsFragment, under its three titles. The checked groups are
 * merged: each keeps its first contact under the group's name, gains the other contacts' phones and
 * emails, and the others are deleted. DuplicateContactDetailActivity reports back through handler.
 */
public class DuplicateContactsActivity extends AppCompatActivity {

    public Button mergeButton;
    /**
     * Static so other screens can post to it; it is replaced each time this screen is created.
     */
    public static Handler handler;
    final String[] groupNames = new String[]{"Duplicate Contacts", "Duplicate Phones", "Similar Names"};
    /**
     * Shared state: groups removed or lists changed here are seen by every screen that uses
     * ContactSyncManager.
     */
    ContactSyncManager syncState = ContactSyncManager.getInstance();
    DuplicateContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_contacts);
        // The search fills only the first two groups; the adapter needs a list for each.
        for (String groupName : groupNames) {
            if (!syncState.duplicateContacts.containsKey(groupName))
                syncState.duplicateContacts.put(groupName, new ArrayList<DuplicateContactsData>());
        }
        adapter = new DuplicateContactsAdapter(this, groupNames, syncState.duplicateContacts);
        ((ExpandableListView) findViewById(R.id.duplicatesList)).setAdapter(adapter);
        mergeButton = (Button) findViewById(R.id.btnMerge);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mergeChecked();
            }
        });
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg1 indexes groupNames and arg2 the entry within that group; for a rename, obj
                // carries the replacement entry.
                ArrayList<DuplicateContactsData> group = syncState.duplicateContacts.get(groupNames[msg.arg1]);
                switch (msg.what) {
                    case 1001: // renamed
                        group.set(msg.arg2, (DuplicateContactsData) msg.obj);
                        break;
                    case 1002: // not duplicates
                        group.remove(msg.arg2);
                        break;
                    case 1003: // duplicates
                        group.get(msg.arg2).setChecked(true);
                        break;
                }
                // Recounts the group's checked entries and the merge button.
                adapter.checkListener.onItemChecked(msg.arg1);
                return true;
            }
        });
    }

    private void mergeChecked() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ArrayList<String> deletedIds = new ArrayList<String>();
        HashMap<String, String> names = new HashMap<String, String>();
        for (String groupName : groupNames) {
            ArrayList<DuplicateContactsData> group = syncState.duplicateContacts.get(groupName);
            // Walking backwards means removing entry i leaves the lower indexes still to visit
            // unchanged.
            for (int i = group.size() - 1; i >= 0; i--) {
                if (group.get(i).isChecked()) {
                    mergeGroup(group.get(i), ops, deletedIds);
                    // Maps the kept contact's id to the group's name, which later renames that
                    // contact in the stored lists.
                    names.put(group.get(i).getContactId(), group.get(i).getUserName());
                    group.remove(i);
                }
            }
        }
        // names fills exactly when some group was checked, so no group has been removed when this
        // returns.
        if (names.isEmpty()) {
            Toast.makeText(this, "Select contacts to merge.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // A failed batch is only logged; the stored lists below are still updated and saved.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored lists follow: merged-away contacts leave them, kept ones take the group's name.
        for (ArrayList<ContactData> contacts : Arrays.asList(syncState.phoneContacts, syncState.otherContacts, syncState.invalidContacts)) {
            // Backwards for the same reason. For a kept id 7 named Ann and a merged id 9, the
            // entry for 9 is removed and the entry for 7 is renamed Ann.
            for (int i = contacts.size() - 1; i >= 0; i--) {
                if (deletedIds.contains(contacts.get(i).getContactID()))
                    contacts.remove(i);
                else if (names.containsKey(contacts.get(i).getContactID()))
                    contacts.get(i).setName(names.get(contacts.get(i).getContactID()));
            }
        }
        Gson gson = new Gson();
        // Saves the three lists as JSON so they outlast this screen.
        PreferenceManager.setLocation(this, gson.toJson(syncState.phoneContacts));
        PreferenceManager.setOtherLocation(this, gson.toJson(syncState.otherContacts));
        PreferenceManager.setTempLocation(this, gson.toJson(syncState.invalidContacts));
        Toast.makeText(this, "Contacts are merged.", Toast.LENGTH_LONG).show();
        // Null when the tools screen is not alive, and then no message is sent.
        if (ToolsFragment.handler != null)
            ToolsFragment.handler.sendEmptyMessage(1004);
        finish();
    }

    private void mergeGroup(DuplicateContactsData data, ArrayList<ContentProviderOperation> ops, ArrayList<String> deletedIds) {
        // Ends as the raw contact of the last data row read, so copied rows join that raw contact;
        // stays null if the kept contact has no data rows.
        String rawContactId = null;
        // Every DATA1 already on the kept contact or already queued, so no value is copied twice.
        ArrayList<String> keptValues = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID, Data.DATA1},
                Data.CONTACT_ID + " = ?", new String[]{data.getContactId()}, null);
        while (cursor.moveToNext()) {
            rawContactId = cursor.getString(0);
            keptValues.add(cursor.getString(1));
        }
        cursor.close();
        // Puts the group's name on the kept contact's structured-name rows.
        ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[]{data.getContactId(), StructuredName.CONTENT_ITEM_TYPE})
                .withValue(StructuredName.DISPLAY_NAME, data.getUserName()).build());
        for (ContactData duplicate : data.getDuplicateContacts()) {
            // The kept contact may be listed among its own duplicates; it is neither copied from
            // nor deleted.
            if (duplicate.getContactID().equals(data.getContactId()))
                continue;
            cursor = getContentResolver().query(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2},
                    Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " IN (?, ?)",
                    new String[]{duplicate.getContactID(), Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}, null);
            while (cursor.moveToNext()) {
                if (!keptValues.contains(cursor.getString(1))) {
                    keptValues.add(cursor.getString(1));
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(Data.MIMETYPE, cursor.getString(0)).withValue(Data.DATA1, cursor.getString(1))
                            .withValue(Data.DATA2, cursor.getString(2)).build());
                }
            }
            cursor.close();
            // Deletes every raw contact of the duplicate, which removes that contact from the
            // provider.
            ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                    .withSelection(RawContacts.CONTACT_ID + " = ?", new String[]{duplicate.getContactID()}).build());
            // Recorded so that mergeChecked drops these ids from the stored lists.
            deletedIds.add(duplicate.getContactID());
        }
    }
}
