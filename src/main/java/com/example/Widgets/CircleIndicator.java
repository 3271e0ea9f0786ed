/*
 * Draws page dots for a ViewPager. setViewPager adds one fixed-size child view per adapter page
 * and subscribes to page changes, and onPageSelected repaints every dot, dark for the selected
 * index and light for the rest.
 */
package com.example.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** One dot per page of a ViewPager, the current page's dot dark. */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        // 8 dp in pixels, e.g. 16 at density 2.0, used for each dot's width and height; half of it
        // goes on each side, so dots sit one dot-width apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // The pager must have its adapter set before this call, since its page count is read here.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        viewPager.addOnPageChangeListener(this);
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A new drawable per dot, since one shared drawable would give every dot the last
            // color set.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
            getChildAt(i).setBackground(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
