/*
 * Shows one contact from a group of suspected duplicates, together with the contacts stored as its
 * duplicates, and lets the user confirm, reject or rename the entry. The contact arrives as JSON
 * in the "data" extra and is parsed in loadContact. groupPosition and childPosition also come from
 * extras and are echoed back in every result. Results travel as Message objects posted to the
 * static DuplicateContactsActivity.handler, with what set to 1003 for the duplicates button, 1002
 * for the not-duplicates button and 1001 for a rename carrying the updated contact. refreshView
 * redraws the header and builds a fresh DuplicateContactsAdapter over the contact's duplicate list
 * at start and after each rename.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ads.AdManager;
import com.bumptech.glide.Glide;
import com.example.object.ContactData;
import com.example.object.DuplicateContactsData;
import com.example.util.ContactSyncManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.LetterTileProvider;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;

/**
 * Acts as its own View.OnClickListener, so the two decision buttons and the header row share one
 * onClick that tells them apart by reference.
 */
public class DuplicateContactDetailActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView profileImage, editButton;
    TextView nameText, infoText;
    LinearLayout userLayout;
    ListView duplicatesList;
    Button duplicateButton, notDuplicateButton;

    /**
     * Parsed from the "data" extra; renameContact changes it in place, and the whole object is
     * sent back in message 1001.
     */
    DuplicateContactsData contact;

    DuplicateContactsAdapter duplicatesAdapter;

    /**
     * Read from extras and used here only as arg1 and arg2 of each outgoing message, so the
     * receiver can locate the entry.
     */
    int groupPosition, childPosition;
    private AdManager adManager;
    ContactSyncManager syncManager = ContactSyncManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_contact_detail);
        adManager = new AdManager(this);
        adManager.showRandomInterstitial(5);
        // Must run before the toolbar title is set, because the title reads the contact's user
        // name.
        loadContact();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(contact.getUserName());
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityCompat.finishAfterTransition(DuplicateContactDetailActivity.this);
            }
        });

        // getExtras() is dereferenced directly here and in loadContact; getInt returns 0 when a
        // key is absent.
        groupPosition = getIntent().getExtras().getInt("groupPosition");
        childPosition = getIntent().getExtras().getInt("childPosition");

        initViews();

        // initViews must run first, because refreshView writes into the views it finds.
        refreshView();

    }

    private void initViews() {
        profileImage = (ImageView) findViewById(R.id.imgProfile);
        editButton = (ImageView) findViewById(R.id.imgEdit);
        userLayout = (LinearLayout) findViewById(R.id.userLinear);
        nameText = (TextView) findViewById(R.id.txtUserName);
        infoText = (TextView) findViewById(R.id.txtInfo);
        duplicatesList = (ListView) findViewById(R.id.duplicateContactsList);
        duplicateButton = (Button) findViewById(R.id.btnTheseAreDuplicates);
        notDuplicateButton = (Button) findViewById(R.id.btnTheseArentDuplicates);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });
        duplicateButton.setOnClickListener(this);
        notDuplicateButton.setOnClickListener(this);
        userLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity with the fields set in initViews. For either decision
        // the message is posted only if the handler exists, otherwise the choice is dropped, and
        // the activity closes either way.
        if (view == duplicateButton) {
            adManager.showRandomInterstitial(3);
            Message msg = new Message();
            msg.arg1 = groupPosition;
            msg.arg2 = childPosition;
            msg.what = 1003;

            if (DuplicateContactsActivity.handler != null)
                DuplicateContactsActivity.handler.sendMessage(msg);
            finish();
        } else if (view == notDuplicateButton) {
            adManager.showRandomInterstitial(4);
            Message msg = new Message();
            msg.arg1 = groupPosition;
            msg.arg2 = childPosition;
            msg.what = 1002;

            if (DuplicateContactsActivity.handler != null)
                DuplicateContactsActivity.handler.sendMessage(msg);
            finish();
        } else if(view== userLayout) {
            adManager.showRandomInterstitial(4);
            // Opens a profile screen for the main contact. A null email, picture URI or picture
            // URL is sent as an empty string, while name and number are passed as they are.
            Intent i = new Intent(this, FacebookUserInfoActivity.class);
            i.putExtra("fromDuplicate", true);
            i.putExtra("email", contact.getEmail() != null ? contact.getEmail() : "");
            i.putExtra("ppUri", contact.getUserProfilePicUri() != null ? contact.getUserProfilePicUri().toString() : "");
            i.putExtra("ppUrl", contact.getUserProfilePicUrl() != null ? contact.getUserProfilePicUrl() : "");
            i.putExtra("name", contact.getUserName());
            i.putExtra("number", contact.getPhoneNumber());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Shared-element transition on profileImage under the name "imgProfile"; older
                // versions start the screen without it.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, profileImage, "imgProfile");
                startActivity(i, options.toBundle());
            } else {
                startActivity(i);
            }
        }
    }

    private void loadContact() {
        // Requires the "data" extra to hold a JSON DuplicateContactsData; onCreate reads contact
        // right after this call.
        String json = getIntent().getExtras().getString("data");
        contact = new Gson().fromJson(json, new TypeToken<DuplicateContactsData>() {
        }.getType());
    }

    /**
     * Called at start and after every rename. The account line is hidden when the account is null
     * or empty. A new adapter is made each time, so the list is rebuilt from the current duplicate
     * list.
     */
    private void refreshView() {
        loadProfileImage(profileImage, contact.getUserProfilePicUri(), contact.getUserName());
        nameText.setText(contact.getUserName());
        if (contact.getAccount() != null && !contact.getAccount().equals(""))
            infoText.setText(contact.getAccount());
        else
            infoText.setVisibility(View.GONE);
        duplicatesAdapter = new DuplicateContactsAdapter();
        duplicatesList.setAdapter(duplicatesAdapter);
    }

    /**
     * Loads the picture with Glide when the URI is non-null. Otherwise it draws a letter tile from
     * the name split on spaces: two non-empty words give two initials, e.g. "Home Office" gives
     * "HO", and one word gives its first letter. A name made only of spaces splits into no parts
     * and gets the default picture. Tile errors are printed and leave the view unchanged.
     */
    private void loadProfileImage(ImageView imageView, Uri profileImageUri, String name) {

        if (profileImageUri != null && !profileImageUri.equals("")) {
            Glide.with(this).load(profileImageUri).into(imageView);

        } else {
            // The tile is square, sized from the letter_tile_size dimension.
            int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
            Bitmap letterBitmap;
            String[] flName;
            flName = name.split(" ");
            if (flName.length > 0) {
                try {
                    LetterTileProvider tileProvider = new LetterTileProvider(this);
                    if (flName.length >= 2
                            && flName[0].length() > 0
                            && flName[1].length() > 0) {
                        letterBitmap = tileProvider.createLetterTile(
                                String.valueOf(flName[0].charAt(0)) + String.valueOf(flName[1].charAt(0)),
                                "0", tileSize, tileSize);
                    } else if (flName[0] != null
                            && flName[0].length() > 0) {
                        letterBitmap = tileProvider.createLetterTile(
                                String.valueOf(flName[0].charAt(0)),
                                "0", tileSize, tileSize);
                    } else if (flName[1] != null
                            && flName[1].length() > 0) {
                        flName[1].replaceAll(" ", "");
                        letterBitmap = tileProvider.createLetterTile(
                                String.valueOf(flName[1].charAt(0)),
                                "0", tileSize, tileSize);
                    } else {
                        // Fallback tile text when neither of the first two parts has a letter.
                        letterBitmap = tileProvider.createLetterTile(
                                "##", "0", tileSize, tileSize);
                    }

                    imageView.setImageBitmap(letterBitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                imageView.setImageResource(R.drawable.userdefault);
            }
        }
    }

    /**
     * Offers either a duplicate's name from a spinner or a typed name. Done passes the spinner
     * position to renameContact, or -1 for a typed name; Cancel does nothing.
     */
    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.name_selection_layout, null, false);
        builder.setView(view);
        final RadioGroup nameGroup = (RadioGroup) view.findViewById(R.id.rdoGrpNames);
        RadioButton rdoExisting = (RadioButton) view.findViewById(R.id.rdoExistingName);
        RadioButton rdoNew = (RadioButton) view.findViewById(R.id.rdoNewName);
        final Spinner namesSpinner = (Spinner) view.findViewById(R.id.spnNames);
        final EditText newName = (EditText) view.findViewById(R.id.edtNewName);
        builder.setTitle("Change Name");
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (nameGroup.getCheckedRadioButtonId() == R.id.rdoNewName)
                    renameContact(newName.getText().toString(), -1);
                else
                    renameContact(namesSpinner.getSelectedItem().toString(), namesSpinner.getSelectedItemPosition());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        // Names are listed in the same order as the duplicate list, so a spinner position is a
        // valid index into that list.
        String[] names = new String[contact.getDuplicateContacts().size()];
        for (int i = 0; i < contact.getDuplicateContacts().size(); i++)
            names[i] = contact.getDuplicateContacts().get(i).getName();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        namesSpinner.setAdapter(spinnerAdapter);
        // Keeps only the chosen input enabled: the spinner for an existing name, the text field
        // otherwise.
        nameGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.rdoExistingName) {
                    namesSpinner.setEnabled(true);
                    newName.setEnabled(false);
                } else {
                    namesSpinner.setEnabled(false);
                    newName.setEnabled(true);
                }
            }
        });
        // "Existing name" is the default choice.
        rdoExisting.setChecked(true);
        alert.show();
    }

    /**
     * With a spinner index, copies that duplicate's account, pictures, id, numbers and email onto
     * the main contact, sets the chosen name and clears its checked flag, then writes the
     * duplicate entry back at the same index. With -1 only the name changes. Either way the view
     * is redrawn and the contact is posted as message 1001 with both positions.
     */
    private void renameContact(String name, int i) {
        if (i != -1) {
            DuplicateContactsData swapContact = contact;
            ContactData newContact = contact.getDuplicateContacts().get(i);
            contact.setAccount(newContact.getAccount());
            contact.setChecked(false);
            contact.setUserName(name);
            contact.setUserProfilePicUrl(newContact.getPhotoId());
            contact.setUserProfilePicUri(newContact.getProfilePic());
            contact.setContactId(newContact.getContactID());
            contact.setPhoneNumber(newContact.getPhonenumber());
            contact.setAllNumbersWithType(newContact.getAllNumbersWithType());
            contact.setEmail(newContact.getEmail());

            newContact.setContactID(swapContact.getContactId());
            newContact.setProfilePic(swapContact.getUserProfilePicUri());
            newContact.setPhotoId(swapContact.getUserProfilePicUrl());
            newContact.setEmail(swapContact.getEmail());
            newContact.setName(swapContact.getUserName());
            newContact.setPhonenumber(swapContact.getPhoneNumber());
            newContact.setAllNumbersWithType(swapContact.getAllNumbersWithType());

            contact.getDuplicateContacts().set(i, newContact);
        } else
            contact.setUserName(name);
        refreshView();
        Message msg = new Message();
        // obj carries this contact instance itself, not a serialized copy.
        msg.obj = contact;
        msg.arg1 = groupPosition;
        msg.arg2 = childPosition;

        msg.what = 1001;
        if (DuplicateContactsActivity.handler != null)
            DuplicateContactsActivity.handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Adapter over the duplicate list of the contact current at construction. Each row shows a
     * picture, a name and numbers, and opens a profile screen when tapped.
     */
    class DuplicateContactsAdapter extends BaseAdapter {

        ArrayList<ContactData> contacts;

        public DuplicateContactsAdapter() {
            contacts = contact.getDuplicateContacts();
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;


            // A row is inflated only when the list has no view to reuse. The checkbox and info
            // icon are hidden, and the row height is set, once at inflation.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.duplicate_list_sub_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.profileImage = (ImageView) view.findViewById(R.id.imgProfile);
                viewHolder.infoImage = (ImageView) view.findViewById(R.id.imgInfo);
                viewHolder.nameText = (TextView) view.findViewById(R.id.txtUserName);
                viewHolder.duplicateNamesText = (TextView) view.findViewById(R.id.txtDuplicateNames);
                viewHolder.checkBox = (AppCompatCheckBox) view.findViewById(R.id.chkContact);
                viewHolder.mainLayout = (LinearLayout) view.findViewById(R.id.mainLinear);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.infoImage.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.mainLayout.getLayoutParams();
                // Changes the existing layout params in place to the height given by
                // PreferenceManager.scaleHeight(130).
                params.height = PreferenceManager.scaleHeight(130);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            loadProfileImage(viewHolder.profileImage, contacts.get(i).getProfilePic(), contacts.get(i).getName());
            viewHolder.nameText.setText(contacts.get(i).getName());
            // Puts each number from all type groups on its own line, adding a number only if the
            // text so far does not contain it. For example, groups [111] and [111, 222] give
            // "111\n222"; trim removes the final newline.
            if(contacts.get(i).getAllNumbersWithType()!=null && contacts.get(i).getAllNumbersWithType().size()>0) {
                String numbers = "";
                for(Integer key: contacts.get(i).getAllNumbersWithType().keySet()) {
                    ArrayList<String> phones = contacts.get(i).getAllNumbersWithType().get(key);
                    if(phones!=null && phones.size()>0) {
                        for(int j=0; j<phones.size(); j++) {
                            numbers = !numbers.contains(phones.get(j)) ? numbers+(phones.get(j)+"\n") : numbers;
                        }
                    }
                }
                viewHolder.duplicateNamesText.setText(numbers.trim());
            }
            else if (contacts.get(i).getPhonenumber() != null && !contacts.get(i).getPhonenumber().equals(""))
                viewHolder.duplicateNamesText.setText(contacts.get(i).getPhonenumber());
            else
                viewHolder.duplicateNamesText.setVisibility(View.GONE);

            // A final copy of the holder, so the anonymous listener can reach this row's
            // profileImage for the shared-element transition.
            final ViewHolder clickedHolder = viewHolder;
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is final and captured, so each row's listener opens the contact at its own
                    // position. Extras follow the same null-to-empty rule as the header click.
                    Intent intent = new Intent(DuplicateContactDetailActivity.this, FacebookUserInfoActivity.class);
                    intent.putExtra("fromDuplicate", true);
                    intent.putExtra("email", contacts.get(i).getEmail() != null ? contacts.get(i).getEmail() : "");
                    intent.putExtra("ppUri", contacts.get(i).getProfilePic() != null ? contacts.get(i).getProfilePic().toString() : "");
                    intent.putExtra("ppUrl", contacts.get(i).getPhotoId() != null ? contacts.get(i).getPhotoId() : "");
                    intent.putExtra("name", contacts.get(i).getName());
                    intent.putExtra("number", contacts.get(i).getPhonenumber());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DuplicateContactDetailActivity.this, clickedHolder.profileImage, "imgProfile");
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

        /**
         * Holds the row's child views in the row tag, so getView avoids repeated findViewById
         * calls on reused rows.
         */
        class ViewHolder {
            ImageView profileImage;
            ImageView infoImage;
            TextView nameText;
            TextView duplicateNamesText;
            AppCompatCheckBox checkBox;
            LinearLayout mainLayout;
        }
    }
}
