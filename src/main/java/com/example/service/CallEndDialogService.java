/*
 * Shows a floating card at the bottom of the screen for the phone number given in the start
 * intent, with actions to call, message, open a map, add a contact, block or unblock, share the
 * app, or open a detail screen. onStartCommand removes any card left from an earlier start, builds
 * the window parameters, inflates and adds the card, then fills it from the contact list saved as
 * JSON in preferences, or from an asynchronous SimDataLoader lookup. The fields it fills (name,
 * carrier, coordinates, photo and the rest) are read later by the click handlers, openUserDetail
 * and toggleBlock, so those only see real data after a start has run. The window manager and card
 * view are static, and every path that removes the card nulls the view so a later removal is
 * skipped.
 */
package com.example.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.AdManager;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.object.ContactData;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.UserDetailActivity;
import com.squareup.picasso.Picasso;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A started, unbound service. Each start rebuilds the card from scratch, and stopping the service
 * removes the card through onDestroy.
 */
public class CallEndDialogService extends Service {
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private TextDrawable.IBuilder textDrawableFactory;
    /**
     * Block list parsed from preferences. toggleBlock parses it again on each press, so the copy
     * held here is replaced before any change is saved.
     */
    private ArrayList<ContactData> blockedContacts;
    private TextView blockText;
    private TextView viewDetailText;
    /**
     * Static so a later start, onDestroy or any click handler can reach the window that the last
     * start added the card to.
     */
    static WindowManager windowManager;
    /**
     * The card currently shown. Removal paths set it to null, and each one checks for null before
     * calling removeView.
     */
    static ViewGroup dialogView;
    NetworkChecker networkChecker;
    ImageView textDrawableView;
    LinearLayout inviteFriendLayout;
    Gson gson = new Gson();
    /**
     * Gson needs a TypeToken subclass to keep the generic element type; without it the list
     * elements would be parsed as maps rather than ContactData.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * These defaults stay in place and are what openUserDetail and toggleBlock pass on when the
     * number is not in the saved list and no lookup result arrives.
     */
    String phoneNumber, name = "Unknown", photoId = "", location = "Unknown", simName = "not found", countryCode;
    private String country, time, state, contactId;
    ImageView closeButton;
    ImageView profileImage;
    Context context;
    LinearLayout locationLayout, blockLayout, addContactLayout, callLayout, messageLayout;
    RelativeLayout backgroundLayout;
    TextView nameText, simNameText, numberText, inviteText;
    /**
     * Zero until a saved contact supplies them, so the map action then opens the point 0,0.
     */
    double longitude, latitude;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    ArrayList<ContactData> contacts;
    private String flag = "";
    Boolean networkConnected = false;

    private AdManager adLoader;

    FrameLayout nativeAdsLayout;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven by start intents.
        return null;
    }


    /**
     * Gives the stored default country code, or an empty string when context has not been set yet
     * by onStartCommand. It is only consulted when the start intent had no "cc" extra.
     */
    private String getDefaultCountryCode() {
        if (context != null) {
            String code = PreferenceManager.getStoredString(context, "param_valid_defaultcountry_code");
            if (code != "")
                return code;
            else
                return "";
        } else {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        // Removing the card here is what makes every stopService call in this class close the
        // card. Exceptions are ignored so a card already detached from the window does not break
        // teardown.
        super.onDestroy();
        try {
            if (windowManager != null && dialogView != null) {
                windowManager.removeView(dialogView);
                dialogView = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service itself serves as context for dialogs, activity starts and preference reads
        // in the methods below.
        context = CallEndDialogService.this;

        try {
            // A second start while a card is still showing replaces that card instead of stacking
            // a new one on top of it.
            if (windowManager != null && dialogView != null) {
                windowManager.removeView(dialogView);
                dialogView = null;
            }
        } catch (Exception ignored) {
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A phone-type overlay window that does not take focus, so key input stays with the app
        // behind it. FLAG_LAYOUT_NO_LIMITS lets the drag handler move the window past the screen
        // edges.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        // With bottom gravity, layoutParams.x and y are offsets from the bottom-centre anchor; the
        // swipe handler changes them to move the card.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.dialogAnimation;

        inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager becomes its parent when addView runs.
        dialogView = (ViewGroup) inflater.inflate(R.layout.lout_popup_dialogue, null);





 /****************************************

 To on Up Down Actions Listeners on dialog

 ****************************************/


        enableSwipeToDismiss(dialogView);
        // Built from the application context, which outlives this start.
        networkChecker = new NetworkChecker(getApplicationContext());

        adLoader = new AdManager(getApplicationContext());

        // Produces round letter avatars for contacts that have no photo.
        textDrawableFactory = TextDrawable.builder().round();
        try {
            // A missing extras bundle throws and is ignored. phoneNumber then keeps whatever an
            // earlier start on this instance left in it, or null on a fresh instance.
            phoneNumber = intent.getExtras().getString("number");
            countryCode = intent.getExtras().getString("cc");
        } catch (Exception ignored) {
        }

 /***************************************

 Stop the service when no number was passed

 ****************************************/

        try {
            // onDestroy cannot run until this method returns on the main thread, so the rest of
            // the method still runs and the card is added; onDestroy then removes it. After a
            // sticky restart with a null intent this is the path taken.
            if (TextUtils.isEmpty(phoneNumber)) {
                context.stopService(new Intent(context, CallEndDialogService.class));
            }
        } catch (Exception ignored) {
        }

 /***********************************************************

 Loader for SIM related info of the number
 ************************************************************/

        SimDataLoader simDataLoader = new SimDataLoader(context, new SimDataLoader.LookupClient() {
        });

 /*****************************************************************

 Map screen vars to Layout
 *****************************************************************/

        closeButton = (ImageView) dialogView.findViewById(R.id.ivClose);
        profileImage = (ImageView) dialogView.findViewById(R.id.ivProfile);
        nameText = (TextView) dialogView.findViewById(R.id.tvName);
        simNameText = (TextView) dialogView.findViewById(R.id.tvSimName);
        numberText = (TextView) dialogView.findViewById(R.id.tvNumber);
        viewDetailText = (TextView) dialogView.findViewById(R.id.txt_viewDetail);
        locationLayout = (LinearLayout) dialogView.findViewById(R.id.lout_location);
        callLayout = (LinearLayout) dialogView.findViewById(R.id.lout_call);
        addContactLayout = (LinearLayout) dialogView.findViewById(R.id.lout_add_contact);
        blockLayout = (LinearLayout) dialogView.findViewById(R.id.lout_block);
        blockText = (TextView) dialogView.findViewById(R.id.tvBlock);
        messageLayout = (LinearLayout) dialogView.findViewById(R.id.lout_msg);
        textDrawableView = (ImageView) dialogView.findViewById(R.id.ivTextDrawable);
        backgroundLayout = (RelativeLayout) dialogView.findViewById(R.id.loutBg);
        inviteFriendLayout = (LinearLayout) dialogView.findViewById(R.id.loutInviteFriend);
        inviteText = (TextView) dialogView.findViewById(R.id.tvInvite);
        nativeAdsLayout = (FrameLayout) dialogView.findViewById(R.id.loutNativeAds);

        // The ad is placed into its frame before the card is added to the window.
        adLoader.showNativeAd(nativeAdsLayout);

        // The raw number shows at once; name, carrier and photo are filled in below or later by
        // the lookup callbacks.
        numberText.setText(phoneNumber);
        // From here the card is on screen, even while the lookups started below are still pending.
        windowManager.addView(dialogView, layoutParams);

 /*************************************************************************

 Load the saved contacts from Preference Manager
 **************************************************************************/

        if (!PreferenceManager.getLocation(getApplicationContext()).equals("")) {
            // The string returned by getLocation is parsed as the saved contact list; an empty
            // string means nothing is saved yet.
            contacts = gson.fromJson(PreferenceManager.getLocation(getApplicationContext()), contactListType);
        } else {
            contacts = new ArrayList<>();
        }





 /***********************************************************************

 Load Blocked Contacts and set the text of the "Block" button on dialog

 ************************************************************************/

        if (!PreferenceManager.getBlocklistData(getApplicationContext()).equals("")) {
            // The card's block button starts from the layout's own text and is only changed here
            // when a block list exists.
            blockedContacts = new Gson().fromJson(PreferenceManager.getBlocklistData(getApplicationContext()), contactListType);
            ContactData contact = new ContactData();
            contact.setPhonenumber(phoneNumber);
            contact.setCountryCode(countryCode);

            // When the intent had no "cc" extra, the stored default code is used. This also
            // changes countryCode for the saved-contact check and for toggleBlock. If the block
            // list is empty this step is skipped, countryCode stays null and the saved-contact
            // check below does not run.
            if (blockedContacts != null) {
                if (countryCode == null) {
                    countryCode = getDefaultCountryCode();
                    contact.setCountryCode(countryCode);
                }
            }
            try {
                // Matching relies on ContactData equality for a contact built from only number and
                // country code. A null list (JSON "null") throws here and the button keeps its
                // layout text.
                if (blockedContacts.contains(contact)) {
                    blockText.setText("Unblock");
                } else {
                    blockText.setText("Block");
                }
            } catch (Exception ignored) {
            }
        }

 /***********************************************************************

 Show the saved details when the number exists in the saved contacts
 and load missing SIM data,
 Else
 load the SIM data of the number when the network is available

 ************************************************************************/


        if (contacts != null) {
            try {


                // Both values are needed, because they are what the probe contact is compared on.
                if (phoneNumber != null && countryCode != null) {
                    ContactData contact = new ContactData();
                    contact.setPhonenumber(phoneNumber);
                    contact.setCountryCode(countryCode);

                    if (contacts.contains(contact)) {
                        if (contacts.indexOf(contact) != -1) {

                            // indexOf uses the same equality as contains, so index is the first
                            // saved entry that matches.
                            int index = contacts.indexOf(contact);
                            // The add-contact action only shows when the phone's own contacts have
                            // no entry for this number.
                            if (isInContacts(contacts.get(index).getPhonenumber())) {
                                addContactLayout.setVisibility(View.GONE);
                            } else {
                                addContactLayout.setVisibility(View.VISIBLE);
                            }
                            // Every saved detail is copied into fields so openUserDetail and
                            // toggleBlock can pass them on later.
                            name = contacts.get(index).getName();
                            simName = contacts.get(index).getSimname();
                            state = contacts.get(index).getState();
                            location = contacts.get(index).getLocation();
                            latitude = contacts.get(index).getLat();
                            longitude = contacts.get(index).getLongi();
                            photoId = contacts.get(index).getPhotoId();
                            time = contacts.get(index).getTime();
                            country = contacts.get(index).getCountry();
                            flag = contacts.get(index).getFlag();
                            try {
                                // The id comes from the device contacts provider and is null when
                                // no contact matches; a failing query leaves it empty.
                                contactId = getContactIdByNumber(contacts.get(index).getPhonenumber());
                            } catch (Exception ignored) {
                                contactId = "";
                            }
                            nameText.setVisibility(View.VISIBLE);
                            nameText.setText(name);
                            simNameText.setText(simName);


                            // A saved photo URL is loaded with a placeholder. Without one, a
                            // letter avatar is built from the first character of the upper-cased
                            // name, e.g. "alice" gives "A". An empty name makes charAt throw,
                            // which the outer catch absorbs.
                            if (photoId != null && !photoId.equals("")) {
                                textDrawableView.setVisibility(View.GONE);
                                profileImage.setVisibility(View.VISIBLE);
                                viewDetailText.setVisibility(View.GONE);
                                Picasso.with(getApplicationContext()).load(photoId).placeholder(R.drawable.contacts_white).into(profileImage);

                            } else {
                                profileImage.setVisibility(View.GONE);
                                textDrawableView.setVisibility(View.VISIBLE);
                                viewDetailText.setVisibility(View.VISIBLE);
                                TextDrawable drawable =
                                        textDrawableFactory.build
                                                (String.valueOf(name.toUpperCase().charAt(0)), colorGenerator.getColor(0));
                                textDrawableView.setImageDrawable(drawable);
                            }
                        }
                        // A saved contact with no SIM name or location is completed from the
                        // lookup. Only onCarrier changes the UI. City and state are just kept for
                        // the detail screen.
                        if (simName.equals("") || location.equals("")) {
                            simDataLoader.loadSimData(phoneNumber, countryCode, new SimDataLoader.SimDataCallback() {
                                @Override
                                public void onCarrier(final String carrier) {
                                    if (!carrier.equalsIgnoreCase("")) {
                                        simNameText.setText(carrier);
                                        simName = carrier;
                                    } else {
                                        simNameText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLocation(String loc) {
                                }

                                @Override
                                public void onCity(String cty) {
                                    // The value goes into the field named country, which
                                    // openUserDetail later sends as the "country" extra.
                                    country = cty;
                                }

                                @Override
                                public void onState(String st) {
                                    state = st;
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        } else if (PreferenceManager.getStoredInt(getApplicationContext(), "call_notification") == 1) {

                        }
                    } else {
                        // For a number that is not saved, a lookup runs only with a network
                        // connection. Without one, the carrier line keeps the layout's own text.
                        networkConnected = networkChecker.isNetworkConnected();
                        if (networkConnected) {
                            // These callbacks behave the same as the ones for saved contacts: only
                            // the carrier changes the card.
                            simDataLoader.loadSimData(phoneNumber, countryCode, new SimDataLoader.SimDataCallback() {
                                @Override
                                public void onCarrier(final String carrier) {
                                    if (!carrier.equalsIgnoreCase("")) {
                                        simNameText.setText(carrier);
                                        simName = carrier;
                                    } else {
                                        simNameText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLocation(String loc) {
                                }

                                @Override
                                public void onCity(String cty) {
                                    country = cty;
                                }

                                @Override
                                public void onState(String st) {
                                    state = st;
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

 /********************************************************************************

 Set Click Listener on dialog to open user detail activity on dialog clicked
 An Analytics Event logs when dialog clicked

 *******************************************************************************/

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Answers can only be used after the analytics SDK is initialised, so the event is
                // skipped otherwise.
                if (io.fabric.sdk.android.Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("23. Open From Call End Dialog"));
                }
                // openUserDetail also stops the service, which closes the card.
                openUserDetail();
            }
        });
        // Not clickable, so its touches still reach the swipe listener on the outer view, which
        // clicks it when a touch on it is released without a drag.
        backgroundLayout.setClickable(false);

        inviteFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares through the app whose package matches the given name. Only the card is
                // removed; the service keeps running.
                shareApp("com.whatsapp");
                if (windowManager != null && dialogView != null) {
                    windowManager.removeView(dialogView);
                    dialogView = null;
                }
            }
        });


 /***********************************************************************************************

 Set Click Listener on dialog close button to remove view and close dialog screen on close click
 ************************************************************************************************/

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the service closes the card through onDestroy.
                context.stopService(new Intent(context, CallEndDialogService.class));
            }
        });
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contacts app for this number. The card is removed but the service is
                // left running.
                addOrCreateContact("", phoneNumber);
                if (windowManager != null && dialogView != null) {
                    windowManager.removeView(dialogView);
                    dialogView = null;
                }
            }
        });
 /********************************************************************************************************


 On Location Click and On Call event Click Listener
 to open a map or place a call with related info respectively
 ********************************************************************************************************/
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two decimals with an English locale. For example, latitude 12.3456 and longitude
                // 76.5432 give "geo:12.35,76.54", and a locale that writes decimal commas cannot
                // break the URI.
                String uri = String.format(Locale.ENGLISH, "geo:%.2f,%.2f", latitude, longitude);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Starting an activity from a service context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (windowManager != null && dialogView != null) {
                    windowManager.removeView(dialogView);
                    dialogView = null;
                }
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_CALL needs the CALL_PHONE permission; without it the press does nothing
                // and the card stays.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                    if (windowManager != null && dialogView != null) {
                        windowManager.removeView(dialogView);
                        dialogView = null;
                    }
                }
            }
        });
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirmation dialog decides whether anything changes; the card stays open
                // either way.
                toggleBlock();
            }
        });
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens a messaging app addressed to the number with an empty body. If no app
                    // handles it, the error is logged and the card stays.
                    Uri uri = Uri.parse("smsto:" + phoneNumber);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    smsIntent.putExtra("sms_body", "");
                    startActivity(smsIntent);
                    if (windowManager != null && dialogView != null) {
                        windowManager.removeView(dialogView);
                        dialogView = null;
                    }
                } catch (Exception e) {
                    Log.d("MessageError", "Error ;- " + e.getMessage());
                }
            }
        });

        // Returns the base class's default start mode. A restart with a null intent then reaches
        // the empty-number check above and stops the service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Hands every loaded field to the detail screen. Concatenating with "" turns a null into the
     * text "null"; countryCode is passed as is and may be null. Stopping the service afterwards
     * removes the card.
     */
    private void openUserDetail() {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("lat", latitude);
        intent.putExtra("longi", longitude);
        intent.putExtra("phonenum", "" + phoneNumber);
        intent.putExtra("name", "" + name);
        intent.putExtra("location", "" + location);
        intent.putExtra("code", countryCode);
        intent.putExtra("simname", "" + simName);
        intent.putExtra("state", "" + state);
        intent.putExtra("contactId", "" + contactId);
        intent.putExtra("country", "" + country);
        intent.putExtra("time", "" + time);
        intent.putExtra("photo", "" + photoId);
        intent.putExtra("flag", "" + flag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        context.stopService(new Intent(context, CallEndDialogService.class));
    }


    /**
     * Looks the number up through PhoneLookup's filter URI and takes the _ID of the first row.
     * Returns null for an empty number or when nothing matches, and closes the cursor on both
     * paths.
     */
    private String getContactIdByNumber(String number) {
        String contactId = null;
        Uri uri;
        if (!TextUtils.isEmpty(number)) {
            uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = getContentResolver().query(
                    uri,
                    new String[]{
                            ContactsContract.PhoneLookup._ID
                    },
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                } else
                    cursor.close();
            }
        }
        return contactId;
    }


    /**
     * Parses the block list from preferences again, then asks for confirmation. On Yes it either
     * removes the matching entry or appends a new one, and saves the whole list back as JSON.
     * Pressing No or cancelling changes nothing.
     */
    public void toggleBlock() {

        if (!PreferenceManager.getBlocklistData(context).equals("")) {
            blockedContacts = new Gson().fromJson(PreferenceManager.getBlocklistData(context), contactListType);
        } else {
            blockedContacts = new ArrayList<ContactData>();
        }
        ContactData contact = new ContactData();
        contact.setPhonenumber(phoneNumber);
        contact.setCountryCode(countryCode);

        // Same match as in onStartCommand: number plus country code, compared through ContactData
        // equality.
        if (blockedContacts.contains(contact)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
            builder.setMessage("Are you sure you want to Unblock this number?");

            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    blockText.setText("Block");
                    ContactData contact = new ContactData();
                    contact.setPhonenumber(phoneNumber);
                    contact.setCountryCode(countryCode);

                    if (blockedContacts.contains(contact)) {
                        if (blockedContacts.indexOf(contact) != -1) {
                            int index = blockedContacts.indexOf(contact);
                            // Only the first matching entry is removed.
                            blockedContacts.remove(index);
                        }
                    }
                    // The full list is written back, so entries added elsewhere since the parse at
                    // the start of this method would be replaced.
                    PreferenceManager.setBlocklistData(context, new Gson().toJson(blockedContacts));

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            // A service has no activity window to attach a dialog to, so the dialog gets a
            // system-alert window type; this must be set before show.
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
            // Dialog buttons only exist once show has run, so the colours are applied afterwards.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
            builder.setMessage("Are you sure you want to block this number?");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    blockText.setText("Unblock");
                    ContactData contact = new ContactData();
                    contact.setPhonenumber(phoneNumber);
                    // The stored entry keeps the name, photo, carrier and state that were loaded,
                    // or the defaults when nothing was found.
                    contact.setName(name);
                    contact.setPhotoId(photoId);
                    contact.setCountryCode(countryCode);
                    contact.setSimname(simName);
                    contact.setState(state);
                    blockedContacts.add(contact);
                    PreferenceManager.setBlocklistData(context, new Gson().toJson(blockedContacts));

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * True when the device contacts have at least one row for the number. The extra projection
     * columns are not read; only whether a row exists matters.
     */
    private boolean isInContacts(String phoneNumber) {
        if (phoneNumber != null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};


            Cursor cursor = getContentResolver().query(uri, projection, null,
                    null, null);

            try {
                if (cursor.moveToFirst()) {
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Drags the card by changing the window's x and y offsets and calling updateViewLayout. Raw
     * screen coordinates are used because the window moves under the finger, which would shift
     * view-relative coordinates. On release, a sideways offset past the threshold removes the
     * card; otherwise x snaps back to 0 and the card becomes opaque again, while y keeps its
     * dragged offset.
     */
    private void enableSwipeToDismiss(final ViewGroup container) {

        dialogView.setOnTouchListener(new View.OnTouchListener() {
            private int startWindowX;
            private int startWindowY;
            private float startRawX;
            private float startRawY;
            public float downX;
            // Sideways window offset, in pixels, beyond which a release removes the card.
            int swipeThreshold = 400;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startWindowX = layoutParams.x;
                        startWindowY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within the touch slop of where it went down is a tap; on the
                        // caller's details it opens them.
                        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                        // The tap check compares how far the window moved, not the finger. It also
                        // requires the touch to be above the bottom of the background layout, so a
                        // touch below it never counts as a tap.
                        if (Math.abs(layoutParams.x - startWindowX) < slop && Math.abs(layoutParams.y - startWindowY) < slop
                                && event.getY() < backgroundLayout.getBottom()) {
                            backgroundLayout.performClick();
                        }
                        if (layoutParams.x > swipeThreshold || layoutParams.x < -swipeThreshold) {
                            // After this removal, the updateViewLayout call below throws because
                            // the view is no longer attached; the catch absorbs that.
                            windowManager.removeView(container);
                        }
                        // Snapping back resets only x, so a card dragged up or down stays where it
                        // was left.
                        if (layoutParams.x != 0) {
                            layoutParams.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                container.setAlpha(1);
                            }
                        }
                        try {
                            windowManager.updateViewLayout(container, layoutParams);
                        } catch (Exception ignored) {
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a press at rawX 100 dragged to rawX 350 gives x = 0 + 250. Each
                        // later step overrides the one before it, so the last step passed wins:
                        // 250 passes 240 (60*4) but not 280, which gives alpha 0.4.
                        layoutParams.x = startWindowX + (int) (event.getRawX() - startRawX);
                        layoutParams.y = startWindowY + (int) (event.getRawY() - startRawY);
                        // fade the dialog out step by step while it is dragged sideways
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                && (layoutParams.x < swipeThreshold || layoutParams.x > -swipeThreshold)) {
                            if (layoutParams.x > 10 * 4 || layoutParams.x < -10 * 4) {
                                container.setAlpha(0.9f);
                            }
                            if (layoutParams.x > 20 * 4 || layoutParams.x < -20 * 4) {
                                container.setAlpha(0.8f);
                            }
                            if (layoutParams.x > 30 * 4 || layoutParams.x < -30 * 4) {
                                container.setAlpha(0.7f);
                            }
                            if (layoutParams.x > 40 * 4 || layoutParams.x < -40 * 4) {
                                container.setAlpha(0.6f);
                            }
                            if (layoutParams.x > 50 * 4 || layoutParams.x < -50 * 4) {
                                container.setAlpha(0.5f);
                            }
                            if (layoutParams.x > 60 * 4 || layoutParams.x < -60 * 4) {
                                container.setAlpha(0.4f);
                            }
                            if (layoutParams.x > 70 * 4 || layoutParams.x < -70 * 4) {
                                container.setAlpha(0.3f);
                            }
                            if (layoutParams.x > 80 * 4 || layoutParams.x < -80 * 4) {
                                container.setAlpha(0.2f);
                            }
                        }
                        try {
                            windowManager.updateViewLayout(container, layoutParams);
                        } catch (Exception ignored) {
                        }
                        break;
                    default:
                        // Other actions, such as a cancelled gesture, are left unhandled and the
                        // card keeps its current offset.
                        handled = false;
                        break;
                }
                return handled;
            }
        });

    }


    /**
     * Opens the contacts app for the number. EXTRA_FORCE_CREATE skips the confirmation prompt and
     * goes straight to creating a contact when none matches.
     */
    private void addOrCreateContact(String name,
                                    String phone) {

        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        startActivity(intent);
    }

    /**
     * Finds activities that handle plain-text sharing and targets the first one whose package or
     * class name, lower-cased, contains the given string. It then adds the subject and text and
     * opens a chooser limited to that package. If none matches, it opens the store page for that
     * package instead. If no app can share text at all, nothing happens.
     */
    private void shareApp(String packageInfo) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setType("text/plain");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, 0);
        if (!resInfo.isEmpty()) {
            boolean appfound = false;
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(packageInfo) || info.activityInfo.name.toLowerCase().contains(packageInfo)) {
                    i.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
                    i.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
                    i.setPackage(info.activityInfo.packageName);
                    appfound = true;
                    break;
                }
            }
            if (!appfound) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageInfo));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent2 = Intent.createChooser(i, "Select");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }
        }
    }
}
