/*
 * Loads the saved contacts, groups duplicates, sorts contacts into derived lists and matches them
 * with Facebook friends, then shows counts on the tool tiles and opens detail screens on tap.
 * ContactLoadTask merges three saved JSON lists into syncState.simContacts. It then starts
 * CallLogTask, the duplicate search and, when online and logged in, the friends requests that end
 * in computeMerges. All results, and the contactsLoaded, facebookSynced and syncInProgress flags,
 * live in the shared ContactSyncManager instance, and the overlay hides only once the relevant
 * flags are set. A 1004 message on the static handler clears the flags, reruns the load and
 * broadcasts ContactSync.
 */
package com.example.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.ContactsDbHelper;
import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.DuplicateContactsData;
import com.example.object.FacebookFriendsData;
import com.example.object.FacebookSuggestionData;
import com.example.object.FbAndContactsDataToMerge;
import com.example.util.ContactSyncManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.BackupContacts;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.CleanUpActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.DuplicateContactsActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.PhotosActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.ToolsActivity;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolsFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private Context context;
	LinearLayout backupLayout, photosLayout, duplicatesLayout, cleanUpLayout, fbLoginMenu;
	RelativeLayout updatingLayout;
	ProgressBar progressUpdating;
	TextView duplicatesCountText, latestBackupText, updatingText;
	Button fbButton;
	private ToolsActivity toolsActivity;
	CallbackManager callbackManager;
	Animation slideDownAnimation, slideUpAnimation;
	/**
	 * Static so code outside this fragment can post to it; initHandler replaces it on every
	 * onCreateView, so it refers to the callback of the most recent view and, through it, to that
	 * instance's fields.
	 */
	public static Handler handler;
	private RelativeLayout toolsLayout, loadingLayout;
	
	/**
	 * Keys into duplicateContacts. Index 0 holds name groups and index 1 holds phone groups.
	 */
	final String[] duplicateTitles = new String[]{"Duplicate Contacts", "Duplicate Phones", "Similar Names"};
	/**
	 * Singleton holding contact lists, Facebook data, merge candidates and progress flags; the
	 * background tasks below write into it and the main-thread callbacks read its flags to decide
	 * what to show.
	 */
	ContactSyncManager syncState = ContactSyncManager.getInstance();
	
	/**
	 * Callbacks around a Facebook friends load: onLoadingStarted fires at the start of
	 * fetchInvitableFriends, and onLoadingFinished after the matching task has updated the
	 * counter.
	 */
	public interface onFacebookDataLoadListener
	{
		public void onLoadingStarted();
		public void onLoadingFinished();
	}
	
	/**
	 * Static, so one listener is shared by every instance until replaced; it may be null, and both
	 * callers check before use.
	 */
	private static onFacebookDataLoadListener facebookDataLoadListener;
	
	public static void setFacebookDataLoadListener(onFacebookDataLoadListener facebookListener)
	{
		facebookDataLoadListener=facebookListener;
	}
	
	/**
	 * Answers the local ContactSync broadcast, including the one sent after a 1004 message. It
	 * shows the tools panel and then does one of two things: when a load has completed, it
	 * refreshes the counters from data already in syncState; when serviceStarted is still false,
	 * it starts a fresh ContactLoadTask.
	 */
	private BroadcastReceiver syncReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("broad cast","ytrue");
			
			toolsLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			// data is available, update counters
			if(syncState.serviceStarted)
			{
				updateDuplicateCount();
				
				if(PreferenceManager.isFbLogin() && AccessToken.getCurrentAccessToken()!=null && !AccessToken.getCurrentAccessToken().equals(""))
				{
					// already logged in, so just update the counters without sync
					updateFbCounters();
				}
				else // otherwise show button
				{
					fbButton.setVisibility(View.VISIBLE);
					// syncInProgress is set even without a login so that a photos tap reaches the
					// login dialog rather than the no-matches toast.
					syncState.syncInProgress = true;
				}
				
				// Setting both flags enables the duplicates and clean-up tiles, which onClick
				// gates on contactsLoaded and facebookSynced.
				syncState.facebookSynced = true;
				syncState.contactsLoaded = true;
			}
			else
			{
				showLoading();
				System.out.println("THREADING.....NO DATA AVAILABLE");
				// data is not available, start new task
				new ContactLoadTask().execute();
			}
		}
	};
	
	
	/**
	 * The receiver is registered only while no local contact data string is saved. onPause
	 * unregisters it regardless, which LocalBroadcastManager ignores when it was never registered.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (PreferenceManager.getLocallyContactData(getActivity()).equals("")) {
			LocalBroadcastManager
					.getInstance(getActivity()).registerReceiver(syncReceiver,
							new IntentFilter("ContactSync"));
		}
	}
	
	@Override
	public void onPause() {
		if (syncReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(syncReceiver);
		}
		super.onPause();
	}
	
	
	/**
	 * The host must be a ToolsActivity: the cast throws ClassCastException for any other activity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context= context;
		if(context!=null)
			toolsActivity = (ToolsActivity) context;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView =inflater.inflate(R.layout.activity_tools, container, false);
		context=getActivity();
		if(context!=null)
			toolsActivity = (ToolsActivity) context;
		
		// FacebookSdk.getApplicationContext requires the SDK to be initialized before this view is
		// created, or it throws.
		slideDownAnimation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down);
		slideUpAnimation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up);
		// Needed for onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		
		initHandler();
		
		bindViews(rootView);
		
		return rootView;
	}
	
	
	/**
	 * Finds the views, routes the four tile clicks to onClick, and picks the tools or loading
	 * panel depending on whether saved contact JSON exists. With data, it either refreshes
	 * counters because a load already finished, or shows the overlay and starts ContactLoadTask;
	 * this is the same choice the receiver makes. Last, it shows the age of the latest backup.
	 */
	private void bindViews(View view)
	{
		toolsLayout = (RelativeLayout) view.findViewById(R.id.activity_tools);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.contact_loading_layout);
		backupLayout = (LinearLayout) view.findViewById(R.id.backupLinear);
		photosLayout = (LinearLayout) view.findViewById(R.id.photosLinear);
		duplicatesLayout = (LinearLayout) view.findViewById(R.id.duplicatesLinear);
		cleanUpLayout = (LinearLayout) view.findViewById(R.id.cleanUpLinear);
		fbLoginMenu = (LinearLayout) view.findViewById(R.id.fbLoginSlideMenu);
		updatingLayout = (RelativeLayout) view.findViewById(R.id.updatingLayout);
		duplicatesCountText = (TextView) view.findViewById(R.id.txtDuplicatesCount);
		latestBackupText = (TextView) view.findViewById(R.id.txtLatestBackup);
		updatingText = (TextView) view.findViewById(R.id.txtUpdating);
		fbButton = (Button) view.findViewById(R.id.icnFacebook);
		progressUpdating = (ProgressBar) view.findViewById(R.id.progUpdating);
		
		// The slide menu starts hidden; updateFbCounters animates it away only when it is visible.
		fbLoginMenu.setVisibility(View.GONE);
		
		backupLayout.setOnClickListener(this);
		photosLayout.setOnClickListener(this);
		duplicatesLayout.setOnClickListener(this);
		cleanUpLayout.setOnClickListener(this);
		
		// getLocation holds the phone contacts JSON that loadSavedContacts parses. An empty string
		// means nothing is saved yet, so the loading panel stays until another path, such as the
		// receiver, switches panels.
		if(!PreferenceManager.getLocation(toolsActivity).equals(""))
		{
			//data available
			toolsLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			
			// data is available, update counters
			if(syncState.serviceStarted)
			{
				updateDuplicateCount();
				
				if(PreferenceManager.isFbLogin() && AccessToken.getCurrentAccessToken()!=null && !AccessToken.getCurrentAccessToken().equals(""))
				{
					// already logged in, so just update the counters without sync
					updateFbCounters();
				}
				else // otherwise show button
				{
					fbButton.setVisibility(View.VISIBLE);
					syncState.syncInProgress = true;
				}
				
				syncState.facebookSynced = true;
				syncState.contactsLoaded = true;
			}
			else
			{
				showLoading();
				System.out.println("THREADING.....NO DATA AVAILABLE");
				// data is not available, start new task
				new ContactLoadTask().execute();
			}
		}
		else
		{   //data not available
			toolsLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
		
		// Null means no backup is recorded; otherwise timeAgo reads the string as epoch
		// milliseconds, and a non-numeric value would throw there.
		String backupTime = ContactsDbHelper.getInstance(context).getLatestBackupTime();
		
		if(backupTime==null)
		{
			latestBackupText.setText("Backup Contacts Now ");
		}
		else
		{
			latestBackupText.setText("Latest Backup : " + timeAgo(backupTime));
		}
	}
	
	/**
	 * The dialog is created before the button listener is set so the listener can capture it and
	 * dismiss it after starting the login.
	 */
	private void showFacebookLoginDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = toolsActivity.getLayoutInflater()
				.inflate(R.layout.fb_login_dialog, null,false);
		builder.setView(view);
		Button fbLoginBtn = (Button) view.findViewById(R.id.btnFbLogin);
		builder.setTitle("Facebook Login");
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog dialog = builder.create();

		fbLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginWithFacebook();
				dialog.dismiss();
				
			}
		});

		dialog.show();
	}
	
	/**
	 * Picks the largest unit whose truncated count is at least 1. Example: a difference of
	 * 90,000,000 ms gives 90000 seconds, 1500 minutes, 25 hours and 1 day, so "1 day ago". A
	 * difference under one second, or a time in the future, gives a non-positive seconds count and
	 * "a moment ago".
	 */
	private String timeAgo(String time)
	{
		long unixtime = Long.parseLong(time);
		long systemtime   = System.currentTimeMillis();
		long timebefore   = systemtime - unixtime;
		
		long seconds=timebefore/1000;
		long minutes=seconds/60;
		long hours=minutes/60;
		long days=hours/24;
		
		if(days>0)
		{
			if(days>1)
			return String.valueOf(days) + " days ago";
			else
			{
				return String.valueOf(days) + " day ago";
			}
		}
		else if(hours>0)
		{
			if(hours>1)
				return String.valueOf(hours) + " hours ago";
			else
				return String.valueOf(hours) + " hour ago";
		}
		else if(minutes>0)
		{
			if(minutes>1)
				return String.valueOf(minutes) + " minutes ago";
			else
				return String.valueOf(minutes) + " minute ago";
		}
		else if(seconds>0)
		{
			if(seconds>1)
				return String.valueOf(seconds) + " seconds ago";
			else
				return String.valueOf(seconds) + " second ago";
		}
		else
		{
			return "a moment ago";
		}
	}
	
	/**
	 * Shows the updating overlay and hides the Facebook button and duplicate count. hideLoading
	 * only hides the overlay, so the button and count come back only through updateFbCounters,
	 * updateDuplicateCount or the load paths that set them.
	 */
	private void showLoading()
	{
		fbButton.setVisibility(View.GONE);
		updatingLayout.setVisibility(View.VISIBLE);
		duplicatesCountText.setVisibility(View.GONE);
	}
	
	private void hideLoading()
	{
		updatingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The handler is created on the thread running onCreateView, the main thread, so its callback
	 * may touch views.
	 */
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1004: // load finished
					String backupTime = ContactsDbHelper.getInstance(context).getLatestBackupTime();
					
					if(backupTime==null)
					{
						latestBackupText.setText("Backup Contacts Now ");
					}
					else
					{
						latestBackupText.setText("Latest Backup : " + timeAgo(backupTime));
					}
					
					// With all three flags false, every hideLoading check in the tasks and in
					// updateFbCounters fails until the reload sets them again. Meanwhile the
					// duplicates and clean-up taps do nothing and a photos tap shows the
					// no-matches toast.
					syncState.facebookSynced=false;
					syncState.contactsLoaded=false;
					syncState.syncInProgress=false;
					
					showLoading();
					new ContactLoadTask().execute();
					
					// This broadcast reaches this fragment's own receiver only if onResume
					// registered it.
					Intent intent = new Intent("ContactSync");
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
					
					break;
					
				default:
					break;
				}
				// Returning false lets Handler also call its own handleMessage, which does nothing
				// since the handler is not subclassed.
				return false;
			}
		});
	}
	
	/**
	 * Runs computeMerges off the main thread, then on the main thread refreshes the Facebook
	 * counter and reports the end of loading to the listener. syncState.facebookFriends and
	 * phoneContacts must already be filled.
	 */
	private void startMatchingTask()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params) {
				
				computeMerges();
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				updateFbCounters();
				
				if(facebookDataLoadListener!=null)
				{
					facebookDataLoadListener.onLoadingFinished();
				}
			}
			
		}.execute();
	}

	
	/**
	 * Shows the candidate count on the Facebook button, or hides the button when fbContactsToMerge
	 * is null or empty. It then sets syncInProgress so a photos tap proceeds. The overlay is
	 * hidden only once contacts and call-log categorizing have both finished.
	 */
	private void updateFbCounters()
	{
		if(syncState.fbContactsToMerge!=null && syncState.fbContactsToMerge.size()>0)
		{
			System.out.println("THREADING.....SETTING FB COUNTERS::"+syncState.fbContactsToMerge.size());
			fbButton.setBackgroundResource(R.drawable.duplicates_count_bg);
			fbButton.setText(syncState.fbContactsToMerge.size()+ "");
			fbButton.setVisibility(View.VISIBLE);
		}
		else
		{
			fbButton.setVisibility(View.GONE);
		}
		
		if(fbLoginMenu.getVisibility()==View.VISIBLE)
		{
			hideFbMenu();
		}
		
		syncState.syncInProgress = true;
		
		if(syncState.contactsLoaded &&
				syncState.facebookSynced)
		{
			hideLoading();
		}
	}
	
	/**
	 * Tiles are matched by identity. The photos tile needs a connection and syncInProgress;
	 * without a token it offers login, and with one it opens PhotosActivity only when merge
	 * candidates exist. The duplicates and clean-up tiles silently ignore taps until their flags
	 * are set.
	 */
	@Override
	public void onClick(View view) {
		if(view==backupLayout)
		{
			startActivity(new Intent(context,BackupContacts.class));
		}
		else if(view == photosLayout)
		{
			if(isConnectingToInternet())
			{
				if(syncState.syncInProgress)
				{
					if(AccessToken.getCurrentAccessToken()==null)
					{
						//show dialog to login
						showFacebookLoginDialog();
					}
					else
					{
						if(syncState.fbContactsToMerge!=null && syncState.fbContactsToMerge.size()>0)
						{
							openPhotosActivity();
						}
						else
						{
							Toast.makeText(context, "No matches found.", Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(context, "No matches found.", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(context, "Please make sure your device is connected to internet and try again.", Toast.LENGTH_LONG).show();
			}
		}
		else if(view == duplicatesLayout)
		{
			if(syncState.contactsLoaded)
			{
				startActivity(new Intent(context,DuplicateContactsActivity.class));
			}
		}
		else if(view == cleanUpLayout)
		{
			if(syncState.facebookSynced)
			{
				startActivity(new Intent(context,CleanUpActivity.class));
			}
		}
	}
	
	private void hideFbMenu()
	{
		fbLoginMenu.startAnimation(slideDownAnimation);
		fbLoginMenu.setVisibility(View.GONE);
	}
	
	private void openPhotosActivity()
	{
		startActivity(new Intent(context, PhotosActivity.class));
	}
	
	/**
	 * The CallbackManager is kept in the field because onActivityResult must pass the login
	 * activity's result to it; without that forwarding, no callback below fires. A new one is
	 * created for each login attempt.
	 */
	private void loginWithFacebook()
	{
		callbackManager = CallbackManager.Factory.create();
				
		LoginManager loginManager = LoginManager.getInstance();
		
		// Passing this fragment routes the login result to this fragment's onActivityResult. The
		// user_friends permission is what the two friends requests later depend on.
		loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile","email","user_friends"));

		// Callback registration
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				// Hides the button and shows the overlay while the profile request runs; cancel
				// and error below only log, leaving the screen as it was.
				fbButton.setVisibility(View.GONE);
				showLoading();
				
					 GraphRequest request = GraphRequest.newMeRequest(
				                loginResult.getAccessToken(),
				                new GraphRequest.GraphJSONObjectCallback() {

									@Override
				                    public void onCompleted(
				                            JSONObject object,
				                           GraphResponse response) {
				                    	
				                        // A failed profile request gives no object: nothing is stored.
				                        if (object == null) {
				                            hideLoading();
				                            return;
				                        }
				                        Log.d("FACEBOOK LOGIN", "LOGIN RESPONSE::::"
				                                + object.toString());
	
				                        // Only a successful profile response marks the login in
				                        // preferences, which ContactLoadTask and the receiver
				                        // check on later loads.
				                        PreferenceManager.setFbLogin(true);
				                        
				                        Intent intent = new Intent(getActivity(),
												PhotosActivity.class);
				                        // PhotosActivity is started before the friends chain
				                        // begins, so it opens while the friend lists and merge
				                        // candidates are still being built.
				                        intent.putExtra("isLoading", true);
				                        startActivity(intent);
			                        
				                        fetchInvitableFriends();
				
				                    }
				                });
				        Bundle parameters = new Bundle();
				        parameters.putString("fields", "id,name,picture,gender,email");
				        request.setParameters(parameters);
				        request.executeAsync();

			}

			@Override
			public void onCancel() {
				Log.d("FACEBOOK LOGIN","LOGIN CANCELLED");
			}

			@Override
			public void onError(FacebookException e) {
				Log.d("FACEBOOK LOGIN","LOGIN ERROR::"+e.getMessage());
			}
		});
	}
	
	
	/**
	 * callbackManager stays null until loginWithFacebook runs, so before that, results only reach
	 * the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(callbackManager!=null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Second step of the friends chain: requests /me/friends and appends each friend to
	 * syncState.facebookFriends, which already holds the invitable friends, then starts matching.
	 * A friend missing any field throws a JSONException in the inner catch and is skipped. A
	 * response without a JSON object or data array falls into the outer catch, and matching is not
	 * started.
	 */
	private void fetchFacebookFriends()
	{
		GraphRequest friendsRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends",null, HttpMethod.GET,
				new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						try {
							Log.d("FACEBOOK FRIENDS", response.getJSONObject().toString());
							JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									JSONObject object = jsonArray.getJSONObject(i);
									String id = object.getString("id");
									String name = object.getString("name");
									String first_name = object.getString("first_name");
									String last_name = object.getString("last_name");
									JSONObject picObject = object.getJSONObject("picture");
									JSONObject pictureData=picObject.getJSONObject("data");
									String picUrl = pictureData.getString("url");
									FacebookFriendsData data = new FacebookFriendsData();
									data.setFbId(id);
									data.setName(name);
									data.setProfilePicUrl(picUrl);
									data.setFirstName(first_name);
									data.setLastName(last_name);

									syncState.facebookFriends.add(data);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							startMatchingTask();
						} catch (Exception e) {
							System.out.println("Exception="+e);
							e.printStackTrace();
						}
					}
				});
			Bundle bundle = new Bundle();
			bundle.putString("fields", "name,first_name,last_name,picture");
			// Asks for up to 1000 friends in one page; only that page is read.
			bundle.putString("limit", "1000");
			friendsRequest.setParameters(bundle);
			friendsRequest.executeAsync();
	}
	
	/**
	 * First step of the friends chain. facebookFriends is replaced with a new empty list before
	 * the request, so a rerun does not append onto the previous friends. On success it continues
	 * with fetchFacebookFriends; if the response cannot be read, it hides the overlay and the
	 * chain stops there.
	 */
	private void fetchInvitableFriends()
	{
		if(facebookDataLoadListener!=null)
		{
			facebookDataLoadListener.onLoadingStarted();
		}
		syncState.facebookFriends = new ArrayList<FacebookFriendsData>();
		GraphRequest friendsRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
				"/me/invitable_friends", new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						try {

							Log.d("FACEBOOK LOGIN", response.getJSONObject().toString());
							JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {

								try {
									JSONObject object = jsonArray.getJSONObject(i);
									String id = object.getString("id");
									String name = object.getString("name");
									String first_name = object.getString("first_name");
									String last_name = object.getString("last_name");
									JSONObject picObject = object.getJSONObject("picture");
									JSONObject pictureData=picObject.getJSONObject("data");
									String picUrl = pictureData.getString("url");
									FacebookFriendsData data = new FacebookFriendsData();
									data.setFbId(id);
									data.setName(name);
									data.setProfilePicUrl(picUrl);
									data.setFirstName(first_name);
									data.setLastName(last_name);

									syncState.facebookFriends.add(data);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							fetchFacebookFriends();

						} catch (Exception e) {
							hideLoading();
							System.out.println("Exception="+e);
							e.printStackTrace();
						}
					}
				});
		Bundle bundle = new Bundle();
		bundle.putString("fields", "name,first_name,last_name,picture");
		bundle.putString("limit", "1000");
		friendsRequest.setParameters(bundle);
		friendsRequest.executeAsync();
	}
	
	/**
	 * Uses case-sensitive String.compareTo on names, so uppercase letters sort before lowercase:
	 * "Zoe" comes before "adam".
	 */
	private void sortFbFriends()
	{
		Collections.sort(syncState.facebookFriends, new Comparator() {

			@Override
			public int compare(Object data1, Object data2) {
				return compareFbFriends(((FacebookFriendsData)data1), ((FacebookFriendsData)data2));
			}

			public int compareFbFriends(FacebookFriendsData data1, FacebookFriendsData data2) {
				return data1.getName().compareTo(data2.getName());
			}
		});
	}
	
	/**
	 * Rebuilds the candidate list, reusing the existing list object when there is one. The three
	 * passes run in order: full-name matches, then partial matches that consult hasMergeFor on
	 * earlier results, then phone matches that copy the Facebook side from candidates already in
	 * the list.
	 */
	private void computeMerges()
	{
		sortFbFriends();
		
		if(syncState.fbContactsToMerge==null)
		{
			syncState.fbContactsToMerge = new ArrayList<FbAndContactsDataToMerge>();
		}
		else
		{
			syncState.fbContactsToMerge.clear();
		}
		
		addNameMatches();
		addPartialNameMatches();
		addPhoneMatches();
	}
	
	/**
	 * Pairs each phone contact that has an id and a name but no photo id with a friend in either
	 * of two cases. In the first, ignoring case, the contact's name contains both the friend's
	 * first and last names and the friend's name has at least two words. In the second, the
	 * lowercased contact name contains the friend's full name exactly as given. Example: contact
	 * "John A Smith" and friend "John Smith" match through the first and last names. One contact
	 * can gain a candidate for each matching friend.
	 */
	private void addNameMatches() {
		for (int i = 0; i < syncState.phoneContacts.size(); i++) {
			for (int j = 0; j < syncState.facebookFriends.size(); j++) {
				if(syncState.phoneContacts.get(i).getContactID()!=null 
						&& syncState.phoneContacts.get(i).getName()!=null
						&&  (syncState.phoneContacts.get(i).getPhotoId() == null ||
						syncState.phoneContacts.get(i).getPhotoId().equalsIgnoreCase("")) && 
						(syncState.facebookFriends.get(j).getName().split(" ").length >= 2 && 
						(syncState.phoneContacts.get(i).getName().toLowerCase()
								.contains(syncState.facebookFriends.get(j).getFirstName().toLowerCase()) 
								&& syncState.phoneContacts.get(i).getName().toLowerCase()
								.contains(syncState.facebookFriends.get(j).getLastName().toLowerCase())) || syncState.phoneContacts.get(i).getName().toLowerCase()
								.contains(syncState.facebookFriends.get(j).getName())))
				{
					FbAndContactsDataToMerge data = new FbAndContactsDataToMerge();
					data.setContactId(syncState.phoneContacts.get(i).getContactID());
					data.setFacebookId(syncState.facebookFriends.get(j).getFbId());
					data.setUserEmail(syncState.phoneContacts.get(i).getEmail());
					data.setContactName(syncState.phoneContacts.get(i).getName());
					data.setFacebookName(syncState.facebookFriends.get(j).getName());
					data.setContactNumber(syncState.phoneContacts.get(i).getPhonenumber());
					data.setFbProfilePicUrl(syncState.facebookFriends.get(j).getProfilePicUrl());
					data.setContactProfilePic((syncState.phoneContacts.get(i).getProfilePic() != null) ? syncState.phoneContacts.get(i).getProfilePic().toString() : "");
					data.setLocation(syncState.phoneContacts.get(i).getLocation());
					// Suggestions list every friend whose first or last name occurs in the contact
					// name, so each candidate also carries alternative friends.
					data.setSuggestionList(findSuggestions(syncState.phoneContacts.get(i).getName()));
					syncState.fbContactsToMerge.add(data);
				}
			}
		}
	}
	
	/**
	 * Linear scan by contact id over the current candidates, so entries added earlier in the same
	 * pass are seen.
	 */
	private boolean hasMergeFor(String contactId)
	{
		boolean hasMatch=false;
		for(int i=0;i<syncState.fbContactsToMerge.size();i++)
		{
			if(syncState.fbContactsToMerge.get(i).getContactId().equals(contactId))
			{
				hasMatch=true;
				break;
			}
		}
		return hasMatch;
	}
	
	/**
	 * Applies only to contacts with an id, a name and no photo id. A candidate is added when the
	 * contact's name has at least two words, both of its first two words occur in the friend's
	 * lowercased name, and the contact has no candidate yet. One is also added, regardless of
	 * existing candidates, when the friend's first or last name equals the whole contact name
	 * ignoring case. Example: contact "Ann Lee" matches friend "Annabel Leeds" because "annabel
	 * leeds" contains "ann" and "lee"; a later friend for Ann Lee then needs the equal-name rule.
	 */
	private void addPartialNameMatches()
	{
		for (int i = 0; i < syncState.phoneContacts.size(); i++) {
			for (int j = 0; j < syncState.facebookFriends.size(); j++) {
				if(syncState.phoneContacts.get(i).getContactID()!=null 
						&& syncState.phoneContacts.get(i).getName()!=null
						&&  (syncState.phoneContacts.get(i).getPhotoId() == null ||
						syncState.phoneContacts.get(i).getPhotoId().equalsIgnoreCase("")) && 
						(syncState.phoneContacts.get(i).getName().split(" ").length >= 2 && 
						(syncState.facebookFriends.get(j).getName().toLowerCase()
								.contains(syncState.phoneContacts.get(i).getName().split(" ")[0].toLowerCase()) && syncState.facebookFriends.get(j).getName().toLowerCase()
								.contains(syncState.phoneContacts.get(i).getName().split(" ")[1].toLowerCase())) && !hasMergeFor(syncState.phoneContacts.get(i).getContactID()) || (syncState.facebookFriends.get(j).getFirstName().equalsIgnoreCase(syncState.phoneContacts.get(i).getName()) 
								|| syncState.facebookFriends.get(j).getLastName().equalsIgnoreCase(syncState.phoneContacts.get(i).getName()))))
				{
				FbAndContactsDataToMerge data = new FbAndContactsDataToMerge();
				data.setContactId(syncState.phoneContacts.get(i).getContactID());
				data.setFacebookId(syncState.facebookFriends.get(j).getFbId());
				data.setUserEmail(syncState.phoneContacts.get(i).getEmail());
				data.setContactName(syncState.phoneContacts.get(i).getName());
				data.setFacebookName(syncState.facebookFriends.get(j).getName());
				data.setContactNumber(syncState.phoneContacts.get(i).getPhonenumber());
				data.setFbProfilePicUrl(syncState.facebookFriends.get(j).getProfilePicUrl());
				data.setContactProfilePic((syncState.phoneContacts.get(i).getProfilePic() != null) ? syncState.phoneContacts.get(i).getProfilePic().toString() : "");
				data.setLocation(syncState.phoneContacts.get(i).getLocation());
				data.setSuggestionList(findSuggestions(syncState.phoneContacts.get(i).getName()));
				syncState.fbContactsToMerge.add(data);
				}
			}
		}
	}
	
	/**
	 * Gives a contact that has no candidate and no photo id a copy of the Facebook side of every
	 * existing candidate whose contact number equals its own. Example: if contact A with number
	 * 123 was paired with friend F, contact B, also with 123, gets a candidate for F. New entries
	 * are gathered in dataList and added at the end, so the loops never visit them and hasMergeFor
	 * sees only the earlier passes.
	 */
	private void addPhoneMatches()
	{
		ArrayList<FbAndContactsDataToMerge> dataList=new ArrayList<FbAndContactsDataToMerge>();
		for (int i = 0; i < syncState.phoneContacts.size(); i++) {
			for (int j = 0; j < syncState.fbContactsToMerge.size(); j++) {
				if(!hasMergeFor(syncState.phoneContacts.get(i).getContactID()) && syncState.fbContactsToMerge.get(j).getContactNumber().
						equals(syncState.phoneContacts.get(i).getPhonenumber())) 
				{
					if(syncState.phoneContacts.get(i).getPhotoId() == null || syncState.phoneContacts.get(i).getPhotoId().equalsIgnoreCase(""))
					{
					  FbAndContactsDataToMerge data = new FbAndContactsDataToMerge();
					  data.setContactId(syncState.phoneContacts.get(i).getContactID());
					  data.setFacebookId(syncState.fbContactsToMerge.get(j).getFacebookId());
					  data.setUserEmail(syncState.phoneContacts.get(i).getEmail());
					  data.setContactName(syncState.phoneContacts.get(i).getName());
					  data.setFacebookName(syncState.fbContactsToMerge.get(j).getFacebookName());
					  data.setContactNumber(syncState.phoneContacts.get(i).getPhonenumber());
					  data.setFbProfilePicUrl(syncState.fbContactsToMerge.get(j).getFbProfilePicUrl());
					  data.setContactProfilePic((syncState.phoneContacts.get(i).getProfilePic() != null) ? syncState.phoneContacts.get(i).getProfilePic().toString() : "");
					  data.setLocation(syncState.phoneContacts.get(i).getLocation());
					  data.setSuggestionList(findSuggestions(syncState.phoneContacts.get(i).getName()));
					  dataList.add(data);
					}

              }
		  }
	   } 
	  syncState.fbContactsToMerge.addAll(dataList);
	}
	
	/**
	 * Substring test on lowercased names, so a friend with first name "Al" is also suggested for
	 * contact "Alice Brown". A null name gives an empty list.
	 */
	private ArrayList<FacebookSuggestionData> findSuggestions(String name) {
		ArrayList<FacebookSuggestionData> suggestionList = new ArrayList<FacebookSuggestionData>();

		for (int i = 0; i < syncState.facebookFriends.size(); i++) {
			if (name != null && (name.toLowerCase().contains(
					syncState.facebookFriends.get(i).getFirstName().toLowerCase())
					|| name.toLowerCase().contains(
							syncState.facebookFriends.get(i).getLastName().toLowerCase()))) {
				FacebookSuggestionData data = new FacebookSuggestionData();
				data.setFacebookId(syncState.facebookFriends.get(i).getFbId());
				data.setFacebookName(syncState.facebookFriends.get(i).getName());
				data.setFbProfilePicture(syncState.facebookFriends.get(i).getProfilePicUrl());
				
				suggestionList.add(data);
			}

		}
		return suggestionList;
	}
	
	/**
	 * Parses three saved JSON lists into phoneContacts, otherContacts and invalidContacts; an
	 * empty string or JSON that fails to parse yields an empty list instead. Gson builds an
	 * ArrayList for the List type, which these ArrayList fields require. Contacts with a null id
	 * are dropped afterwards, since the duplicate and merge lookups call equals on ids.
	 */
	private void loadSavedContacts() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<ContactData>>() {
		}.getType();

		if (!PreferenceManager.getLocation(toolsActivity).equals("")) {
			try {
				syncState.phoneContacts = gson.fromJson(
						PreferenceManager.getLocation(context),
						type);
			} catch (Exception exception) {
				syncState.phoneContacts = new ArrayList<ContactData>();
			}
		} else {
			syncState.phoneContacts = new ArrayList<ContactData>();
		}

		if (!PreferenceManager.getOtherLocation(toolsActivity).equals("")) {
			try {
				syncState.otherContacts = gson
						.fromJson(PreferenceManager.getOtherLocation(context),
								type);
			} catch (Exception exception) {
				syncState.otherContacts = new ArrayList<ContactData>();
			}
		} else {
			syncState.otherContacts = new ArrayList<ContactData>();
		}

		if (!PreferenceManager.getTempLocation(toolsActivity).equals("")) {
			try {
				syncState.invalidContacts = gson
						.fromJson(PreferenceManager.getTempLocation(context),
								type);
			} catch (Exception exception) {
				syncState.invalidContacts = new ArrayList<ContactData>();
			}
		} else {
			syncState.invalidContacts = new ArrayList<ContactData>();
		}
		
		removeNullContactIDs(syncState.phoneContacts);
		removeNullContactIDs(syncState.otherContacts);
		removeNullContactIDs(syncState.invalidContacts);
	}
	
	/**
	 * Walks from the end so that removing index i never shifts an element still to be checked.
	 * Example: ids [a, null, null] removes index 2, then index 1, leaving [a].
	 */
	public void removeNullContactIDs(ArrayList<ContactData> contacts)
	{
		for(int i = contacts.size()-1;i>=0;i--)
		{
			if(contacts.get(i).getContactID() == null)
				contacts.remove(i);
		}
	}
	
	/**
	 * simContacts holds phone contacts, then unmatched ones, then invalid contacts whose id is not
	 * already present. counter records the final size.
	 */
	private void combineContacts() {

		loadSavedContacts();
		syncState.simContacts = new ArrayList<ContactData>();
		syncState.simContacts.addAll(syncState.phoneContacts);

		if (syncState.otherContacts != null) {
			syncState.simContacts.addAll(syncState.otherContacts);
		}

		// add the invalid contacts that are not already in the combined list
		ArrayList<ContactData> notFoundContacts = new ArrayList<ContactData>();
		for (int i = 0; i < syncState.invalidContacts.size(); i++) {
			// The check runs against simContacts, which does not yet hold notFoundContacts, so two
			// invalid contacts sharing an id are both added.
			if (!isInCombinedList(syncState.invalidContacts.get(i).getContactID())) {
				notFoundContacts.add(syncState.invalidContacts.get(i));
				System.out.println("NotFound ::: " +
						syncState.invalidContacts.get(i).getName() + " " + syncState.invalidContacts.get(i).getPhonenumber());
			}
		}
		if (notFoundContacts.size() > 0)
		{
			syncState.simContacts.addAll(notFoundContacts);
		}

		for (int i = 0; i < syncState.simContacts.size(); i++) {
			Log.d("Contacts ALL COMBINED",
					"::" + syncState.simContacts.get(i).getName());
		}
		
		syncState.counter = syncState.simContacts.size();
	}
	
	/**
	 * Linear scan by id, so merging invalid contacts costs the invalid count times the combined
	 * size in comparisons.
	 */
	private boolean isInCombinedList(String contactId) {
		boolean alreadyExists = false;
		for (int i = 0; i < syncState.simContacts.size(); i++) {
			if (syncState.simContacts.get(i).getContactID().equals(contactId)) {
				alreadyExists = true;
				break;
			}
		}
		return alreadyExists;
	}
	
	/**
	 * onPreExecute creates the map on the main thread before the background work needs it. Names
	 * must be grouped before phones, since the phone pass reads the name groups to skip contacts
	 * already grouped by name. Afterwards, contacts count as loaded, and the overlay hides once
	 * call-log categorizing has finished and syncInProgress is set.
	 */
	private void startDuplicateSearch()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				if(syncState.duplicateContacts==null)
				{
					syncState.duplicateContacts = new HashMap<String, ArrayList<DuplicateContactsData>>();
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				findDuplicateNames();
				findDuplicatePhones();
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				updateDuplicateCount();
				syncState.contactsLoaded = true;
				
				if(syncState.syncInProgress
						&&
						syncState.facebookSynced)
				{
					hideLoading();
				}
			}
			
		}.execute();
	}
	
	/**
	 * Counts groups, not contacts: 3 name groups and 2 phone groups show "5". If the map or a key
	 * is missing, the exception leaves the count at 0 or at the name total, and a count of 0 hides
	 * the badge.
	 */
	private void updateDuplicateCount()
	{
		int duplicatesCount = 0;
		try
		{
			duplicatesCount = syncState.duplicateContacts.get(duplicateTitles[0]).size();
			duplicatesCount += syncState.duplicateContacts.get(duplicateTitles[1]).size();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(duplicatesCount!=0)
		{
			duplicatesCountText.setVisibility(View.VISIBLE);
			duplicatesCountText.setText(duplicatesCount + "");
		}
		else
		{
			duplicatesCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Compares each pair i<j by name ignoring case, skipping pairs whose i contact has a null
	 * name. The first match for a name opens a group with both contacts; later matches append j
	 * unless its id is already there. Example: Bob, bob and BOB at 0, 1, 2: pair (0,1) opens a
	 * group of 2, (0,2) adds the third for a total of 3, and (1,2) finds it already present and
	 * skips.
	 */
	private void findDuplicateNames() {
		Log.d("DUPLICATE CONTACT::", "STARTING OF DUPLICATE CONTACTS");
		int noOfRecords = syncState.simContacts.size();

		ArrayList<DuplicateContactsData> sameNames = new ArrayList<DuplicateContactsData>();
		int index = -1;

		for (int i = 0; i < noOfRecords; i++) {
			for (int j = i + 1; j < noOfRecords; j++) {
				if (syncState.simContacts.get(i).getName() != null
						&& syncState.simContacts.get(i).getName()
								.equalsIgnoreCase(syncState.simContacts.get(j).getName())) {

					index = indexOfUserName(sameNames, syncState.simContacts.get(j).getName());
					if (index != -1) {
						if (!containsContact(sameNames.get(index)
								.getDuplicateContacts(), syncState.simContacts.get(j).getContactID())) {
							calculateSimilar(sameNames, index, i, j);
						}

					} else {
						calculateSimilar(sameNames, index, i, j);
					}
				}
			}
		}
		
		sortDuplicates(sameNames);
		
		syncState.duplicateContacts.put(duplicateTitles[0],sameNames);
	}
	
	/**
	 * Returns the first group whose name equals the given one ignoring case, or -1; a group's name
	 * is that of the contact that opened it.
	 */
	private int indexOfUserName(
			ArrayList<DuplicateContactsData> duplicateContacts,
			String userName) {
		for (int i = 0; i < duplicateContacts.size(); i++) {
			if (duplicateContacts.get(i).getUserName().equalsIgnoreCase(userName)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Linear scan comparing ids with equals.
	 */
	private boolean containsContact(ArrayList<ContactData> contacts,
			String contactId) {
		boolean hasContact = false;
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).getContactID().equals(contactId)) {
				hasContact = true;
				break;
			}
		}
		return hasContact;
	}
	
	/**
	 * Only contact i must have a phone and a name outside every name group; the later contact j is
	 * compared without those filters. sameNames is the list findDuplicateNames has just stored, so
	 * it is not null here. Example: contacts 0, 1 and 2 all with number 123: (0,1) opens a group,
	 * (0,2) adds 2 for a total of 3, and (1,2) finds 2 already in that group.
	 */
	private void findDuplicatePhones() {
		Log.d("DUPLICATE NAMES::", "STARTING OF DUPLICATE NUMBERS");
		int noOfRecords = syncState.simContacts.size();

		ArrayList<DuplicateContactsData> sameNames = syncState.duplicateContacts.get(duplicateTitles[0]);

		ArrayList<DuplicateContactsData> samePhones = new ArrayList<DuplicateContactsData>();
		int index = -1;
		for (int i = 0; i < noOfRecords; i++) {
			if (syncState.simContacts.get(i).getPhonenumber() != null
					&& indexOfUserName(sameNames, syncState.simContacts.get(i).getName()) == -1) {
				for (int j = i + 1; j < noOfRecords; j++) {

					if (i == j) {
						continue;
					}

					if (hasSharedPhone(i, j)) {

						// Groups are found by any contact in them. When i is in no group yet,
						// calculateSimilar opens one with contacts i and j; j joins i's group once.
						index = indexOfContactId(samePhones, syncState.simContacts.get(i).getContactID());

						if (index == -1 || !containsContact(samePhones.get(index).getDuplicateContacts(),
								syncState.simContacts.get(j).getContactID())) {
							calculateSimilar(samePhones, index, i, j);
						}
					}
				}
			}
		}

		sortDuplicates(samePhones);
		
		syncState.duplicateContacts.put(duplicateTitles[1], samePhones);
	}
	
	/**
	 * True when the primary numbers are equal. Also true when any number in any type list of the
	 * first contact equals one in any type list of the second, so a number saved as mobile on one
	 * contact and as work on the other still matches. Comparison is exact string equality, so
	 * formatting differences such as spaces keep numbers apart. The caller ensures the first
	 * primary number is not null.
	 */
	private boolean hasSharedPhone(int firstIndex, int secondIndex) {
		boolean hasMatch = false;

		if (syncState.simContacts.get(firstIndex).getPhonenumber()
				.equals(syncState.simContacts.get(secondIndex).getPhonenumber())) {
			hasMatch = true;
		}

		else if ( (syncState.simContacts.get(firstIndex).getAllNumbersWithType() != null)
		    &&  (syncState.simContacts.get(secondIndex).getAllNumbersWithType() != null)     ) {
			for (Integer type1 : syncState.simContacts.get(firstIndex).getAllNumbersWithType()
					.keySet()) {
				for (Integer type2 : syncState.simContacts.get(secondIndex).getAllNumbersWithType()
						.keySet()) {
					ArrayList<String> phoneNumbers1 = syncState.simContacts.get(firstIndex)
							.getAllNumbersWithType().get(type1);
					
					if(phoneNumbers1!=null && phoneNumbers1.size() > 0){
					ArrayList<String> phoneNumbers2 = syncState.simContacts.get(secondIndex)
							.getAllNumbersWithType().get(type2);
					for (int i = 0; i < phoneNumbers2.size(); i++) {
						if (phoneNumbers1.contains(phoneNumbers2.get(i))) {
							return true;
						}
					}
					}
				}
			}
		}

		return hasMatch;
	}
	
	/**
	 * Returns the first group that contains the id, or -1, so a contact that sits in several
	 * groups is found in the earliest one.
	 */
	private int indexOfContactId(
			ArrayList<DuplicateContactsData> duplicateContacts, String contactId) {
		for (int i = 0; i < duplicateContacts.size(); i++) {
			if (containsContact(duplicateContacts.get(i).getDuplicateContacts(), contactId)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * With a group index, raises totalContacts by one and appends only the second contact. With
	 * -1, opens a group of 2 whose summary fields come from the first contact, setting the picture
	 * fields only when non-empty. totalContacts is maintained separately from the list size, so
	 * both must change together.
	 */
	private void calculateSimilar(ArrayList<DuplicateContactsData> duplicateContacts,
			int similarIndex, int firstIndex, int secondIndex) {
		if (similarIndex != -1) {
			int totalContacts = duplicateContacts.get(similarIndex)
					.getTotalContacts() + 1;
			duplicateContacts.get(similarIndex).setTotalContacts(totalContacts);

			duplicateContacts.get(similarIndex).getDuplicateContacts().add(syncState.simContacts.get(secondIndex));
		} else {
			DuplicateContactsData data = new DuplicateContactsData();
			data.setTotalContacts(2);
			ArrayList<ContactData> duplicateList = new ArrayList<ContactData>();
			duplicateList.add(syncState.simContacts.get(firstIndex));
			duplicateList.add(syncState.simContacts.get(secondIndex));
			data.setDuplicateContacts(duplicateList);
			data.setContactId(syncState.simContacts.get(firstIndex).getContactID());
			data.setPhoneNumber(syncState.simContacts.get(firstIndex).getPhonenumber());
			data.setUserName(syncState.simContacts.get(firstIndex).getName());
			data.setAccount(syncState.simContacts.get(firstIndex).getAccount());
			data.setAccountType(syncState.simContacts.get(firstIndex).getAccountType());
			
			data.setAllNumbersWithType(syncState.simContacts.get(firstIndex).getAllNumbersWithType());
			
			data.setEmail(syncState.simContacts.get(firstIndex).getEmail());
			
			if(syncState.simContacts.get(firstIndex).getPhotoId() != null && !syncState.simContacts.get(firstIndex).getPhotoId().equals("")){
				data.setUserProfilePicUrl(syncState.simContacts.get(firstIndex).getPhotoId());
			}
			
			if(syncState.simContacts.get(firstIndex).getProfilePic() != null && !syncState.simContacts.get(firstIndex).getProfilePic().equals("")){
				data.setUserProfilePicUri(syncState.simContacts.get(firstIndex).getProfilePic());
			}
			
			duplicateContacts.add(data);
		}
	}
	
	/**
	 * Orders groups by their name ignoring case, sorting in place the list that is then stored in
	 * the map.
	 */
	private void sortDuplicates(ArrayList<DuplicateContactsData> duplicateContacts)
	{
		Collections.sort(duplicateContacts, new Comparator() {

			@Override
			public int compare(Object data1, Object data2) {
				return compareDuplicates(((DuplicateContactsData)data1), ((DuplicateContactsData)data2));
			}

			public int compareDuplicates(DuplicateContactsData data1, DuplicateContactsData data2) {
				if (data1.getUserName() != null
						&& data2.getUserName() != null) {
					return data1.getUserName().compareToIgnoreCase(
								data2.getUserName());
				}
				// Groups without a name come first.
				return (data1.getUserName() == null ? 0 : 1) - (data2.getUserName() == null ? 0 : 1);
			}
		});
	}
	
	/**
	 * Parses the saved call history and rebuilds the derived lists and maps from simContacts.
	 * Contacts without a name go to whatsAppContacts and those without a phone to
	 * nonWhatsAppContacts; those with neither phone nor email go to localContacts. Contacts with
	 * no call in the last month go to foreignContacts, and those with at least one such call to
	 * pendingContacts. contactsByNumber groups by company and contactsByAccount by job title.
	 */
	private void categorizeContacts() {
		Gson gson = new Gson();
		Type callLogListType = new TypeToken<List<CallLogData>>() {
		}.getType();
		// When fromJson yields null, every call-history check below is skipped and each
		// categorized contact lands in foreignContacts.
		ArrayList<CallLogData> callHistory = gson
				.fromJson(PreferenceManager.getCallHistory(context),
						callLogListType);

		HashMap<String, Integer> pendingContacts = new HashMap<String, Integer>();

		syncState.whatsAppContacts = new ArrayList<ContactData>();
		syncState.nonWhatsAppContacts = new ArrayList<ContactData>();
		syncState.localContacts = new ArrayList<ContactData>();
		syncState.foreignContacts = new ArrayList<ContactData>();
		syncState.pendingContacts = new ArrayList<ContactData>();
		syncState.contactsByNumber = new HashMap<String, ArrayList<ContactData>>();
		syncState.contactsByAccount = new HashMap<String, ArrayList<ContactData>>();

		for (int i = 0; i < syncState.simContacts.size(); i++) {

			// Only contacts with neither a name nor a phone are skipped; either one is enough to
			// be categorized.
			if (syncState.simContacts.get(i).getName() == null
					|| syncState.simContacts.get(i).getName().equals("")) {
				if (syncState.simContacts.get(i).getPhonenumber() == null
						|| syncState.simContacts.get(i).getPhonenumber().equals("")) {
					continue;
				}
			}

			if (syncState.simContacts.get(i).getName() == null
					|| syncState.simContacts.get(i).getName().equals("")) {
				syncState.whatsAppContacts.add(syncState.simContacts.get(i));
			}

			if (syncState.simContacts.get(i).getPhonenumber() == null
					|| syncState.simContacts.get(i).getPhonenumber()
							.equals("")) {
				syncState.nonWhatsAppContacts.add(syncState.simContacts.get(i));
			}

			if (syncState.simContacts.get(i).getPhonenumber() == null
					|| syncState.simContacts.get(i).getPhonenumber()
							.equals("")) {
				if (syncState.simContacts.get(i).getEmail() == null
						|| syncState.simContacts.get(i).getEmail().equals("")) {
					syncState.localContacts.add(syncState.simContacts.get(i));
				}
			}

			boolean foreignContact = true;
			if (callHistory != null) {
				for (int j = 0; j < callHistory.size(); j++) {
					// A call entry without a date leaves the calendar at the current time, so it
					// counts as recent.
					Calendar cal = Calendar.getInstance();
					if (callHistory.get(j).getCalldate() != null) {
						cal.setTimeInMillis(Long.parseLong(callHistory.get(j)
								.getCalldate()));
					}

					// Numbers must match as exact strings; the first recent call ends the search
					// and keeps the contact out of foreignContacts.
					if (syncState.simContacts.get(i).getPhonenumber() != null
							&& syncState
									.simContacts
									.get(i)
									.getPhonenumber()
									.equals(callHistory.get(j)
											.getPhonenumber())
							&& !isOlderThanMonths(-1, cal.getTime())) {
						foreignContact = false;
						break;
					}
				}
			}
			if (foreignContact) {
				syncState.foreignContacts.add(syncState.simContacts.get(i));
			}

			// Counts recent calls per number. The log is scanned again for each contact, so two
			// contacts sharing a number each add its calls, doubling that number's count.
			if (callHistory != null) {
				for (int j = 0; j < callHistory.size(); j++) {
					Calendar cal = Calendar.getInstance();
					if (callHistory.get(j).getCalldate() != null) {
						cal.setTimeInMillis(Long.parseLong(callHistory.get(j)
								.getCalldate()));
					}

					if ((callHistory.get(j).getPhonenumber() != null
							&& callHistory.get(j).getPhonenumber()
									.equals(syncState.simContacts.get(i)
											.getPhonenumber())
							&& !isOlderThanMonths(-1, cal.getTime()))) {
						if (!pendingContacts.containsKey(callHistory.get(j)
								.getPhonenumber())) {
							pendingContacts.put(callHistory.get(j)
									.getPhonenumber(), 1);
						} else {
							Integer callCount = pendingContacts.get(callHistory
									.get(j).getPhonenumber());
							callCount = callCount + 1;

							pendingContacts.put(callHistory.get(j)
									.getPhonenumber(), callCount);
						}
					}
				}
			}

			// A null company or job title leaves the contact out of that map; getting and
			// re-putting the same list keeps one list per key.
			if (syncState.simContacts.get(i).getCompany() != null) {
				if (syncState.contactsByNumber
						.containsKey(syncState.simContacts.get(i).getCompany())) {
					ArrayList<ContactData> customList = syncState.contactsByNumber.get(syncState.simContacts
							.get(i).getCompany());
					customList.add(syncState.simContacts.get(i));
					syncState.contactsByNumber.put(syncState.simContacts.get(i)
							.getCompany(), customList);
				} else {
					ArrayList<ContactData> customList = new ArrayList<ContactData>();
					customList.add(syncState.simContacts.get(i));
					syncState.contactsByNumber.put(syncState.simContacts.get(i)
							.getCompany(), customList);
				}
			}

			if (syncState.simContacts.get(i).getJobTitle() != null) {
				if (syncState.contactsByAccount
						.containsKey(syncState.simContacts.get(i).getJobTitle())) {
					ArrayList<ContactData> customList = syncState.contactsByAccount.get(syncState.simContacts
							.get(i).getJobTitle());
					customList.add(syncState.simContacts.get(i));
					syncState.contactsByAccount.put(syncState.simContacts.get(i)
							.getJobTitle(), customList);
				} else {
					ArrayList<ContactData> customList = new ArrayList<ContactData>();
					customList.add(syncState.simContacts.get(i));
					syncState.contactsByAccount.put(syncState.simContacts.get(i)
							.getJobTitle(), customList);
				}
			}
		}

		final Object[] phoneNumbers = pendingContacts.entrySet().toArray();
		Arrays.sort(phoneNumbers, new Comparator() {
			@SuppressWarnings("unchecked")
			public int compare(Object a, Object b) {
				return ((Map.Entry<String, Integer>) b).getValue().compareTo(
						((Map.Entry<String, Integer>) a).getValue());
			}
		});

		// Every key was stored with a count of at least 1, so each contact whose number had a
		// recent call is added, in simContacts order until sorted below.
		for (int i = 0; i < syncState.simContacts.size(); i++) {
			if (pendingContacts
					.containsKey(syncState.simContacts.get(i).getPhonenumber())) {
				if (pendingContacts.get(syncState.simContacts.get(i).getPhonenumber()) >= 1) {
					syncState.pendingContacts.add(syncState.simContacts.get(i));
				}
			}
		}

		sortByName(syncState.whatsAppContacts);
		sortByName(syncState.nonWhatsAppContacts);
		sortByName(syncState.localContacts);
		sortByName(syncState.foreignContacts);
		sortByName(syncState.pendingContacts);

		for (String key : syncState.contactsByNumber.keySet()) {
			sortByName(syncState.contactsByNumber.get(key));
		}

		for (String key : syncState.contactsByAccount.keySet()) {
			sortByName(syncState.contactsByAccount.get(key));
		}

	}
	
	/**
	 * Case-insensitive name order. Collections.sort is stable, so contacts whose names differ only
	 * in case keep their previous order.
	 */
	private void sortByName(ArrayList<ContactData> data)
	{
		Collections.sort(data, new Comparator() {

			@Override
			public int compare(Object data1, Object data2) {
				return compareContacts(((ContactData)data1), ((ContactData)data2));
			}

			public int compareContacts(ContactData data1, ContactData data2) {
				if(data1.getName()!=null && data2.getName()!=null)
				{
					return data1.getName().compareToIgnoreCase(data2.getName());
				}
				// Contacts without a name come first.
				return (data1.getName() == null ? 0 : 1) - (data2.getName() == null ? 0 : 1);
			}
		});
	}
	
	/**
	 * With -1, the cutoff is one month before now, at the current time of day, and the date is
	 * older when it is strictly before the cutoff. Calendar clamps the day of month when the
	 * earlier month is shorter.
	 */
	private static boolean isOlderThanMonths(int months, Date date) {
		Calendar cal1 = Calendar.getInstance();
		cal1.add(Calendar.MONTH, months);
		return (date.compareTo(cal1.getTime()) < 0);
	}
	
	
	/**
	 * Runs categorizeContacts off the main thread, then sets facebookSynced, the flag the clean-up
	 * tile needs. The overlay hides when the duplicate search is also done and syncInProgress is
	 * set.
	 */
	private class CallLogTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			categorizeContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			syncState.facebookSynced = true;
			
			if(syncState.syncInProgress
					&&
					syncState.contactsLoaded)
			{
				hideLoading();
			}
		}
	}
	
	
	/**
	 * Combines the saved contacts off the main thread, then queues categorizing and the duplicate
	 * search. On Android 3.0 and later, execute() runs AsyncTasks one at a time in submission
	 * order, so those two follow each other in the background. Online and logged in, it reruns
	 * matching on cached friends or fetches them. Otherwise it shows the Facebook button and sets
	 * syncInProgress, so a photos tap can offer login or report no connection. serviceStarted is
	 * set last, so later receiver calls and bindViews refresh counters instead of reloading.
	 */
	private class ContactLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			//get all contacts
			combineContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// call next
			new CallLogTask().execute();
			startDuplicateSearch();
			
			if(isConnectingToInternet())
			{
				if(PreferenceManager.isFbLogin() && syncState.facebookFriends!=null 
						&& syncState.facebookFriends.size()>0)
				{
					startMatchingTask();
				}
				else if(PreferenceManager.isFbLogin())
				{
					fetchInvitableFriends();
				}
				else
				{
					fbButton.setVisibility(View.VISIBLE);
					syncState.syncInProgress = true;
				}
			}
			else
			{
				fbButton.setVisibility(View.VISIBLE);
				syncState.syncInProgress = true;
			}
			
			System.out.println("THREADING.....FINISHED OPERATIONS");
			
			syncState.serviceStarted = true;
		}
	}
	
	/**
	 * True as soon as any network from getAllNetworkInfo is CONNECTED; a network that is still
	 * connecting does not count. Uses the context field, so it needs onAttach or onCreateView to
	 * have run.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.d("Network",
								"NETWORKnAME: " + info[i].getTypeName());
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Only defers to the superclass; it adds no menu items.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
}
