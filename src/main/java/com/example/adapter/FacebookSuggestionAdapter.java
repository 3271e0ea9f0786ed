/*
 * Shows a RecyclerView list of Facebook profile suggestions and tracks which one is selected. Each
 * bind loads the profile picture with Glide, shows the name, and marks the row whose id equals
 * currentFacebookId with a tick and bold text. Tapping a row posts its picture, id and name as a
 * JSON message to SuggestionsActivity's static updateHandler when that handler is set, then makes
 * the tapped row the selected one and rebinds every row.
 */
package com.example.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.object.FacebookSuggestionData;
import com.example.util.RoundedImageView;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.SuggestionsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSuggestionAdapter extends
		RecyclerView.Adapter<FacebookSuggestionAdapter.SuggestionViewHolder> {

	/**
	 * Kept by reference, not copied: the caller's list is what getItemCount and each bind read.
	 */
	ArrayList<FacebookSuggestionData> suggestions;
	Activity activity;
	/**
	 * Id of the selected suggestion; it starts as the constructor's value and is replaced on each
	 * tap.
	 */
	String currentFacebookId;

	public FacebookSuggestionAdapter(Activity context,
			ArrayList<FacebookSuggestionData> suggestions,
			String currentFacebookId) {
		this.suggestions = suggestions;
		activity = context;
		this.currentFacebookId = currentFacebookId;
	}

	@Override
	public SuggestionViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.suggestion_list_item, viewGroup, false);

		return new SuggestionViewHolder(v);
	}

	@Override
	public void onBindViewHolder(SuggestionViewHolder holder, final int position) {
		try {
			Glide.with(activity)
					.load(suggestions.get(position).getFbProfilePicture())
					.into(holder.profileImage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.nameView.setText(suggestions.get(position).getFacebookName());
		// Both branches set visibility and typeface, so a recycled holder loses the previous row's
		// selection look.
		if (suggestions.get(position).getFacebookId()
				.equals(currentFacebookId)) {
			holder.tickMark.setVisibility(View.VISIBLE);
			holder.nameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		} else {
			holder.tickMark.setVisibility(View.GONE);
			holder.nameView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}

		// The listener captures the position it was bound with; since each tap calls
		// notifyDataSetChanged, all rows are rebound and get fresh listeners.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no handler registered, the tap still moves the selection locally, but
				// nothing is sent.
				if (SuggestionsActivity.updateHandler != null) {
					Message message = new Message();
					JSONObject data = new JSONObject();
					try {
						data.put("pp", suggestions.get(position)
								.getFbProfilePicture());
						data.put("fbid", suggestions.get(position)
								.getFacebookId());
						data.put("username", suggestions.get(position)
								.getFacebookName());
						message.obj = data;
						// The receiving handler must check what code 1111 and read the keys "pp",
						// "fbid" and "username" from the JSON object in obj.
						message.what = 1111;
						SuggestionsActivity.updateHandler
								.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				currentFacebookId = suggestions.get(position).getFacebookId();
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return suggestions.size();
	}

	class SuggestionViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout layout;
		RoundedImageView profileImage;
		TextView nameView;
		ImageView tickMark;

		public SuggestionViewHolder(View v) {
			super(v);
			layout = (RelativeLayout) v.findViewById(R.id.mainLayout);
			profileImage = (RoundedImageView) v.findViewById(R.id.imgProfile);
			nameView = (TextView) v.findViewById(R.id.txtUserFbName);
			tickMark = (ImageView) v.findViewById(R.id.imgTickMark);
		}
	}
}
