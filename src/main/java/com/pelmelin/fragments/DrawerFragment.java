/*
 * Builds the navigation drawer's content: a header with the signed-up user's name, phone and
 * picture, and a list whose taps close the drawer and then open other screens, the store page or a
 * share chooser. The host activity calls setupDrawer with its DrawerLayout and Toolbar. That call
 * fills the drawerLayout field read by every click handler here, and it wires a toggle that opens
 * and closes the drawer from the toolbar. onResume reloads the user record whenever the fragment
 * returns, so header changes saved elsewhere appear.
 */
package com.pelmelin.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.object.SignUpData;
import com.example.util.RoundedImageView;
import com.example.util.ContactSyncManager;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.BlockedUsers;
import com.pelmelin.FavouriteListActivity;
import com.pelmelin.Notifications;
import com.pelmelin.ProfileInfo;
import com.pelmelin.adapter.DrawerAdapter;
import com.pelmelin.utils.ListDividerDecoration;
import com.pelmelin.utils.PreferenceManager;

import java.util.ArrayList;

public class DrawerFragment extends Fragment {

    RoundedImageView profileImage;
    private static String[] menuTitles = null;
    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView drawerList;
    /**
     * Fetched when the fragment is constructed; both onCreateView and onResume read the signed-up
     * user's records through it.
     */
    ContactSyncManager dataStore = ContactSyncManager.getInstance();
    /**
     * Only the element at index 0 is ever read; a null or empty list leaves the header text as the
     * layout defines it.
     */
    private ArrayList<SignUpData> signUpData;
    private TextView userNameView, phoneView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.drawer_layout, container,false);
        signUpData = dataStore.getSignUpData(getActivity());

        profileImage = (RoundedImageView) view.findViewById(R.id.imgProfile);
        userNameView = (TextView) view.findViewById(R.id.txtUserName);
        phoneView = (TextView) view.findViewById(R.id.txtPhoneNumber);

        // regularFont is a static filled in the Application's onCreate, which runs before any
        // fragment is created.
        userNameView.setTypeface(PreferenceManager.regularFont);
        phoneView.setTypeface(PreferenceManager.regularFont);


        drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        drawerList.setLayoutManager(llm);
        drawerList.setItemAnimator(new DefaultItemAnimator());

        ListDividerDecoration itemDecorator = new ListDividerDecoration(drawerList.getContext(), ListDividerDecoration.VERTICAL);
        drawerList.addItemDecoration(itemDecorator);


        DrawerAdapter adapter = new DrawerAdapter(getActivity());
        DrawerAdapter.setClickListener(new DrawerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each tap first closes the drawer if it is open; this reads drawerLayout, which
                // stays null until setupDrawer has run, so setupDrawer must be called before the
                // user can tap.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                // Positions map to fixed actions: 1 notifications, 2 favourites, 3 blocked users,
                // 4 the store page, 5 sharing; position 0 or any other value only closes the
                // drawer.
                if(position==3)
                {
                    Intent intent=new Intent(getActivity(), BlockedUsers.class);
                    getActivity().startActivity(intent);
                }
               else if(position==1)
                {
                    Intent intent=new Intent(getActivity(), Notifications.class);
                    getActivity().startActivity(intent);
                }
                else if(position==2)
                {
                    Intent intent=new Intent(getActivity(), FavouriteListActivity.class);
                    getActivity().startActivity(intent);
                }
               else if(position==4)
               {
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
               }

               else if(position==5)
                {
                    // The same store link follows the invitation text on a new line and is sent as
                    // plain text through a chooser, so the user picks the app that shares it.
                    String link = "market://details?id=" + getActivity().getPackageName();
                    String msg = "Join the WhereAreYou? app and start tracking people's location connected to you.\n" + link;
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(Intent.createChooser(share, "Share Text"));
                }
            }

        });

        drawerList.setAdapter(adapter);


        // Guarded because the store may return null or an empty list before sign-up; the phone is
        // shown as plus, code, dash, number, e.g. code 1 and number 5550100 give +1-5550100.
        if (signUpData != null && signUpData.size() > 0) {
            userNameView.setText(signUpData.get(0).getDisplayname());
            phoneView.setText("+" + signUpData.get(0).getCountry_code() + "-" + signUpData.get(0).getPhone());
        }

         profileImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 if (drawerLayout.isDrawerOpen(Gravity.START)) {
                     drawerLayout.closeDrawer(Gravity.START);
                 }
             // getActivity returns null once the fragment is detached, so the launch is skipped if
             // the click arrives after that.
             if(getActivity()!=null)
             {
                Intent i = new Intent(getActivity(), ProfileInfo.class);
                getActivity().startActivity(i);
             }
             }
         });

        return view;
    }

    /**
     * fragmentId is not read here; the two other arguments become the drawer and toolbar that the
     * toggle and the click handlers work on.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // invalidateOptionsMenu and View.setAlpha exist only from API 11, hence the
                // version checks; each open and close forces the options menu to be rebuilt.
                if (Build.VERSION.SDK_INT >= 11) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (Build.VERSION.SDK_INT >= 11) {
                    getActivity().invalidateOptionsMenu();
                }

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (Build.VERSION.SDK_INT >= 11) {
                    // slideOffset runs from 0 when closed to 1 when fully open, so the toolbar
                    // fades from alpha 1 to 0.5; half open gives 1 - 0.25 = 0.75.
                    toolbar.setAlpha(1 - slideOffset / 2);
                }
            }
        };

        // The built-in hamburger is turned off and replaced by the menu image scaled to a
        // scaleWidth(50) square, e.g. 75 by 75 pixels on a 1080-pixel-wide screen; the cast
        // requires R.drawable.menu to be a bitmap resource.
        drawerToggle.setDrawerIndicatorEnabled(false);
        BitmapDrawable drawable = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getActivity().getTheme());
        Bitmap bitmap = drawable.getBitmap();
        BitmapDrawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, PreferenceManager.scaleWidth(50), PreferenceManager.scaleWidth(50), true));
        drawerToggle.setHomeAsUpIndicator(d);
        // With the indicator disabled the toggle no longer opens the drawer on navigation taps, so
        // this listener opens or closes the start drawer itself.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DrawerFragment.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                    DrawerFragment.this.drawerLayout.closeDrawer(Gravity.START);
                } else {
                    DrawerFragment.this.drawerLayout.openDrawer(Gravity.START);

                }

            }
        });


        // Registering the toggle as the drawer's listener is what makes its open, close and slide
        // callbacks above fire.
        this.drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so it runs after the drawer's layout and restored open state are in
        // place.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that profile changes saved by another screen show when the
        // user returns.
        signUpData = dataStore.getSignUpData(PreferenceManager.appContext);

        // Starts empty so that, with no stored record, the default picture is chosen below.
        String userProfile = "";
        if (signUpData != null && signUpData.size() > 0) {
            userNameView.setText(signUpData.get(0).getDisplayname());
            phoneView.setText("+" + signUpData.get(0).getCountry_code() + "-" + signUpData.get(0).getPhone());
            userProfile = signUpData.get(0).getProfile_pic();
        }
        Log.d("drawer", "onResume: " + userProfile);
        // A null or empty URL falls back to the bundled default image; otherwise Glide loads the
        // URL asynchronously into the round view.
        if (userProfile != null && !userProfile.equals("")) {

            Glide.with(getActivity()).load(userProfile).into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.userdefault);

        }
    }


}
