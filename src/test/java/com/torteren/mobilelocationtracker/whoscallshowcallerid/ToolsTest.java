/*
 * Drives the app's contact tools screens end to end under Robolectric. Tests seed the phone's
 * contacts through StandIns, start an activity, and run the main looper until sync or UI work
 * settles. They then click views and check the screen, the contacts provider, saved preferences
 * and backup files. A screen opened from another is built from the intent the earlier activity
 * queued, so openTools, openDuplicates and openDetail must run in that order. The
 * ContactSyncManager singleton carries sync flags and duplicate groups across tests in one
 * process, so setUp resets them first.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.BackupListAdapter;
import com.example.object.BackupData;
import com.example.object.ContactData;
import com.example.util.ContactSyncManager;
import com.google.gson.Gson;
import com.pelmelin.utils.PreferenceManager;
import com.zentarel.ContactsDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torteren.mobilelocationtracker.whoscallshowcallerid.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Content resolver of the current test's application, taken anew in setUp after the providers
     * are registered.
     */
    ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The sync state is one object for the whole process.
        ContactSyncManager syncState = ContactSyncManager.getInstance();
        // These flags must start false because waitFor polls facebookSynced and contactsLoaded; a
        // true left by an earlier test would end the wait before this test's sync ran.
        syncState.serviceStarted = syncState.contactsLoaded = syncState.facebookSynced = syncState.syncInProgress = false;
        // Cleared so a group map built from an earlier test's contacts cannot be read before this
        // test's sync fills it.
        syncState.duplicateContacts = null;
    }

    /** Two Ann Lees (one name group) and Bob and Bobby on one number (one phone group), then the tools screen loaded. */
    ToolsActivity openTools() throws Exception {
        // The two Ann Lees share a name but not a number, and Bob and Bobby share 2125550200 under
        // different names: one name group plus one phone group, the "2" the count view shows.
        StandIns.addContact("Ann Lee", "2125550101", "ann@gmail.com");
        StandIns.addContact("Ann Lee", "2125550102", "ann@gmail.com");
        StandIns.addContact("Bob Stone", "2125550200", null);
        StandIns.addContact("Bobby Stone", "2125550200", null);
        // The wait below polls the main looper for up to 10 s until the updating layout is gone
        // and both sync flags are set.
        ToolsActivity tools = Robolectric.setupActivity(ToolsActivity.class);
        waitFor(() -> tools.findViewById(R.id.updatingLayout).getVisibility() == View.GONE
                && ContactSyncManager.getInstance().facebookSynced && ContactSyncManager.getInstance().contactsLoaded);
        return tools;
    }

    @Test
    public void theSyncFindsTheContactsAndTheirDuplicates() throws Exception {
        ToolsActivity tools = openTools();
        // All four raw contacts come back, the two Ann Lees included.
        assertEquals(4, ContactSyncManager.getInstance().simContacts.size());
        TextView count = tools.findViewById(R.id.txtDuplicatesCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        ArrayList<String> names = new ArrayList<>();
        // The expected order is both insertion order and alphabetical order, so this check does
        // not tell the two apart.
        for (ContactData contact : ContactSyncManager.getInstance().foreignContacts) names.add(contact.getName());
        assertEquals(Arrays.asList("Ann Lee", "Ann Lee", "Bob Stone", "Bobby Stone"), names);
    }

    @Test
    public void threeContactsOnOneNumberMakeOneGroup() throws Exception {
        // The same local number written three ways (with +1, plain, with a leading 0); the single
        // group expected below means the sync treats all three as one number.
        StandIns.addContact("Cy One", "+1 212 555 0400", null);
        StandIns.addContact("Cy Two", "212 555 0400", null);
        StandIns.addContact("Cy Three", "0212 555 0400", null);
        ToolsActivity tools = Robolectric.setupActivity(ToolsActivity.class);
        waitFor(() -> ContactSyncManager.getInstance().facebookSynced && ContactSyncManager.getInstance().contactsLoaded);
        // One group holding three contacts, not three pairs: the count shown is of groups, not
        // contacts.
        assertEquals(1, ContactSyncManager.getInstance().duplicateContacts.get("Duplicate Phones").size());
        assertEquals("1", ((TextView) tools.findViewById(R.id.txtDuplicatesCount)).getText().toString());
    }

    /** The duplicates screen, opened from the tools screen, with its first group open. */
    DuplicateContactsActivity openDuplicates(ToolsActivity tools) {
        // The click only queues an intent on the tools activity; getNextStartedActivity takes it
        // off the queue to build the screen, so it can be read once.
        tools.findViewById(R.id.duplicatesLinear).performClick();
        DuplicateContactsActivity duplicates = Robolectric.buildActivity(DuplicateContactsActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().get();
        ((ExpandableListView) duplicates.findViewById(R.id.duplicatesList)).expandGroup(0);
        // Lets the list lay out the expanded group's rows before openDetail reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return duplicates;
    }

    /** The detail screen of the first group's first entry, opened with its info button. */
    DuplicateContactDetailActivity openDetail(DuplicateContactsActivity duplicates) {
        ((ExpandableListView) duplicates.findViewById(R.id.duplicatesList)).getChildAt(1).findViewById(R.id.imgInfo).performClick();
        // getChildAt(1) is the first entry, since row 0 of the expanded list is the group header.
        return Robolectric.buildActivity(DuplicateContactDetailActivity.class,
                shadowOf(duplicates).getNextStartedActivity()).setup().get();
    }

    int contactCount() {
        // Counts rows of Contacts, not raw contacts or phone rows; the merge test expects 4 to
        // become 3.
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void mergingTwoDuplicatesKeepsOneContactWithBothNumbersUnderTheNewName() throws Exception {
        ToolsActivity tools = openTools();
        DuplicateContactsActivity duplicates = openDuplicates(tools);
        // Merging with nothing selected must only show a toast and leave all 4 contacts.
        duplicates.mergeButton.performClick();
        assertEquals("Select contacts to merge.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, contactCount());

        DuplicateContactDetailActivity detail = openDetail(duplicates);
        detail.findViewById(R.id.imgEdit).performClick();
        // Picks a new name in the edit dialog instead of an existing one, so the merged contact is
        // "Ann Smith".
        ShadowDialog.getLatestDialog().findViewById(R.id.rdoNewName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtNewName)).setText("Ann Smith");
        confirm();
        // Marking the pair as duplicates selects it for merging, which the button label counts as
        // "Merge (1)".
        detail.findViewById(R.id.btnTheseAreDuplicates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Merge (1)", duplicates.mergeButton.getText().toString());
        duplicates.mergeButton.performClick();

        assertTrue(duplicates.isFinishing());
        // The two Ann Lees became one contact; both 2125550101 and 2125550102 stay under the new
        // name.
        assertEquals(3, contactCount());
        try (Cursor phones = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.DISPLAY_NAME + " = ?", new String[]{"Ann Smith"}, Phone.NUMBER)) {
            assertEquals(2, phones.getCount());
        }
        // The merged name also reaches the preference that PreferenceManager.getLocation reads.
        assertTrue(PreferenceManager.getLocation(tools).contains("Ann Smith"));
        TextView count = tools.findViewById(R.id.txtDuplicatesCount);
        // Only the Bob phone group is left, so the count falls from 2 to 1; polled with waitFor
        // rather than read at once, so a recount done through the main looper has time to land.
        waitFor(() -> "1".equals(count.getText().toString()));
    }

    @Test
    public void notDuplicatesLeaveTheList() throws Exception {
        DuplicateContactsActivity duplicates = openDuplicates(openTools());
        DuplicateContactDetailActivity detail = openDetail(duplicates);
        // Marking the entry as not duplicates closes the detail screen and empties the name group,
        // but deletes no contact.
        detail.findViewById(R.id.btnTheseArentDuplicates).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detail.isFinishing());
        // "Duplicate Contacts" is the key of the name group built from the two Ann Lees.
        assertTrue(ContactSyncManager.getInstance().duplicateContacts.get("Duplicate Contacts").isEmpty());
        assertEquals(4, contactCount());
    }

    /** The first view under root that shows the text. */
    static View withText(View root, String text) {
        // Searches depth first in child order, a matching TextView before its children; gives null
        // when no view shows exactly the text, and a caller's performClick on that result then
        // throws.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Clicks the positive button of the latest dialog, which must be a support AlertDialog, then
     * idles the main looper so work the click posts finishes before the caller asserts.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cleanUpDeletesTheCheckedContactsOfAnAccount() throws Exception {
        ToolsActivity tools = openTools();
        tools.findViewById(R.id.cleanUpLinear).performClick();
        CleanUpActivity cleanUp = Robolectric.buildActivity(CleanUpActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        RecyclerView list = cleanUp.findViewById(R.id.cleanUpList);
        // Idled after the list is found so its rows are laid out before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        View account = list.getChildAt(0);
        assertEquals("ann@gmail.com", ((TextView) account.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("2", ((TextView) account.findViewById(R.id.txtCounts)).getText().toString());
        // Opening the account fills the same list with its contacts, so children 0 and 1 below are
        // the two Ann Lee entries.
        account.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The long click and the checkbox click together choose both Ann Lee entries, as the count
        // falling from 4 to 2 shows.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).findViewById(R.id.chkContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete is found by its shown text anywhere in the window, not by an id.
        withText(cleanUp.getWindow().getDecorView(), "Delete").performClick();
        confirm();

        assertTrue(cleanUp.isFinishing());
        assertEquals(2, contactCount());
        assertFalse(PreferenceManager.getLocation(cleanUp).contains("Ann Lee"));
    }

    @Test
    public void theSyncKeepsAContactsNumbersOfEveryType() throws Exception {
        StandIns.addContact("Cal Moss", "+1 212 555 0300", null);
        ContentValues home = new ContentValues();
        // Relies on Cal Moss, the only contact added, having raw contact id 1, so the home number
        // joins that contact.
        home.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        home.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        home.put(Phone.NUMBER, "+1 212 555 0301");
        home.put(Phone.TYPE, Phone.TYPE_HOME);
        resolver.insert(ContactsContract.Data.CONTENT_URI, home);
        ContactData cal = new ContactData();
        // Loads the numbers of contact "1" directly, without a sync; the expected values have the
        // +1 and spaces stripped and keep each number under its own type.
        ContactSyncManager.getInstance().loadPhoneNumbers(RuntimeEnvironment.getApplication(), cal, "1");
        assertEquals("[2125550300]", String.valueOf(cal.getAllNumbersWithType().get(Phone.TYPE_MOBILE)));
        assertEquals("[2125550301]", String.valueOf(cal.getAllNumbersWithType().get(Phone.TYPE_HOME)));
    }

    @Test
    public void aBlockedNumberIsUnblocked() {
        ContactData blockedContact = new ContactData();
        blockedContact.setName("Eve");
        blockedContact.setPhonenumber("2125550300");
        blockedContact.setCountryCode("1");
        blockedContact.setPhotoId("");
        // The blocked list is stored as Gson JSON of a list, here of one contact, the form the
        // blocked screen reads back.
        PreferenceManager.setBlockedContacts(RuntimeEnvironment.getApplication(), new Gson().toJson(Collections.singletonList(blockedContact)));
        BlockUserActivity blocked = Robolectric.setupActivity(BlockUserActivity.class);
        RecyclerView list = blocked.findViewById(R.id.blockedList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Eve", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, blocked.findViewById(R.id.txtNoBlocked).getVisibility());

        list.getChildAt(0).findViewById(R.id.unblockLayout).performClick();
        // After confirming, the stored list is the JSON of an empty list, "[]", and the empty text
        // shows.
        confirm();
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.txtNoBlocked).getVisibility());
        assertEquals("[]", PreferenceManager.getBlockedContacts(blocked));
    }

    @Test
    public void nothingBlockedShowsTheEmptyList() {
        // With no blocked list ever saved, the screen shows its empty text.
        BlockUserActivity blocked = Robolectric.setupActivity(BlockUserActivity.class);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.txtNoBlocked).getVisibility());
    }

    @Test
    public void aRecycledBackupRowLeavesTheOtherBackupsChoice() {
        // Time "0" is set on both so binding can show a time; only first is checked.
        BackupData first = new BackupData(), second = new BackupData();
        first.setTimeInMillies("0");
        second.setTimeInMillies("0");
        first.setChecked(true);
        BackupListAdapter adapter = new BackupListAdapter(Robolectric.setupActivity(MyBackupActivity.class), new ArrayList<>(Arrays.asList(first, second)));
        // A FrameLayout is the parent only so the row can be inflated, view type 0.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is bound to first, then to second, as when a row is recycled; the second
        // bind must not write its unchecked state into first.
        adapter.onBindViewHolder(row, 1);
        assertTrue(first.isChecked());
    }

    @Test
    public void backUpThreeContactsRestoreTwoAndDeleteTheBackup() throws Exception {
        StandIns.addContact("Ann Lee", "2125550101", "ann@gmail.com");
        StandIns.addContact("Bob Stone", "2125550200", null);
        StandIns.addContact("Cy Young", "2125550300", null);
        BackupContacts backup = Robolectric.setupActivity(BackupContacts.class);
        backup.findViewById(R.id.imgBackup).performClick();
        // peek leaves the intent queued, so the backups screen below can still be built from it;
        // its arrival marks the end of the backup.
        waitFor(() -> shadowOf(backup).peekNextStartedActivity() != null);
        // A new tools screen shows the time of the backup just made.
        TextView latestBackup = Robolectric.setupActivity(ToolsActivity.class).findViewById(R.id.txtLatestBackup);
        assertTrue(latestBackup.getText().toString().startsWith("Latest Backup : "));
        MyBackupActivity backups = Robolectric.buildActivity(MyBackupActivity.class, shadowOf(backup).getNextStartedActivity()).setup().get();
        RecyclerView list = backups.findViewById(R.id.backupList);
        shadowOf(Looper.getMainLooper()).idle();
        // A full backup of the three added contacts.
        assertEquals("Full backup (3)", ((TextView) list.getChildAt(0).findViewById(R.id.txtBackup)).getText().toString());
        list.getChildAt(0).performClick();
        // The restore intent's fileName extra names a file under the app's external files
        // directory.
        Intent toRestore = shadowOf(backups).getNextStartedActivity();
        File file = new File(backups.getExternalFilesDir(null), toRestore.getStringExtra("fileName"));
        assertTrue(file.exists());

        // All raw contacts go, so what is counted after restore is only what it wrote.
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class, toRestore).setup().get();
        ListView cards = restore.findViewById(R.id.contactsList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, cards.getCount());
        restore.findViewById(R.id.btnRestore).performClick();
        assertEquals("Select contacts to restore.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contactCount());
        // Checks the first and third cards, Ann Lee and Cy Young, leaving out Bob Stone; the two
        // phone rows come back sorted by number.
        cards.getChildAt(0).findViewById(R.id.chkContact).performClick();
        cards.getChildAt(2).findViewById(R.id.chkContact).performClick();
        restore.findViewById(R.id.btnRestore).performClick();
        assertTrue(restore.isFinishing());
        try (Cursor phones = resolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.NUMBER)) {
            assertEquals(2, phones.getCount());
            phones.moveToFirst();
            assertEquals("Ann Lee 2125550101", phones.getString(0) + " " + phones.getString(1));
            phones.moveToNext();
            assertEquals("Cy Young 2125550300", phones.getString(0) + " " + phones.getString(1));
        }

        // Deleting the one backup removes its database record and its file and shows the
        // no-backups text.
        list.getChildAt(0).findViewById(R.id.chkBackup).performClick();
        backups.findViewById(R.id.btnDelete).performClick();
        assertEquals(View.VISIBLE, backups.findViewById(R.id.txtNoBackups).getVisibility());
        assertTrue(ContactsDbHelper.getInstance(backups).getAllBackups().isEmpty());
        assertFalse(file.exists());

        // With no contacts there is nothing to back up, and the screen is ready for another try.
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        backup.findViewById(R.id.imgBackup).performClick();
        assertEquals(View.VISIBLE, backup.findViewById(R.id.myBackupLayout).getVisibility());
        backup.onBackPressed();
        assertTrue(backup.isFinishing());
    }
}
