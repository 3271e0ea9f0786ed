/*
 * Backs a RecyclerView of cleanup rows in one of three modes fixed by the constructor: accounts
 * with their contact counts, single contacts, or contact groups listed under sorted keys. In
 * contact mode, each ContactData's checked flag holds the selection. Long presses and checkbox
 * taps start a support action mode, whose callback handles select-all and delete, and
 * refreshSelection keeps its title and allSelected in step with the checked count. Deleting sends
 * one batch to the contacts provider, then drops the same IDs from the adapter list and the shared
 * ContactSyncManager lists, and writes those lists to preferences as JSON. Row taps in account and
 * key mode hand a contact list to the host, which the code casts to CleanUpActivity.
 */
package com.example.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.fragment.ToolsFragment;
import com.example.object.AccountsInfo;
import com.example.object.ContactData;
import com.example.util.ContactSyncManager;
import com.example.util.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.CleanUpActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.LetterTileProvider;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter
{
    /**
     * In contact mode these are the rows in order; each entry's checked flag is the selection
     * state that countChecked, refreshSelection and deleteSelected read.
     */
    ArrayList<ContactData> contacts;
    List<AccountsInfo> accounts;
    /**
     * Row taps and the editor launch cast this to CleanUpActivity, so those paths need that host
     * class.
     */
    AppCompatActivity activity;
    /**
     * Edge length in pixels of generated letter tiles; only the contact and key constructors set
     * it, and only those two modes draw tiles.
     */
    int tileSize;
    /**
     * Created only by the contact constructor, since only contact rows can start selection.
     */
    SelectionActionCallback actionCallback;
    /**
     * Non-null while the selection bar is showing; startSelection opens a new one only when this
     * is null.
     */
    ActionMode actionMode;
    /**
     * selectionMode makes a row tap toggle its check instead of opening the editor; allSelected is
     * true when every contact is checked and drives the select-all toggle.
     */
    boolean selectionMode, allSelected;
    // Which constructor built the adapter decides what the rows show
    final int CONTACT_MODE = 1;
    final int ACCOUNT_MODE = 2;
    final int KEY_MODE = 3;
    int mode = 0;
    /**
     * Key mode: each key labels a group of contacts, shown as one row.
     */
    HashMap<String,ArrayList<ContactData>> groupedContacts;
    /**
     * Keys copied at construction and sorted; getItemCount uses the map's size, so the map must
     * keep the same keys while the adapter is in use.
     */
    String[] sortedKeys;
    boolean includeNumbers;
    /**
     * Shared singleton whose three lists removeFromLists edits and saveContacts writes out.
     */
    ContactSyncManager store = ContactSyncManager.getInstance();

    public ContactsAdapter (AppCompatActivity activity, ArrayList<ContactData> contacts) {
        this.activity = activity;
        this.contacts = contacts;
        mode = CONTACT_MODE;
        this.tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        actionCallback = new SelectionActionCallback();
    }

    /**
     * Copies the key set into an array and sorts it in natural String order, which is
     * case-sensitive: keys "b", "B", "a" show as "B", "a", "b".
     */
    public ContactsAdapter(AppCompatActivity activity, HashMap<String,ArrayList<ContactData>> contacts, boolean includeNumbers ) {
        this.activity = activity;
        this.groupedContacts    =   contacts;
        this.includeNumbers     =   includeNumbers;
        mode = KEY_MODE;
        Set<String> keys = groupedContacts.keySet();
        sortedKeys = new String[keys.size()];
        System.arraycopy(keys.toArray(new String[keys.size()]),0,sortedKeys,0,keys.size());
        Arrays.sort(sortedKeys);
        this.tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Sets no tile size or action callback, so account rows use fixed icons and never start
     * selection.
     */
    public ContactsAdapter(AppCompatActivity activity, List<AccountsInfo> accounts) {
        this.activity = activity;
        this.accounts = accounts;
        mode = ACCOUNT_MODE;
    }

    class RowViewHolder extends RecyclerView.ViewHolder
    {
        RoundedImageView profileImage;
        TextView nameText;
        TextView numberText;
        TextView countText;
        LinearLayout layout;
        AppCompatCheckBox checkBox;

        public RowViewHolder(View itemView) {
            super(itemView);
            layout =  (LinearLayout)itemView.findViewById(R.id.mainLayout);
            profileImage = (RoundedImageView)itemView.findViewById(R.id.imgProfile);
            nameText = (TextView)itemView.findViewById(R.id.txtUserName);
            numberText = (TextView)itemView.findViewById(R.id.txtNumber);
            countText = (TextView)itemView.findViewById(R.id.txtCounts);
            checkBox   =   (AppCompatCheckBox) itemView.findViewById(R.id.chkContact);
            // The checkbox starts hidden; only contact-mode binding makes it visible.
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * One layout serves all three modes; bindRow fills or hides its text views per mode.
     */
    public RowViewHolder createRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.cleanup_list_item, parent, false);
        return new RowViewHolder(itemView);
    }

    /**
     * Branches on mode. Every listener keeps the position passed here, and notifyItemChanged or
     * notifyDataSetChanged rebinds rows so those listeners are replaced.
     */
    public void bindRow(RowViewHolder row, final int position) {
        if(mode == ACCOUNT_MODE){
            // Icon is picked by a case-sensitive substring of the account type: "google" is tested
            // before "whatsapp", and any other type gets the generic box.
            if(accounts.get(position).getAccountType().contains("google"))
                row.profileImage.setImageResource(R.drawable.icn_google);
            else if(accounts.get(position).getAccountType().contains("whatsapp"))
                row.profileImage.setImageResource(R.drawable.icn_whatsapp_gree);
            else
                row.profileImage.setImageResource(R.drawable.icn_accountbox);

            // The count is the size of the account's contact list; prefixing with an empty string
            // turns values into text, and a null name or id shows as "null".
            row.countText.setText(""+accounts.get(position).getContactsList().size());
            row.numberText.setText(""+accounts.get(position).getAccountId());
            row.nameText.setText(""+accounts.get(position).getAccountName());

            row.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this account's contacts in the host and titles the action bar with the
                    // account name.
                    CleanUpActivity cleanUpActivity = (CleanUpActivity) activity;
                    cleanUpActivity.showContacts(accounts.get(position).getContactsList());
                    cleanUpActivity.getSupportActionBar().setTitle(accounts.get(position).getAccountName());
                }
            });
        }else if(mode == CONTACT_MODE){
            row.checkBox.setVisibility(View.VISIBLE);
            // Image fallback order: profile picture, then photo id, each loaded by Glide when
            // non-empty, then a letter tile built from the name, then the default drawable when
            // the name is null.
            if((contacts.get(position).getProfilePic()!=null && !contacts.get(position).getProfilePic().equals(""))){
                Glide.with
                        (activity)
                        .load(contacts.get(position).getProfilePic())
                        .into(row.profileImage);
            } else if((contacts.get(position).getPhotoId()!=null && !contacts.get(position).getPhotoId().equals("")))
                {
                    Glide.with
                            (activity)
                            .load(contacts.get(position).getPhotoId())
                            .into(row.profileImage);
                }else if(contacts.get(position).getName()!=null){
                // Initials come from splitting on single spaces: "Ann Lee" gives "AL", while "
                // Ann" splits into "" and "Ann", skips the empty first part and gives "A". The
                // position, as text, is passed as the tile's second argument.
                String[] names =  contacts.get(position).getName().split(" ");
                if(names.length > 0)
                    try{
                        LetterTileProvider tileProvider = new LetterTileProvider(activity);
                        Bitmap letterTile;
                        if(names.length >=2 && names[0].length() > 0 && names[1].length() > 0 )
                            letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0))+String.valueOf(names[1].charAt(0)), ""+position, tileSize, tileSize);
                        else if(names[0]!=null && names[0].length() > 0)
                            letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), ""+position, tileSize, tileSize);
                        else if (names[1]!=null && names[1].length() > 0){
                            names[1].replaceAll(" ","");
                            letterTile = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), ""+position, tileSize, tileSize);
                        }else
                            letterTile = tileProvider.getLetterTile("##", ""+position, tileSize, tileSize);
                        row.profileImage.setImageBitmap(letterTile);
                    }catch(Exception e){e.printStackTrace();}
                else
                    row.profileImage.setImageResource(R.drawable.userdefault);
            }else
                row.profileImage.setImageResource(R.drawable.userdefault);

            // A contact with no name shows its phone number in the name slot; the number and count
            // views are hidden in this mode.
            if (contacts.get(position).getName() == null){
                row.nameText.setText(""+contacts.get(position).getPhonenumber());
            }else {
                row.nameText.setText(""+contacts.get(position).getName());
            }
            row.numberText.setVisibility(View.GONE);
            row.countText.setVisibility(View.GONE);
            // Checked rows get the pressed background, so the highlight follows the model flag on
            // every bind.
            if(contacts.get(position).isChecked())
                row.layout.setBackgroundResource(R.color.pressed_color);
            else
                row.layout.setBackgroundResource(R.color.white);

            row.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside selection mode a tap opens the system editor. Inside it, the tap
                    // toggles the check, and refreshSelection ends the mode if nothing is left
                    // checked.
                    if(selectionMode) {
                        contacts.get(position).setChecked(!contacts.get(position).isChecked());
                        refreshSelection(false);
                        notifyItemChanged(position);
                    } else
                        openContactEditor(contacts.get(position).getContactID(),position);
                }
            });

            row.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press always marks the row and starts selection mode if it is not
                    // already running. It is consumed, so no click follows to uncheck the row.
                    contacts.get(position).setChecked(true);
                    notifyItemChanged(position);
                    startSelection(false);
                    return true;
                }
            });

            // The checkbox is set from the model on each bind before its listener is attached.
            row.checkBox.setChecked(contacts.get(position).isChecked());
            row.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("Clicked position::::");
                    contacts.get(position).setChecked(!contacts.get(position).isChecked());
                    // The first check made through the box opens selection mode. startSelection
                    // already calls refreshSelection, which then runs again on the next line.
                    if(!selectionMode && contacts.get(position).isChecked())
                        startSelection(false);
                    refreshSelection(false);
                    notifyItemChanged(position);
                }
            });
        } else if(mode == KEY_MODE){
            System.out.println("Organizational Keys::::"+sortedKeys[position]);
            // Key rows reuse the initials logic on the key text itself, so the key "Work Team"
            // gives "WT".
            String[] names =  sortedKeys[position].split(" ");
            if(names.length > 0)
                try{
                    LetterTileProvider tileProvider = new LetterTileProvider(activity);
                    Bitmap letterTile;
                    if(names.length >=2 && names[0].length() > 0 && names[1].length() > 0 )
                        letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0))+String.valueOf(names[1].charAt(0)), ""+position, tileSize, tileSize);
                    else if(names[0]!=null && names[0].length() > 0)
                        letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), ""+position, tileSize, tileSize);
                    else if (names[1]!=null && names[1].length() > 0){
                        names[1].replaceAll(" ","");
                        letterTile = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), ""+position, tileSize, tileSize);
                    }else
                        letterTile = tileProvider.getLetterTile("##", ""+position, tileSize, tileSize);
                    row.profileImage.setImageBitmap(letterTile);
                }catch(Exception e){e.printStackTrace();}
            else
                row.profileImage.setImageResource(R.drawable.userdefault);
            row.nameText.setText(""+sortedKeys[position]);
            // Joins the group's names with " , " and then deletes the last comma: members "A" and
            // "B" build "A , B , " of length 8, and removing index 6 leaves "A , B  ".
            if(groupedContacts.get(sortedKeys[position])!=null && groupedContacts.get(sortedKeys[position]).size()>0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < groupedContacts.get(sortedKeys[position]).size(); i++)
                    builder.append(groupedContacts.get(sortedKeys[position]).get(i).getName() + " , ");
                builder.deleteCharAt(builder.length() - 2);
                row.numberText.setText("" + builder);
            }else{
                row.numberText.setVisibility(View.GONE);
            }
            // The count is the group size; this line reads the group without the null check above,
            // so every key is expected to map to a list.
            row.countText.setText(""+groupedContacts.get(sortedKeys[position]).size());
            row.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the group's contacts in the host and titles the action bar with the
                    // key.
                    CleanUpActivity cleanUpActivity = (CleanUpActivity) activity;
                    cleanUpActivity.showContacts(groupedContacts.get(sortedKeys[position]));
                    cleanUpActivity.getSupportActionBar().setTitle(sortedKeys[position]);

                }
            });
        }
    }

    /**
     *Toolbar functionalities
     */

    public void startSelection(boolean markAll)
    {
        // Opens a new action mode only when none is showing; later calls only refresh the count.
        // markAll keeps the mode open even when nothing is checked.
        if(actionMode==null)
        {
            selectionMode = true;
            actionMode = activity.startSupportActionMode(actionCallback);
        }
        refreshSelection(markAll);
    }

    private void refreshSelection(boolean markAll)
    {
        int checked = countChecked();

        // Ends the mode when the count falls to zero, unless markAll is set. Otherwise the title
        // shows the count, so three checked rows give "3 Selected".
        if(actionMode!=null && checked==0 && !markAll)
        {
            actionMode.finish();
            actionMode = null;
        }
        else
        {
            actionMode.setTitle(checked+" Selected");
        }

        // allSelected is true exactly when every contact is checked, which includes an empty list,
        // where 0 equals 0.
        if(checked==contacts.size())
            allSelected =   true;
        else
            allSelected =   false;
    }

    /**
     * Changes only the model; callers notify the adapter themselves.
     */
    private void setAllChecked(boolean mark) {
        for(int i=0; i<contacts.size(); i++)
            contacts.get(i).setChecked(mark);
    }

    class SelectionActionCallback implements ActionMode.Callback
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The menu is inflated only on API 11 and up.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_action_mode, menu);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Sets a provisional "1 Selected" title, and returning false reports the menu as
            // unchanged. refreshSelection replaces the title with the real count once
            // startSelection has opened the mode.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mode.setTitle("1 Selected");
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId()) {
                case R.id.menu_mark:
                    // Flips the select-all state, swaps the icon to match, then applies it to
                    // every contact. Deselecting all leaves zero checked, so refreshSelection ends
                    // the mode.
                    allSelected =   !allSelected;
                    if(allSelected)
                    {
                        // On Lollipop and up the drawable is loaded with the activity theme; older
                        // versions use the theme-less overload.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            item.setIcon(activity.getResources().getDrawable(R.drawable.select_all, activity.getTheme()));
                        else
                            item.setIcon(activity.getResources().getDrawable(R.drawable.select_all));
                    }else{
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            item.setIcon(activity.getResources().getDrawable(R.drawable.unchecked_all, activity.getTheme()));
                        else
                            item.setIcon(activity.getResources().getDrawable(R.drawable.unchecked_all));
                    }
                    setAllChecked(allSelected);
                    refreshSelection(false);
                    notifyDataSetChanged();
                    break;
                case R.id.action_delete:
                    // Asks for confirmation only when something is checked; otherwise a toast
                    // prompts the user to select.
                    if(countChecked()>0)
                        confirmDelete();
                    else
                        Toast.makeText(activity, "Select contacts to delete.", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Returning false leaves any other menu item unhandled.
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Runs whenever the mode closes, whether through refreshSelection, the back button or
            // the delete path. It clears every check and both flags, so the next long press starts
            // fresh.
            actionMode  =   null;
            selectionMode   =   false;
            setAllChecked(false);
            allSelected =   false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Row count for the active mode; key mode uses the map size, which matches sortedKeys only
        // while the keys stay the same.
        return (mode==ACCOUNT_MODE)?accounts.size():(mode==CONTACT_MODE)?contacts.size():groupedContacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createRow, so the cast holds.
        bindRow((RowViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }


    /**
     * Contact delete function
     */

    private int countChecked()
    {
        // Linear scan over all contacts, repeated on each selection refresh.
        int count   =   0;
        for(int i=0; i<contacts.size(); i++) {
            if (contacts.get(i).isChecked()) {
                count++;
            }
        }
        return  count;
    }

    /**
     * Returns false, with the lists left as they were, when the provider refuses the batch.
     */
    private boolean deleteSelected()
    {
        ArrayList<ContentProviderOperation> deleteOps = new ArrayList<ContentProviderOperation>();
        // Adds one delete per checked contact, matching raw contacts by contact ID, so every raw
        // contact under that contact is targeted.
        for(int i=contacts.size()-1; i>=0; i--)
        {
            if(contacts.get(i).isChecked())
            {
                deleteOps.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID+" = ?", new String[]{contacts.get(i).getContactID()}).build());
            }
        }
        if (deleteOps.size() > 0) {
            try {
                // All deletes go as one batch; the lists change only once it has gone through.
                activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, deleteOps);
                Log.d("Result::", ":::SUCCESS TO DELETE");
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d("Result::", ":::FAILED TO DELETE");
                return false;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.d("Result::", ":::FAILED TO DELETE");
                return false;
            }
        }
        // Removes from the end backward, so remove(i) never shifts an index still to be visited;
        // each removed ID is also dropped from the store lists.
        for(int i=contacts.size()-1; i>=0; i--)
        {
            if(contacts.get(i).isChecked())
            {
                removeFromLists(contacts.get(i).getContactID());
                contacts.remove(i);
            }
        }

        // Saves the store after the in-memory lists change, so the stored JSON reflects the
        // deletions.
        notifyDataSetChanged();
        saveContacts();
        return true;
    }

    private void removeFromLists(String contactID) {
        // Tries the store lists in order and stops at the first list that holds the ID: every
        // match is removed from phoneContacts, or else every match from otherContacts, or else
        // only the first match in invalidContacts.
        boolean isPresent = false;
        // Iterates backward so that removing an entry does not skip the one after it.
        for(int i=store.phoneContacts.size()-1; i>=0; i--) {
            if(store.phoneContacts.get(i).getContactID().equals(contactID)){
                store.phoneContacts.remove(i);
                isPresent = true;
                Log.d("Merge Contact::", ":::::DATA REMOVED FROM NUMBERS");
            }
        }
        if(!isPresent){
            for(int i=store.otherContacts.size()-1; i>=0; i--) {
                if(store.otherContacts.get(i).getContactID().equals(contactID)){
                    store.otherContacts.remove(i);
                    isPresent = true;
                    Log.d("Merge Contact::", ":::::DATA REMOVED FROM WITHOUT NUMBERS");
                }
            }
            if(!isPresent){
                for(int i=store.invalidContacts.size()-1; i>=0; i--) {
                    if(store.invalidContacts.get(i).getContactID().equals(contactID)){
                        store.invalidContacts.remove(i);
                        isPresent = true;
                        Log.d("Merge Contact::", ":::::DATA REMOVED FROM TEMP NUMBERS");
                        break;
                    }
                }
            }
        }

    }

    private void saveContacts() {
        Gson gson = new Gson();
        // The TypeToken subclass records List<ContactData>, so Gson serializes each list with its
        // element type; each list is written to its own preference entry.
        Type contactListType = new TypeToken<List<ContactData>>() {}.getType();
        String contacts = gson.toJson(store.phoneContacts, contactListType);
        String othercontacts = gson.toJson(store.otherContacts, contactListType);
        String tempcontacts = gson.toJson(store.invalidContacts, contactListType);

        PreferenceManager.setLocation(activity, contacts);
        PreferenceManager.setOtherLocation(activity, othercontacts);
        PreferenceManager.setTempLocation(activity, tempcontacts);

        Log.d("Merge Contact::", ":::::DATA SAVED AGAIN");
    }

    private void confirmDelete()
    {
        AlertDialog.Builder confirm =   new AlertDialog.Builder(activity);
        confirm.setTitle("Delete Items");
        // The message states how many contacts are currently checked.
        confirm.setMessage("Delete "+countChecked()+" contacts?");
        confirm.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is finished after the delete whether it succeeded or not; message
                // 1004 is sent only when ToolsFragment has a handler set.
                Toast.makeText(activity, deleteSelected() ? "Contacts are deleted." : "Contacts could not be deleted.", Toast.LENGTH_LONG).show();
                if (ToolsFragment.handler !=null)
                    ToolsFragment.handler.sendEmptyMessage(1004);
                activity.finish();
            }
        });
        confirm.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog confirmDialog = confirm.create();
        confirmDialog.show();
    }


    public void openContactEditor(String contactId, int position) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        // contactId must parse as a decimal long, or Long.parseLong throws NumberFormatException;
        // the URI points at the contact's entry under Contacts.CONTENT_URI.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        i.setData(contactUri);
        // The row position is used as the request code, so it comes back with the result; the host
        // is then flagged as having an editor open.
        activity.startActivityForResult(i, position);
        ((CleanUpActivity)activity).editorOpened   =   true;
    }

}
