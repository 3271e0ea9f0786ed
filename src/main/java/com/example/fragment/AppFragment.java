/*
 * Shows a grid of apps fetched from a server. On view creation init checks the network once: when
 * connected it shows the grid and spinner and posts group_id 2 to APP_LIST_URL, otherwise it shows
 * only the no-data text. AppListResponseHandler drives the spinner from the request's start and
 * finish callbacks and, on success, parses the JSON body with Gson into AppDataModel and hands
 * app_datas to the adapter.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.AppListAdapter;
import com.example.object.AppDataModel;
import com.example.util.ApiConstants;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

import cz.msebera.android.httpclient.Header;

public class AppFragment extends Fragment {
	GridView gridView;
	AppListAdapter appAdapter;
	AppDataModel appData;
	TextView noDataView;
	ProgressBar progressBar;
	View rootView;
	NetworkChecker networkChecker;
	/**
	 * Set once in init; a later change in connectivity does not start a load.
	 */
	Boolean connected = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_app, container, false);
		init();
		return rootView;
	}

	/**
	 * Reads views from rootView, so it has to run after onCreateView has inflated the layout.
	 */
	public void init() {
		gridView = (GridView) rootView.findViewById(R.id.locationList);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		noDataView = (TextView) rootView.findViewById(R.id.tvNoData);
		appAdapter = new AppListAdapter(getActivity());
		gridView.setAdapter(appAdapter);
		networkChecker = new NetworkChecker(getActivity());
		connected = networkChecker.isNetworkConnected();
		if (connected) {
			gridView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			loadApps();
		} else {
			gridView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	public void loadApps() {
		RequestParams params = new RequestParams();
		params.put("group_id", "2");
		Log.e("params", "" + params);
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		// Sixty seconds, given in milliseconds.
		client.setTimeout(60 * 1000);
		client.post(ApiConstants.APP_LIST_URL, params, new AppListResponseHandler());
	}

	/**
	 * An inner, non-static class, so its callbacks can reach the fragment's progress bar, adapter
	 * and appData field.
	 */
	public class AppListResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			progressBar.setVisibility(View.GONE);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			// The response bytes are decoded with the platform's default charset.
			String s = new String(response);
			Log.e("get app  list list", "" + s);
			// A null or malformed body is taken as a failed request: the grid stays as it is.
			try {
				appData = new Gson().fromJson(s, AppDataModel.class);
			} catch (JsonParseException e) {
				return;
			}
			if (appData == null) {
				return;
			}
			// Only status_code 1 fills the grid; any other code is toasted as a bare number, while
			// the screen is still shown.
			if (appData.status_code == 1) {
				appAdapter.setItems(appData.app_datas);
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), String.valueOf(appData.status_code), Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			// The spinner is hidden here as well as in onFinish; the grid is left as it was and no
			// message is shown.
			progressBar.setVisibility(View.GONE);
		}
	}
}
