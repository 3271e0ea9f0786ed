/*
 * Binds call-log rows to a ListView. Any row named "Advertisement" becomes an ad card taken from
 * two ad lists that the constructor reads as JSON from preferences. Every other row shows the name
 * or formatted number, time, duration, SIM, location, call-type icon and a photo or letter tile. A
 * static Handler takes DataLoad messages and updates every row whose phone number and country code
 * both match, using two position-keyed flag arrays for the spinner and the search tag. setCallLogs
 * or updateCallLogs must fill the list before filter runs, and filter also needs setFragment. Each
 * bound row gets a touch listener that dials or opens SMS on a long horizontal drag, and opens
 * UserDetailActivity on a short tap.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.ads.AdItem;
import com.ads.AdManager;
import com.example.fragment.CallHistoryFragment;
import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.DataLoad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.UserDetailActivity;
import com.squareup.picasso.Picasso;
import com.pelmelin.utils.LetterTileProvider;
import com.pelmelin.utils.PreferenceManager;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/* adapter class for call history */

public class CallHistoryAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    private final ListView listView;
    /**
     * The rows on screen, which may be a filtered subset. Adapter positions index into this list
     * and into both flag arrays.
     */
    ArrayList<CallLogData> callLogs = new ArrayList<>();


    /**
     * Caches one inflated row's views. It is stored as the row's tag, so a recycled row skips the
     * findViewById calls. Only swipeListener reads or writes selected.
     */
    class ViewHolder {
        ImageView searchTagIcon,letterTileIcon, callTypeIcon, profileImage, adsImage;
        RelativeLayout mainLayout,callLayout, messageLayout,adsLayout;
        LinearLayout locationLayout;
        TextView nameText, locationText, timeText, callTimeText, simNameText,adsDescText,adsTitleText;

        public boolean selected = false;
        ProgressBar loadingBar;

    }
    
    
    /**
     * The full list kept by setCallLogs and updateCallLogs and searched by filter. It stays null
     * until one of those runs, so calling filter earlier throws.
     */
    private ArrayList<CallLogData> unfilteredCallLogs;
    private TextDrawable.IBuilder tileBuilder;
    /**
     * Pixel size from R.dimen.letter_tile_size, used as both the width and the height of every
     * letter tile.
     */
    private final int tileSize;
    /**
     * Picks a new ad index each time an ad row is bound, so a rebind can show a different ad.
     */
    private final Random random;
    private final PhoneNumberUtil phoneNumberUtil;
    private final AdManager adManager;
    private final CountryCodePicker countryCodePicker;
    private CallHistoryFragment callHistoryFragment;
    /**
     * Static, and reassigned by every constructor call, so messages sent to it reach only the most
     * recently built adapter.
     */
    public static Handler handler;
    /**
     * adsPrimary feeds an ad at position 0; adsSecondary feeds an ad at any other position.
     */
    ArrayList<AdItem> adsPrimary,adsSecondary;
    Gson gson = new Gson();
    Type adListType = new TypeToken<List<AdItem>>() {}.getType();
    Type callLogListType = new TypeToken<List<CallLogData>>() {}.getType();
    /**
     * Both indexes are recomputed on every ad bind and are read only within that bind.
     */
    private int adIndexPrimary = 0;
    private int adIndexSecondary = 0;
    private ColorGenerator avatarColors = ColorGenerator.DEFAULT;
    /**
     * contactFlags shows or hides a row's search tag icon, and loadingFlags shows or hides its
     * progress bar. Both are keyed by position in callLogs, so they must be rebuilt whenever that
     * list changes.
     */
    private SparseBooleanArray contactFlags = new SparseBooleanArray();
    private SparseBooleanArray loadingFlags = new SparseBooleanArray();


    
    /* constructor of adapter class */

    public CallHistoryAdapter(Context context, ListView listView) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listView = listView;
        this.phoneNumberUtil = PhoneNumberUtil.getInstance();
        this.countryCodePicker = new CountryCodePicker(this.context);
        this.adManager = new AdManager(this.context);
        this.tileBuilder = TextDrawable.builder().round();
        this.tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        // getting saved primary ads data from preferences
        if (!PreferenceManager.getCustomAdsData1(this.context).equals("")) {
            this.adsPrimary = new Gson().fromJson(PreferenceManager.getCustomAdsData1(this.context), this.adListType);
        } else {
            this.adsPrimary = new ArrayList<>();
        }

        // getting saved secondary ads data from preferences
        if (!PreferenceManager.getCustomAdsData2(this.context).equals("")) {
            this.adsSecondary = new Gson().fromJson(PreferenceManager.getCustomAdsData2(this.context), this.adListType);
        } else {
            this.adsSecondary = new ArrayList<>();
        }
        this.random = new Random();

        // The Handler(Callback) constructor binds to the Looper of the constructing thread, so the
        // callback edits callLogs on that thread. msg.obj must be a DataLoad. A what of 0 marks a
        // lookup as started and a what of 1 carries its result. Other values are ignored.
        // Returning false also lets the Handler's own handleMessage run.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int flag = msg.what;
                DataLoad dataLoad = (DataLoad) msg.obj;
                String mobileNumb = dataLoad.getPhoneNumber();
                String countryCode = dataLoad.getCountryCode();
                String userName = dataLoad.getName();
                String userImage = dataLoad.getImage();
                boolean contactFound = dataLoad.isContactFound();
                // Every row whose number and country code both equal the message's values (all
                // four non-null) is updated, so a number that appears several times in the log
                // updates each of its rows. Example: number "5551234", code "1", found, name
                // "Ann", image "" gives each matching row the name Ann, keeps its photo, sets
                // API_SEARCHED_CONTACT, shows the tag and hides the spinner.
                if (flag == 1) {
                    for (int i = 0; i < callLogs.size(); i++) {
                        if (CallHistoryAdapter.this.callLogs.get(i).getPhonenumber() != null && mobileNumb != null && CallHistoryAdapter.this.callLogs.get(i).getCountryCode() != null && countryCode != null && CallHistoryAdapter.this.callLogs.get(i).getPhonenumber().equals(mobileNumb) && CallHistoryAdapter.this.callLogs.get(i).getCountryCode().equals(countryCode)) {
                            if (contactFound) {
                                try {
                                    CallHistoryAdapter.this.callLogs.get(i).setName(userName);
                                    // An empty image leaves the old photo. A null image throws
                                    // here after the name is already set. The catch then only
                                    // hides the spinner, and neither the flag nor the tag is set.
                                    if (!userImage.equalsIgnoreCase("")) {
                                        CallHistoryAdapter.this.callLogs.get(i).setPhotoId(userImage);
                                    }
                                    CallHistoryAdapter.this.callLogs.get(i).setFlag(ContactData.API_SEARCHED_CONTACT);
                                    CallHistoryAdapter.this.contactFlags.put(i, true);
                                    CallHistoryAdapter.this.loadingFlags.put(i, false);

                                } catch (Exception e) {

                                    CallHistoryAdapter.this.loadingFlags.put(i, false);
                                }
                            } else {
                                // When no contact is found, only the spinner is hidden. The row
                                // keeps its name and tag.
                                try {
                                    CallHistoryAdapter.this.loadingFlags.put(i, false);
                                } catch (Exception e2) {
                                    CallHistoryAdapter.this.loadingFlags.put(i, false);
                                }
                            }
                        }
                    }
                    // Runs whether or not any row matched, so the ListView always rebinds after a
                    // result message.
                    CallHistoryAdapter.this.notifyDataSetChanged();
                } else if (flag == 0) {
                    // A started lookup turns on the spinner for every matching row. The spinner
                    // stays until a what-1 message for the same number and code arrives or the
                    // flags are rebuilt.
                    for (int j = 0; j < callLogs.size(); j++) {
                        if (CallHistoryAdapter.this.callLogs.get(j).getPhonenumber() != null && mobileNumb != null && CallHistoryAdapter.this.callLogs.get(j).getCountryCode() != null && countryCode != null && CallHistoryAdapter.this.callLogs.get(j).getPhonenumber().equals(mobileNumb) && CallHistoryAdapter.this.callLogs.get(j).getCountryCode().equals(countryCode)) {
                            try {
                                CallHistoryAdapter.this.loadingFlags.put(j, true);
                            } catch (Exception e3) {
                            }
                        }
                    }
                    CallHistoryAdapter.this.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    /**
     * Must be called before filter, which hands its result to this fragment.
     */
    public void setFragment(CallHistoryFragment callHistoryFragment) {
        this.callHistoryFragment = callHistoryFragment;
    }

    public int getCount() {
        return this.callLogs.size();
    }

    public CallLogData getCallLog(int index) {
        return this.callLogs.get(index);
    }

    /**
     * The id is the position, so ids shift whenever filter or a list update changes the rows.
     */
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return getCallLog(position);
    }

    /**
     * The row's name decides its kind. An empty name throws on the equalsIgnoreCase check, and so
     * does any other failure while binding. The outer catch only prints such errors, so the view
     * comes back partly bound, possibly with content left from its previous row.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root element's XML layout params are not
            // applied to the row.
            view = inflater.inflate(R.layout.list_item_call, null);


            holder.searchTagIcon = (ImageView) view.findViewById(R.id.searchByTag);
            holder.letterTileIcon = (ImageView) view.findViewById(R.id.ivTextDrawable);
            holder.callTypeIcon = (ImageView) view.findViewById(R.id.ivCallType);

            holder.nameText = (TextView) view.findViewById(R.id.tvName);
            holder.locationText = (TextView) view.findViewById(R.id.tvLocation);
            holder.timeText = (TextView) view.findViewById(R.id.tvTime);
            holder.simNameText = (TextView) view.findViewById(R.id.tvSimName);
            holder.callTimeText = (TextView) view.findViewById(R.id.tvcallTime);

            holder.profileImage = (ImageView) view.findViewById(R.id.ivProfile);
            holder.locationLayout = (LinearLayout) view.findViewById(R.id.lout_location);
            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainCenterLayout);
            holder.callLayout = (RelativeLayout) view.findViewById(R.id.callLayout);
            holder.messageLayout = (RelativeLayout) view.findViewById(R.id.msgLayout);

            holder.loadingBar = (ProgressBar) view.findViewById(R.id.item_load_progressbar);
            holder.adsImage = (ImageView) view.findViewById(R.id.ivAds);
            holder.adsTitleText = (TextView) view.findViewById(R.id.tvAppName);
            holder.adsDescText = (TextView) view.findViewById(R.id.tvAdsDesc);

            holder.adsLayout = (RelativeLayout) view.findViewById(R.id.adsLayout);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            if (!this.callLogs.get(i).getName().equalsIgnoreCase("Advertisement")) {
                holder.mainLayout.setVisibility(View.VISIBLE);
                holder.adsLayout.setVisibility(View.GONE);

                try {

                    // SparseBooleanArray.get returns a primitive that is boxed here, so a missing
                    // key reads as false and hides the bar. setCallLogs and resetFlags give every
                    // position an entry anyway.
                    Boolean flag = this.loadingFlags.get(i);
                    if (flag != null) {
                        if (flag) {
                            holder.loadingBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.loadingBar.setVisibility(View.GONE);
                        }
                    }
                    Boolean tagFlag = this.contactFlags.get(i);
                    if (tagFlag != null) {
                        if (tagFlag) {
                            holder.searchTagIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.searchTagIcon.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                    Log.d("CallHistoryAdapter", "DataLoadError :- " + e.getMessage());
                }

                // A row with an empty name shows its number in international format. Any
                // exception, such as a non-numeric country code reaching parseInt, falls back to
                // the raw number.
                if (this.callLogs.get(i).getName().equals("")) {
                    try {
                        holder.nameText.setText(formatPhoneNumber(this.callLogs.get(i).getPhonenumber(), this.callLogs.get(i).getCountryCode()));
                    } catch (Exception e2) {
                        holder.nameText.setText(this.callLogs.get(i).getPhonenumber());
                        e2.printStackTrace();
                    }

                } else {

                    holder.nameText.setText(this.callLogs.get(i).getName());
                }
                // time data set
                holder.callTimeText.setText(this.callLogs.get(i).getTime());
                // duration data set
                holder.timeText.setText(this.callLogs.get(i).getDuration());
                // setting sim name

                if (this.callLogs.get(i).getSimname() == null || !this.callLogs.get(i).getSimname().equals("")) {
                    holder.simNameText.setVisibility(View.VISIBLE);
                    holder.simNameText.setText(this.callLogs.get(i).getSimname());
                } else {
                    holder.simNameText.setVisibility(View.GONE);
                }

                // location set

                try {
                    // An empty location shows the country alone when it is "Not Determine",
                    // otherwise "state,country". A null location throws, and the catch applies the
                    // same country rule. A null country there throws again and ends at the outer
                    // catch.
                    if (this.callLogs.get(i).getLocation().equals("")) {
                        if (this.callLogs.get(i).getCountry().equals("Not Determine")) {
                            holder.locationText.setText(this.callLogs.get(i).getCountry());
                        } else {
                            holder.locationText.setText(this.callLogs.get(i).getState() + "," + this.callLogs.get(i).getCountry());
                        }
                    } else {
                        holder.locationText.setText(this.callLogs.get(i).getLocation());
                    }

                } catch (Exception e) {

                    holder.locationText.setText("Not Determine");
                    if (this.callLogs.get(i).getCountry().equals("Not Determine")) {
                        holder.locationText.setText(this.callLogs.get(i).getCountry());
                    } else {
                        holder.locationText.setText(this.callLogs.get(i).getState() + "," + this.callLogs.get(i).getCountry());
                    }

                }

                // getting and setting call type
                if (this.callLogs.get(i).getCallType().equals("Outgoing")) {
                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                } else if (this.callLogs.get(i).getCallType().equals("Incoming")) {
                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                } else {
                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                }

                // A non-empty photo id is loaded by Picasso as a URI string. Otherwise a letter
                // tile is drawn from the upper-cased name.
                if (this.callLogs.get(i).getPhotoId() != null && !this.callLogs.get(i).getPhotoId().equals("")) {
                    Picasso.with(this.context).load(this.callLogs.get(i).getPhotoId()).into(holder.profileImage);

                } else {

                    try {
                        if (this.callLogs.get(i).getName().toUpperCase() == null || this.callLogs.get(i).getName().toUpperCase().equalsIgnoreCase("")) {

                            setDefaultProfileTile(holder, i);
                        } else {
                            String nameData = this.callLogs.get(i).getName().toUpperCase();
                            // Splitting on single spaces: "ann lee" gives ANN and LEE, so the tile
                            // reads "AL". "ann" gives "A". " ann" gives an empty first part, so
                            // the third branch uses "A" from ANN. A name made only of spaces
                            // splits to no parts, so no image is set and the view keeps its
                            // previous one.
                            String[] components = nameData.split(" ");
                            if (components.length > 0) {
                                try {
                                    LetterTileProvider tileProvider = new LetterTileProvider(this.context);
                                    Bitmap bitmap ;

                                    if (components.length >= 2 && components[0].length() > 0 && components[1].length() > 0) {
                                        // The position string is passed as the tile's second
                                        // argument, and tileSize is used for both dimensions.
                                        bitmap = tileProvider.createLetterTile(components[0].charAt(0) + String.valueOf(components[1].charAt(0)), i + "", this.tileSize, this.tileSize);


                                    } else if (components[0] != null && components[0].length() > 0) {
                                    bitmap =    tileProvider.createLetterTile(String.valueOf(components[0].charAt(0)), i + "", this.tileSize, this.tileSize);



                                    } else if (components[1] != null && components[1].length() > 0) {
                                        components[1].replaceAll(" ", "");

                                       bitmap =  tileProvider.createLetterTile(String.valueOf(components[1].charAt(0)), i + "", this.tileSize, this.tileSize);

                                    } else {
                                        bitmap =  tileProvider.createLetterTile("##", i + "", this.tileSize, this.tileSize);
                                    }

                                    holder.profileImage.setImageBitmap(bitmap);

                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                    holder.profileImage.setImageResource(R.drawable.iv_userdetail_profile);
                                }
                            }
                        }
                    } catch (Exception e4) {
                        // If reading or splitting the name fails, the row gets the generic "#"
                        // tile for its position.
                        setDefaultProfileTile(holder, i);
                    }

                }

                // Called on every bind, so a recycled row's touch listener is replaced by one that
                // holds this row's CallLogData.
                setupSwipe(holder, this.callLogs.get(i));
                return view;
            }
            // From here on the row is an ad. Its content is set only when both ad lists are
            // non-empty. Otherwise the ad layout shows whatever its views last held.
            holder.loadingBar.setVisibility(View.GONE);

            holder.mainLayout.setVisibility(View.GONE);
            holder.adsLayout.setVisibility(View.VISIBLE);

            if (this.adsPrimary != null && this.adsPrimary.size() > 0 && this.adsSecondary != null && this.adsSecondary.size() > 0) {
                // setup ads layout: one of the first three ads of each list, or of all when fewer
                this.adIndexPrimary = this.random.nextInt(Math.min(3, this.adsPrimary.size()));
                this.adIndexSecondary = this.random.nextInt(Math.min(3, this.adsSecondary.size()));

                ArrayList<AdItem> rndList;
                AdItem rndAd;
                // Example: with five primary and two secondary ads, position 0 shows primary ad 0,
                // 1 or 2, and any later ad row shows secondary ad 0 or 1.
                if (i == 0) {
                    rndList = this.adsPrimary;
                    rndAd = rndList.get(this.adIndexPrimary);
                } else {
                    rndList = this.adsSecondary;
                    rndAd = rndList.get(this.adIndexSecondary);
                }
                holder.adsTitleText.setText(rndAd.getCategory());
                holder.adsDescText.setText(rndAd.getDescription());
                // A local copy at <external storage>/.<package name>/<ad name>.jpg is used when
                // present. Otherwise Glide loads the ad's image URL.
                File imgFile = new File(Environment.getExternalStorageDirectory() + "/." + this.context.getPackageName() + "/" + rndAd.getName() + ".jpg");
                if (imgFile.exists()) {
                    Glide.with(this.context).load(imgFile).centerCrop().crossFade().into(holder.adsImage);
                } else {
                    Glide.with(this.context).load(rndAd.getImageUrl()).centerCrop().crossFade().into(holder.adsImage);
                }
                final AdItem ad = rndAd;
                holder.adsLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The ad's name is used as the app package id in a Play Store details
                        // page, which is opened with ACTION_VIEW.
                        String url = "https://play.google.com/store/apps/details?id=" + ad.getName();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        CallHistoryAdapter.this.context.startActivity(intent);
                    }
                });
                return view;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        // Reached for ad rows when either ad list is empty or null, and after any exception caught
        // above.
        return view;
    }

    
    
    
    /* format phone number*/
    
    
    /**
     * -- formatPhoneNumber -- format phone
     * number
     * 
     * @var phoneNumber
     * @var countryCode
     * @return formatted phone number
     */

    public String formatPhoneNumber(String phoneNumber, String countryCode) {
        // Without a country code, the picker's default region is used. Otherwise the shared picker
        // is switched to that phone code and its region is read back. A non-numeric code throws
        // NumberFormatException, which propagates to the caller.
        String regionCode = null;
        if (countryCode == null || countryCode.equalsIgnoreCase("")) {
            regionCode = this.countryCodePicker.getDefaultCountryNameCode();
        } else {
            this.countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
            regionCode = this.countryCodePicker.getSelectedCountryNameCode();
        }

        Phonenumber.PhoneNumber number = null;
        // The region is the default for numbers written without a leading "+". On a parse failure
        // the exception is printed and format receives null.
        try {
            number = this.phoneNumberUtil.parse(phoneNumber, regionCode);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        // INTERNATIONAL format puts "+" and the country code before the national number, grouped
        // as libphonenumber defines for that region.
        return this.phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    
    
    
    /* used to set default profile image tile */

    public void setDefaultProfileTile(ViewHolder holder, int position) {

        // Draws the single-character "#" tile, keyed by the position string, at tileSize square.
        Bitmap bitmap = new LetterTileProvider(this.context).createLetterTile("#", position + "", this.tileSize, this.tileSize);
        holder.profileImage.setImageBitmap(bitmap);
    }

    /* used for swiping and replace layout when you swipe */
    
    
    /**
     * -- setupSwipe -- swipe right to call,
     * swipe left to send a message, a short
     * tap opens the user details
     * 
     * @var holder
     * @var callLog
     */

    private void setupSwipe(ViewHolder holder, final CallLogData callLog) {
        // The padding is captured at bind time so each release can restore the row to the layout
        // it had when bound.
        final RelativeLayout mainLayout = holder.mainLayout;
        final RelativeLayout callLayout = holder.callLayout;
        final RelativeLayout messageLayout = holder.messageLayout;
        final int oldPaddingRight = mainLayout.getPaddingRight();
        final int oldPaddingTop = mainLayout.getPaddingTop();
        final int oldPaddingLeft = mainLayout.getPaddingLeft();
        final int oldPaddingBottom = mainLayout.getPaddingBottom();
       

        // Returning true consumes every event, so taps and drags on the row are handled only by
        // this listener.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            // This state lives in one listener instance per bind and is reset on each ACTION_DOWN.
            private int offset = 0;
            private int downX = 0;
            private int currentX = 0;
            public long downTime;

            public boolean onTouch(View v, MotionEvent event) {

                // Raw screen X is used, so the offset is independent of the row's own padding
                // changes during the drag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.offset = 0;
                    this.downX = (int) event.getRawX();
                    this.currentX = (int) event.getRawX();
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The offset on release is the last ACTION_MOVE value. Above 180 px to the
                    // right dials the number, and below -180 px to the left opens SMS. Example:
                    // pressing at x 100 and releasing after moving to 300 gives 200, which dials.
                    if (this.offset > 180) {
                        PreferenceManager.callNumber(context, callLog.getPhonenumber());
                    }
                    if (this.offset < -180) {

                        PreferenceManager.openSmsApp(context, callLog.getPhonenumber());

                    }
                    // The offset is zeroed before the checks below, so only the offset == 0 branch
                    // runs. It restores the padding, collapses both side panels to width 0 and
                    // replaces mainLayout's params with zero-margin wrap-content ones.
                    this.downX = 0;
                    this.offset = 0;
                    this.currentX = 0;
                    if (holder != null) {
                        if (this.offset == 0) {
                            v.setPadding(oldPaddingLeft, oldPaddingTop, oldPaddingRight, oldPaddingBottom);

                            callLayout.getLayoutParams().width = 0;
                            messageLayout.getLayoutParams().width = 0;
                            setMargins(mainLayout, 0, 0, 0, 0);
                        }
                        if (this.offset > 20) {
                            callLayout.getLayoutParams().width = this.offset;

                        }
                        if (this.offset < -20) {
                            messageLayout.getLayoutParams().width = this.offset;
                        }

                        if (this.offset != 0) {
                            v.setPadding(this.offset, oldPaddingTop, oldPaddingRight, oldPaddingBottom);
                            callLayout.getLayoutParams().width = this.offset;
                            callLayout.getLayoutParams().height = mainLayout.getHeight();
                        }
                    }
                   
                    // Only the elapsed time is checked, so an ACTION_UP within 250 ms of
                    // ACTION_DOWN opens the detail screen whatever the drag distance.
                    // ACTION_CANCEL never does.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (System.currentTimeMillis() - this.downTime < 250) {
                            Intent intent = new Intent(CallHistoryAdapter.this.context, UserDetailActivity.class);
                            // Appending "" turns a null field into the text "null". lat, code and
                            // longi are passed as they are.
                            intent.putExtra("phonenum", callLog.getPhonenumber() + "");
                            intent.putExtra("name", callLog.getName() + "");
                            intent.putExtra("simname", callLog.getSimname() + "");
                            intent.putExtra("lat", callLog.getLat());
                            intent.putExtra("code", callLog.getCountryCode());
                            intent.putExtra("longi", callLog.getLongi());
                            intent.putExtra("location", callLog.getLocation() + "");
                            intent.putExtra("country", callLog.getCountry() + "");
                            intent.putExtra("state", callLog.getState() + "");
                            intent.putExtra("contactId", callLog.getContactID() + "");
                            intent.putExtra("photo", callLog.getPhotoId() + "");
                            intent.putExtra("flag", callLog.getFlag() + "");
                            // A non-empty time is shifted by formatTime before it is passed. A
                            // null time throws here.
                            if (!callLog.getTime().equals("")) {
                                intent.putExtra("time", CallHistoryAdapter.this.formatTime(callLog.getTime()) + "");
                            } else {
                                intent.putExtra("time", callLog.getTime());
                            }
                            CallHistoryAdapter.this.context.startActivity(intent);
                            // The detail screen gets contactUpdateListener through a static
                            // setter, so a contact it resolves can rename and retag the matching
                            // rows in this adapter.
                            UserDetailActivity.setContactListener(CallHistoryAdapter.this.contactUpdateListener);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    this.currentX = (int) event.getRawX();
                    // Example: pressing at x 100 and moving to 150 gives an offset of 50. That
                    // pads the row left by 50, widens the call panel to 50 at full row height and
                    // sets a right margin of -50. Offsets of 20 or less, or beyond ±160, change
                    // nothing, so the row stays as last drawn.
                    this.offset = this.currentX - this.downX;


                    if (!(this.offset == 0 || this.offset > 160 || this.offset < -160)) {
                        if (this.offset > 20) {

                            v.setPadding(this.offset, oldPaddingTop, oldPaddingRight, oldPaddingBottom);
                            callLayout.getLayoutParams().width = this.offset;
                            callLayout.getLayoutParams().height = mainLayout.getHeight();
                            CallHistoryAdapter.this.setMargins(mainLayout, 0, 0, -this.offset, 0);

                        }
                        if (this.offset < -20) {

                            v.setPadding(this.offset, oldPaddingTop, oldPaddingRight, oldPaddingBottom);
                            // Example: an offset of -50 widens the message panel to 50 and sets
                            // the row's left padding to -50 and its right margin to 50.
                            messageLayout.getLayoutParams().width = -this.offset;
                            messageLayout.getLayoutParams().height = mainLayout.getHeight();
                            CallHistoryAdapter.this.setMargins(mainLayout, 0, 0, -this.offset, 0);
                        }
                    }
                }
                return true;
            }
        });
    }

    
    
    
    /* set margins to ui elements */
    
    public void setMargins(View view, int left, int top, int right, int bottom) {
        // These new params replace the view's existing RelativeLayout rules and size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels.
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    
    /* add items to call log */
    
    public void setCallLogs(List<CallLogData> callLogList) {
        try {
            this.callLogs.clear();
            this.callLogs.addAll(callLogList);
            this.unfilteredCallLogs = new ArrayList();
            this.unfilteredCallLogs.addAll(this.callLogs);
            this.contactFlags.clear();
            this.loadingFlags.clear();
            for (int j = 0; j < this.callLogs.size(); j++) {
                this.loadingFlags.put(j, false);
                this.contactFlags.put(j, false);
            }
            for (int i = 0; i < this.callLogs.size(); i++) {
                CallLogData calldata = this.callLogs.get(i);
                try {
                    if (calldata.getFlag() != null) {
                        if (calldata.getFlag().equalsIgnoreCase(ContactData.API_SEARCHED_CONTACT)) {
                            this.contactFlags.put(i, true);
                        } else {
                            this.contactFlags.put(i, false);
                        }
                    }
                } catch (Exception e) {
                    Log.d("CallHistoryAdapter", "DataLoadError :- " + e.getMessage());
                }
            }
        } catch (Exception e2) {

            e2.printStackTrace();
        }
        notifyDataSetChanged();
    }

    
    /* update call list items*/
    
    public void updateCallLogs(List<CallLogData> callLogList) {
        // Like setCallLogs, but it rebuilds the flags with resetFlags, so every spinner reads
        // false through a missing key.
        try {
            this.callLogs.clear();
            this.callLogs.addAll(callLogList);
            this.unfilteredCallLogs = new ArrayList();
            this.unfilteredCallLogs.addAll(this.callLogs);
            resetFlags();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    
    /* search method */
    
    public void filter(String query) {
        query = query.toLowerCase(Locale.getDefault());
        this.callLogs.clear();
        if (query.length() == 0) {
            this.callLogs.addAll(this.unfilteredCallLogs);
        } else {
            Iterator it = this.unfilteredCallLogs.iterator();
            while (it.hasNext()) {
                CallLogData wp = (CallLogData) it.next();
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    this.callLogs.add(wp);
                }
            }
        }
        resetFlags();
        notifyDataSetChanged();
        // The fragment receives the adapter's own callLogs list, not a copy.
        this.callHistoryFragment.refreshCallHistoryList(this.callLogs);
    }

    /**
     * The flags are keyed by position, so they are set again for the rows now in callLogs: the tag
     * from each row's saved flag; a lookup still running shows its result when it arrives.
     */
    private void resetFlags() {
        this.loadingFlags.clear();
        this.contactFlags.clear();
        for (int j = 0; j < this.callLogs.size(); j++) {
            // Calling equalsIgnoreCase on the constant makes a null flag read as false instead of
            // throwing.
            this.contactFlags.put(j, ContactData.API_SEARCHED_CONTACT.equalsIgnoreCase(this.callLogs.get(j).getFlag()));
        }
    }

    /**
     * On ACTION_DOWN it takes the row's ViewHolder from its tag. delta is the view-relative X
     * drag, which is zeroed on release. A delta of 0 paints the row black, or 0xFF058805 when the
     * row is selected. A delta above 75 selects the row and paints it green, and a delta below -75
     * deselects it and paints it red. The row's left padding follows delta.
     */
    private View.OnTouchListener swipeListener = new View.OnTouchListener() {
        private int delta = 0;
        private int downX = 0;
        private ViewHolder selectedHolder;
        private int currentX = 0;

        public boolean onTouch(View rowView, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.delta = 0;
                this.downX = (int) event.getX();
                this.currentX = (int) event.getX();
                this.selectedHolder = (ViewHolder) rowView.getTag();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                this.currentX = (int) event.getX();
                this.delta = this.currentX - this.downX;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                this.delta = 0;
                this.downX = 0;
                this.currentX = 0;
            }
            if (this.selectedHolder != null) {
                if (this.delta == 0) {
                    // -16414715 is the opaque ARGB color 0xFF058805.
                    rowView.setBackgroundColor(Color.BLACK);
                    if (this.selectedHolder.selected) {
                        rowView.setBackgroundColor(-16414715);
                    }
                }
                if (this.delta > 75) {
                    this.selectedHolder.selected = true;
                    rowView.setBackgroundColor(Color.GREEN);
                }
                if (this.delta < -75) {
                    this.selectedHolder.selected = false;
                    rowView.setBackgroundColor(Color.RED);
                }
                rowView.setPadding(this.delta, 0, 0, 0);
            }
            return true;
        }
    };
    /**
     * Updates every row whose number and code both match, setting the name and photo even when
     * they are null. The rows in callLogs are the same objects held in unfilteredCallLogs, so the
     * changes survive a later filter. loadingFlags is left unchanged.
     */
    private UserDetailActivity.ContactSaveListener contactUpdateListener = new UserDetailActivity.ContactSaveListener() {
        public void onContactResolved(String mobNumber, String code, String name, String photo, boolean trueCaller) {
            for (int i = 0; i < CallHistoryAdapter.this.callLogs.size(); i++) {
                if (CallHistoryAdapter.this.callLogs.get(i).getPhonenumber() != null && mobNumber != null && CallHistoryAdapter.this.callLogs.get(i).getCountryCode() != null && code != null && CallHistoryAdapter.this.callLogs.get(i).getPhonenumber().equals(mobNumber) && CallHistoryAdapter.this.callLogs.get(i).getCountryCode().equals(code)) {
                    CallHistoryAdapter.this.callLogs.get(i).setName(name);
                    CallHistoryAdapter.this.callLogs.get(i).setPhotoId(photo);
                    // When trueCaller is true the row is marked as a searched contact with its tag
                    // shown. Otherwise it is marked as an address-book contact with its tag
                    // hidden, so resetFlags keeps the same result later.
                    if (trueCaller) {
                        try {
                            CallHistoryAdapter.this.callLogs.get(i).setFlag(ContactData.API_SEARCHED_CONTACT);
                            CallHistoryAdapter.this.contactFlags.put(i, true);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            CallHistoryAdapter.this.callLogs.get(i).setFlag(ContactData.CONTACT_BOOK_CONTACT);
                            CallHistoryAdapter.this.contactFlags.put(i, false);
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            CallHistoryAdapter.this.notifyDataSetChanged();
        }
    };

    /* converts the call time from GMT-04:00 to GMT+05:30 */
    
    private String formatTime(String time) {
        // Both formats use the default locale. The 9.5-hour shift can change the day: 10:00:00
        // becomes 19:30:00 the same day, and 20:00:00 becomes 05:30:00 the next day.
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            Date date = inputFormat.parse(time);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            outputFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            time = outputFormat.format(date);
            Log.e("our daTE", "" + time);
            return time;
        } catch (Exception e2) {
            // On any parse failure a fixed placeholder is returned, and it does not follow the
            // output pattern.
            return "00-00-0000 00:00";
        }
    }

}
