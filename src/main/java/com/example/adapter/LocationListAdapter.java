/*
 * Binds a list of ContactData rows where each row is either a contact or an ad slot. A row whose
 * name, from its second character on, equals "Advertisement" shows an ad read from stored JSON:
 * the top list for position 0 and the bottom list for any other position, each at an index drawn
 * once in the constructor. Contact rows show name, SIM name, location, time and a photo or letter
 * tile, and get a touch listener that drags the row, calls on a long right swipe, messages on a
 * long left swipe and opens UserDetailActivity on a short tap. setContactList keeps a master copy
 * that filterContacts searches, handing matches to the ContactsFragment given through
 * setContactsFragment.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.TextDrawable.IBuilder;
import com.ads.AdItem;
import com.example.fragment.ContactsFragment;
import com.example.object.ContactData;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.UserDetailActivity;
import com.squareup.picasso.Picasso;
import com.pelmelin.utils.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class LocationListAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The rows shown now; setContacts refills this same list in place, so the reference never
     * changes.
     */
    ArrayList<ContactData> contacts = new ArrayList<>();
    LayoutInflater inflater;
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Builds round text drawables for contacts without a photo.
     */
    private IBuilder tileBuilder;
    private ColorGenerator avatarColors = ColorGenerator.DEFAULT;
    int position = 0;

    /**
     * Forwarded to UserDetailActivity as "ContactType" only when not empty.
     */
    private String contactType = "";
    private final AdRequest adRequest;
    /**
     * Ad lists parsed from stored JSON; each is an empty list when nothing is stored.
     */
    ArrayList<AdItem> topAds;
    ArrayList<AdItem> bottomAds;

    /**
     * Chosen in the constructor and kept for the adapter's life, so every ad row of one kind shows
     * the same ad.
     */
    private int firstAdIndex = 0;
    private int secondAdIndex = 0;

    /**
     * Gson needs this TypeToken to rebuild a generic List<AdItem>; a plain class literal would
     * lose the element type.
     */
    java.lang.reflect.Type listType = new TypeToken<List<AdItem>>() {
    }.getType();

    public LocationListAdapter(Activity act, String _contactType) {

        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = act;
        contactType = _contactType;
        tileBuilder = TextDrawable.builder().round();
        adRequest = new AdRequest.Builder().build();


        // An empty stored string means no ads; otherwise the JSON is parsed into AdItem objects.
        if (!PreferenceManager.getTopAdsJson(activity).equals("")) {
            String strTopAds = PreferenceManager.getTopAdsJson(activity);
            topAds = new Gson().fromJson(strTopAds, listType);
        } else {
            topAds = new ArrayList<>();
        }

        if (!PreferenceManager.getBottomAdsJson(activity).equals("")) {
            String strBottomAds = PreferenceManager.getBottomAdsJson(activity);

            bottomAds = new Gson().fromJson(strBottomAds, listType);
        } else {
            bottomAds = new ArrayList<>();
        }

        // Each index is drawn once per adapter, among the first three ads of its list, or among
        // all of them when it holds fewer.
        Random rand = new Random();
        // nextInt needs a positive bound, so Math.max keeps it at least 1; e.g. 5 ads give an
        // index from 0 to 2, 2 ads give 0 or 1, and no ads give 0.
        firstAdIndex = rand.nextInt(Math.max(1, Math.min(3, topAds.size())));
        secondAdIndex = rand.nextInt(Math.max(1, Math.min(3, bottomAds.size())));
    }

    /**
     * Ad views and contact views live in the same row layout and are switched by visibility.
     */
    class LocationViewHolder {
        ImageView textDrawable;
        ImageView profileImage;
        ImageView adsImage;
        TextView nameText;
        TextView simNameText;
        TextView locationText;
        TextView timeText;
        TextView appNameText;
        TextView adsDescText;
        LinearLayout locationLayout;
        RelativeLayout mainCenterLayout;
        RelativeLayout adsLayout;
        RelativeLayout callLayout;
        RelativeLayout msgLayout;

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LocationViewHolder holder = null;

        if (convertView == null) {
            holder = new LocationViewHolder();
            // Inflated without a parent; the tag set below lets recycled rows skip the lookups.
            convertView = inflater.inflate(R.layout.list_item_location_contact, null);

            holder.textDrawable = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.ivProfile);

            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.locationText = (TextView) convertView.findViewById(R.id.tvLocation);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.simNameText = (TextView) convertView.findViewById(R.id.tvSimName);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.lout_location);

            holder.mainCenterLayout = (RelativeLayout) convertView.findViewById(R.id.mainCenterLayout);
            holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.callLayout);
            holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.msgLayout);


            // Tagging before the ad views are looked up works because the tag holds this same
            // holder, filled in just below.
            convertView.setTag(holder);

            holder.adsImage = (ImageView) convertView.findViewById(R.id.ivAds);
            holder.appNameText = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.adsDescText = (TextView) convertView.findViewById(R.id.tvAdsDesc);
            holder.adsLayout = (RelativeLayout) convertView.findViewById(R.id.adsLayout);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        try {
            String strContactName = contacts.get(position).getName();
            // Rows whose name (after the first character) is "Advertisement" show an ad instead of a contact
            String nameAfterFirst = strContactName.isEmpty() ? "" : TextUtils.substring(strContactName, 1, strContactName.length());
            // E.g. "#Advertisement" gives "Advertisement" and matches in any case; an empty name
            // gives "" and stays a contact row.
            if (nameAfterFirst.equalsIgnoreCase("Advertisement")) {
                holder.mainCenterLayout.setVisibility(View.GONE);
                holder.adsLayout.setVisibility(View.VISIBLE);

                AdItem adItem = null;

                // The first row uses the chosen top ad, every other ad row the chosen bottom ad.
                if (position == 0) {
                    adItem = topAds.get(firstAdIndex);
                } else {
                    adItem = bottomAds.get(secondAdIndex);
                }

                // The ad view is filled only when both ad lists hold items.
                if (topAds != null && topAds.size() > 0 && bottomAds != null && bottomAds.size() > 0) {
                    holder.appNameText.setText(adItem.getCategory());
                    holder.adsDescText.setText(adItem.getDescription());

                    // Prefers a cached image named after the ad, in a hidden folder named after
                    // the app's package on external storage, and falls back to the ad's image URL.
                    File file = new File(Environment.getExternalStorageDirectory() + "/." + activity.getPackageName() + "/" + adItem.getName() + ".jpg");
                    if (file.exists()) {
                        Glide.with(activity)
                                .load(file)
                                .centerCrop()
                                .crossFade()
                                .into(holder.adsImage);
                    } else {
                        Glide.with(activity)
                                .load(adItem.getImageUrl())
                                .centerCrop()
                                .crossFade()
                                .into(holder.adsImage);
                    }

                    final AdItem finalAdItem = adItem;
                    // Opens the store listing whose id is the ad's name through an ACTION_VIEW
                    // intent.
                    holder.adsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://play.google.com/store/apps/details?id=" + finalAdItem.getName();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            activity.startActivity(i);
                        }
                    });
                }
                // Returns early so none of the contact fields below are bound for an ad row.
                return convertView;
            } else {
                // Both visibilities are reset because a recycled row may have shown an ad before.
                holder.mainCenterLayout.setVisibility(View.VISIBLE);
                holder.adsLayout.setVisibility(View.GONE);
            }

            holder.nameText.setText(contacts.get(position).getName());

            // The SIM label is hidden when empty so it takes no space.
            if (contacts.get(position).getSimname().equals("")) {
                holder.simNameText.setVisibility(View.GONE);
            } else {
                holder.simNameText.setVisibility(View.VISIBLE);
                holder.simNameText.setText(contacts.get(position).getSimname());
            }

            try {
                // Falls back to the country alone when it is "Not Determine", else to
                // "state,country", e.g. state "Ohio" and country "USA" give "Ohio,USA".
                if (contacts.get(position).getLocation() != null && !contacts.get(position).getLocation().equals("")) {
                    holder.locationText.setText(contacts.get(position).getLocation());
                } else if (contacts.get(position).getCountry().equals("Not Determine")) {
                    holder.locationText.setText(contacts.get(position).getCountry());
                } else {
                    holder.locationText.setText(contacts.get(position).getState() + "," + contacts.get(position).getCountry());
                }
            } catch (Exception e) {
                // If reading the location throws, the same country-based fallback is used.
                Log.d("locationAdapter", ">>>>>>>>>>location>>>>>>>>>>>>>");

                if (contacts.get(position).getCountry().equals("Not Determine")) {
                    holder.locationText.setText(contacts.get(position).getCountry());
                } else {
                    holder.locationText.setText(contacts.get(position).getState() + "," + contacts.get(position).getCountry());
                }
            }


            if (!contacts.get(position).getTime().equals("")) {
                holder.timeText.setText(contacts.get(position).getTime());
            } else {
                holder.timeText.setText("");
            }

            Log.e("photoid", "" + contacts.get(position).getPhotoId());
            // A non-empty photo id is loaded by Picasso into the profile view; otherwise the round
            // letter tile takes its place.
            if (contacts.get(position).getPhotoId() != null && !contacts.get(position).getPhotoId().equals("")) {
                holder.textDrawable.setVisibility(View.GONE);
                holder.profileImage.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(contacts.get(position).getPhotoId()).into(holder.profileImage);
            } else {
                holder.profileImage.setVisibility(View.GONE);
                holder.textDrawable.setVisibility(View.VISIBLE);
                // This takes the first letter of the name, upper-cased; an empty name gets "#".
                TextDrawable letterTileDrawable = tileBuilder.build(TextUtils.isEmpty(contacts.get(position).getName()) ? "#" : String.valueOf(contacts.get(position).getName().toUpperCase().charAt(0)), avatarColors.getColor(contacts.get(position)));
                // The tile color comes from ColorGenerator with the ContactData as its key.
                holder.textDrawable.setImageDrawable(letterTileDrawable);
            }

            // Reattached on each bind so the gesture acts on the contact now in this row.
            setupSwipe(holder, contacts.get(position));
        } catch (Exception e) {
            // A failure anywhere in binding returns the row as far as it was filled.
            e.printStackTrace();
            return convertView;
        }
        return convertView;
    }

    /**
     * Paddings are read at bind time and used as the rest state that a released swipe puts back.
     */
    private void setupSwipe(final LocationViewHolder holder, final ContactData data) {

        final RelativeLayout mainCenterLayout = holder.mainCenterLayout;
        final RelativeLayout callLay = holder.callLayout;
        final RelativeLayout msgLay = holder.msgLayout;

        final int paddingBottom = mainCenterLayout.getPaddingBottom();
        final int paddingTop = mainCenterLayout.getPaddingTop();
        final int paddingLeft = mainCenterLayout.getPaddingLeft();
        final int paddingRight = mainCenterLayout.getPaddingRight();

        // Returns true for every event, so the row consumes its touches and taps are handled here
        // rather than by a click listener.
        mainCenterLayout.setOnTouchListener(new View.OnTouchListener() {
            private int deltaX = 0;
            private int downX = 0;
            private int currentX = 0;
            public long startTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Records where and when the touch started; every move measures deltaX from downX.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deltaX = 0;
                    downX = (int) event.getRawX();
                    currentX = (int) event.getRawX();
                    this.startTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Check for move right
                    if (deltaX > 180) {
                        // Distance is judged on release: more than 180 px right calls the number
                        // and more than 180 px left messages it, e.g. 200 px right calls while 170
                        // px does nothing.
                        PreferenceManager.callNumber(activity, data.getPhonenumber());
                    }

                    // Check for move left
                    if (deltaX < -180) {
                        PreferenceManager.messageNumber(activity, data.getPhonenumber());
                    }

                    // Clears the gesture state before the row is put back.
                    deltaX = 0;
                    downX = 0;
                    currentX = 0;
                    if (holder != null) {
                        if (deltaX == 0) {

                            // Puts the row back to its rest padding, collapses the call and
                            // message panes and clears the margins set while dragging.
                            mainCenterLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                            callLay.getLayoutParams().width = 0;
                            msgLay.getLayoutParams().width = 0;
                            setViewMargins(mainCenterLayout, 0, 0, 0, 0);
                        }

                        if (deltaX > 20) {
                            callLay.getLayoutParams().width = deltaX;
                        }

                        if (deltaX < -20) {
                            msgLay.getLayoutParams().width = deltaX;
                        }

                        if (deltaX != 0) {
                            mainCenterLayout.setPadding(deltaX, paddingTop, paddingRight, paddingBottom);
                            callLay.getLayoutParams().width = deltaX;
                            callLay.getLayoutParams().height = mainCenterLayout.getHeight();
                        }
                    }


                    // A short touch opens the contact details
                    long elapsedTime = System.currentTimeMillis() - this.startTime;
                    // Only ACTION_UP counts, so a cancelled gesture never opens the details; the
                    // 250 ms run from ACTION_DOWN.
                    if (event.getAction() == MotionEvent.ACTION_UP && elapsedTime < 250) {
                        Intent intent = new Intent(activity, UserDetailActivity.class);

                        if (!contactType.equalsIgnoreCase("")) {
                            intent.putExtra("ContactType", contactType);
                        }

                        // Concatenating with "" turns a null value into the text "null" rather
                        // than a null extra.
                        intent.putExtra("phonenum", "" + data.getPhonenumber());
                        intent.putExtra("name", "" + data.getName());
                        intent.putExtra("simname", "" + data.getSimname());
                        intent.putExtra("lat", data.getLat());
                        intent.putExtra("code", data.getCountryCode());
                        intent.putExtra("longi", data.getLongi());
                        intent.putExtra("location", "" + data.getLocation());
                        intent.putExtra("country", "" + data.getCountry());
                        intent.putExtra("state", "" + data.getState());
                        intent.putExtra("contactId", "" + data.getContactID());
                        intent.putExtra("photo", "" + data.getPhotoId());
                        intent.putExtra("flag", "" + data.getFlag());
                        // A non-empty time is shifted through formatTime; an empty one is sent as
                        // is.
                        if (!data.getTime().equals("")) {
                            intent.putExtra("time", "" + formatTime(data.getTime()));
                        } else {
                            intent.putExtra("time", data.getTime());
                        }

                        activity.startActivity(intent);
                    }

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Raw screen X keeps the distance right while the row itself moves under the
                    // finger.
                    currentX = (int) event.getRawX();
                    deltaX = currentX - downX;
                    if (deltaX != 0) {
                        // The row is redrawn only within 160 px either way, so it stops at that
                        // offset while deltaX keeps following the finger; the first 20 px either
                        // way leave it still.
                        if (deltaX <= 160 && deltaX >= -160) {

                            if (deltaX > 20) {
                                // Right drag shifts the content by deltaX, widens the call pane to
                                // match and sets a negative right margin so the row extends past
                                // the edge.
                                mainCenterLayout.setPadding(deltaX, paddingTop, paddingRight, paddingBottom);
                                callLay.getLayoutParams().width = deltaX;
                                callLay.getLayoutParams().height = mainCenterLayout.getHeight();
                                setViewMargins(mainCenterLayout, 0, 0, -deltaX, 0);
                            }

                            if (deltaX < -20) {
                                mainCenterLayout.setPadding(deltaX, paddingTop, paddingRight, paddingBottom);
                                // deltaX is negative here, so the message pane gets its absolute
                                // value, e.g. -100 gives a width of 100 px.
                                msgLay.getLayoutParams().width = deltaX * -1;
                                msgLay.getLayoutParams().height = mainCenterLayout.getHeight();
                                setViewMargins(mainCenterLayout, 0, 0, -deltaX, 0);
                            }
                        }
                    }
                }

                return true;
            }

        });
    }

    // Converts a time stamp from GMT-04:00 to GMT+05:30
    private String formatTime(String decodedTime) {

        String time = null;


        try {

            // Same pattern in and out, so only the zone moves by 9 h 30 min, e.g. 10:00:00 becomes
            // 19:30:00 and 20:00:00 becomes 05:30:00 on the next day.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            Date date = inputFormat.parse(decodedTime);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            outputFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            time = outputFormat.format(date);

            Log.e("our daTE", "" + time);
        } catch (Exception e) {
            // Unparseable input yields this fixed placeholder, which uses a shorter pattern than
            // normal output.
            time = "00-00-0000 00:00";
        }
        return time;
    }


    /**
     * Replaces the view's layout params with new wrap_content RelativeLayout params, so size and
     * rules from the layout XML are dropped along with the old margins.
     */
    public void setViewMargins(View v, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        v.setLayoutParams(lp);
    }

    public ContactData getContact(int position) {
        return contacts.get(position);
    }

    /**
     * Copies into the existing list, then notifies; a null argument makes addAll throw, the error
     * is printed and the list stays empty.
     */
    public void setContacts(List<ContactData> _contacts) {
        try {
            contacts.clear();
            contacts.addAll(_contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    private ContactsFragment contactsFragment;
    /**
     * Master list that filterContacts searches; only setContactList replaces it.
     */
    private ArrayList<ContactData> allContacts = new ArrayList<>();

    /**
     * Must be called before filterContacts, which hands its result to this fragment.
     */
    public void setContactsFragment(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }

    /** Shows the whole list and keeps it as the one filterContacts searches. */
    public void setContactList(List<ContactData> _contacts) {
        allContacts = new ArrayList<>(_contacts);
        setContacts(_contacts);
    }

    /**
     * Changes the rows shown without touching allContacts, so later searches still run over the
     * full list.
     */
    public void updateContacts(List<ContactData> _contacts) {
        setContacts(_contacts);
    }

    /** Hands the fragment the contacts whose name holds the query, ad rows left out. */
    public void filterContacts(String query) {
        // Matching ignores case using the default locale; an empty query keeps every named non-ad
        // contact, and e.g. "an" matches "Ann" and "Dan".
        ArrayList<ContactData> filtered = new ArrayList<>();
        for (ContactData contact : allContacts) {
            String name = contact.getName();
            if (!TextUtils.isEmpty(name) && !TextUtils.substring(name, 1, name.length()).equalsIgnoreCase("Advertisement")
                    && name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                filtered.add(contact);
            }
        }
        // The filtered list goes only to the fragment; this adapter's rows are left as they are.
        contactsFragment.refreshContactList(filtered);
    }
}
