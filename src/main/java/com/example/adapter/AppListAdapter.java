/*
 * List adapter that shows apps as rows with a name and an icon, and opens each app's store page
 * when its row is tapped. The caller hands items to setItems, which copies them into the adapter's
 * own list and refreshes the view. getView reuses recycled rows through a tag-stored holder and
 * binds the name, the icon and the click action on each call.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.object.AppDataModel;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    /**
     * Owned by the adapter; setItems copies into it rather than keeping the caller's list.
     */
    ArrayList<AppDataModel.AppDataInfo> apps = new ArrayList<AppDataModel.AppDataInfo>();
    Activity activity;

    public AppListAdapter(Activity activity) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    public AppDataModel.AppDataInfo getApp(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // A row is inflated and its views looked up only when there is no recycled row; otherwise
        // the holder saved in the tag is reused.
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = inflater.inflate(R.layout.list_item_app, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        // Any exception while binding is only printed, and the row is returned with whatever was
        // already set on it.
        try {
            holder.name.setText(apps.get(position).app_name);
            Log.e("file path", "" + apps.get(position).app_icon);
            Picasso.with(activity).load("http:" + apps.get(position).app_icon).into(holder.icon);

            // A new listener is set on each bind, so a recycled row always opens the app at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://play.google.com/store/apps/details?id=" + apps.get(position).app_package_name;
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * The list is cleared before copying. If addAll throws, for example on null items, the list is
     * left empty and the view is still refreshed.
     */
    public void setItems(List<AppDataModel.AppDataInfo> items) {
        try {
            apps.clear();
            apps.addAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    class AppViewHolder {
        ImageView icon;
        TextView name;
    }
}
