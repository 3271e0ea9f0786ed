/*
 * Shows a caller popup for the number and country code passed in the launching intent's "number"
 * and "cc" extras. It fills in the name, carrier and a photo or initials badge from the contact
 * list that PreferenceManager stores as a JSON string. setupViews runs once from onCreate. It
 * binds the views, looks the number up in that list, hides some action rows, and either asks for
 * caller info over the network or posts a notification. The click handlers then use the
 * phoneNumber, latitude and longitude fields set during that lookup to dial, open a map, add a
 * contact or share the app.
 */
package com.example.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.ContactData;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.squareup.picasso.Picasso;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public  class DisplayCallDialogueActivity extends Activity {

    String phoneNumber,countryCode;
    TextView nameText,numberText,simNameText;
    ImageView closeButton,profileImage,initialsImage;
    LinearLayout locationLayout,callLayout,addContactLayout,blockLayout,inviteLayout; RelativeLayout backgroundLayout;
    double latitude,longitude;
    Boolean networkConnected=false;
    Gson gson=new Gson();
    TextView inviteText;

    ArrayList<ContactData>contacts;
    NetworkChecker networkChecker;
    /**
     * Gson needs this captured generic type to rebuild a List<ContactData> instead of a list of
     * plain maps.
     */
    Type contactListType=new TypeToken<List<ContactData>>(){}.getType();
    private TextDrawable.IBuilder drawableBuilder;
    private ColorGenerator colorGenerator=ColorGenerator.DEFAULT;
    /**
     * These defaults are replaced only when the number matches a stored contact.
     */
    String callerName="Unknown",callerLocation="Unknown",simName="not found",photoId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lout_popup_dialogue);

        setupViews();
    }
    /**
     * Must run after setContentView, because every findViewById reads the popup layout.
     * getExtras() is dereferenced directly, so the launching intent has to carry an extras bundle.
     */
    public void setupViews(){

        networkChecker = new NetworkChecker(getApplicationContext());

        // One round builder is reused for the initials badge.
        drawableBuilder = TextDrawable.builder()
                .round();

        phoneNumber=getIntent().getExtras().getString("number");
        countryCode=getIntent().getExtras().getString("cc");


        closeButton=(ImageView)findViewById(R.id.ivClose);
        profileImage=(ImageView)findViewById(R.id.ivProfile);
        nameText=(TextView)findViewById(R.id.tvName);
        simNameText=(TextView)findViewById(R.id.tvSimName);
        numberText=(TextView)findViewById(R.id.tvNumber);
        locationLayout=(LinearLayout)findViewById(R.id.lout_location);
        callLayout=(LinearLayout)findViewById(R.id.lout_call);
        addContactLayout=(LinearLayout)findViewById(R.id.lout_add_contact);
        blockLayout=(LinearLayout)findViewById(R.id.lout_block);
        initialsImage=(ImageView)findViewById(R.id.ivTextDrawable);
        backgroundLayout=(RelativeLayout)findViewById(R.id.loutBg);
        inviteLayout=(LinearLayout)findViewById(R.id.loutInviteFriend);
        inviteText=(TextView)findViewById(R.id.tvInvite);


        Log.e("cc",""+countryCode);
        Log.e("number",""+phoneNumber);


        numberText.setText(phoneNumber);

        // An empty stored string means nothing is saved yet and gives an empty list. The size
        // check below then skips the whole lookup, so every action row stays as laid out.
        if (!PreferenceManager.getContactList(getApplicationContext()).equals("")) {
            contacts = gson.fromJson(PreferenceManager.getContactList(getApplicationContext()), contactListType);
        } else {
            contacts = new ArrayList<ContactData>();
        }

        // Gson's fromJson returns null for the JSON literal null, hence the null check before
        // size().
        if (contacts!=null && contacts.size()>0) {

            // The probe carries only the number and country code, so contains and indexOf find a
            // stored entry through ContactData's equals.
            ContactData contact = new ContactData();

            contact.setPhonenumber(phoneNumber);
            contact.setCountryCode(countryCode);

            if (contacts.contains(contact)) {

                int k = contacts.indexOf(contact);
                if (k != -1) {

                    addContactLayout.setVisibility(View.GONE);

                    int index = contacts.indexOf(contact);
                    callerName = contacts.get(index).getName();
                    callerLocation = contacts.get(index).getLocation();
                    simName = contacts.get(index).getSimname();
                    photoId = contacts.get(index).getPhotoId();
                    latitude = contacts.get(index).getLat();
                    longitude = contacts.get(index).getLongi();


                    nameText.setText(callerName);
                    simNameText.setText(simName);

                    // With no stored photo a round initials badge is shown. For example, the name
                    // "maria" gives "M". The colour key is the constant 0, so every badge gets the
                    // same colour.
                    if (photoId==null || photoId.equals("")) {

                        profileImage.setVisibility(View.GONE);
                        initialsImage.setVisibility(View.VISIBLE);

                        // Resource id 0 clears the current background before the dialogue drawable
                        // is applied.
                        backgroundLayout.setBackgroundResource(0);
                        backgroundLayout.setBackgroundResource(R.drawable.drawable_dialogue);

                        TextDrawable drawable = drawableBuilder.build(String.valueOf(callerName.toUpperCase().charAt(0)), colorGenerator.getColor(0));
                        initialsImage.setImageDrawable(drawable);


                    } else {
                        initialsImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);

                        backgroundLayout.setBackgroundResource(R.drawable.iv_callerid_back);
                        // Picasso loads photoId as an image path or URL into profileImage without
                        // blocking this method.
                        Picasso.with(getApplicationContext()).load(photoId).into(profileImage);
                    }

                }

                // A known contact with no carrier or no location triggers an online lookup, but
                // only when connected. A complete record instead posts a notification, and only
                // when the call_notification preference equals 1.
                if ((simName.equals("")) || (callerLocation.equals(""))) {

                    networkConnected = networkChecker.isNetworkConnected();

                    if (networkConnected) {
                        showCallerInfo(phoneNumber, countryCode);
                    }
                } else {

                    if (PreferenceManager.getInt(getApplicationContext(), "call_notification") == 1) {
                        showNotification(phoneNumber, callerName);
                    }
                }

            } else {
                // For a number not in the stored list, the invite row is hidden and an online
                // lookup is tried if the network is up.
                inviteLayout.setVisibility(View.GONE);
                networkConnected = networkChecker.isNetworkConnected();
                if (networkConnected) {
                    showCallerInfo(phoneNumber, countryCode);
                }
            }

        }


        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a package-name fragment that shareApp matches against installed share
                // targets.
                shareApp("com.whatsapp");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddContact("",phoneNumber);
            }
        });
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coordinates are rounded to two decimals. For example, 12.3456 and 77.5946 give
                // "geo:12.35,77.59". Locale.ENGLISH keeps a dot as the decimal separator in any
                // device locale. Both values are 0 when no stored contact matched.
                String map = String.format(Locale.ENGLISH, "geo:%.2f,%.2f", latitude, longitude);

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                startActivity(mapIntent);
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                // ACTION_CALL dials immediately and needs the CALL_PHONE runtime grant. Without it
                // the tap does nothing.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * SHOW_OR_CREATE_CONTACT with a tel: URI targets the number. EXTRA_FORCE_CREATE skips showing
     * an existing contact and opens the create screen prefilled with that number.
     */
    private void openAddContact(String name,String phone_no){

        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,Uri.parse("tel:"+phone_no));
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE,true);
        startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    public void showCallerInfo(String number,String cc){




    }



    /**
     * Queries text/plain share targets and picks the first whose package or activity name,
     * lowercased, contains selectedAppPackage. That target gets the subject and store-link text,
     * is pinned with setPackage, and opens through a chooser. With no match, the store page for
     * that package opens instead. With no share targets at all, nothing happens.
     */
    private void shareApp(String selectedAppPackage) {
        boolean appInstalledOrNot = false;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        final PackageManager pm = getPackageManager();
        final java.util.List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        if (!matches.isEmpty()) {
            for (final ResolveInfo info : matches) {
                // Only the candidate names are lowercased, so selectedAppPackage must already be
                // lowercase to match.
                if ((info.activityInfo.packageName.toLowerCase().contains(selectedAppPackage))
                        || (info.activityInfo.name.toLowerCase().contains(selectedAppPackage)))
                {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
                    intent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :"+"\n"
                            + "http://play.google.com/store/apps/details?id="
                            + getPackageName());
                    intent.setPackage(info.activityInfo.packageName);
                    appInstalledOrNot = true;
                    break;
                } else {
                    appInstalledOrNot = false;
                }
            }

            if (!appInstalledOrNot) {
                // Target app not available: open its store page
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("market://details?id="
                        + selectedAppPackage));
                startActivity(webIntent);
            } else {
                startActivity(Intent.createChooser(intent, "Select"));
            }
        }
    }

    /**
     * Posts a max-priority notification whose custom layout shows name as the title and phone as
     * the text. Lights, vibration and sound are added by OR-ing them into defaults. The id is the
     * constant 0, so each call replaces the previous notification.
     */
    public void showNotification(String phone, String name) {
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("m_type", "569");
        // With FLAG_UPDATE_CURRENT, a later call with request code 0 updates the extras of the
        // existing PendingIntent instead of creating a second one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
                getApplicationContext())
                .setSmallIcon(R.drawable.iv_location)
                .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_MAX);
        Notification notification = mNotifyBuilder.build();



        // contentView is set on the built Notification, so this custom layout replaces the
        // builder's standard content.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.iv_location_notification);
        contentView.setTextViewText(R.id.title, name);
        contentView.setTextViewText(R.id.text, phone);
        notification.contentView = contentView;

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        mNotificationManager.notify(0, notification);
    }


}
