/*
 * Turns ContactInfo location records into dated rows showing a relative age and a street address.
 * For each bound row the string timestamp is parsed as epoch milliseconds, split into day, short
 * month and year through Calendar, and compared with the current clock to build text such as "3
 * hours ago". The latitude and longitude strings are parsed and passed to lookupAddress, which
 * asks the platform Geocoder for one address. That geocoder call is synchronous and runs inside
 * binding, so each row waits for it before its address is filled.
 */
package com.pelmelin.adapter;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.model.ContactInfo;
import com.pelmelin.utils.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LocationHistoryAdapter extends RecyclerView.Adapter<LocationHistoryAdapter.LocationHistoryViewHolder> {

    /**
     * Held by reference; each record needs numeric timestamp, latitude and longitude strings, or
     * binding throws.
     */
    ArrayList<ContactInfo> history;
    Activity activity;

    public LocationHistoryAdapter(Activity a, ArrayList<ContactInfo> list) {
        history = list;
        activity = a;
    }


    @Override
    public LocationHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_history_item, parent, false);
        LocationHistoryViewHolder vh = new LocationHistoryViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(LocationHistoryViewHolder holder, int position) {


        // Milliseconds since the epoch, the same unit System.currentTimeMillis returns below.
        long timestamp =  Long.parseLong(history.get(position).getTimestamp());

        // A future timestamp makes this negative, every unit below is then zero or negative, and
        // the row reads "a moment ago".
        long time = System.currentTimeMillis() - timestamp;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);

        // Pattern "MMM" yields the abbreviated month name in the default locale.
        SimpleDateFormat smf = new SimpleDateFormat("MMM");
        String monthName = smf.format(cal.getTime());

        // Truncating division leaves the largest non-zero unit in charge: 90,000,000 ms is 90,000
        // s, 1,500 min, 25 h and 1 day, giving "1 day ago"; 7,200,000 ms gives 0 days and 2 hours,
        // so "2 hours ago".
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

        // Pads the day to two digits, so the 5th shows as "05".
        holder.dayView.setText(String.format("%1$02d", day));
        holder.monthView.setText(monthName);
        holder.yearView.setText("" + year);
        holder.timeView.setText(lastSeen);

        double lat =  Double.parseDouble(history.get(position).getLatitude());
        double lng =  Double.parseDouble(history.get(position).getLongitude());
        // The lookup runs again on every bind, including a recycled row rebound to the same
        // record.
        holder.addressView.setText(""+lookupAddress(lat,lng));

    }

    private String lookupAddress(double lat, double lng) {

        String address = "";


        // A new Geocoder is built per call and returns address text in the device's default
        // locale.
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            // At most one result is requested; an IOException from an unavailable service is
            // caught below and leaves the address empty.
            List<Address> addresses = geocoder.getFromLocation(
                    lat,
                    lng,
                    // Get just a single address.
                    1);
            // An empty list passes this check, and get(0) then throws IndexOutOfBoundsException,
            // which the catch also absorbs, so the address stays empty.
            if (addresses != null) {
                Address ad = addresses.get(0);
                StringBuilder sh = new StringBuilder("");
                // Appends every line from index 0 through getMaxAddressLineIndex inclusive, each
                // followed by ", ", so the text ends with a comma and space; an index of -1 adds
                // no lines.
                for(int i=0;i<=ad.getMaxAddressLineIndex();i++) {
                    sh.append(ad.getAddressLine(i)).append(", ");
                }
                address = sh.toString();

                Log.w("My Current loction:", "" + sh.toString());
            } else {
                Log.w("My Current loction :", "No Address returned!");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("My Current loction :", "Canont get Address!");
        }
        // Returns the empty string for every failure path rather than throwing to the caller.
        return address;
    }


    @Override
    public int getItemCount() {
        return history.size();
    }

    class LocationHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dayView, monthView, yearView, addressView, timeView;

        public LocationHistoryViewHolder(View v) {
            super(v);
            dayView = (TextView) v.findViewById(R.id.txtDate);
            monthView = (TextView) v.findViewById(R.id.txtMon);
            yearView = (TextView) v.findViewById(R.id.txtYear);
            addressView = (TextView) v.findViewById(R.id.txtAddress);
            timeView = (TextView) v.findViewById(R.id.txtTime);

            // Pixel units use the scaled values as given; the day uses the regular font and every
            // other field the light one.
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(44));
            monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(32));
            yearView.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(28));
            addressView.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(34));
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(22));

            dayView.setTypeface(PreferenceManager.regularFont);
            monthView.setTypeface(PreferenceManager.lightFont);
            yearView.setTypeface(PreferenceManager.lightFont);
            addressView.setTypeface(PreferenceManager.lightFont);
            timeView.setTypeface(PreferenceManager.lightFont);
        }
    }
}
