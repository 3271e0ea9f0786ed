/*
 * Shows NotificationRecord entries with the sender's photo, a status icon, a message and a
 * relative age. The constructor reverses the caller's list in place and keeps it, so rows appear
 * in the opposite order to how the records were passed, and the caller's list is changed too. Each
 * bind loads the photo, picks the icon from the record type, fills the "{}" placeholder with the
 * record's name, and computes the age the same way LocationHistoryAdapter does.
 */
package com.pelmelin.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.util.RoundedImageView;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.model.NotificationRecord;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    ArrayList<NotificationRecord> notifications;

    public NotificationAdapter(ArrayList<NotificationRecord> list){
        // Reversal mutates the passed list, so two adapters built over the same list leave it in
        // its original order, and the second shows it unreversed.
        Collections.reverse(list);
        notifications=list;
    }


    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item,parent,false);
        NotificationViewHolder vh=new NotificationViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        // A non-empty picture address is loaded with Glide; otherwise the default avatar is shown.
        if(notifications.get(position).getPhotoUrl()!=null && !notifications.get(position).getPhotoUrl().equals("")) {
            Glide.with(PreferenceManager.appContext)
                    .load(notifications.get(position).getPhotoUrl())
                    .into(holder.photo);
        }else{
            holder.photo.setImageResource(R.drawable.userdefault);
        }

        // Types 1, 2 and 3 select the accepted, waiting and declined icons, type 4 clears the icon
        // with resource id 0, and any other value keeps whatever icon the recycled row last
        // showed.
        if(notifications.get(position).getType()==1){
            holder.statusIcon.setImageResource(R.drawable.status_accepted);
        } else if(notifications.get(position).getType()==2){
            holder.statusIcon.setImageResource(R.drawable.status_waiting);
        } else if(notifications.get(position).getType()==3){
            holder.statusIcon.setImageResource(R.drawable.status_decline);
        } else if(notifications.get(position).getType()==4){
            holder.statusIcon.setImageResource(0);
        }

        // Every "{}" is replaced by the name, so a message "{} sent a request" becomes the name
        // followed by " sent a request"; a null message or name throws here.
        String templateMessage = notifications.get(position).getMessage();
        String msg = templateMessage.replace("{}", notifications.get(position).getName());
        holder.messageView.setText(msg);

        // Parsed as epoch milliseconds; a null or non-numeric timestamp throws
        // NumberFormatException.
        long timestamp =  Long.parseLong(notifications.get(position).getTimestamp());
        long time = System.currentTimeMillis() - timestamp;

        // The largest non-zero unit after truncating division wins: 150,000 ms is 150 s and 2 min,
        // shown as "2 minutes ago"; 1,500 ms is 1 s, "1 second ago"; under a second, or a future
        // time, gives "a moment ago".
        long seconds = time / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        String lastSeen = "";
        if (days > 0) {
            if (days > 1) {
                lastSeen = "" + days + " days ago";
            } else {
                lastSeen = "" + days + " day ago";
            }
        } else if (hours > 0) {
            if (hours > 1) {
                lastSeen = "" + hours + " hours ago";
            } else {
                lastSeen = "" + hours + " hour ago";
            }
        } else if (minutes > 0) {
            if (minutes > 1) {
                lastSeen = "" + minutes + " minutes ago";
            } else {
                lastSeen = "" + minutes + " minute ago";
            }
        } else if (seconds > 0) {
            if (seconds > 1) {
                lastSeen = "" + seconds + " seconds ago";
            } else {
                lastSeen = "" + seconds + " second ago";
            }
        } else {
            lastSeen = "a moment ago";
        }

        holder.timeView.setText(lastSeen);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder{
        RoundedImageView photo;
        ImageView statusIcon;
        TextView messageView,timeView;
        public NotificationViewHolder(View v){
            super(v);
            photo=(RoundedImageView)v.findViewById(R.id.imgProfile);
            statusIcon=(ImageView)v.findViewById(R.id.imgStatus);
            messageView=(TextView)v.findViewById(R.id.txtMessage);
            timeView=(TextView)v.findViewById(R.id.txtTime);
            messageView.setTypeface(PreferenceManager.lightFont);
            timeView.setTypeface(PreferenceManager.lightFont);

            // The photo gets only a scaled height, while the status icon gets equal scaled width
            // and height, keeping it square.
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)photo.getLayoutParams();
            params.height=PreferenceManager.scaleHeight(110);

            LinearLayout.LayoutParams stausIconParam=(LinearLayout.LayoutParams)statusIcon.getLayoutParams();
            stausIconParam.width=PreferenceManager.scaleHeight(20);
            stausIconParam.height=PreferenceManager.scaleHeight(20);

            // Pixel units keep the scaled sizes from being converted by density again.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(34));
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(22));
        }
    }
}
