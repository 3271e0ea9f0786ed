/*
 * Restores contacts from one backup file in the app's external files directory. onCreate reads the
 * file into cards, one VCard per BEGIN/END block, and lists them with check boxes bound to each
 * card's checked state. The restore button turns the checked cards into one contacts-provider
 * batch. After a successful batch the screen closes; with nothing checked it only shows a hint.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.object.VCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The contacts of one backup file (extras fileName and backupTime), read from the vCards that
 * BackupContacts writes; the checked ones are written back to the phone's contacts.
 */
public class BackupRestoreActivity extends AppCompatActivity {

    /**
     * Cards in file order. Adapter positions index this list directly, and the check boxes write
     * their state into these same objects.
     */
    ArrayList<VCard> cards = new ArrayList<VCard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("backupTime"));
        // The file is read on the main thread before the adapter is set, so the list appears
        // complete.
        readCards(new File(getExternalFilesDir(null), getIntent().getStringExtra("fileName")));
        ((ListView) findViewById(R.id.contactsList)).setAdapter(new CardsAdapter());
        findViewById(R.id.btnRestore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreChecked();
            }
        });
    }

    private void readCards(File file) {
        // A missing or unreadable file is only logged, and the list stays empty.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            VCard card = new VCard();
            String line;
            while ((line = reader.readLine()) != null) {
                // The text after the first colon; a line with no colon gives indexOf -1, so value
                // is the whole line.
                String value = line.substring(line.indexOf(':') + 1);
                if (line.equals("BEGIN:VCARD")) {
                    // A fresh card at each BEGIN keeps values from carrying over between contacts.
                    card = new VCard();
                } else if (line.startsWith("N:")) {
                    // The -1 limit keeps empty trailing fields: "N:Doe;John;;;" gives [Doe, John,
                    // "", "", ""], so index 2 exists without a middle name. The line needs at
                    // least two semicolons.
                    String[] names = value.split(";", -1);
                    card.setLastName(names[0]);
                    card.setFirstName(names[1]);
                    card.setMiddleName(names[2]);
                } else if (line.startsWith("FN:")) {
                    card.setFullName(value);
                } else if (line.startsWith("TEL;TYPE=home")) {
                    // Keeps what follows "tel:": "TEL;TYPE=home;VALUE=uri:tel:+1555" gives
                    // "+1555".
                    card.setHomeNumber(line.substring(line.indexOf("tel:") + 4));
                } else if (line.startsWith("TEL;TYPE=mobile")) {
                    card.setMobileNumber(line.substring(line.indexOf("tel:") + 4));
                } else if (line.startsWith("TEL;TYPE=work")) {
                    card.setWorkNumber(line.substring(line.indexOf("tel:") + 4));
                } else if (line.startsWith("EMAIL:")) {
                    card.setEmail(value);
                } else if (line.equals("END:VCARD")) {
                    // A card joins the list only at END, so a block cut off at the end of the file
                    // is dropped.
                    cards.add(card);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void restoreChecked() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (VCard card : cards) {
            if (!card.isChecked())
                continue;
            // The position the raw-contact insert will have in the batch. The data rows refer back
            // to it, so they attach to the id the provider creates. With two checked cards and
            // only a mobile number on the first, the first card takes ops 0 to 2, so the second
            // gets 3.
            int rawContact = ops.size();
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, rawContact)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, card.getFullName())
                    .withValue(StructuredName.GIVEN_NAME, card.getFirstName())
                    .withValue(StructuredName.MIDDLE_NAME, card.getMiddleName())
                    .withValue(StructuredName.FAMILY_NAME, card.getLastName()).build());
            // addRow skips null values, so only the numbers and email that the card holds become
            // rows.
            addRow(ops, rawContact, Phone.CONTENT_ITEM_TYPE, card.getHomeNumber(), Phone.TYPE_HOME);
            addRow(ops, rawContact, Phone.CONTENT_ITEM_TYPE, card.getMobileNumber(), Phone.TYPE_MOBILE);
            addRow(ops, rawContact, Phone.CONTENT_ITEM_TYPE, card.getWorkNumber(), Phone.TYPE_WORK);
            addRow(ops, rawContact, Email.CONTENT_ITEM_TYPE, card.getEmail(), Email.TYPE_OTHER);
        }
        // Each checked card adds at least two operations, so an empty batch means nothing was
        // checked.
        if (ops.isEmpty()) {
            Toast.makeText(this, "Select contacts to restore.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // All cards go in one batch. On any exception the error is only logged and the screen
            // stays open.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(this, "Contacts are restored.", Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addRow(ArrayList<ContentProviderOperation> ops, int rawContact, String mimeType, String value, int type) {
        // DATA1 holds the number or address and DATA2 its type code, the columns Phone and Email
        // both use.
        if (value != null)
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, rawContact)
                    .withValue(Data.MIMETYPE, mimeType).withValue(Data.DATA1, value).withValue(Data.DATA2, type).build());
    }

    /**
     * Rows for cards; position serves as the item id.
     */
    class CardsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Views are recycled, so the name, number, check state and listener are all set again
            // for this position.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.cleanup_list_item, parent, false);
            // The number shown is the mobile number, else the home number, else the work number.
            final VCard card = cards.get(position);
            ((TextView) view.findViewById(R.id.txtUserName)).setText(card.getFullName());
            ((TextView) view.findViewById(R.id.txtNumber)).setText(card.getMobileNumber() != null ? card.getMobileNumber()
                    : card.getHomeNumber() != null ? card.getHomeNumber() : card.getWorkNumber());
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkContact);
            checkBox.setChecked(card.isChecked());
            // A click listener rather than a change listener, so the setChecked call above never
            // writes into the card a recycled view showed before.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.setChecked(checkBox.isChecked());
                }
            });
            return view;
        }
    }
}
