/*
 * Lists the matched photos held by the hosting PhotosActivity, or shows "No matches found." when
 * there are none. onCreateView builds a RestoreContactAdapter over the activity's matchedPhotos
 * list if facebookPhotos is set and that list is non-empty, then registers listener with
 * PhotosActivity. On later updates the listener creates the adapter on the first update that has
 * matches; once it exists, it toggles between list and empty text and refreshes the adapter.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.RestoreContactAdapter;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.PhotosActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

public class ConflictsFragment extends Fragment {
	ListView listView;
	TextView emptyView;
	PhotosActivity photosActivity;
	RestoreContactAdapter adapter;
	/**
	 * Each update re-checks the same condition as onCreateView, facebookPhotos set and
	 * matchedPhotos non-empty; the changed flag is not read.
	 */
	PhotosActivity.MatchesListener listener = new PhotosActivity.MatchesListener() {
		@Override
		public void onPhotosUpdated(boolean changed) {
			System.out.println("Conflict listener called::::");
			if (adapter == null) {
				if (photosActivity.facebookPhotos != null && photosActivity.matchedPhotos != null
						&& photosActivity.matchedPhotos.size() > 0) {
					adapter = new RestoreContactAdapter(getActivity(), photosActivity.matchedPhotos, true);
					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				if (photosActivity.facebookPhotos != null && photosActivity.matchedPhotos != null
						&& photosActivity.matchedPhotos.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				// The refresh runs on every update once the adapter exists, even when the list has
				// just been hidden.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPhotosReset() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.facebook_photos, container, false);
		listView = (ListView) view.findViewById(R.id.fbPhotosList);
		emptyView = (TextView) view.findViewById(R.id.txtNoData);
		emptyView.setText("No matches found.");
		// The fragment must be hosted by PhotosActivity; any other host activity makes this cast
		// throw.
		photosActivity = (PhotosActivity) getActivity();
		if (photosActivity.facebookPhotos != null && photosActivity.matchedPhotos != null
				&& photosActivity.matchedPhotos.size() > 0) {
			adapter = new RestoreContactAdapter(getActivity(), photosActivity.matchedPhotos, true);
			listView.setAdapter(adapter);
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// Registered only after listView and emptyView are found, because the listener writes to
		// both.
		PhotosActivity.setMatchesListener(listener);
		return view;
	}
}
