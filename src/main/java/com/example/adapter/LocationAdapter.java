/*
 * Binds a list of location entries to list rows, each shown either as a location row or as an
 * advertisement row. A row is an advertisement when its state equals "CustomAdvertisement"
 * ignoring case. The constructor reads two ad lists once, as Gson JSON held in preferences, and
 * fixes one random ad index per list. getView reads those lists and the indexes for every ad row.
 * setLocations replaces the whole backing list and asks attached views to redraw, while getView
 * reuses row views through a holder kept in each view's tag. A location row shows a letter tile,
 * the state name and its contact count; tapping it opens the contact list for that state.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ads.AdItem;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.LocationData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.ContactListActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.PreferenceManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LocationAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<LocationData> locations;
    /**
     * Ads for the ad row at position 0, parsed from the first preference string.
     */
    ArrayList<AdItem> firstAds;
    /**
     * Ads for every ad row after position 0, parsed from the second preference string.
     */
    ArrayList<AdItem> secondAds;
    int pageIndex = 0;
    private TextDrawable.IBuilder tileBuilder;
    /**
     * Gson needs this captured generic type to build AdItem elements, because a plain class
     * literal for List would lose the element type to erasure.
     */
    Type listType = new TypeToken<List<AdItem>>() {}.getType();
    /**
     * ColorGenerator picks from its palette by the key's hashCode, so the same entry keeps its
     * tile colour while its hashCode stays the same.
     */
    private ColorGenerator avatarColors = ColorGenerator.DEFAULT;

    private int adIndexA = 0;
    private int adIndexB = 0;

    public LocationAdapter(Context context) {
        this.locations = new ArrayList<>();
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // One round-tile builder is shared by all rows; only the letter and colour change per row.
        tileBuilder = TextDrawable.builder().round();
        // An empty preference string means no ads were stored, and the list is left empty rather
        // than parsed.
        if(!PreferenceManager.getCustomAdsData1(this.context).equals("")) {
            firstAds = new Gson().fromJson(PreferenceManager.getCustomAdsData1(this.context), listType);
        } else {
            firstAds = new ArrayList<>();
        }
        if(!PreferenceManager.getCustomAdsData2(this.context).equals("")) {
            secondAds = new Gson().fromJson(PreferenceManager.getCustomAdsData2(this.context), listType);
        } else {
            secondAds = new ArrayList<>();
        }

        // With five ads, min(3, 5) = 3 gives an index in 0..2; with no ads, max(1, 0) = 1 keeps
        // nextInt legal and yields 0.
        Random random = new Random();
        // Each ad slot gets a fixed index for this adapter's lifetime, among the first three ads of
        // its list, or among all of them when it holds fewer.
        adIndexA = random.nextInt(Math.max(1, Math.min(3, firstAds.size())));
        adIndexB = random.nextInt(Math.max(1, Math.min(3, secondAds.size())));


    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    /**
     * Typed access to the backing list; a position outside 0..size-1 throws from ArrayList.get.
     */
    public LocationData getLocation(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id names a different entry after setLocations
        // replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;
        // A new row is inflated and its child views looked up only when no recycled view is given;
        // recycled views reuse the holder cached in their tag.
        if (convertView == null) {
            holder = new LocationViewHolder();
            convertView = inflater.inflate(R.layout.list_item_location, null);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.countText = (TextView) convertView.findViewById(R.id.tvCount);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.lout_main);
            holder.adsImage = (ImageView) convertView.findViewById(R.id.ivAds);
            holder.appNameText = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.adsDescText = (TextView) convertView.findViewById(R.id.tvAdsDesc);
            holder.adsLayout = (RelativeLayout) convertView.findViewById(R.id.adsLayout);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }


        // Any exception while binding, such as an empty state or an empty ad list, is only logged
        // and the row is returned half-bound.
        try {
            // Every bind tests the state again, since a recycled view may have last shown the
            // other kind of row.
            if(!locations.get(position).getState().equalsIgnoreCase("CustomAdvertisement")) {



                // Both layouts are set on each bind so that a recycled ad row does not keep
                // showing its ad layout.
                holder.mainLayout.setVisibility(View.VISIBLE);
                holder.adsLayout.setVisibility(View.GONE);
                // The tile letter is the first character of the upper-cased state, so "texas"
                // draws a "T".
                final TextDrawable tileDrawable = tileBuilder.build(
                        String.valueOf(locations.get(position).getState().toUpperCase().charAt(0)),
                        avatarColors.getColor(locations.get(position)));
                holder.iconImage.setImageDrawable(tileDrawable);
                holder.nameText.setText(locations.get(position).getState());
                holder.countText.setText(locations.get(position).getContactDatas().size() + "");

                // The listener is replaced on each bind so that a recycled view opens the entry at
                // its current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only entries with at least one contact open the list screen; any failure
                        // to start it is ignored without a message.
                        if (locations.get(position).getContactDatas().size() > 0) {
                            try {
                                Intent intent = new Intent(context, ContactListActivity.class);
                                intent.putExtra("state", locations.get(position).getState());
                                intent.putExtra("data", locations.get(position).getContactDatas());
                                context.startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            } else {

                // Advertisement row: the first position uses the first ad list, others the second
                holder.mainLayout.setVisibility(View.GONE);
                holder.adsLayout.setVisibility(View.VISIBLE);

                final AdItem adItem;
                // Only position 0 reads the first list; every later ad row shows the same
                // second-list ad at adIndexB.
                if(position==0) {
                    adItem = firstAds.get(adIndexA);
                } else {
                    adItem = secondAds.get(adIndexB);
                }
                // Text, image and click handling are set only when both ad lists have entries.
                if (firstAds != null && firstAds.size() > 0 && secondAds != null && secondAds.size() > 0) {
                    holder.appNameText.setText(adItem.getCategory());
                    holder.adsDescText.setText(adItem.getDescription());
                    // Prefer a locally cached banner image over the remote one
                    File file = new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName() + "/" + adItem.getName() + ".jpg");
                    if(file.exists()) {
                        Glide.with(context)
                                .load(file).centerCrop().crossFade()
                                .into(holder.adsImage);
                    } else {
                        Glide.with(context)
                                .load(adItem.getImageUrl()).centerCrop().crossFade()
                                .into(holder.adsImage);
                    }
                    // The store page is opened with the ad name used as the app id in the link.
                    holder.adsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String googlePlayLink = "https://play.google.com/store/apps/details?id=" + adItem.getName();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(googlePlayLink));
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * A null argument makes addAll throw; the exception is printed, the list stays empty, and the
     * views are still told to redraw.
     */
    public void setLocations(List<LocationData> locations) {
        try {
            this.locations.clear();
            this.locations.addAll(locations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    class LocationViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView countText;
        RelativeLayout mainLayout;
        RelativeLayout adsLayout;
        TextView appNameText;
        TextView adsDescText;
        ImageView adsImage;
    }

}
