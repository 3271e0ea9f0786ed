/*
 * Shows one list that switches between accounts and the contacts of one account, with
 * shownContacts telling which is on screen. showAccounts groups the shared contact list by account
 * name. showContacts swaps in a contact list, and Back returns from it to the accounts. When
 * editorOpened is set, onActivityResult refreshes the edited row's name, or drops the row if the
 * contact is gone.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.adapter.ContactsAdapter;
import com.example.object.AccountsInfo;
import com.example.object.ContactData;
import com.example.util.ContactSyncManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The accounts the contacts are stored in, then the contacts of one account, where the checked ones
 * are deleted through the adapter's action mode. A contact opened in the editor is read again on
 * return.
 */
public class CleanUpActivity extends AppCompatActivity {

    /**
     * Must be set before the editor starts, since only then is the result handled; it is cleared
     * after one use.
     */
    public boolean editorOpened;
    RecyclerView contactsList;
    /**
     * Null while the accounts are shown; otherwise the list on screen, which editor results change
     * in place.
     */
    ArrayList<ContactData> shownContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_up);
        contactsList = (RecyclerView) findViewById(R.id.cleanUpList);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        showAccounts();
    }

    private void showAccounts() {
        // Accounts keep the order in which their first contact appears. Contacts sharing an
        // account name share one entry, which takes the type of the first of them.
        LinkedHashMap<String, AccountsInfo> accounts = new LinkedHashMap<String, AccountsInfo>();
        for (ContactData contact : ContactSyncManager.getInstance().simContacts) {
            // Contacts kept on the phone alone have no account.
            String name = contact.getAccount() == null ? "Phone" : contact.getAccount();
            String type = contact.getAccountType() == null ? "" : contact.getAccountType();
            if (!accounts.containsKey(name))
                accounts.put(name, new AccountsInfo(type, name, type));
            accounts.get(name).getContactsList().add(contact);
        }
        // Null marks the accounts view, so the next Back leaves the screen.
        shownContacts = null;
        contactsList.setAdapter(new ContactsAdapter(this, new ArrayList<AccountsInfo>(accounts.values())));
        getSupportActionBar().setTitle("Clean Up");
    }

    public void showContacts(ArrayList<ContactData> contacts) {
        shownContacts = contacts;
        contactsList.setAdapter(new ContactsAdapter(this, contacts));
    }

    @Override
    public void onBackPressed() {
        if (shownContacts != null)
            showAccounts();
        else
            super.onBackPressed();
    }

    /** The request code is the edited row; a contact deleted in the editor leaves the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (editorOpened) {
            editorOpened = false;
            // requestCode must be the row's index in shownContacts at the time the editor was
            // opened.
            ContactData contact = shownContacts.get(requestCode);
            Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME},
                    Contacts._ID + " = ?", new String[]{contact.getContactID()}, null);
            // No row for this id means the contact was deleted in the editor.
            if (cursor.moveToFirst())
                contact.setName(cursor.getString(0));
            else
                shownContacts.remove(requestCode);
            cursor.close();
            contactsList.getAdapter().notifyDataSetChanged();
        }
    }
}
