/*
 * Exports the device's contacts into a vCard file in the app's external files folder, records each
 * finished export in a local database, and shows progress on screen. onCreate sets up the toolbar
 * and the latest-backup label, then initViews wires the taps. A tap on the backup image sets
 * backingUp and calls backupContacts. That method reads the contact list on the calling thread,
 * opens the output file, and hands both to a worker thread. The worker looks up names, phones and
 * emails per contact, writes the cards, and posts progress and the final reset through
 * runOnUiThread. The backingUp flag is shared by the tap handler, the worker's reset and
 * onBackPressed.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.ContactsDbHelper;
import com.example.object.BackupData;
import com.pelmelin.utils.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Screen that holds the view references and the backingUp flag that the tap handler, the
 * background export and the back-button dialog all consult.
 */
public class BackupContacts extends AppCompatActivity {

    ImageView backupImage;
    TextView contactInfoText, contactNameText, backupNowText, infoText;
    ProgressBar progressBar;
    RelativeLayout backupLayout;
    LinearLayout backupProgressLayout;
    /**
     * Written only on the UI thread: by the tap handler, by the idle reset in backupContacts, and
     * by the posted completion runnable. Reads happen in the tap handler and onBackPressed.
     */
    boolean backingUp = false;
    private TextView latestBackupText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_contacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        latestBackupText = (TextView) findViewById(R.id.txtLatestBackup);
        txtTitle.setText("Backup");
        txtTitle.setTypeface(PreferenceManager.regularFont);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The helper's value is read as a millisecond timestamp string by formatTimeAgo. A null
        // value hides the label instead of showing it empty.
        String latestBackupTime = ContactsDbHelper.getInstance(BackupContacts.this).getLatestBackupTime();
        if (latestBackupTime == null) {
            latestBackupText.setVisibility(View.GONE);
        } else {
            latestBackupText.setVisibility(View.VISIBLE);
            latestBackupText.setText("Latest Backup : "+formatTimeAgo(latestBackupTime));
        }
        initViews();

    }

    /**
     * Turns a millisecond timestamp string into a relative phrase using the largest whole unit
     * that is non-zero. Long.parseLong throws NumberFormatException if the string is not a plain
     * integer.
     */
    private String formatTimeAgo(String millisTime) {
        long timestampMillis = Long.parseLong(millisTime);

        long nowMillis = System.currentTimeMillis(); // Current time in ms
        // Integer division truncates, so a gap of 1999 ms counts as 1 second.
        long diffSeconds = (nowMillis - timestampMillis) / 1000;

        long minutes = diffSeconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        // Example: a gap of 90000 s gives 1500 minutes, 25 hours and 1 day, so the result is "1
        // day ago". Each larger unit is checked first.
        if (days > 0) {
            return days > 1 ? days + " days ago" : days + " day ago";
        } else if (hours > 0) {
            return hours > 1 ? hours + " hours ago" : hours + " hour ago";
        } else if (minutes > 0) {
            return minutes > 1 ? minutes + " minutes ago" : minutes + " minute ago";
        } else if (diffSeconds > 0) {
            return diffSeconds > 1 ? diffSeconds + " seconds ago" : diffSeconds + " second ago";
        } else {
            // Reached when the gap is zero or negative, for example a timestamp slightly ahead of
            // the device clock.
            return "a moment ago";
        }
    }


    /**
     * Binds the views and starts in the idle state: the backup layout is shown and the progress
     * layout is hidden.
     */
    private void initViews() {
        backupImage = (ImageView) findViewById(R.id.imgBackup);
        contactInfoText = (TextView) findViewById(R.id.txtBackupContactInfo);
        contactNameText = (TextView) findViewById(R.id.txtContactName);
        backupNowText = (TextView) findViewById(R.id.txtBackupNow);
        infoText = (TextView) findViewById(R.id.txtInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backupLayout = (RelativeLayout) findViewById(R.id.myBackupLayout);
        backupProgressLayout = (LinearLayout) findViewById(R.id.backupProgressLinear);
        backupLayout.setVisibility(View.VISIBLE);
        backupProgressLayout.setVisibility(View.GONE);
        backupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during a running export are ignored, so only one worker thread and one
                // output file exist at a time.
                if (!backingUp) {
                    backupLayout.setVisibility(View.GONE);
                    backupProgressLayout.setVisibility(View.VISIBLE);
                    backupNowText.setText("Backing up...");

                    try {
                        // Set before the work starts so repeated taps cannot launch a second
                        // backup. backupContacts clears it when the backup is done or there is
                        // nothing to back up.
                        backingUp = true;
                        backupContacts();
                    } catch (Exception e) {
                        // backupContacts can throw here when the output file cannot be opened. The
                        // exception is only printed.
                        e.printStackTrace();
                    }
                }

            }
        });
        backupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens the list of stored backups without starting a new export.
                Intent showBackups = new Intent(BackupContacts.this, MyBackupActivity.class);
                BackupContacts.this.startActivity(showBackups);
            }
        });
    }

    /**
     * Runs on the UI thread until the worker starts. It expects backingUp to be true and the
     * progress layout to be visible already. The worker owns the contacts cursor and the writer
     * from then on, and it closes both when it finishes.
     */
    public void backupContacts() throws IOException {
        // A null projection returns every column. The HAS_PHONE_NUMBER column is read from this
        // cursor later.
        final Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // An empty contacts cursor writes no file and starts no thread; the screen is reset for
        // another try.
        if (phones.moveToFirst()) {
            final int idIndex = phones.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameIndex = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            // The millisecond clock value names the file, and the same name goes into the backup
            // record, so separate exports get separate files.
            final String fileName = String.valueOf(System.currentTimeMillis());
            final File file = new File(this.getExternalFilesDir(null), fileName + ".vcf");
            file.setReadable(true);
            // The writer is opened here, on the calling thread, so an IOException surfaces to the
            // tap handler rather than inside the worker.
            final FileWriter fw = new FileWriter(file);
            // This counts every contact row, including ones that write no card later. It serves as
            // the progress denominator and as the total stored in the record.
            final int totalContacts = phones.getCount();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker reads the shared cursor by absolute position, one contact per
                        // pass.
                        for (int i = 0; i < phones.getCount(); i++) {
                            String nameWhere;
                            String[] nameWhereParams;
                            Cursor nameCursor;
                            phones.moveToPosition(i);

                            String id = phones.getString(idIndex);
                            String name = phones.getString(nameIndex);
                            String firstname = "", lastname = "", middleName = "";
                            nameWhere = ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID + " = ?";
                            nameWhereParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};
                            nameCursor = null;
                            try {


                                // Only the first structured-name row is read. Ordering by given
                                // name decides which row that is when a contact has several.
                                nameCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, nameWhere, nameWhereParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                // Contacts without a name row are skipped entirely
                                if (nameCursor == null) {
                                    continue;
                                }
                                nameCursor.moveToFirst();
                                if (nameCursor.getCount() > 0) {

                                    lastname = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    firstname = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    middleName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                }


                            } catch (Exception e) {
                                // A failure in the name lookup resets only middleName. Any family
                                // or given name already read is kept.
                                middleName = "";
                            } finally {
                                if (nameCursor != null) {
                                    nameCursor.close();
                                }
                            }

                            // Semicolons are removed because the N line separates its parts with
                            // ';'. "Van;Dam" becomes "VanDam", and a null becomes an empty string.
                            if (lastname == null) {
                                lastname = "";
                            } else {
                                lastname = lastname.replaceAll(";", "");
                            }

                            if (firstname == null) {
                                firstname = "";
                            } else {
                                firstname = firstname.replaceAll(";", "");
                            }
                            if (middleName == null) {
                                middleName = "";
                            } else {
                                middleName = middleName.replaceAll(";", "");
                            }
                            // With no display name, the name falls back to family plus given.
                            // Family "Smith" and given "Ann" give "Smith Ann". If both are empty,
                            // the result is a single space.
                            if (name == null) {
                                name = lastname + " " + firstname;
                            } else {
                                name = name.replaceAll(";", "");
                            }

                            Cursor phoneCursor = null;

                            // -1 matches no case in the TEL switch, so a card gets a phone line
                            // only when a phone row sets a type.
                            int phoneType = -1;
                            final int contactNumber = i + 1;

                            String phoneNumber = "";
                            // Only contacts flagged as having a number get a phone query, a
                            // progress update and the pause. Others pass silently.
                            if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                                try {
                                    phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                                    // The anonymous Runnable can only capture a local that is
                                    // never reassigned. name is reassigned above, so it is copied
                                    // first.
                                    final String finalName = name;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalName == null) {
                                                contactNameText.setText("");
                                            } else {
                                                contactNameText.setText("" + finalName);
                                            }
                                            contactInfoText.setText("Backup contact " + contactNumber + " of " + totalContacts);
                                            // Integer percentage. Contact 3 of 8 gives 300 / 8 =
                                            // 37.
                                            int progress = contactNumber * 100 / totalContacts;
                                            progressBar.setProgress(progress);
                                        }
                                    });
                                    try {
                                        // Adds 50 ms per contact with a number. 200 such contacts
                                        // add at least 10 seconds to the export.
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (phoneCursor.moveToFirst()) {
                                        System.out.println("N:" + lastname + ";" + firstname + ";" + middleName + ";" + ";");

                                        // Loops over every number, but phoneNumber and
                                        // phoneType keep only the values from the last row.
                                        // Only one TEL line is written per card.
                                        do {

                                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                            System.out.println("FN:" + name + " " + phoneNumber);

                                            // The type is taken only when the contact has a
                                            // non-blank name or the current row has a non-empty
                                            // number.
                                            if (!(name == null || name.trim().equalsIgnoreCase("")) || !(phoneNumber == null || phoneNumber.equalsIgnoreCase(""))) {
                                                phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                Log.d("phoneNumber:", phoneNumber);
                                            }

                                        } while (phoneCursor.moveToNext());
                                    }

                                } catch (Exception e) {
                                } finally {
                                    if (phoneCursor != null) {
                                        phoneCursor.close();
                                    }
                                }
                            }

                            // A card is written only when there is a non-blank name or a non-empty
                            // number. A name of " " with no number writes nothing.
                            if (!(name == null || name.trim().equalsIgnoreCase(""))
                                    || !(phoneNumber == null || phoneNumber.equalsIgnoreCase(""))) {

                                fw.write("BEGIN:VCARD\r\n");
                                fw.write("VERSION:4.0\r\n");
                                // The N value has five parts: family, given, middle, then empty
                                // prefix and suffix. Each line ends in CRLF as vCard requires.
                                fw.write("N:" + lastname + ";" + firstname + ";" + middleName + ";" + ";" + "\r\n");
                                fw.write("FN:" + name + "\r\n");
                                // Only home, mobile and work numbers become a TEL line, written as
                                // a tel: URI value. Any other type, or -1, writes no phone line.
                                switch (phoneType) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        fw.write("TEL;TYPE=home,voice;VALUE=uri:" + "tel:" + phoneNumber + "\r\n");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        fw.write("TEL;TYPE=mobile,voice;VALUE=uri:" + "tel:" + phoneNumber + "\r\n");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                        fw.write("TEL;TYPE=work,voice;VALUE=uri:" + "tel:" + phoneNumber + "\r\n");
                                        break;
                                }
                                // Query email details
                                String email = "";
                                try {
                                    // Only the first email row is used. Any failure in this lookup
                                    // is swallowed and leaves email empty.
                                    Cursor emailCursor = BackupContacts.this.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                            new String[]{id},
                                            null
                                    );

                                    if (emailCursor != null && emailCursor.moveToFirst()) {
                                        email = emailCursor.getString(emailCursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Email.ADDRESS));
                                    }
                                    if (emailCursor != null) {
                                        emailCursor.close();
                                    }
                                } catch (Exception e) {
                                }
                                // An address is written only if it is non-empty and matches the
                                // platform's email pattern. Otherwise the card has no EMAIL line.
                                if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                    fw.write("EMAIL:" + email + "\r\n");
                                }


                                fw.write("END:VCARD" + "\r\n");

                            }

                        }
                        // The writer must be closed before file.length() is read just below, so
                        // the recorded size includes all buffered text.
                        fw.close();

                        ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(BackupContacts.this);
                        BackupData data = new BackupData();
                        data.setFileName(fileName + ".vcf");
                        // Whole kilobytes by integer division. 3000 bytes records "2", and a file
                        // under 1024 bytes records "0".
                        data.setFileSize(String.valueOf(file.length() / 1024)); // In KB
                        // Stored as a millisecond string, the same form that formatTimeAgo parses.
                        data.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                        data.setTotalContacts(totalContacts);
                        dbHelper.insertBackup(data);
                        // The view changes must run on the UI thread. backingUp is cleared last,
                        // after the list screen is started.
                        BackupContacts.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backupLayout.setVisibility(View.VISIBLE);
                                backupProgressLayout.setVisibility(View.GONE);
                                backupNowText.setText("Backup Now");
                                Intent showBackups = new Intent(BackupContacts.this, MyBackupActivity.class);
                                BackupContacts.this.startActivity(showBackups);
                                backingUp = false;
                            }
                        });


                    } catch (IOException e) {
                        // A write failure skips the database record. The contacts cursor is still
                        // closed after this block.
                        e.printStackTrace();
                    }
                    phones.close();


                }
            });
            t.start();


        } else {
            // An empty contact list writes no file. The screen returns to idle at once, on the
            // calling thread.
            phones.close();
            backupLayout.setVisibility(View.VISIBLE);
            backupProgressLayout.setVisibility(View.GONE);
            backupNowText.setText("Backup Now");
            backingUp = false;
        }
    }

    @Override
    public void onBackPressed() {
        // While an export runs, Back asks for confirmation instead of leaving. Cancel only
        // dismisses the dialog, and when idle the default Back behaviour applies.
        if (backingUp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage("Are you sure you want to stop backing up.?");

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Yes closes this screen with finish(). The dialog itself does nothing to the
                    // worker thread.
                    finish();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            super.onBackPressed();
        }
    }
}
