package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.example.UnknownNumber.UnknownNumberActivity;
import com.example.fragment.AppFragment;
import com.example.fragment.CallHistoryFragment;
import com.example.fragment.ContactsFragment;
import com.example.fragment.DialerFragment;
import com.example.fragment.LocationFragment;
import com.example.util.ContactSyncManager;
import com.pelmelin.Dashboard;
import com.pelmelin.utils.PreferenceManager;

/**
 * The home screen: a tab pager hosting the contacts, the dialer, the call history (tab 2), the
 * apps and the contacts by place, under a toolbar whose options menu holds the search and refresh
 * items the tabs use. While no contacts are stored, the tabs are made once the phone's are read.
 */
public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private Fragment[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        tabs = new Fragment[]{new ContactsFragment(), new DialerFragment(), new CallHistoryFragment(), new AppFragment(), new LocationFragment()};
        if (!PreferenceManager.getLocation(this).equals("")) {
            showTabs();
            return;
        }
        // The tabs read the stored contacts when they are made: a new user's are read from the phone first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactSyncManager.getInstance().syncContacts(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTabs();
                    }
                });
            }
        }).start();
    }

    private void showTabs() {
        viewPager = showTabs(this, tabs, getResources().getStringArray(R.array.main_tabs));
        viewPager.setOffscreenPageLimit(tabs.length);
    }

    /** Puts the fragments in the screen's pager (R.id.viewpager) under its tabs (R.id.tabs). */
    static ViewPager showTabs(AppCompatActivity activity, final Fragment[] tabs, final String[] titles) {
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) activity.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return viewPager;
    }

    public void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_unknown_numbers:
                startActivity(new Intent(this, UnknownNumberActivity.class));
                return true;
            case R.id.nav_dialer:
                // The dialer tab asks for it, so that coming back from it selects the call history.
                tabs[1].startActivityForResult(new Intent(this, DialerActivity.class), 22);
                return true;
            case R.id.nav_tools:
                startActivity(new Intent(this, ToolsActivity.class));
                return true;
            case R.id.nav_blocked:
                startActivity(new Intent(this, BlockUserActivity.class));
                return true;
            case R.id.nav_location_sharing:
                startActivity(new Intent(this, Dashboard.class));
                return true;
            case R.id.nav_number_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
