/*
 * Runs the password step for a user whose account details arrive as intent extras, and offers a
 * forgot-password path as an alternative. The continue path hashes the typed password with md5,
 * compares it to the stored hash, then runs SaveUserTask to add the user to a JSON list kept in
 * PreferenceManager and open MainActivity. The forgot path swaps layouts in three stages: masked
 * email, confirm the full email, then a new password. The new password is posted by
 * changePassword, and ChangePasswordCallback handles the reply. SaveUserTask and the callback
 * share the progressDialog field and the fields filled by initViews.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.object.ChangePasswordInfo;
import com.example.object.SignUpData;
import com.example.util.ApiConstants;
import com.example.util.CharShifter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AlreadyRegisterdActivity extends AppCompatActivity {

	TextView forgotPasswordButton;
	EditText passwordField;
	TextView continueButton;

	private Context context;
	/**
	 * Filled from intent extras in initViews; password holds the stored hash that md5 of the typed
	 * input is compared against, and it is also sent as current_password when changing the
	 * password.
	 */
	String profile, firstName, lastName, username, email, userId, countryCode, phone, userToken, deviceToken,
			timezone, password ;
	private String gender;
	/**
	 * Gson cannot recover List<SignUpData> from a class literal because of type erasure, so this
	 * token is used whenever the stored signup JSON is parsed back into a list.
	 */
	Type userListType = new TypeToken<List<SignUpData>>(){}.getType();
	SaveUserTask saveUserTask;
	Toolbar toolbar;

	LinearLayout passwordLayout, forgotPasswordLayout, emailLayout;
	EditText forgotEmailField, confirmEmailField, newPasswordField, confirmPasswordField;
	TextView forgotEmailButton, forgotPassButton;

	/**
	 * Shared by SaveUserTask and ChangePasswordCallback; each creates, shows or dismisses it, so
	 * only one request should be in flight at a time.
	 */
	ProgressDialog progressDialog;
	ChangePasswordInfo changePasswordInfo;

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or ""
	 * if MD5 is unavailable.
	 */
	public static final String md5(final String password) {
		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(password.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns a negative byte into 0..255 before conversion; padding
				// makes every byte two chars (0x0A gives "a", padded to "0a"), so 16 digest bytes
				// always yield 32 chars.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Fabric.isInitialized()) {
			Answers.getInstance().logCustom(new CustomEvent("3. Password Screen Open"));
		}
		setContentView(R.layout.activity_already_registerd);
		// Kept so SaveUserTask can reach preferences from its background thread.
		context =this;
		// Must follow setContentView, because initViews looks up views in that layout.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void initViews(){

		// Any missing extra leaves its field null; profile, email and password are dereferenced
		// later, so those three extras must be present.
		profile = getIntent().getStringExtra("profile");
		firstName = getIntent().getStringExtra("firstname");
		lastName = getIntent().getStringExtra("lastname");
		username =  getIntent().getStringExtra("username");
		email =  getIntent().getStringExtra("email");
		userId =  getIntent().getStringExtra("userid");
		countryCode = getIntent().getStringExtra("countrycode");
		phone =  getIntent().getStringExtra("phone");
		userToken =  getIntent().getStringExtra("usertoken");
		deviceToken =  getIntent().getStringExtra("devicetoken");
		timezone =  getIntent().getStringExtra("timezone");
		password =  getIntent().getStringExtra("password");
		gender =  getIntent().getStringExtra("gender");

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Sign Up");

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up navigation reports RESULT_OK to the caller and closes this screen without
				// saving anything.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		passwordField = (EditText)findViewById(R.id.etPassword);
		continueButton = (TextView)findViewById(R.id.tvContinue);
		forgotPasswordButton = (TextView)findViewById(R.id.tvForgotPassword);

		passwordLayout = (LinearLayout)findViewById(R.id.lout_password);
		forgotPasswordLayout = (LinearLayout)findViewById(R.id.lout_forgot_password);
		emailLayout = (LinearLayout)findViewById(R.id.lout_email);

		forgotEmailField = (EditText)findViewById(R.id.etForgotEmail);
		confirmEmailField = (EditText)findViewById(R.id.etConfirmEmail);
		forgotEmailButton = (TextView)findViewById(R.id.tvForgotEmail);

		newPasswordField = (EditText)findViewById(R.id.etNewPassword);
		confirmPasswordField = (EditText)findViewById(R.id.etConfirmPassword);
		forgotPassButton = (TextView)findViewById(R.id.tvForgotPass);

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The hash is computed before the empty check, but an empty field is still
				// reported first.
				String passwordHash=md5(passwordField.getText().toString());
				if(passwordField.getText().toString().length()==0){
					Toast.makeText(getApplicationContext(), "Please enter Password.", Toast.LENGTH_SHORT).show();
				}else if(!password.equals(passwordHash)){
					Toast.makeText(getApplicationContext(), "Please enter correct password.", Toast.LENGTH_SHORT).show();
				}else{
					try{
						// Hiding the keyboard is best effort; any failure is ignored so saving
						// still proceeds.
						InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
					}catch (Exception e){

					}
					saveUserTask = new SaveUserTask();
					saveUserTask.execute();
				}
			}
		});

		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordLayout.setVisibility(View.GONE);
				forgotPasswordButton.setVisibility(View.GONE);
				emailLayout.setVisibility(View.VISIBLE);

				StringBuilder replacedMail=new StringBuilder(100);  // ********* mail id in **** into forgot my password screen

				for(int i=0;i<email.length();i++){
					if(i==0||i==1||i==(email.length()-1)||i==(email.length()-2)){
						replacedMail.append(email.charAt(i));
					}else if(email.charAt(i)=='@'){
						replacedMail.append(email.charAt(i));
					}else{
						replacedMail.append("*");
					}
				}

				forgotEmailField.setText(replacedMail.toString());
				forgotEmailField.setEnabled(false);
				toolbar.setTitle("Forgot Password");

			}
		});

		forgotEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmEmailField.getText().toString().length()==0) {
					Toast.makeText(getApplicationContext(), "Please enter your email.", Toast.LENGTH_SHORT).show();
				}else if(!confirmEmailField.getText().toString().equals(email)) {
					Toast.makeText(getApplicationContext(), "Please enter correct email.", Toast.LENGTH_SHORT).show();
				}else{
					emailLayout.setVisibility(View.GONE);
					forgotPasswordLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		forgotPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty and equal; no other rule on the new password is
				// checked.
				if (newPasswordField.getText().toString().length()==0||confirmPasswordField.getText().toString().length()==0) {
					Toast.makeText(getApplicationContext(), "Please enter password.", Toast.LENGTH_SHORT).show();
				}else if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {									Toast.makeText(getApplicationContext(), "Password do not match.", Toast.LENGTH_SHORT).show();
				}else{
					changePassword();
				}
			}
		});
	}

	public void changePassword() {

		// The dialog is created here, before the request, and ChangePasswordCallback later reshows
		// and dismisses it through the shared field.
		progressDialog = ProgressDialog.show(AlreadyRegisterdActivity.this, "","Loading...", true, false);
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("user_id", userId);
		params.put("user_token", userToken);
		// Sends the stored hash as the current password and the new password as typed. The bearer
		// value and the endpoint URL are decoded from ApiConstants at call time.
		params.put("current_password", password);
		params.put("new_password", newPasswordField.getText().toString());
		params.put("Bearer", CharShifter.decode(ApiConstants.BEARER_TOKEN));
		AsyncHttpClient client = new AsyncHttpClient();
		// Sixty-second timeout; on expiry the request ends in onFailure.
		client.setTimeout(60000);
		client.post(CharShifter.decode(ApiConstants.CHANGE_PASSWORD_URL), params, new ChangePasswordCallback());
	}

	/**
	 * Response handler for changePassword. The loopj client calls onStart before the request and
	 * onFinish after either onSuccess or onFailure.
	 */
	public class ChangePasswordCallback extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			try{
				if (progressDialog != null) {
					progressDialog.show();
				}
			}
			catch (Exception e) {

			}
			super.onStart();
		}

		@Override
		public void onFinish() {
			try{
				// Dismisses only a showing dialog; otherwise it drops the reference so later null
				// checks skip it.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}else{
					progressDialog = null;
				}
			}
			catch (Exception e) {

			}
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			Log.e("Signup1", response + "");
			// The body is parsed as ChangePasswordInfo. status_code chooses the branch: 1 saves
			// the user and opens MainActivity, 2 wipes preferences and restarts at SplashActivity,
			// anything else shows the server's msg.
			changePasswordInfo = new Gson().fromJson(response, ChangePasswordInfo.class);
			if(changePasswordInfo.status_code == 1){
				List<SignUpData> listData;
				// An empty stored string means no saved users yet, so a fresh list is used instead
				// of parsing.
				if (!PreferenceManager.getSignupInfo(getApplicationContext()).equals("")){
					listData = new Gson().fromJson(PreferenceManager.getSignupInfo(
							getApplicationContext()), userListType);
				}else{
					listData = new ArrayList<SignUpData>();
				}

				SignUpData item = new SignUpData();
				item.setUser_id(userId);
				item.setCountry_code(countryCode);
				item.setPhone(phone);
				item.setUser_token(userToken);
				item.setEmail(email);
				item.setFirst_name(firstName);
				item.setLast_name(lastName);
				String photo = profile;
				if(!(photo.startsWith("http://")) && !(photo.startsWith("https://"))){
					photo = "http://"+photo;
				}
				item.setProfile_pic(photo);
				item.setDevice_token(deviceToken);
				item.setDisplayname(username);
				item.setLocation("");

				// Duplicate detection relies on SignUpData's equals through contains. If the user
				// is already stored, nothing is written and no screen is opened. Unlike
				// SaveUserTask, this branch sets no gender or signup status.
				if(!listData.contains(item)){
					listData.add(item);
					PreferenceManager.setStoredValue(getApplicationContext(), "param_valid_user_id", phone);
					PreferenceManager.setStoredValue(getApplicationContext(), "timezone", timezone);
					PreferenceManager.setStoredValue(getApplicationContext(), "user_id", userId);
					PreferenceManager.setSignupInfo(getApplicationContext(), new Gson().toJson(listData));

					Intent intent = new Intent(AlreadyRegisterdActivity.this, MainActivity.class);
					// NEW_TASK with CLEAR_TASK clears the existing back stack, so MainActivity
					// becomes the task's root.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, 1);
				}
			}else if(changePasswordInfo.status_code == 2){
				Toast.makeText(getApplicationContext(), changePasswordInfo.msg, Toast.LENGTH_SHORT).show();
				// Preferences are reset before SplashActivity is launched from PreferenceManager's
				// app context, with the back stack cleared.
				PreferenceManager.resetPreferences();
				Intent logoutIntent = new Intent(PreferenceManager.appContext,SplashActivity.class);
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(logoutIntent);
			}else{
				Toast.makeText(getApplicationContext(), changePasswordInfo.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			try {
				// Only the dialog is handled here; no message is shown to the user on failure.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}else{
					progressDialog = null;
				}
			}
			catch (Exception ee) {

			}
		}
	}

	/**
	 * Saves the user off the UI thread, then navigates on the UI thread. onPreExecute shows the
	 * dialog, doInBackground updates preferences, and onPostExecute dismisses the dialog and opens
	 * MainActivity.
	 */
	public class SaveUserTask extends android.os.AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			List<SignUpData> listData = null;
			if (!PreferenceManager.getSignupInfo(getApplicationContext()).equals("")){
				listData = new Gson().fromJson(PreferenceManager.getSignupInfo(context), userListType);
			}else{
				listData = new ArrayList<SignUpData>();
			}

			SignUpData item = new SignUpData();
			item.setUser_id(userId);
			item.setCountry_code(countryCode);
			item.setPhone(phone);
			item.setUser_token(userToken);
			item.setEmail(email);
			item.setFirst_name(firstName);
			item.setLast_name(lastName);
			String photo = profile;
			if(!(photo.startsWith("http://")) && !(photo.startsWith("https://"))){
				photo = "http://"+photo;
			}
			item.setProfile_pic(photo);
			item.setDevice_token(deviceToken);
			item.setDisplayname(username);
			item.setLocation("");
			item.setGender(gender);

			// Writes happen only for a user not already in the list. Besides the list, this stores
			// the signup status "success", phone, timezone, user id and token; the token key is
			// "user_tokenn" as spelled.
			if(!listData.contains(item)){
				listData.add(item);
				PreferenceManager.setSignupStatus(context, "success");
				PreferenceManager.setStoredValue(context,"param_valid_user_id", phone);
				PreferenceManager.setStoredValue(context,"timezone", timezone);
				PreferenceManager.setStoredValue(context,"user_id", userId);
				PreferenceManager.setStoredValue(context, "user_tokenn", userToken);
				PreferenceManager.setSignupInfo(context, new Gson().toJson(listData));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}catch (Exception e){

			}

			// Runs whether or not the user was newly added. The back stack is cleared and this
			// activity finishes, so it cannot be returned to.
			Intent intent = new Intent(AlreadyRegisterdActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 1);
			finish();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is visible during the
			// preference work.
			progressDialog = ProgressDialog.show(AlreadyRegisterdActivity.this, "","Loading...", true, false);
			progressDialog.show();
		}
	}
}
