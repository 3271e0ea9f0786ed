/*
 * Lists friend entries in a RecyclerView with a picture and name, and supplies first-letter
 * section titles for a fast scroller. Tapping a row posts that entry's picture URL to
 * SuggestionsActivity's static handler when one exists, then finishes the hosting activity either
 * way. View holders are built in inflateViewHolder and filled in bindItem, which the RecyclerView
 * callbacks forward to.
 */
package com.example.adapter;

import android.app.Activity;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.object.FacebookFriendsData;
import com.example.util.RoundedImageView;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.SuggestionsActivity;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter implements com.futuremind.recyclerviewfastscroll.SectionTitleProvider {

    Activity activity;
    ArrayList<FacebookFriendsData> friends;

    public SuggestionAdapter(Activity activity, ArrayList<FacebookFriendsData> friends) {
        this.activity = activity;
        this.friends = friends;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SuggestionViewHolder.
        bindItem((SuggestionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SuggestionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.suggestion_list_item, parent, false);
        return new SuggestionViewHolder(view);
    }

    public void bindItem(SuggestionViewHolder holder, final int position) {
        // An exception from the picture load is only printed, so the name and click handling are
        // still bound.
        try {
            Glide
                    .with(activity).load(friends.get(position).getProfilePicUrl())
                    .into(holder.profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.nameText.setText(friends.get(position).getName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hand the chosen picture URL back to the suggestions screen
                if (SuggestionsActivity.updateHandler != null) {
                    // The URL rides in obj, with 1111 as the message code the handler checks.
                    Message message = new Message();
                    message.obj = friends.get(position).getProfilePicUrl();
                    message.what = 1111;
                    SuggestionsActivity.updateHandler.sendMessage(message);
                }
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    // Section title for the fast scroller: first letter of the first name
    @Override
    public String getSectionTitle(int position) {
        // The title is one character long; an empty first name makes substring throw.
        return friends.get(position).getFirstName().substring(0, 1);
    }


    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        RoundedImageView profileImage;
        TextView nameText;
        ImageView tickMark;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            profileImage = (RoundedImageView) itemView.findViewById(R.id.imgProfile);
            nameText = (TextView) itemView.findViewById(R.id.txtUserFbName);
            tickMark = (ImageView) itemView.findViewById(R.id.imgTickMark);
            // The tick mark is hidden when the holder is created, and bindItem never shows it
            // again.
            tickMark.setVisibility(View.GONE);
        }
    }
}
