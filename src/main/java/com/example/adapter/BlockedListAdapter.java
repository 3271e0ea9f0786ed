/*
 * RecyclerView adapter for blocked contacts, showing each contact's name, number and an avatar.
 * The avatar is either a photo loaded from the contact's photo URI or a round letter tile coloured
 * from the name. Tapping a row's unblock area reloads the blocked list stored as JSON through
 * PreferenceManager and asks for confirmation. On confirmation the entry is removed from both the
 * stored list and the shown list, the change is saved back as JSON, and the hosting
 * BlockUserActivity is told when the stored list becomes empty. The context passed in must be that
 * activity, because the constructor casts it.
 */
package com.example.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.example.object.ContactData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.BlockUserActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.squareup.picasso.Picasso;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockedListAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The same object as context, cast so onListEmpty can be called. Any other context type throws
     * ClassCastException in the constructor.
     */
    private final BlockUserActivity blockActivity;
    private final TextDrawable.IBuilder tileBuilder;
    private List<ContactData> contacts;
    /**
     * The colour is picked from the name, so a given name gets the same tile colour on each bind.
     */
    private ColorGenerator avatarColors = ColorGenerator.MATERIAL;

    // copy of the contacts list
    private ArrayList<ContactData> filteredContacts;

    /**
     * Captures the generic list type so Gson can read the stored JSON back into a List of
     * ContactData.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * Reloaded from preferences on each unblock tap and then edited in the confirmation handler.
     */
    ArrayList<ContactData> blockedContacts;


    public BlockedListAdapter(List<ContactData> contacts, Context context) {
        // The caller's list is kept by reference, and rows are bound and removed from it directly.
        this.contacts = contacts;
        blockActivity = (BlockUserActivity) context;

        filteredContacts = new ArrayList<>();
        filteredContacts.addAll(contacts);
        this.context = context;
        tileBuilder = TextDrawable.builder().round();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BlockedViewHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_list_item, parent, false);
        return new BlockedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BlockedViewHolder) holder, position);
    }

    public void bindHolder(BlockedViewHolder holder, final int position) {
        // Rows are bound from contacts, not from filteredContacts.
        final ContactData contact = contacts.get(position);

        holder.numberText.setText(contact.getPhonenumber());
        holder.nameText.setText(contact.getName());

        // The avatar is set only for a real name; the literal text "null", in any case, and a
        // blank name both count as missing.
        String name = contact.getName().trim();
        if (!name.equalsIgnoreCase("null") && !TextUtils.isEmpty(name)) {
            try {
                String imageUri = contact.getPhotoId();
                // With no photo, a tile with the upper-cased first letter is shown. For example
                // "alice" gives an "A" tile.
                if (imageUri.equalsIgnoreCase("null") || imageUri.equalsIgnoreCase("")) {
                    holder.profileImage.setVisibility(View.GONE);
                    holder.profileDrawable.setVisibility(View.VISIBLE);
                    TextDrawable drawable = tileBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), avatarColors.getColor(name));
                    holder.profileDrawable.setImageDrawable(drawable);
                } else {
                    // Picasso shows the contacts_s drawable if the photo URI fails to load.
                    Picasso.with(context).load(imageUri).error(R.drawable.contacts_s).into(holder.profileImage);
                    holder.profileImage.setVisibility(View.VISIBLE);
                    holder.profileDrawable.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A null photo id makes equalsIgnoreCase throw, so that case also ends up with the
                // letter tile.
                Log.d("Dta", "Error" + e.getMessage());
                holder.profileImage.setVisibility(View.GONE);
                holder.profileDrawable.setVisibility(View.VISIBLE);
                TextDrawable drawable = tileBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), avatarColors.getColor(name));
                holder.profileDrawable.setImageDrawable(drawable);
            }

        }

        holder.unblockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time.
                confirmUnblock(contact.getPhonenumber(), contact.getCountryCode(), position);
            }
        });

    }


    private void confirmUnblock(final String phoneNumber, final String countryCode, final int position) {

        // An empty stored value means no blocked list has been saved yet, so an empty list is
        // used.
        if (!PreferenceManager.getBlockedContacts(context).equals("")) {
            blockedContacts = new Gson().fromJson(PreferenceManager.getBlockedContacts(context), contactListType);
        } else {
            blockedContacts = new ArrayList<>();
        }

        // The lookup key holds only the number and country code, so finding a match depends on
        // ContactData's equals.
        ContactData currentData = new ContactData();
        currentData.setPhonenumber(phoneNumber);
        currentData.setCountryCode(countryCode);

        // The dialog appears only when the number is in the stored list; otherwise the tap does
        // nothing.
        if (blockedContacts.contains(currentData)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure you want to Unblock this number?");
            builder.setCancelable(true);
            builder.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContactData currentData = new ContactData();
                    currentData.setPhonenumber(phoneNumber);
                    currentData.setCountryCode(countryCode);
                    if (blockedContacts.contains(currentData)) {
                        if (blockedContacts.indexOf(currentData) != -1) {
                            // The index found in the stored list is also used on contacts and for
                            // notifyItemRemoved, which assumes contacts keeps the same order as
                            // the stored list.
                            int index = blockedContacts.indexOf(currentData);
                            blockedContacts.remove(index);
                            try {
                                contacts.remove(index);
                                if (blockedContacts.size() > 0) {
                                    filteredContacts.addAll(contacts);
                                }

                                notifyItemRemoved(index);
                                // The activity is told once the stored list holds no entries.
                                if (blockedContacts.size() <= 0) {
                                    blockActivity.onListEmpty();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // The save runs even if the list update above threw, since that exception is
                    // ignored.
                    PreferenceManager.setBlockedContacts(context, new Gson().toJson(blockedContacts));
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // Buttons exist only after show(), so the colours are set here rather than on the
            // builder.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context,R.color.Red));
        }
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds the row views, with two image views of which bind shows one: the photo or the letter
     * tile.
     */
    public class BlockedViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainItemLayout;
        private final ImageView profileDrawable;  // shows the letter tile drawable
        private final ImageView profileImage; // shows the image if contact has profile image
        private final TextView nameText, numberText;
        private final RelativeLayout unblockLayout;


        public BlockedViewHolder(View itemView) {
            super(itemView);
            unblockLayout = (RelativeLayout) itemView.findViewById(R.id.unblockLayout);
            mainItemLayout = (RelativeLayout) itemView.findViewById(R.id.mainItemLayout);
            profileDrawable = (ImageView) itemView.findViewById(R.id.ivProfileDrawable);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            numberText = (TextView) itemView.findViewById(R.id.mobilenumber);
        }
    }
}
