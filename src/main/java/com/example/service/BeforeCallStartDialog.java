/*
 * Service that, when started with a number and a country code, places a draggable,
 * swipe-to-dismiss caller card over other apps. onStartCommand removes any earlier overlay and
 * stops CallEndDialogService, reads the extras, inflates and adds the layout, and binds the views.
 * It then fills the card from a JSON contact list kept in preferences. When that list is non-empty
 * but lacks the number, it uses a CallerLookupApi search plus SimDataLoader carrier and location
 * data instead. The lookup listener is registered before the views are bound, but the search it
 * answers starts only in loadContactInfo, after bindViews. The card is shared state:
 * onStartCommand, the close button, the touch handler and onDestroy all add or remove it through
 * windowManager.
 */
package com.example.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.example.object.ContactData;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.rodolfonavalon.shaperipplelibrary.model.Circle;
import com.squareup.picasso.Picasso;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Each onStartCommand rebuilds the card from scratch and discards the previous one, so repeated
 * starts replace the overlay instead of stacking windows.
 */
public class BeforeCallStartDialog extends Service {

    //main layout
    private ViewGroup rootView;

    //layout element
    private RelativeLayout backgroundLayout;
    ImageView closeButton, profileImage, textDrawableImage;
    TextView nameView, simNameView, numberView, locationView, lastCallView;

    //window manager to display view over other application
    private WindowManager windowManager;

    //Call time for last call
    private Date callTime;

    //For layout Inflation
    private LayoutInflater inflater;
    /**
     * Set to this service at the top of every onStartCommand; inflation, system services, Picasso
     * loads and stopService calls all go through it.
     */
    private Context context;

    //Network info
    private boolean connected;
    private NetworkChecker connectionChecker;
    /**
     * Ripple animation around the avatar; bindViews starts it, and it is stopped once a name is
     * known from the stored list or a lookup response.
     */
    ShapeRipple rippleView;

    //Letter avatar builder and its colors
    private TextDrawable.IBuilder textDrawableBuilder;
    /**
     * Every call in this class passes the fixed key 0, so all letter avatars get the same palette
     * color.
     */
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    //Gson parsing objects
    Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass captures the generic type List<ContactData>, so Gson
     * rebuilds typed ContactData elements in loadContactInfo.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * Reloaded from preferences on every loadContactInfo; the null check there covers a parse that
     * yields null.
     */
    private ArrayList<ContactData> savedContacts;


    /**
     * Shared with the touch listener, which moves the card by writing x and y here and pushing
     * them with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Read from the "number" and "cc" extras; the provisional name, the fallback avatar, the list
     * lookup and the online search all use them.
     */
    private String phoneNumber, countryCode;

    SimDataLoader callerNameLoader;
    private CallerLookupApi apiClient;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Collaborators are recreated on every start, so a new lookup client and listener are used
        // for each number.
        context = this;
        connectionChecker = new NetworkChecker(context);
        callerNameLoader = new SimDataLoader(context);
        apiClient = new CallerLookupApi();
        // Dispatches on requestType: the whosThat key, the showCaller key, or any other type, each
        // with its own JSON shape. A parse exception or a non-success code in any branch falls
        // back to showing the bare number.
        apiClient.setListener(new CallerLookupApi.LookupListener() {
            @Override
            public void onApiSuccess(int statusCode, Header[] headers, byte[] response, String cc, String number, int index, String requestType) {
                if (requestType.equalsIgnoreCase(apiClient.whosThatResponseKey)) {
                    try {
                        // Decodes with the platform default charset, which is UTF-8 on Android.
                        String rs = new String(response);
                        JSONObject responseObject = new JSONObject(rs);
                        // Success is the string "0" under status.code. Only the first data entry's
                        // title is used, and no picture URL is passed, so showCallerInfo draws a
                        // letter avatar.
                        String code = responseObject.getJSONObject("status").getString("code");
                        if (code.equalsIgnoreCase("0")) {
                            String name = responseObject.getJSONArray("data").getJSONObject(0).getString("title");
                            showCallerInfo(name, "");
                            rippleView.stopRipple();

                            // This resolves to this listener's own onShowCallerResult, whose body
                            // is empty, so the call has no effect here.
                            onShowCallerResult(0, cc, number);
                        } else {
                            showFallbackInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFallbackInfo();
                    }

                } else if (requestType.equalsIgnoreCase(apiClient.showCallerResponseKey)) {
                    String rs = new String(response);
                    try {
                        JSONObject responses = new JSONObject(rs);
                        String name = responses.getString("name");
                        String imageUrl = responses.getString("image");
                        showCallerInfo(name, imageUrl);
                        rippleView.stopRipple();
                        onShowCallerResult(0, cc, number);
                    } catch (Exception e) {
                        showFallbackInfo();
                    }
                } else {
                    // Any other request type reads a status_code of "1" with name and image nested
                    // under "info".
                    String rs = new String(response);
                    try {
                        JSONObject responses = new JSONObject(rs);
                        String status = responses.getString("status_code");
                        if (status.equalsIgnoreCase("1")) {
                            JSONObject info = responses.getJSONObject("info");
                            String name = info.getString("name");
                            String imageUrl = info.getString("image");
                            Log.d("APIRESPONCE", "CALL OUR API RESPONCE  Number :- " + number + " Found Name :- " + name);
                            // An empty name becomes "null" so that showCallerInfo treats it as
                            // unknown and shows the phone number. With no image URL, the avatar
                            // letter then comes from "NULL", giving "N".
                            if (name.equalsIgnoreCase(""))
                                name = "null";
                            showCallerInfo(name, imageUrl);
                            rippleView.stopRipple();
                        } else {
                            showFallbackInfo();
                        }
                    } catch (Exception e) {
                        showFallbackInfo();
                    }
                }
            }

            @Override
            public void onApiFailure(int statusCode, Header[] headers, byte[] response, Throwable e, int index, String cc, String number) {

            }

            @Override
            public void onShowCallerResult(int index, String cc, String number) {

            }

            public void showCallerInfo(String name, String imageUrl) {
                // Any casing of "null" counts as no name; this method stops the ripple only when
                // it shows a real name.
                if (!name.equalsIgnoreCase("null")) {
                    nameView.setText(name);
                    rippleView.stopRipple();
                } else {
                    nameView.setText(phoneNumber);
                }

                try {
                    // A non-empty URL swaps the letter avatar for a Picasso load into
                    // profileImage, showing contacts_white until the image arrives. Otherwise the
                    // first character of the uppercased name becomes a round avatar; for example,
                    // "alice" gives "A".
                    if (!TextUtils.isEmpty(imageUrl)) {
                        textDrawableImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(imageUrl).placeholder(R.drawable.contacts_white).into(profileImage);
                    } else {
                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);
                        TextDrawable drawable = textDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), colorGenerator.getColor(0));
                        textDrawableImage.setImageDrawable(drawable);
                    }
                } catch (Exception e) {

                }
            }

            // As in showCallerInfo, an empty phoneNumber throws on charAt(0) and the empty catch
            // then leaves the avatar unchanged.
            public void showFallbackInfo() {
                nameView.setText(phoneNumber);
                profileImage.setVisibility(View.GONE);
                textDrawableImage.setVisibility(View.VISIBLE);
                // Clearing with 0 and then setting drawable_dialogue resets the card to its dialog
                // background.
                backgroundLayout.setBackgroundResource(0);
                backgroundLayout.setBackgroundResource(R.drawable.drawable_dialogue);
                try {
                    TextDrawable drawable = textDrawableBuilder.build(String.valueOf(phoneNumber.toUpperCase().charAt(0)), colorGenerator.getColor(0));
                    textDrawableImage.setImageDrawable(drawable);
                } catch (Exception e) {

                }
            }
        });

        try {
            // Removes the card left by a previous start before a new one is inflated below, so a
            // second start replaces the overlay.
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
                rootView = null;
            }
            //on incoming call stop previous call end dialog
            context.stopService(new Intent(context, CallEndDialogService.class));
        } catch (Exception e) {
            //Do nothing
        }

        try {
            // If the system restarts this sticky service with a null intent, getExtras throws, and
            // the catch leaves phoneNumber and countryCode as they were (null on a fresh
            // instance).
            phoneNumber = intent.getExtras().getString("number");
            countryCode = intent.getExtras().getString("cc");
        } catch (Exception e) {
            //Do nothing
        }
        try {
            // Stopping here does not end this method: the card is still built, and onDestroy
            // removes it once the stop takes effect.
            if (TextUtils.isEmpty(phoneNumber))
                context.stopService(new Intent(context, BeforeCallStartDialog.class));
        } catch (Exception e) {
            //Do nothing
        }


        // Round letter avatars; the builder is created before loadContactInfo or any response can
        // need it.
        textDrawableBuilder = TextDrawable.builder().round();

        // The params built next use TYPE_PHONE so the card floats over other apps,
        // FLAG_NOT_FOCUSABLE so key input stays with the app behind, and FLAG_LAYOUT_NO_LIMITS so
        // the card can be dragged past the screen edge during a swipe.
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

        //Setting width and height for view and params can be changed to change the view positioning
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);


        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        //Gravity of the view , can be changed
        layoutParams.gravity = Gravity.CENTER;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        //inflating main layout
        rootView = (ViewGroup) inflater.inflate(R.layout.lout_ringing_dialogue, null);

        //Adding view to window
        windowManager.addView(rootView, layoutParams);

        Log.d("BeforeCallStartDialog", "BeforeCallStartDialog");
        // bindViews must run before anything touches the view fields; it also starts the ripple
        // and shows the country code and number as a provisional name.
        bindViews();
        // Drag and swipe handling is attached to the whole card, not to a single child view.
        setupDragListener(rootView);
        numberView.setText(phoneNumber);

        //getting current time for last call
        callTime = new Date();
        // The "h:mm a" pattern gives 12-hour time, so the label reads like "Last call - 3:07 PM".
        // The time is when this card opened, taken from new Date() just above.
        String time = new SimpleDateFormat("h:mm a").format(callTime);
        lastCallView.setText("Last call - " + time);

        try {
            // Wrapped so that an exception while filling from the stored list, such as charAt(0)
            // on an empty name, still lets the close listener below be attached.
            loadContactInfo();
        } catch (Exception e) {
            //Do nothing
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing goes through stopService so that onDestroy does the actual view removal.
                if (windowManager != null && rootView != null) {
                    context.stopService(new Intent(context, BeforeCallStartDialog.class));
                }
            }
        });

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the extras try above absorbs.
        return START_STICKY;
    }

    //Helpers method for swiping layout on drag
    private void setupDragListener(ViewGroup v) {
        // Tracks one gesture. DOWN records the window offset and the raw finger position. MOVE
        // drags the card by the raw delta and fades it. UP removes the card past 400 px sideways
        // and otherwise snaps it back.
        v.setOnTouchListener(new View.OnTouchListener() {
            private int startParamX;
            private int startParamY;
            private float touchDownRawX;
            private float touchDownRawY;
            int swipeThreshold = 400;
            public float touchX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startParamX = layoutParams.x;
                        startParamY = layoutParams.y;
                        // Raw screen coordinates are used because the view itself moves during the
                        // drag; view-relative coordinates would shift with it.
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        touchX = event.getX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New offset is the start offset plus the finger delta. For example, DOWN
                        // at rawX 500 with x 0, then MOVE to rawX 650, gives x = 150.
                        layoutParams.x = startParamX + ((int) (event.getRawX() - touchDownRawX));
                        layoutParams.y = startParamY + ((int) (event.getRawY() - touchDownRawY));

                        // Each threshold passed lowers alpha further, and the last one met wins. x
                        // = 150 passes 40, 80 and 120 but not 160, leaving alpha 0.7; past 320 in
                        // either direction it stays 0.2. setAlpha needs API 11, hence the version
                        // check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                && (layoutParams.x < swipeThreshold || layoutParams.x > -swipeThreshold)) {
                            //Fade the dialog step by step as it is dragged sideways
                            if (layoutParams.x > 40 || layoutParams.x < -40) {
                                v.setAlpha(0.9f);
                            }
                            if (layoutParams.x > 80 || layoutParams.x < -80) {
                                v.setAlpha(0.8f);
                            }
                            if (layoutParams.x > 120 || layoutParams.x < -120) {
                                v.setAlpha(0.7f);
                            }
                            if (layoutParams.x > 160 || layoutParams.x < -160) {
                                v.setAlpha(0.6f);
                            }
                            if (layoutParams.x > 200 || layoutParams.x < -200) {
                                v.setAlpha(0.5f);
                            }
                            if (layoutParams.x > 240 || layoutParams.x < -240) {
                                v.setAlpha(0.4f);
                            }
                            if (layoutParams.x > 280 || layoutParams.x < -280) {
                                v.setAlpha(0.3f);
                            }
                            if (layoutParams.x > 320 || layoutParams.x < -320) {
                                v.setAlpha(0.2f);
                            }
                        }
                        // updateViewLayout throws if the view is no longer attached to the window
                        // manager; the empty catch ignores that.
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(v, layoutParams);
                        } catch (Exception e) {
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Beyond 400 px in either direction the card is taken off the window; the
                        // code below still resets its offset.
                        if (layoutParams.x > swipeThreshold || layoutParams.x < -swipeThreshold) {
                            windowManager.removeView(v);
                        }
                        // Any horizontal offset snaps back to x = 0 with full opacity; y is left
                        // where the drag ended.
                        if (layoutParams.x != 0) {
                            layoutParams.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                v.setAlpha(1.0f);
                            }
                        }
                        // After a swipe removal this update targets a detached view, and the catch
                        // swallows the resulting exception.
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(v, layoutParams);
                        } catch (Exception e) {

                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed and leave the position
                // and alpha as they were.
                return false;
            }
        });
    }

    //Binding views with xml
    private void bindViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.ivClose);
        profileImage = (ImageView) rootView.findViewById(R.id.ivProfile);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        simNameView = (TextView) rootView.findViewById(R.id.tvSimName);
        numberView = (TextView) rootView.findViewById(R.id.tvNumber);
        locationView = (TextView) rootView.findViewById(R.id.tvLocation);
        lastCallView = (TextView) rootView.findViewById(R.id.tvLastCall);

        textDrawableImage = (ImageView) rootView.findViewById(R.id.ivTextDrawable);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.loutBg);
        rippleView = (ShapeRipple) rootView.findViewById(R.id.ripple);
        // A circle ripple starts at once and keeps running until some path finds a name and stops
        // it.
        final Circle rippleShape = new Circle();
        rippleView.setRippleShape(rippleShape);
        rippleView.startRipple();
        // Until a name is resolved, the name field shows the country code and number joined with
        // no separator.
        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
            nameView.setText(countryCode + phoneNumber);
        }
    }


    //Load contact info from local ArrayList
    private void loadContactInfo() {
        //getting contacts from preference stored in json form
        if (!PreferenceManager.getLocation(context).equals("")) {
            // The contact list is kept as JSON text read through PreferenceManager.getLocation;
            // empty text means nothing is saved yet.
            savedContacts = gson.fromJson(PreferenceManager.getLocation(context), contactListType);
        } else {
            savedContacts = new ArrayList<ContactData>();
        }


        // With no stored contacts, nothing further runs: no online search and no carrier or
        // location load, so the card keeps the provisional name and a running ripple.
        if (savedContacts != null && savedContacts.size() > 0) {

            //Creating an object to check whether the contact exists in the list
            ContactData contactData = new ContactData();
            // A probe carrying only number and country code; contains and indexOf compare list
            // entries against it through ContactData equality.
            contactData.setPhonenumber(phoneNumber);
            contactData.setCountryCode(countryCode);

            //Check if contact already Exists or not
            if (savedContacts.contains(contactData)) {
                //Contact found in list
                if (savedContacts.indexOf(contactData) != -1) {

                    //Get the index of contact in list
                    int index = savedContacts.indexOf(contactData);

                    //Extract info from the list
                    String name = savedContacts.get(index).getName();
                    String location = savedContacts.get(index).getLocation();
                    String operator = savedContacts.get(index).getSimname();
                    String photoId = savedContacts.get(index).getPhotoId();

                    // A null name leaves the provisional text, and an empty one hides the name
                    // view. Without a photo, either case makes the avatar line below throw, which
                    // skips the location reload and ends in the caller's try.
                    if (name != null) {
                        if (!name.equalsIgnoreCase("")) {
                            nameView.setText(name);
                            rippleView.stopRipple();
                        } else {
                            nameView.setVisibility(View.GONE);
                        }
                    }
                    // Location and operator come straight from the stored entry, and setText shows
                    // empty text for null.
                    locationView.setText(location);
                    simNameView.setText(operator);


                    if (photoId != null && !photoId.equals("")) {
                        textDrawableImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(photoId).placeholder(R.drawable.contacts_white).into(profileImage);
                    } else {
                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);
                        TextDrawable drawable = textDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), colorGenerator.getColor(0));
                        textDrawableImage.setImageDrawable(drawable);
                    }
                    // Only an empty stored location triggers a carrier and location reload; a null
                    // location throws here and ends the method.
                    if (location.equals("")) {
                        connected = connectionChecker.isNetworkConnected();
                        //Start caller info loader
                        callerNameLoader.loadSimData(phoneNumber, countryCode, new SimDataLoader.SimDataCallback() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onCarrier(String simName) {
                                // An empty carrier hides the sim line rather than leaving a blank
                                // row.
                                if (!simName.equalsIgnoreCase(""))
                                    simNameView.setText(simName);
                                else
                                    simNameView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLocation(String locationName) {
                                // An empty location hides the row and clears its text, so the
                                // hidden view holds no stale value.
                                if (!locationName.equalsIgnoreCase("")) {
                                    locationView.setVisibility(View.VISIBLE);
                                    locationView.setText(locationName);
                                } else {
                                    locationView.setVisibility(View.GONE);
                                    locationView.setText("");
                                }
                            }

                            @Override
                            public void onCity(String city) {

                            }

                            @Override
                            public void onState(String state) {

                            }
                        });
                    }
                }
            } else {
                //Contact not found in list, look it up online
                connected = connectionChecker.isNetworkConnected();
                //check if network is available or not
                if (connected) {
                    //Starting API calling
                    apiClient.search(context, countryCode, phoneNumber, 0);

                    //Also load sim name and location of the number
                    callerNameLoader.loadSimData(phoneNumber, countryCode, new SimDataLoader.SimDataCallback() {
                        // Reached only when the number is not in the stored list and the network
                        // is up, alongside the API search whose answer arrives through the
                        // listener set in onStartCommand. onComplete, onCity and onState are
                        // ignored here; when offline, neither the search nor this load runs.
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onCarrier(String simName) {
                            if (!simName.equalsIgnoreCase(""))
                                simNameView.setText(simName);
                            else
                                simNameView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLocation(String locationName) {
                            // Same handling as the stored-contact path: a non-empty name shows the
                            // row, and an empty one clears and hides it.
                            if (!locationName.equalsIgnoreCase("")) {
                                locationView.setVisibility(View.VISIBLE);
                                locationView.setText(locationName);
                            } else {
                                locationView.setText("");
                                locationView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCity(String city) {

                        }

                        @Override
                        public void onState(String state) {

                        }
                    });
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the card if it is still referenced; removing a view a swipe already took off
        // throws, and the empty catch ignores that.
        try {
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
                rootView = null;
            }
        } catch (Exception e) {

        }
    }
}
