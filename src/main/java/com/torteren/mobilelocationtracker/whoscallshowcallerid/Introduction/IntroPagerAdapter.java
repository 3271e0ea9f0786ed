/*
 * Feeds the intro ViewPager, building a new page fragment for positions 0, 1 and 2 whenever the
 * pager asks, while the page total comes from the constructor.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid.Introduction;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount;

    public IntroPagerAdapter(FragmentManager fm,int count) {
        super(fm);
        pageCount=count;
    }



    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            return new IntroPageOneFragment();
        }
        else if (i == 1) {
            return new IntroPageTwoFragment();
        }
        else if (i == 2) {
            return new IntroPageThreeFragment();
        }


        // Positions past 2 get no fragment, so only counts up to 3 give every position a page.
        return null;
    }





    @Override
    public int getCount() {
        return pageCount;
    }
}
