/*
 * Shows contacts in a RecyclerView, each row with name, number and picture and an action icon
 * drawn as the unblock image. Tapping the icon shows the loader and sends a USER_BLOCK event for
 * that contact over the shared LocationSocketManager. The event carries the user's first sign-up
 * id and token. onCreateViewHolder and onBindViewHolder delegate to public methods, and the holder
 * sizes its views once when it is created.
 */
package com.pelmelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.object.SignUpData;
import com.example.util.ContactSyncManager;
import com.example.util.RoundedImageView;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.model.TrackedContact;
import com.pelmelin.utils.LoaderDialog;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.PreferenceManager;
import com.pelmelin.utils.SocketEvents;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<TrackedContact> contacts;
    LoaderDialog loader;
    LocationSocketManager socketManager = LocationSocketManager.getInstance();

    public FavouriteAdapter(Context activity, LoaderDialog dialog, ArrayList<TrackedContact> favouriteContacts) {
        context = activity;
        loader = dialog;
        // Keeps the caller's list by reference, so changes to it show once the caller notifies the
        // adapter.
        contacts = favouriteContacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FavouriteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_vertical_item, parent, false);
        FavouriteViewHolder viewHolder = new FavouriteViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((FavouriteViewHolder) holder, position);
    }

    /**
     * The listener is replaced on each bind so a reused holder acts on its new position. It reads
     * the list by that index at tap time.
     */
    public void bindContact(FavouriteViewHolder holder, final int position) {
        holder.nameView.setText(contacts.get(position).getName());
        holder.numberView.setText(contacts.get(position).getPhoneNumber());
        // Treats a photo URL that is null or empty as having no picture. Any other value is passed
        // to Glide as an image source.
        if (contacts.get(position).getPhotoUrl() != null && !contacts.get(position).getPhotoUrl().equals("")) {
            Glide.with(PreferenceManager.appContext).load(contacts.get(position).getPhotoUrl()).into(holder.profileImage);
        } else {
            holder.profileImage.setImageResource(R.drawable.userdefault);
        }
        holder.actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loader.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sendRequest(contacts.get(position).getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Reads the sign-up data on every call rather than once. The event is sent only when at least
     * one record exists, though the loader has already been shown by the caller.
     */
    private void sendRequest(String otherUserId) throws JSONException {

        ArrayList<SignUpData> userData = ContactSyncManager.getInstance().getSignUpData(context);

        if (userData != null && userData.size() > 0) {

            JSONObject jsonMain = new JSONObject();
            jsonMain.put("en", SocketEvents.USER_BLOCK);
            jsonMain.put("UserID", userData.get(0).getUser_id());
            jsonMain.put("UserToken", userData.get(0).getUser_token());
            jsonMain.put("OtherUserID", otherUserId);
            socketManager.sendJson(jsonMain);
        }
    }

    /**
     * Sets the icon, fonts and scaled sizes once per holder, since they are the same for every row
     * it later binds.
     */
    public class FavouriteViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileImage;
        TextView nameView;
        TextView numberView;
        ImageView actionIcon;

        public FavouriteViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.txtUserName);
            numberView = (TextView) view.findViewById(R.id.txtContactNumber);
            profileImage = (RoundedImageView) view.findViewById(R.id.imgProfile);
            actionIcon = (ImageView) view.findViewById(R.id.imgActionIcon);
            actionIcon.setImageResource(R.drawable.unblock);
            nameView.setTypeface(PreferenceManager.lightFont);
            numberView.setTypeface(PreferenceManager.lightFont);
            LinearLayout.LayoutParams params_imgProfile = (LinearLayout.LayoutParams) profileImage.getLayoutParams();
            params_imgProfile.height = PreferenceManager.scaleHeight(110);
            LinearLayout.LayoutParams params_imgAction = (LinearLayout.LayoutParams) actionIcon.getLayoutParams();
            params_imgAction.height = PreferenceManager.scaleHeight(40);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleHeightFloat(34));
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleHeightFloat(28));
        }
    }
}
