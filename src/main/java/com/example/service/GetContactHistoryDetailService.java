/*
 * Walks the saved search-history list in order. For each entry not yet marked "Success", it asks
 * CallerLookupApi for the caller, using the entry's index as the request key. The response
 * callbacks write the outcome into that history entry and fill empty names in matching call-log
 * entries. They also add newly named numbers to the stored contact list once SimDataLoader
 * supplies carrier, city and state. Contacts, call logs and history all live as JSON strings in
 * PreferenceManager and are reloaded on every start. The shared cursor currentIndex ties each
 * callback to the entry being processed, and the service stops itself once that cursor passes the
 * end.
 */
package com.example.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.SearchCallHistory;
import com.example.util.DateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContactHistoryDetailService extends Service {


    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    Context context;

    private CallerLookupApi apiClient;
    private SimDataLoader simDataLoader;
    private Gson gson;

/**
 * History entries are updated in place by index, and the whole list is rewritten after each
 * change.
 */
ArrayList<SearchCallHistory>callHistory;
    Type searchHistoryType=new TypeToken<List<SearchCallHistory>>(){}.getType();
    Type callLogType=new TypeToken<List<CallLogData>>(){}.getType();

    String logTag="ContactHistoryService";

/**
 * Index of the history entry that updateHistory writes to. It is reset to 0 on each start and set
 * to key + 1 after each response.
 */
int currentIndex;
    ArrayList<CallLogData> callLogs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
currentIndex=0;
        context = this;

        simDataLoader = new SimDataLoader(context);
        gson = new Gson();


        if (!PreferenceManager.getContactList(context).equals("")) {
            contacts = gson.fromJson(PreferenceManager.getContactList(context), contactType);
        } else {
            contacts = new ArrayList<ContactData>();
        }


        // A call-log string that fails to parse yields an empty list instead of aborting the
        // start.
        if (!PreferenceManager.getCallLogList(context).equals("")) {
            try
            {
                callLogs = gson.fromJson(PreferenceManager.getCallLogList(context), callLogType);
            }
            catch (Exception e)
            {
                callLogs = new ArrayList<CallLogData>();
            }
        } else {
            callLogs = new ArrayList<CallLogData>();
        }

        Log.d(logTag,"Start1");


        // History is first parsed with a Gson that uses DateDeserializer for Date fields. If that
        // throws, plain Gson is tried with the same type.
        if (!PreferenceManager.getSearchHistoryList(context).equals("")) {

            try {
                Gson gsonData = new GsonBuilder().registerTypeAdapter(Date.class, new

                        DateDeserializer()).create();

                callHistory = gsonData.fromJson(PreferenceManager.getSearchHistoryList(context), searchHistoryType);
            }catch (Exception e){

                callHistory = gson.fromJson(PreferenceManager.getSearchHistoryList(context), searchHistoryType);
            }
        } else {
            callHistory = new ArrayList<SearchCallHistory>();
        }

        Log.d(logTag,"Start2"+ callHistory.size());

        apiClient = new CallerLookupApi();

        apiClient.setListener(new CallerLookupApi.LookupListener() {
            @Override
            public void onShowCallerResult(int key, String cc, String number) {
                try{

                    if(currentIndex>callHistory.size()-1){

                        stopService(new Intent(context, GetContactHistoryDetailService.class));

                    }
                    else{
                    processIndex(currentIndex);
                    }
                }
                catch (Exception e){}
            }

            @Override
            public void onApiSuccess(
                    int statusCode, Header[] headers, byte[] responseBody,
                    String cc, String number,final int key,String responseKey) {


                // responseKey identifies which backend answered, and each of the three response
                // formats is parsed separately.
                if (responseKey.equalsIgnoreCase(apiClient.whosThatResponseKey)) {
                    try {
                        String str = new String(responseBody);

                        JSONObject jsonObj = new JSONObject(str);
                        JSONObject status = jsonObj.getJSONObject("status");
                        String statuscode = status.getString("code");

                        // A status code of "0" means found, and only the first element of data is
                        // read. Its title becomes the caller name, and the photo is passed as the
                        // string "null", which later steps treat as having no photo.
                        if (statuscode.equalsIgnoreCase("0")) {
                            JSONArray data = jsonObj.getJSONArray("data");
                            JSONObject jsonPersonObj = data.getJSONObject(0);

                            String foundNumber = jsonPersonObj.getString("number");
                            String title = jsonPersonObj.getString("title");

                            updateHistory("Success", title);
                            handleResult(title, "null", cc, number);
                            onShowCallerResult(key, cc, number);
                        }

                    } catch (Exception e) {
                    }


                } else if (responseKey.equalsIgnoreCase(apiClient.showCallerResponseKey)) {

                    // response holds "name" and "image"
                    String str = new String(responseBody);
                    // In this format, name and image sit at the top level of the JSON object.
                    try {

                        JSONObject jObject = new JSONObject(str);
                        String name = jObject.getString("name");
                        String image = jObject.getString("image");

                        updateHistory("Success", name);
                        handleResult(name, image, cc, number);
                        onShowCallerResult(key, cc, number);
                    } catch (Exception e) {
                    }
                } else {
                    // Here status_code "1" means found. Any other code records "NotFound", and a
                    // JSON error records "ApiNotRespond". This branch does not call
                    // onShowCallerResult.
                    String str = new String(responseBody);
                    try {
                        JSONObject jObject = new JSONObject(str);
                        String status = jObject.getString("status_code");

                        if (status.equalsIgnoreCase("1")) {
                            JSONObject data = jObject.getJSONObject("info");

                            String phone_number = data.getString("number");
                            String name = data.getString("name");
                            String gender = data.getString("gender");
                            String spamScore = data.getString("spamScore");
                            String spamType = data.getString("spamType");
                            String address = data.getString("address");
                            String emailId = data.getString("email");
                            String fbId = data.getString("facebook");
                            String twitterId = data.getString("twitter");
                            String imageUrl = data.getString("image");
                            String tags = data.getString("tags");
                            String lastSeen = data.getString("lastSeen");

                            Log.d("APIRESPONCE", "CALL OUR API RESPONCE  Number :- "+number+" Found Name :- " + name);

                            updateHistory("Success", name);
                            handleResult(name, imageUrl, cc, number);
                        } else {
                            updateHistory("NotFound", "");
                        }
                    } catch (Exception e) {
                        updateHistory("ApiNotRespond", "");
                    }
                }
                // The cursor moves only after the handling above, so updateHistory has already
                // written to the entry for this response.
                currentIndex = key + 1;
            }


            @Override
            public void onApiFailure(
                    int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error, int key,String cc, String number) {

                // A transport failure records "ApiNotRespond" on the current entry and moves the
                // cursor past it.
                updateHistory("ApiNotRespond", "");
                currentIndex = key + 1;
            }
        });

        // Starts the walk at index 0, which was reset above.
        processIndex(currentIndex);

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Runs only for numbers absent from the loaded contacts and with a real name, meaning neither
     * empty nor the literal "null". SimDataLoader's callbacks store carrier, city and state in
     * fields, and onComplete saves the contact from them. An empty city becomes "Not Determine",
     * and an empty carrier or state becomes "".
     */
    private void fetchContactInfo(final String name, final String photoId, final String countryCode, final String phoneNumber) {

        try {
            ContactData contact = new ContactData();
            contact.setPhonenumber(phoneNumber);
            contact.setCountryCode(countryCode);
            if (!contacts.contains(contact) && !name.equalsIgnoreCase("null") && !name.equalsIgnoreCase("")) {
                simDataLoader.loadSimData(phoneNumber, countryCode, new SimDataLoader.SimDataCallback() {
                    @Override
                    public void onCarrier(String simName) {

                        if (!simName.equalsIgnoreCase("")) {
                            GetContactHistoryDetailService.this.simName = simName;
                        } else {
                            GetContactHistoryDetailService.this.simName = "";
                        }
                    }

                    @Override
                    public void onLocation(String location) {
                    }

                    @Override
                    public void onCity(String city) {

                        if (!city.equalsIgnoreCase("")) {
                            countryName = city;
                        } else {
                            countryName = "Not Determine";

                        }

                    }

                    @Override
                    public void onState(String state) {
                        if (!state.equalsIgnoreCase("")) {
                            stateName = state;
                        } else {
                            stateName = "";

                        }
                    }

                    @Override
                    public void onComplete() {
                        saveContact(name, photoId, countryCode, phoneNumber);
                    }

                });
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shared between the SimDataLoader callbacks and saveContact, which reads them when a lookup
     * completes.
     */
    private String simName, countryName, stateName;


    /**
     * Reloads the contact list from preferences instead of using the field, so it appends to the
     * latest stored list. A number already present by ContactData equality is left unchanged. New
     * entries are flagged API_SEARCHED_CONTACT with zero coordinates and empty time and location.
     * A photo id of "" or "null" is stored as "".
     */
    private void saveContact(final String name, String photoId, String countryCode, String phoneNumber) {
        ArrayList contacts;
        if (!PreferenceManager.getContactList(getApplicationContext()).equals("")) {
            contacts = gson.fromJson(PreferenceManager.getContactList(getApplicationContext()), contactType);
        } else {
            contacts = new ArrayList<ContactData>();
        }

        if (contacts!=null) {
            try {
                ContactData contact = new ContactData();

                contact.setPhonenumber(phoneNumber);
                contact.setCountryCode(countryCode);

                if (!contacts.contains(contact)) {


                    contact.setFlag(ContactData.API_SEARCHED_CONTACT);
                    contact.setName(name);
                    contact.setPhonenumber(phoneNumber);
                    contact.setCountryCode(countryCode);
                    contact.setLat(0);
                    contact.setLongi(0);
                    contact.setTime("");
                    if(photoId.equalsIgnoreCase("") || photoId.equalsIgnoreCase("null")){
                        contact.setPhotoId("");

                    }else{
                        contact.setPhotoId(photoId);
                    }
                    contact.setSimname(simName);
                    contact.setState(stateName);
                    contact.setCountry(countryName);
                    contact.setLocation("");

                    contacts.add(contact);
                    PreferenceManager.setContactList(context, new Gson().toJson(contacts));
                    Log.d("ContactBookData", "ContactBookDataReflacted");
                }

            } catch (Exception e) {
            }
        }
    }


    /**
     * May first add the number as a contact, then scans every call-log entry. Each match with an
     * empty name gets the name, search source "api", the API flag and "Success", plus the photo
     * when the entry has none and photoId is not "null". The whole call-log list is then saved,
     * and a "CallHistoryDataRefresh" broadcast tells receivers to reload.
     */
    private void handleResult(final String name, final String photoId, final String countryCode, final String phoneNumber) {


        try {
            if (!name.equalsIgnoreCase("null") && !name.equalsIgnoreCase("")) {

                fetchContactInfo(name, photoId, countryCode, phoneNumber);
            }
        } catch (Exception e) {
        }
        try {
            for (int k = 0; k < callLogs.size(); k++) {

                CallLogData callLog = new CallLogData();

                callLog.setPhonenumber(callLogs.get(k).getPhonenumber());
                callLog.setCountryCode(callLogs.get(k).getCountryCode());
                try {
                    // The match is tested on a copy that holds only this entry's number and
                    // country code.
                    if (matchesCall(callLog, countryCode, phoneNumber)) {
                        CallLogData currentContact = callLogs.get(k);
                        if (currentContact.getName() == null
                                || currentContact.getName().equalsIgnoreCase("")) {
                            // A name that is the literal "null" never overwrites an empty one.
                            if(!name.equalsIgnoreCase("null")){
                            currentContact.setName(name);
                            currentContact.setSearchBy("api");
                            if(currentContact.getPhotoId().equalsIgnoreCase("") && !photoId.equalsIgnoreCase("null") ){
                                currentContact.setPhotoId(photoId);
                            }

                            currentContact.setFlag(currentContact.API_SEARCHED_CONTACT);
                            currentContact.setApiResponce("Success");

                            callLogs.set(k, currentContact);
                        }
                        }
                    }
                } catch (Exception e) {

                    Log.d("GetContact"," GetContactHistoryDetailServiceError :- "+e.getMessage());
                }
            }

            PreferenceManager.setCallLogList(context, new Gson().toJson(callLogs));

            Intent intent = new Intent("CallHistoryDataRefresh");
            sendBroadcast(intent);

        } catch (Exception e) {
        }

    }


    /**
     * An empty strCC compares numbers only. For example, "" with "5550100" matches any entry with
     * that number, while "44" with "5550100" also needs the entry's country code to be "44". A
     * null entry never matches.
     */
    private boolean matchesCall(CallLogData contact, String strCC, String strNumber) {
        boolean isEqual;

        if (contact != null) {
            if (!strCC.equals("")) {
                isEqual = strNumber.equals(contact.getPhonenumber())
                        && strCC.equals(contact.getCountryCode());
            } else {
                isEqual = strNumber.equals(contact.getPhonenumber());
            }

            return isEqual;
        }

        return false;
    }



    private ArrayList<ContactData>contacts;
    Type contactType=new TypeToken<List<ContactData>>(){}.getType();


    /**
     * Writes the outcome and name into the entry at currentIndex and saves the whole history. An
     * index past the end is ignored, so callers must call this before currentIndex moves on.
     */
    public void updateHistory(String responce,String name){

        try{
            if((currentIndex<=(callHistory.size()-1))) {

                SearchCallHistory ch = callHistory.get(currentIndex);
                ch.setApiResponce(responce);
                ch.setName(name);
                callHistory.set(currentIndex, ch);
                PreferenceManager.setSearchHistoryList(context, new Gson().toJson(callHistory));
            }
        }
        catch (Exception e)
        {}
    }


    /**
     * Searches the entry at index unless it is already "Success". In that case it recurses to
     * index + 1, so a run of finished entries is skipped in one call. Past the end the service
     * stops, and an empty history returns without searching or stopping.
     */
    public void processIndex(int index){
        try
        {
            if(callHistory.size()>0)
            {
                if((index)>(callHistory.size()-1))
                {
                    stopService(new Intent(context, GetContactHistoryDetailService.class));
                }
                else{

                    SearchCallHistory ch = callHistory.get(index);
                    if(!ch.getApiResponce().equalsIgnoreCase("Success"))
                    {
                        // index is sent as the request key and comes back as key in the listener
                        // callbacks.
                        apiClient.search(context,ch.getCountryCode() ,ch.getPhonenumber() ,index);
                    }
                    else{
                        processIndex(index+1);
                    }

                }
            }

        }catch (Exception e){}
    }

}
