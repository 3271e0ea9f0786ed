/*
 * Shows TrackedContact entries as rows with a name, a phone number and a photo. The adapter keeps
 * the caller's list by reference and reads its size and items on every call, so changes made to
 * that list show only after the RecyclerView is notified. A photo is loaded through Glide with
 * PreferenceManager.appContext when the contact has a non-empty URL, and a bundled default image
 * is set otherwise. Fonts and row dimensions come from PreferenceManager scaling helpers in the
 * holder constructor.
 */
package com.pelmelin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.pelmelin.model.TrackedContact;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;

public class FavouriteAdapter2 extends RecyclerView.Adapter<FavouriteAdapter2.FavouriteViewHolder> {

    ArrayList<TrackedContact> favourites;
    Activity activity;

    public FavouriteAdapter2(Activity a, ArrayList<TrackedContact> list) {
        activity = a;
        favourites = list;
        // The list must not be null, since its size is read here before anything else.
        Log.d("size of data::", "ssss:::" + list.size());
    }

    @Override
    public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the activity's inflater; passing parent with false gives correct layout params
        // while letting RecyclerView attach the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.favourite_vertical_item, parent, false);
        FavouriteViewHolder vh = new FavouriteViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(FavouriteViewHolder holder, int position) {
        holder.nameView.setText(favourites.get(position).getName());

        // Null and empty URLs both fall back to the bundled default image.
        if(favourites.get(position).getPhotoUrl()!=null && !favourites.get(position).getPhotoUrl().equals("")) {
            Glide.with(PreferenceManager.appContext)
                    .load(favourites.get(position).getPhotoUrl())
                    .into(holder.photo);
        } else{
            holder.photo.setImageResource(R.drawable.userdefault);
        }
        Log.d("fav adapter::", "dfa::" + favourites.get(position).getName());
        holder.numberView.setText(favourites.get(position).getPhoneNumber());
    }


    @Override
    public int getItemCount() {
        return favourites.size();
    }

    public class FavouriteViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, numberView;
        RoundedImageView photo;
        ImageView actionIcon;


        public FavouriteViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.txtUserName);
            photo = (RoundedImageView) v.findViewById(R.id.imgProfile);
            nameView.setTypeface(PreferenceManager.lightFont);
            numberView = (TextView) v.findViewById(R.id.txtContactNumber);
            actionIcon = (ImageView) v.findViewById(R.id.imgActionIcon);

            // Pixel units apply the scaled values without any further density conversion.
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleHeightFloat(26));
            numberView.setTypeface(PreferenceManager.lightFont);

            // Only heights are scaled for the action icon and the photo; their widths stay as the
            // layout defines them.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionIcon.getLayoutParams();
            params.height = PreferenceManager.scaleHeight(40);

            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleHeightFloat(32));

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) photo.getLayoutParams();
            params2.height = PreferenceManager.scaleHeight(100);
        }
    }


}
