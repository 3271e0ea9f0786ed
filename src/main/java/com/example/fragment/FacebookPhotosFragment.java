/*
 * Lists the host PhotosActivity's photos through a RestoreContactAdapter, or shows a no-data text
 * when that list is null. onCreateView picks the starting state and registers matchesListener
 * through PhotosActivity's static setter, so later changes reach this fragment. On a change, the
 * listener builds the adapter if none exists yet and photos is no longer null. If an adapter
 * already exists, it only tells that adapter to redraw.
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

public class FacebookPhotosFragment extends Fragment {

    ListView photoList;
    TextView emptyView;
    RestoreContactAdapter photoAdapter;
    PhotosActivity activity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * Rendering the whole view after inflating from the XML
         */
        View view = inflater.inflate(R.layout.facebook_photos, container, false);
        photoList = (ListView) view.findViewById(R.id.fbPhotosList);
        emptyView = (TextView) view.findViewById(R.id.txtNoData);

        // The cast assumes this fragment is only hosted by PhotosActivity.
        activity = (PhotosActivity) getActivity();
        if(activity.photos != null) {
            photoAdapter = new RestoreContactAdapter(getActivity(), activity.photos, false);
            photoList.setAdapter(photoAdapter);
            emptyView.setVisibility(View.GONE);
        }else{
            photoList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        PhotosActivity.setMatchesListener(matchesListener);

        return view;
    }

    /**
     * Uses activity, photoList and emptyView, which onCreateView sets, so it must not fire before
     * that method runs. The isEmpty flag is ignored, and the null check on photos decides which
     * view shows.
     */
    PhotosActivity.MatchesListener matchesListener = new PhotosActivity.MatchesListener() {
        @Override
        public void onMatchesChanged(boolean isEmpty) {
            System.out.println("Matches listener called::::");
            if (photoAdapter == null) {
                if(activity.photos != null) {
                    photoAdapter = new RestoreContactAdapter(getActivity(), activity.photos, false);
                    photoList.setAdapter(photoAdapter);
                    photoAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    photoList.setVisibility(View.VISIBLE);
                }else{
                    photoList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                photoAdapter.notifyDataSetChanged();
            }
        }

        // A reset needs no action in this fragment.
        @Override
        public void onMatchesReset() {}
    };
}
