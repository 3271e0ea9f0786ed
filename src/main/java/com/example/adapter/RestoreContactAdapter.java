/*
 * Shows candidate entries to merge in a list, each row pairing a contact name with a second name
 * and a profile picture. A checkbox on each row flips the entry's checked flag directly in the
 * list the caller passed in. After each flip, the adapter redraws and tells the static selection
 * listener, passing this adapter's selectionMode. Tapping elsewhere on the row turns the entry
 * into JSON and opens SuggestionsActivity with it.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.object.FbAndContactsDataToMerge;
import com.example.util.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.SuggestionsActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RestoreContactAdapter extends BaseAdapter  {

    Activity activity;
    ArrayList<FbAndContactsDataToMerge> contacts;
    boolean selectionMode;
    /**
     * Static, so a single listener serves every instance; each setListener call replaces the one
     * before, and it stays referenced until replaced.
     */
    public static ContactSelectionListener listener;

    public RestoreContactAdapter(Activity activity, ArrayList<FbAndContactsDataToMerge> contacts, boolean selectionMode) {
        this.activity = activity;
        // The caller's list object is kept as-is, so checked flags written here are visible to the
        // caller and outside changes show after the next redraw.
        this.contacts = contacts;
        this.selectionMode = selectionMode;
    }

    public static void setListener(ContactSelectionListener listener) {
        RestoreContactAdapter.listener = listener;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RestoreContactViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.restore_contact_list_item, parent, false);
            holder = new RestoreContactViewHolder();
            holder.profileImage = (RoundedImageView) convertView.findViewById(R.id.imgNameTile);
            holder.container = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.fbNameText = (TextView) convertView.findViewById(R.id.txtNumber);
            holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.chkContact);
            convertView.setTag(holder);
        } else {
            holder = (RestoreContactViewHolder) convertView.getTag();
        }
        // The picture is loaded by Glide into the row's image view; a recycled row gets the new
        // request for its current entry.
        Glide
                .with(activity).load(contacts.get(position).getFbProfilePicUrl())
                .into(holder.profileImage);
        holder.nameText.setText(contacts.get(position).getContactName());
        holder.fbNameText.setText(contacts.get(position).getFacebookName());
        // Clearing any change listener first keeps setChecked on a recycled row from firing a
        // listener left from an earlier bind.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(contacts.get(position).isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value comes from the model flag, not from the checkbox, and
                // notifyDataSetChanged rebinds rows so each checkbox matches its entry again.
                boolean isChecked = contacts.get(position).isChecked();
                contacts.get(position).setChecked(!isChecked);
                notifyDataSetChanged();
                if(listener!=null) {
                    listener.onSelectionChanged(selectionMode);
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass the selected entry to the suggestions screen as JSON
                Gson gson = new Gson();
                Type itemType = new TypeToken<FbAndContactsDataToMerge>() {}.getType();
                // The entry travels as a JSON string under "data", so the receiving screen must
                // parse it back into the same type.
                String contactString = gson.toJson(contacts.get(position), itemType);
                Intent intent = new Intent(activity, SuggestionsActivity.class);
                intent.putExtra("data", contactString);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    class RestoreContactViewHolder {
        RoundedImageView profileImage;
        TextView nameText;
        TextView fbNameText;
        AppCompatCheckBox checkBox;
        LinearLayout container;
    }

    /**
     * Receives the adapter's selectionMode after each checkbox toggle.
     */
    public interface ContactSelectionListener {
        void onSelectionChanged(boolean selectionMode);
    }


}
