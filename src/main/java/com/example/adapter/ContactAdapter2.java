/*
 * Feeds a list view with contact rows: setContacts copies the given contacts into the adapter's
 * list and notifies the view, and getView binds one row per entry. Each row shows the name, an
 * optional SIM label, a location line, a time, and either a photo loaded by Picasso from the photo
 * id or a round letter tile. Rows come from list_item_contact and are reused through a holder kept
 * in the view tag, so every field a row can show must be set or cleared on each bind.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.ContactData;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter2 extends BaseAdapter {
	/**
	 * Owned by the adapter; getCount, getContact and getView all index into this list, and only
	 * setContacts replaces its contents.
	 */
	ArrayList<ContactData> contacts = new ArrayList<ContactData>();
	LayoutInflater inflater;
	Activity activity;
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "July",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	private TextDrawable.IBuilder tileBuilder;

	private ColorGenerator avatarColors = ColorGenerator.DEFAULT;

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactAdapter2(Activity context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;
		// Tiles are drawn round; their color comes from avatarColors, picked using the ContactData
		// object itself as the key.
		tileBuilder = TextDrawable.builder().round();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	public ContactData getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.list_item_contact, null);
			holder.letterImage = (ImageView) convertView
					.findViewById(R.id.ivTextDrawable);
			holder.profileImage = (ImageView) convertView
					.findViewById(R.id.ivProfile);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.locationView = (TextView) convertView
					.findViewById(R.id.tvLocation);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			holder.simNameView = (TextView) convertView
					.findViewById(R.id.tvSimName);
			holder.locationLayout = (LinearLayout) convertView
					.findViewById(R.id.lout_location);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		// A null location or time shows as empty, and an empty name gets the "#" tile, so a
		// recycled row shows none of the previous contact's data.
		try {
			holder.nameView.setText(contacts.get(position).getName());
			// The SIM label is set to GONE rather than left blank when it is null or empty, so it
			// takes no space in the row.
			if (contacts.get(position).getSimname() != null
					&& !contacts.get(position).getSimname().equals("")) {
				holder.simNameView.setVisibility(View.VISIBLE);
				holder.simNameView.setText(contacts.get(position).getSimname());
			} else {
				holder.simNameView.setVisibility(View.GONE);
			}
			// Location falls back in two steps: a non-empty location is shown as is; otherwise a
			// country of exactly "Not Determine" is shown alone, and any other country is shown as
			// "state,country", e.g. state "Ohio" and country "US" give "Ohio,US".
			if (TextUtils.isEmpty(contacts.get(position).getLocation())) {
				if ("Not Determine".equals(contacts.get(position).getCountry())) {
					holder.locationView.setText(contacts.get(position)
							.getCountry());
				} else {
					holder.locationView.setText(contacts.get(position)
							.getState()
							+ ","
							+ contacts.get(position).getCountry());
				}
			} else {
				holder.locationView.setText(contacts.get(position).getLocation());
			}

			if (!TextUtils.isEmpty(contacts.get(position).getTime())) {
				holder.timeView.setText(contacts.get(position).getTime());
			} else {
				holder.timeView.setText("");
			}
			// A non-empty photo id is handed to Picasso as the image source and the letter tile is
			// hidden; both image views are toggled in each branch so a reused row never shows
			// both.
			if (contacts.get(position).getPhotoId() != null
					&& !contacts.get(position).getPhotoId().equals("")) {
				holder.letterImage.setVisibility(View.GONE);
				holder.profileImage.setVisibility(View.VISIBLE);

				Picasso.with(activity)
						.load(contacts.get(position).getPhotoId())
						.into(holder.profileImage);
			} else {
				holder.profileImage.setVisibility(View.GONE);
				holder.letterImage.setVisibility(View.VISIBLE);
				// letter tile from the first letter of the name, colored per contact
				TextDrawable drawable = tileBuilder.build(
						TextUtils.isEmpty(contacts.get(position).getName()) ? "#"
								: String.valueOf(contacts.get(position).getName().toUpperCase().charAt(0)),
						avatarColors.getColor(contacts.get(position)));
				// The tile text is the first character of the upper-cased name, so a name "alice"
				// yields "A"; a new drawable is built on every bind.
				holder.letterImage.setImageDrawable(drawable);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Clearing comes first, so a failed copy leaves the adapter empty, and the view is notified
	 * either way.
	 */
	public void setContacts(List<ContactData> contacts) {
		try{
			this.contacts.clear();
			this.contacts.addAll(contacts);
		}catch(Exception e){
			e.printStackTrace();
		}
		

		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row, stored as the row's tag when it is first inflated.
	 */
	class ContactViewHolder {
		ImageView letterImage, profileImage;
		TextView nameView, locationView, timeView, simNameView;
		LinearLayout locationLayout;
	}
}
