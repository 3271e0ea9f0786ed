package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.object.ContactData;
import com.example.object.SignUpData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.pelmelin.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UploadBackgroundData extends Service {
    Type contactListType = new TypeToken<List<ContactData>>(){}.getType();
    Type signUpListType = new TypeToken<List<SignUpData>>(){}.getType();
    Gson gson= new Gson();
    Boolean uploadStarted =false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

            uploadData();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the contact upload params from stored sign-up and contact data; both may be absent,
     * leaving user_id null and contact_list as "null".
     */
    public void uploadData() {
        String userID=null;
        ArrayList<SignUpData> userInfo=null;
        if(!PreferenceManager.getSignupInfo(getApplicationContext()).equals(""))
        {
            userInfo = gson.fromJson(PreferenceManager.getSignupInfo(getApplicationContext()), signUpListType);
            // Only the first sign-up entry supplies the user id.
            if(userInfo.size()>0)
                userID=userInfo.get(0).getUser_id();
        }
        ArrayList<ContactData> contacts=null;
        if(!PreferenceManager.getLocation(getApplicationContext()).equals("")) {
            contacts = gson.fromJson(PreferenceManager.getLocation(getApplicationContext()), contactListType);
        }

        RequestParams params=new RequestParams();
        params.put("user_id", userID);
        params.put("default_country_code", PreferenceManager.getStoredString(getApplicationContext(), "param_valid_defaultcountry_code"));
        params.put("contact_list", gson.toJson(contacts));
        Log.e("serviceparams",""+params);
        AsyncHttpClient client = new AsyncHttpClient();
        // The client gets a 60 second timeout, but no request is sent from here.
        client.setTimeout(60000);

    }

}
