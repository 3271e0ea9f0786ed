/*
 * Supplies the middle intro page: onCreateView inflates intro_2, stores it in rootView and lets
 * setupViews work on it before returning it. onActivityResult may close the host activity with
 * RESULT_OK.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid.Introduction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

public class IntroPageTwoFragment extends Fragment {

    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment framework, not this call, attaches the view to container, hence
        // attachToRoot false.
        rootView = inflater.inflate(R.layout.intro_2, container, false);



        setupViews();

        return rootView;
    }

    public void setupViews() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == requestCode) {
            switch (requestCode) {
                case 1:
                    // Sets a success result on the host activity before finishing it, so the
                    // caller sees RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
            }
        }
    }
}
