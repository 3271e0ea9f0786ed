/*
 * Backs a contact list whose rows are either contacts or custom ad slots, the latter marked by the
 * name "CustomAdvertisement". getView fills each recycled row through a ContactViewHolder. A tap
 * on a row can open the map screen with a location request, a WhatsApp invite, an ad's store page,
 * or a chain of dialogs: the menu, then the permission choice or block confirmation. The dialog
 * choices end in a JSON event sent over the shared LocationSocketManager with the user's id and
 * token. The adapter shares the caller's list object in contacts and keeps a separate copy in
 * originalContacts, which filterContacts matches against and setContacts rebuilds.
 */
package com.pelmelin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.AdItem;
import com.bumptech.glide.Glide;
import com.zentarel.ContactsDbHelper;
import com.example.object.SignUpData;
import com.example.util.ContactSyncManager;
import com.example.util.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.MapActivity;
import com.pelmelin.model.NotificationRecord;
import com.pelmelin.model.TrackedContact;
import com.pelmelin.utils.LetterTileProvider;
import com.pelmelin.utils.LoaderDialog;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.NotificationSender;
import com.pelmelin.utils.PreferenceManager;
import com.pelmelin.utils.SocketEvents;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListAdapter extends BaseAdapter {

    /**
     * The list the view shows. It is the same object the caller passed in or later set, so
     * filterContacts clearing and refilling it changes the caller's list as well.
     */
    ArrayList<TrackedContact> contacts;
    /**
     * Copy of the last full list given, so filterContacts can rebuild contacts after an earlier
     * search has narrowed it. The elements themselves are shared, not copied.
     */
    private ArrayList<TrackedContact> originalContacts;
    Activity activity;
    ContactsDbHelper database;
    /**
     * Pixel size used as both width and height of the generated letter tiles.
     */
    int tileSize;
    /**
     * Sign-up records read once at construction. The first entry's id and token go into every
     * socket message this adapter sends, and no message is sent when the list is null or empty.
     */
    private final ArrayList<SignUpData> userData;
    LoaderDialog loader;
    LocationSocketManager socketManager = LocationSocketManager.getInstance();
    ContactSyncManager syncManager = ContactSyncManager.getInstance();
    ArrayList<AdItem> firstAds;
    ArrayList<AdItem> secondAds;
    /**
     * Gson needs this TypeToken to know the element type of the list, because generic types are
     * erased at runtime.
     */
    Type listType = new TypeToken<List<AdItem>>() {
    }.getType();
    /**
     * Indices into firstAds and secondAds chosen in the constructor and reused by every ad row.
     */
    private int firstAdIndex, secondAdIndex;

    public ContactListAdapter(Activity context, ArrayList<TrackedContact> items, LoaderDialog dialog) {
        firstAdIndex = 0;
        secondAdIndex = 0;
        activity = context;
        contacts = items;
        loader = dialog;
        originalContacts = new ArrayList<>();
        originalContacts.addAll(items);
        database = ContactsDbHelper.getInstance(context);
        tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        userData = syncManager.getSignUpData(context);
        // An empty stored string means no ads, which gives an empty list without calling the
        // parser.
        if (!PreferenceManager.getCustomAdsData1(context).equals(""))
            firstAds = new Gson().fromJson(PreferenceManager.getCustomAdsData1(context), listType);
        else
            firstAds = new ArrayList<>();
        if (!PreferenceManager.getCustomAdsData2(context).equals(""))
            secondAds = new Gson().fromJson(PreferenceManager.getCustomAdsData2(context), listType);
        else
            secondAds = new ArrayList<>();
        // Worked bounds: 5 ads give nextInt(3), so index 0 to 2. 2 ads give nextInt(2). 0 ads give
        // nextInt(1), so index 0, which ad rows do not read because they need both lists
        // non-empty.
        Random random = new Random();
        // Picks one ad from each list for the adapter's lifetime, among its first three, or among
        // all of them when it holds fewer.
        firstAdIndex = random.nextInt(Math.max(1, Math.min(3, firstAds.size())));
        secondAdIndex = random.nextInt(Math.max(1, Math.min(3, secondAds.size())));
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int pos) {
        return contacts.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses a row. A new view is inflated and sized once, while a recycled view brings
     * back its holder. So everything below that varies by row must be set again on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // Sizes come from PreferenceManager's scale helpers and are applied only at inflation,
        // because they are the same for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.contact_list_item, parent, false);
            holder = new ContactViewHolder();
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLinear);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.contactLinear);
            holder.profileImage = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.numberView = (TextView) convertView.findViewById(R.id.txtContactNumber);
            holder.menuView = (TextView) convertView.findViewById(R.id.txtMenu);
            holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.menu_layout);
            holder.inviteButton = (Button) convertView.findViewById(R.id.btnInvite);
            holder.adImage = (ImageView) convertView.findViewById(R.id.ivAds);
            holder.appNameView = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.adDescView = (TextView) convertView.findViewById(R.id.tvAdsDesc);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.adsLayout);
            holder.nameView.setTypeface(PreferenceManager.lightFont);
            holder.numberView.setTypeface(PreferenceManager.lightFont);
            holder.menuView.setTypeface(PreferenceManager.lightFont);
            holder.inviteButton.setTypeface(PreferenceManager.lightFont);
            int padding = PreferenceManager.scaleHeight(8);
            holder.menuView.setPadding(PreferenceManager.scaleWidth(40), padding, padding, padding);
            RelativeLayout.LayoutParams params_imgProfile = (RelativeLayout.LayoutParams) holder.profileImage.getLayoutParams();
            params_imgProfile.height = PreferenceManager.scaleHeight(130);
            LinearLayout.LayoutParams params_linear = (LinearLayout.LayoutParams) holder.contactLayout.getLayoutParams();
            params_linear.rightMargin = PreferenceManager.scaleWidth(30);
            RelativeLayout.LayoutParams params_imgStatus = (RelativeLayout.LayoutParams) holder.statusIcon.getLayoutParams();
            params_imgStatus.width = params_imgStatus.height = PreferenceManager.scaleHeight(40);
            params_imgStatus.bottomMargin = PreferenceManager.scaleHeight(20);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleHeightFloat(32));
            holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleHeightFloat(26));
            holder.nameView.setSingleLine();
            holder.inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleHeightFloat(28));
            // Storing the holder as the view's tag lets later calls for a recycled view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        final AdItem adItem;
        // Rows whose name is "CustomAdvertisement" show a custom ad instead of a contact
        if (!contacts.get(position).getName().equalsIgnoreCase("CustomAdvertisement")) {
            // Both layouts are set on every bind because a recycled view may last have shown an ad
            // row.
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);
            holder.nameView.setText(contacts.get(position).getName());
            holder.numberView.setText(contacts.get(position).getPhoneNumber());
            // Only registered contacts get the status icon and menu. The others get
            // an invite button instead.
            if (contacts.get(position).isRegistered()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.menuLayout.setVisibility(View.VISIBLE);
                holder.inviteButton.setVisibility(View.INVISIBLE);
                // Status codes 1, 2 and 3 pick the ask, always and never icons. These are the same
                // codes the permission dialog sends.
                if (contacts.get(position).getStatus() == 1) {
                    holder.statusIcon.setBackgroundResource(R.drawable.ask);
                } else if (contacts.get(position).getStatus() == 2) {
                    holder.statusIcon.setBackgroundResource(R.drawable.always);
                } else if (contacts.get(position).getStatus() == 3) {
                    holder.statusIcon.setBackgroundResource(R.drawable.never);
                }
            } else {
                holder.statusIcon.setVisibility(View.GONE);
                holder.menuLayout.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.VISIBLE);
            }
            // Listeners are replaced on every bind so a recycled row acts on its new position.
            // Each listener reads contacts by that index at click time, so it sees the list as it
            // is then, filtered or not.
            holder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("isFavourite::::", contacts.get(position).isFavorite() + "");
                    showContactMenu(position);
                }
            });
            // A non-empty photo URL is loaded by Glide with the application context. Only when it
            // is null or empty is a letter tile or the default picture used.
            if (contacts.get(position).getPhotoUrl() != null && !contacts.get(position).getPhotoUrl().equals("")) {
                Glide.with(PreferenceManager.appContext).load(contacts.get(position).getPhotoUrl()).into(holder.profileImage);
            } else if (contacts.get(position).getName() != null) {
                // No picture: draw a tile with the initials of the first two words of the name
                String name = contacts.get(position).getName();
                // Splitting on single spaces means "Ann  Lee" gives an empty second word, which
                // then adds no initial. An empty name has no initial and gets the default picture.
                String[] elements = name.split(" ");
                if (elements.length > 0 && !name.equals("")) {
                    LetterTileProvider tileProvider = new LetterTileProvider(activity);
                    Bitmap tile;
                    // Worked example: "Ann Lee" gives "AL", and " Ann" splits to "" and "Ann", so
                    // it gives "A". An all-space name such as "   " splits to no elements at all
                    // and falls through to the default picture.
                    if (elements.length >= 2) {
                        String initial = "";
                        if (elements[0] != null && elements[0].length() >= 1)
                            initial = String.valueOf(elements[0].charAt(0));
                        if (elements[1] != null && elements[1].length() >= 1)
                            initial += String.valueOf(elements[1].charAt(0));
                        tile = tileProvider.createLetterTile(initial, "" + position, tileSize, tileSize);
                    } else {
                        // A single word gives one letter. "Ann" gives "A", and so does "Ann "
                        // because split drops trailing empty strings.
                        tile = tileProvider.createLetterTile(String.valueOf(elements[0].charAt(0)), "" + position, tileSize, tileSize);
                    }
                    holder.profileImage.setImageBitmap(tile);
                } else {
                    holder.profileImage.setImageResource(R.drawable.userdefault);
                }
            } else {
                holder.profileImage.setImageResource(R.drawable.userdefault);
            }
            // A tap does anything only once a non-empty push id is stored in preferences. Until
            // then it shows a wait message.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferenceManager.getOneSignalUid() != null && !PreferenceManager.getOneSignalUid().equals("")) {
                        if (contacts.get(position).isRegistered()) {
                            // For a registered contact the tap opens MapActivity with the
                            // contact's name. It then stores a type 4 notification stamped with
                            // the current time in milliseconds and sends a LOC_REQ push to the
                            // contact's push id.
                            Intent in = new Intent(activity, MapActivity.class);
                            in.putExtra("name", contacts.get(position).getName());
                            activity.startActivity(in);
                            NotificationRecord record = new NotificationRecord();
                            // The message's {} is the contact asked, as the record's picture is.
                            record.setName(contacts.get(position).getName());
                            record.setPhotoUrl(contacts.get(position).getPhotoUrl());
                            record.setMessage("You requested {} to track location.");
                            record.setTimestamp(String.valueOf(System.currentTimeMillis()));
                            record.setType(4);
                            database.insertNotification(record);
                            Log.d("One signal ID::", contacts.get(position).getOneSignalId());
                            Log.d("User ID::", contacts.get(position).getUserId());
                            // The three arguments are the event name, the target's push id and the
                            // message text with its {} placeholder.
                            new NotificationSender().execute(SocketEvents.LOC_REQ, contacts.get(position).getOneSignalId(), " {} is waiting for your response to get your location.");
                        } else {
                            Toast.makeText(activity, "User is not registered.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "Please wait while we complete your subscription.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Only unregistered rows show this button, as set above, so the invite goes to
            // contacts not yet using the app.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        inviteViaWhatsApp(contacts.get(position).getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Ad rows hide the contact layout and the menu, which a recycled contact row may have
            // left visible.
            holder.mainLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.VISIBLE);
            holder.menuLayout.setVisibility(View.GONE);
            // Text, image and click handler are set only when both ad lists hold at least one ad.
            if (firstAds != null && firstAds.size() > 0 && secondAds != null && secondAds.size() > 0) {
                // The ad at row 0 comes from the first list and any other ad row from the second.
                if (position == 0) {
                    adItem = firstAds.get(firstAdIndex);
                } else {
                    adItem = secondAds.get(secondAdIndex);
                }
                holder.appNameView.setText(adItem.getCategory());
                holder.adDescView.setText(adItem.getDescription());
                // Prefer the ad image cached on external storage, else load it from its URL
                File file = new File(Environment.getExternalStorageDirectory() + "/."
                        + activity.getPackageName() + "/" + adItem.getName() + ".jpg");
                // The cached path is a hidden folder named after the package on external storage.
                // For example, package p and ad name x give "<external>/.p/x.jpg".
                if (file.exists()) {
                    Glide.with(activity).load(file).centerCrop().crossFade().into(holder.adImage);
                } else {
                    Glide.with(activity).load(adItem.getImageUrl()).centerCrop().crossFade().into(holder.adImage);
                }
                // The ad's name serves as the package id on the store page this tap opens, the
                // same name that keys the cached image file.
                holder.adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://play.google.com/store/apps/details?id="
                                + adItem.getName();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        activity.startActivity(i);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Sends the invite text and this app's market link to the given number's WhatsApp chat. It
     * shows a toast instead of throwing when anything fails.
     */
    private void inviteViaWhatsApp(String number) {
        try {
            String APP_LINK = "market://details?id=" + activity.getPackageName();
            String INVITE_MESSAGE = "Join the WhereAreYou? app and start tracking people's location connected to you.\n" + APP_LINK;
            // Worked example: "+44 20 7946" becomes "44207946", the digits-only form the jid extra
            // expects.
            String number_ = number.replace("+", "").replace(" ", "");
            // The intent starts as ACTION_MAIN, but setAction below makes it ACTION_SEND.
            // setPackage limits it to WhatsApp, so startActivity throws when that app is absent
            // and the catch shows the toast.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("jid", number_ + "@s.whatsapp.net"); //phone number without "+" prefix
            intent.putExtra(Intent.EXTRA_TEXT, INVITE_MESSAGE);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.setType("text/plain");
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "Problem occurred while opening whatsApp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the shown list by reference and snapshots it again, so later filters search the new
     * set. notifyDataSetChanged redraws the rows.
     */
    public void setContacts(ArrayList<TrackedContact> contacts_) {
        contacts = contacts_;
        originalContacts = new ArrayList<>();
        originalContacts.addAll(contacts_);
        notifyDataSetChanged();
    }

    /**
     * Opens the per-contact menu, with the favourite label and permission icon matched to the
     * contact's current state. Each option closes this dialog before acting, so only one dialog
     * from this chain is open at a time.
     */
    private void showContactMenu(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_list_menu);
        TextView menuTitle = (TextView) dialog.findViewById(R.id.txtMenu);
        TextView locationPermission = (TextView) dialog.findViewById(R.id.txtPermissionAction);
        TextView favorite = (TextView) dialog.findViewById(R.id.txtFavorite);
        TextView block = (TextView) dialog.findViewById(R.id.txtBlock);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        menuTitle.setTypeface(PreferenceManager.semiboldFont);
        locationPermission.setTypeface(PreferenceManager.regularFont);
        favorite.setTypeface(PreferenceManager.regularFont);
        block.setTypeface(PreferenceManager.regularFont);
        // The label toggles, so a contact already marked favourite is offered unmarking.
        if (contacts.get(position).isFavorite()) {
            favorite.setText(activity.getString(R.string.unmarkAsFav));
        } else {
            favorite.setText(activity.getString(R.string.markAsFav));
        }

        // Uses the same 1, 2, 3 status mapping as the row icon. Any other status keeps the
        // layout's default text and no icon.
        if (contacts.get(position).getStatus() == 1) {
            locationPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ask, 0, 0, 0);
            locationPermission.setText(activity.getString(R.string.ask));
        } else if (contacts.get(position).getStatus() == 2) {
            locationPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.always, 0, 0, 0);
            locationPermission.setText(activity.getString(R.string.always));
        } else if (contacts.get(position).getStatus() == 3) {
            locationPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.never, 0, 0, 0);
            locationPermission.setText(activity.getString(R.string.never));
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Dismissing and the next step sit in separate try blocks, so a failed dismiss still lets
        // the permission dialog open.
        locationPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    showPermissionOptions(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The loader is shown before the favourite event is sent, and nothing in this class hides
        // it afterwards.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    loader.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sendFavouriteRequest(contacts.get(position).getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    showBlockConfirmation(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skipped while the activity is finishing, since showing a dialog on a closing window can
        // throw.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Lets the user pick the location permission for a contact. Ask, always and never send codes
     * 1, 2 and 3, the status values the row icon reads.
     */
    private void showPermissionOptions(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_options);
        TextView permissionTitle = (TextView) dialog.findViewById(R.id.txtPermissions);
        TextView askPermission = (TextView) dialog.findViewById(R.id.txtAsk);
        TextView alwaysPermission = (TextView) dialog.findViewById(R.id.txtAlways);
        TextView neverPermission = (TextView) dialog.findViewById(R.id.txtNever);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        permissionTitle.setTypeface(PreferenceManager.semiboldFont);
        askPermission.setTypeface(PreferenceManager.regularFont);
        alwaysPermission.setTypeface(PreferenceManager.regularFont);
        neverPermission.setTypeface(PreferenceManager.regularFont);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        askPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sendPermissionRequest(contacts.get(position).getUserId(), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        alwaysPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sendPermissionRequest(contacts.get(position).getUserId(), 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        neverPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sendPermissionRequest(contacts.get(position).getUserId(), 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Sends a USER_BLOCK event. It holds the user's own id and token from the first sign-up record
     * plus the other user's id, and nothing is sent without sign-up data.
     */
    private void sendBlockRequest(String otherUserId) throws JSONException {

        if (userData != null && userData.size() > 0) {

            JSONObject jsonMain = new JSONObject();
            jsonMain.put("en", SocketEvents.USER_BLOCK);
            jsonMain.put("UserID", userData.get(0).getUser_id());
            jsonMain.put("UserToken", userData.get(0).getUser_token());
            jsonMain.put("OtherUserID", otherUserId);
            socketManager.sendJson(jsonMain);
        }
    }

    /**
     * Same message shape as sendBlockRequest but with the USER_FAVORITE event. The caller is the
     * one that shows the loader.
     */
    private void sendFavouriteRequest(String otherUserId) throws JSONException {

        if (userData != null && userData.size() > 0) {

            JSONObject jsonMain = new JSONObject();
            jsonMain.put("en", SocketEvents.USER_FAVORITE);
            jsonMain.put("UserID", userData.get(0).getUser_id());
            jsonMain.put("UserToken", userData.get(0).getUser_token());
            jsonMain.put("OtherUserID", otherUserId);
            socketManager.sendJson(jsonMain);
        }
    }

    /**
     * Unlike the block and favourite senders, this method shows the loader itself. It adds the
     * chosen code under "Permission".
     */
    private void sendPermissionRequest(String otherUserId, int permission) throws JSONException {
        try {
            loader.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userData != null && userData.size() > 0) {

            JSONObject jsonMain = new JSONObject();
            jsonMain.put("en", SocketEvents.CHANGE_LOCATION_PERMISSION);
            jsonMain.put("UserID", userData.get(0).getUser_id());
            jsonMain.put("UserToken", userData.get(0).getUser_token());
            jsonMain.put("OtherUserID", otherUserId);
            jsonMain.put("Permission", permission);
            socketManager.sendJson(jsonMain);
        }
    }

    /**
     * Asks before blocking. "No" only closes the dialog, while "yes" closes it, shows the loader
     * and sends the block event for the contact at this position.
     */
    private void showBlockConfirmation(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.block_confirmation);
        TextView header_text = (TextView) dialog.findViewById(R.id.txtAlert);
        TextView message = (TextView) dialog.findViewById(R.id.txtBlockConfirmation);
        Button no = (Button) dialog.findViewById(R.id.btnNo);
        Button yes = (Button) dialog.findViewById(R.id.btnYes);
        header_text.setTypeface(PreferenceManager.semiboldFont);
        message.setTypeface(PreferenceManager.regularFont);
        no.setTypeface(PreferenceManager.regularFont);
        yes.setTypeface(PreferenceManager.regularFont);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    loader.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sendBlockRequest(contacts.get(position).getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Refills contacts in place from originalContacts, keeping names that contain the text in any
     * case. Empty text restores the full list.
     */
    public void filterContacts(String text) {
        // Both sides are lowercased with the default locale, so "an" matches "Ann Lee" and
        // "Joanna".
        text = text.toLowerCase(Locale.getDefault());
        contacts.clear();
        if (text.length() == 0) {
            contacts.addAll(originalContacts);
        } else {
            for (TrackedContact contact : originalContacts) {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    contacts.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views found once per inflated row. It is stored as the view's tag so reuse needs
     * no lookups.
     */
    public class ContactViewHolder {
        RoundedImageView profileImage;
        ImageView statusIcon;
        LinearLayout mainLayout;
        LinearLayout contactLayout;
        TextView nameView;
        TextView numberView;
        TextView menuView;
        public LinearLayout menuLayout;
        Button inviteButton;
        TextView appNameView;
        TextView adDescView;
        RelativeLayout adLayout;
        ImageView adImage;
    }
}
