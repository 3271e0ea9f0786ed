/*
 * Supplies the four welcome-screen images to a ViewPager, one page per drawable in welcomeImages.
 * Each page inflates list_item_welcome_sliding, sets its image, adds itself to the container and
 * is returned as its own key, which isViewFromObject matches by identity and destroyItem removes.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

public class WelcomePagerAdapter extends PagerAdapter {
	int[] welcomeImages;
	LayoutInflater inflater;
	Context context;

	public WelcomePagerAdapter(Activity activity) {
		welcomeImages = new int[] { R.drawable.iv_welcome_one,
				R.drawable.iv_welcome_two, R.drawable.iv_welcome_three,
				R.drawable.iv_welcome_four };
		context = activity;
	}

	@Override
	public int getCount() {
		return welcomeImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflater is looked up on each page creation from the stored context rather than once
		// in the constructor.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.list_item_welcome_sliding,
				container, false);

		ImageView imgPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
		imgPhoto.setImageResource(welcomeImages[position]);

		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
