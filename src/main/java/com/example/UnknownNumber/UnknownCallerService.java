/*
 * Looks up the names of unnumbered callers one at a time, pushing each result to the screen and
 * saving found names into the stored call history and contact list. onStartCommand loads the saved
 * lists and registers a listener on the lookup client, then lookupNumberAt starts the first
 * search. Each answer, match or not, moves currentIndex past the entry and calls back into
 * lookupNumberAt, so the searches run in sequence until the index passes the list's end and the
 * service stops itself. Progress and results reach the activity as Message objects posted to its
 * static handler, and the static running flag reports whether the service is alive.
 */
package com.example.UnknownNumber;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.DataLoad;
import com.example.object.SearchCallHistory;
import com.example.service.CallerLookupApi;
import com.example.service.SimDataLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnknownCallerService extends Service {

    /**
     * Issues the remote searches and reports each answer through the listener registered in
     * onStartCommand.
     */
    private CallerLookupApi lookupClient;
    /**
     * The same list object as UnknownNumberActivity.numberList, assigned rather than copied, so
     * the activity and this service share it.
     */
    private ArrayList<NumberItem> pendingCalls;
    /**
     * Position in pendingCalls of the next number to look up; the listener callbacks set it to one
     * past the entry just answered.
     */
    int currentIndex;
    Context context;
    private Gson gson;

    /**
     * Gson needs this TypeToken to keep the list's element type when parsing, since a plain
     * List.class would lose the element type.
     */
    Type callLogType = new TypeToken<List<CallLogData>>() {
    }.getType();
    ArrayList<CallLogData> callLogs;

    Type contactType = new TypeToken<List<ContactData>>() {
    }.getType();
    Type searchHistoryType = new TypeToken<List<SearchCallHistory>>() {
    }.getType();
    /**
     * Saved contacts read at start; searchContact uses it to skip numbers that already have an
     * entry.
     */
    private ArrayList<ContactData> contacts;
    private SimDataLoader contactSearcher;
    /**
     * Filled in by the SimDataLoader callbacks and read by saveContact when onComplete fires, so
     * they hold the values for the number most recently loaded.
     */
    private String  simName;
    private String countryName;
    private String stateName;
    /**
     * Set true when a start command arrives and false in onDestroy or onTaskRemoved, so other
     * classes can check it without binding.
     */
    public static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All state is rebuilt on each start command, so a new start restarts the walk from index
        // 0.
        running = true;
        Log.d("UnknownCallerService", "UnknownCallerService Start Service");
        currentIndex = 0;
        context = this;
        gson = new Gson();
        contactSearcher = new SimDataLoader(context);
        lookupClient = new CallerLookupApi();
        pendingCalls = UnknownNumberActivity.numberList;

        // An empty stored string means nothing was saved yet, so an empty list is used instead of
        // parsing.
        if (!PreferenceManager.getLocation(context).equals("")) {
            contacts = gson.fromJson(PreferenceManager.getLocation(context), contactType);
        } else {
            contacts = new ArrayList<>();
        }

        if (!PreferenceManager.getCallHistory(context).equals("")) {
            // A stored history that fails to parse is replaced by an empty list rather than
            // stopping the service.
            try {
                callLogs = gson.fromJson(PreferenceManager.getCallHistory(context), callLogType);
            } catch (Exception e) {
                callLogs = new ArrayList<>();
            }
        } else {
            callLogs = new ArrayList<>();
        }


        lookupClient.setListener(new CallerLookupApi.LookupListener() {
            @Override
            public void onShowCallerResult(int index, String countryCode, String phoneNumber) {
               try {
                   // Once the index passes the last entry, for example 3 in a three-item list, the
                   // service stops; otherwise the next entry is looked up.
                   if (currentIndex > pendingCalls.size()-1) {
                       stopService(new Intent(context, UnknownCallerService.class));
                   } else {
                       lookupNumberAt(currentIndex);
                   }
               }catch (Exception e){}
            }


            @Override
            public void onApiSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String phoneNumber, int i, String responseKey) {
                // The response format is chosen by the response key. Only the first two branches call
                // onShowCallerResult, so only they start the next lookup from inside this
                // callback.
                if (responseKey.equalsIgnoreCase(lookupClient.whosThatResponseKey)) {
                    try {
                        String response = new String(responseBody);
                        JSONObject resp = new JSONObject(response);
                        if (resp.getJSONObject("status").getString("code").equalsIgnoreCase("0")) {
                            JSONObject jObj = resp.getJSONArray("data").getJSONObject(0);
                            // The value is discarded, but getString throws when "number" is
                            // absent, which lands in the catch and reports the number as not
                            // found.
                            jObj.getString("number");
                            String searchedName = jObj.getString("title");
                            String searchImage = "null";

                            notifyContactFound(phoneNumber, countryCode, searchedName, searchImage);
                            updateCallLogName(searchedName, searchImage, countryCode, phoneNumber);
                            // Set before onShowCallerResult because that callback reads
                            // currentIndex to pick the next entry.
                            currentIndex = i + 1;
                            onShowCallerResult(i, countryCode, phoneNumber);
                        }

                    } catch (Exception e) {
                        sendResult(1, phoneNumber, countryCode, "", "", false);
                    }
                } else if (responseKey.equalsIgnoreCase(lookupClient.showCallerResponseKey)) {
                    String response = new String(responseBody);
                    try {

                        JSONObject resp = new JSONObject(response);
                        String searchedName = resp.getString("name");
                        String searchImage = resp.getString("image");
                        notifyContactFound(phoneNumber, countryCode, searchedName, searchImage);
                        updateCallLogName(searchedName, searchImage, countryCode, phoneNumber);
                        currentIndex = i + 1;
                        onShowCallerResult(i, countryCode, phoneNumber);

                    } catch (Exception e) {
                        sendResult(1, phoneNumber, countryCode, "", "", false);
                    }
                } else {
                    String response = new String(responseBody);
                    try {
                        JSONObject resp = new JSONObject(response);
                        String status = resp.getString("status_code");
                        // A status_code of "1" means a match; any other value reports the number
                        // as not found.
                        if (status.equalsIgnoreCase("1")) {
                            JSONObject info = resp.getJSONObject("info");
                            info.getString("number");
                            String searchedName = info.getString("name");
                            String searchPhotoId = info.getString("image");
                            Log.d("APIRESPONCE", "CALL OUR API RESPONCE  Number :- " + phoneNumber + " Found Name :- " + searchedName);
                            notifyContactFound(phoneNumber, countryCode, searchedName, searchPhotoId);
                            updateCallLogName(searchedName, searchPhotoId, countryCode, phoneNumber);
                        } else {
                            sendResult(1, phoneNumber, countryCode, "", "", false);
                        }
                    } catch (Exception e) {
                        sendResult(1, phoneNumber, countryCode, "", "", false);
                    }
                }
                // Each branch ends by pointing currentIndex past this entry, whether the lookup
                // matched or not. The own API's answer (the last branch) is followed by its
                // onFinish, which calls onShowCallerResult and so starts the next lookup.
                currentIndex = i + 1;
            }

            @Override
            public void onApiFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int i, String countryCode, String phoneNumber) {
                // A failed request reports "not found" for this number and moves the index past
                // it. Only the own API reports failures, and its onFinish then starts the next
                // lookup through onShowCallerResult.
                sendResult(1, phoneNumber, countryCode, "", "", false);
                currentIndex = i + 1;
            }

        });

        // Starts the chain; later lookups are started from the listener callbacks.
        lookupNumberAt(currentIndex);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Saves a found name in two places: as a new contact when the name is usable, and on the first
     * matching call-history entry that has no name yet.
     */
    private void updateCallLogName(String searchedName, String searchImage, String countryCode, String phoneNumber) {
        try {
            if(!searchedName.equalsIgnoreCase("null") && !searchedName.equalsIgnoreCase("")){
                // A name equal to "null" or empty is not saved as a contact.
                searchContact(searchedName, searchImage, countryCode, phoneNumber);
            }
        }catch (Exception  e){}
        try{
            ArrayList<CallLogData> callLogData;
           if (!PreferenceManager.getCallHistory(context).equals("")) {
               try {
                   // The history is read again from preferences here instead of using the callLogs
                   // field, so changes stored since the service started are kept.
                   callLogData = gson.fromJson(PreferenceManager.getCallHistory(context), callLogType);
               } catch (Exception e) {
                   callLogData = new ArrayList<>();
               }
           } else {
               callLogData = new ArrayList<>();
           }

           for (int i = 0; i < callLogData.size(); i++) {
               // The probe carries only the number and country code that matchesCallLog compares.
               CallLogData temp = new CallLogData();
               temp.setPhonenumber(callLogData.get(i).getPhonenumber());
               temp.setCountryCode(callLogData.get(i).getCountryCode());
               try {
                   if (matchesCallLog(temp, countryCode, phoneNumber)) {
                       CallLogData data = callLogData.get(i);
                       // Entries that already have a name are left alone, so a name the user
                       // already sees is never overwritten by a lookup result.
                       if (data.getName() == null || data.getName().equalsIgnoreCase("")) {
                           if (!searchedName.equalsIgnoreCase("null")) {
                               data.setName(searchedName);
                               data.setSearchBy("api");
                               String photoId = "";
                               // An existing photo id is kept; otherwise the looked-up image is
                               // used unless it is the string "null", in which case the id becomes
                               // empty.
                               if (data.getPhotoId().equalsIgnoreCase("")) {
                                   if (!searchImage.equalsIgnoreCase("null")) {
                                       photoId = searchImage;
                                   }
                               } else {
                                   photoId = data.getPhotoId();
                               }
                               data.setPhotoId(photoId);
                               data.setFlag(ContactData.API_SEARCHED_CONTACT);
                               data.setApiResponce("Success");
                               callLogData.set(i, data);
                               // Only the first matching entry is updated, even if the number
                               // appears several times in the history.
                               break;
                           }
                       }
                   }
               } catch (Exception e) {
                   Log.d("GetContact", " GetContactHistoryDetailServiceError :- " + e.getMessage());
               }
           }

           // The list is written back and the refresh broadcast sent even when no entry changed,
           // as long as no exception was thrown.
           PreferenceManager.setCallHistory(context,new Gson().toJson(callLogData));
           sendBroadcast(new Intent("CallHistoryDataRefresh"));
       }catch (Exception e){
       }
    }

    /**
     * Adds a contact for a found name only when no saved contact matches the number and country
     * code; the carrier and location are loaded first and the save happens in onComplete.
     */
    private void searchContact(String searchedName, String searchImage, String countryCode, String phoneNumber) {
        try {
            ContactData temp = new ContactData();
            temp.setPhonenumber(phoneNumber);
            temp.setCountryCode(countryCode);
            // The membership test relies on ContactData's equals, given a probe holding only the
            // number and country code.
            if (!contacts.contains(temp)) {
                if(!searchedName.equalsIgnoreCase("null") && !searchedName.equalsIgnoreCase("")) {
                    contactSearcher.loadSimData(phoneNumber, countryCode, new SimDataLoader.SimDataCallback() {
                        @Override
                        public void onCarrier(String carrier) {
                            if(!carrier.equalsIgnoreCase("")) {
                                simName = carrier;
                            }else {
                                simName = "";
                            }
                        }


                        @Override
                        public void onLocation(String location) {
                        }



                        @Override
                        public void onCity(String city) {
                            if(!city.equalsIgnoreCase("")) {
                                // The city value is stored in countryName and later saved as the
                                // contact's country, with "Not Determine" when it is empty.
                                countryName = city;
                            }else {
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
                            // Runs after the carrier, city and state callbacks have had their
                            // chance to fill the shared fields that saveContact reads.
                            saveContact( searchedName, searchImage, countryCode, phoneNumber);
                        }

                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one contact built from the lookup result and the loaded carrier and location data,
     * with zero coordinates and empty time and location.
     */
    private void saveContact(String searchedName, String searchImage, String countryCode, String phoneNumber) {
        ArrayList<ContactData> locations;
        if (!PreferenceManager.getLocation(getApplicationContext()).equals("")) {
            locations = gson.fromJson(PreferenceManager.getLocation(getApplicationContext()), contactType);
        } else {
            locations = new ArrayList<>();
        }
        // When the stored list is absent or empty, nothing is added or written.
        if (locations != null && locations.size() > 0) {
            try {
                ContactData temp = new ContactData();
                temp.setPhonenumber(phoneNumber);
                temp.setCountryCode(countryCode);
                // Checked again against the freshly read list, because another save may have added
                // this number after searchContact's check.
                if (!locations.contains(temp)) {
                    temp.setFlag(ContactData.API_SEARCHED_CONTACT);
                    temp.setName(searchedName);
                    temp.setPhonenumber(phoneNumber);
                    temp.setCountryCode(countryCode);
                    temp.setLat(0.00);
                    temp.setLongi(0.00);
                    temp.setTime("");

                    if (!searchImage.equalsIgnoreCase("") && !searchImage.equalsIgnoreCase("null")) {
                        temp.setPhotoId(searchImage);
                    } else {
                        temp.setPhotoId("");
                    }
                    temp.setSimname(simName);
                    temp.setState(stateName);
                    temp.setCountry(countryName);
                    temp.setLocation("");
                    locations.add(temp);
                    PreferenceManager.setLocation(context, new Gson().toJson(locations));
                    Log.d("ContactBookData", "ContactBookDataReflacted");
                }
            } catch (Exception e) {
            }
        }
    }

    // Matches on number alone when no country code is given, otherwise on both.
    private boolean matchesCallLog(CallLogData data, String countryCode, String number) {
        boolean result = false;
        if (data != null) {
            // For example, with countryCode "91" and number "5550100", an entry matches only if
            // both fields equal those; with an empty country code, any entry whose number is
            // "5550100" matches.
            if (!countryCode.equals("")) {
                if (number.equals(data.getPhonenumber())) {
                    result = countryCode.equals(data.getCountryCode());
                }
            } else {
                result = number.equals(data.getPhonenumber());
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Posts a found result only when the name is not the string "null"; an image of "null" is sent
     * as an empty string.
     */
    public void notifyContactFound(String phoneNumber, String countryCode, String name, String image) {
        if(!name.equalsIgnoreCase("null")) {
            sendResult(1, phoneNumber, countryCode, name, !image.equalsIgnoreCase("null") ? image : "", true);
        }
    }

    /**
     * Finds the next entry from index on that still needs a search and starts it, reporting the
     * start to the activity first with what 0.
     */
    public void lookupNumberAt(int index) {
        try {
            // An empty list does nothing: the service neither searches nor stops itself.
            if (pendingCalls.size() > 0) {

                if (index > pendingCalls.size()-1) {
                    stopService(new Intent(context, UnknownCallerService.class));
                } else {

                    final NumberItem item = pendingCalls.get(index);
                    // Entries already processed or already carrying a name are skipped by
                    // recursing to the next index. For example, if entry 0 has the name "Ann" and
                    // entry 1 has no name, lookupNumberAt(0) calls lookupNumberAt(1), which sends
                    // what 0 and searches entry 1 with index 1.
                    if (!item.processed) {
                        if (item.getName().equalsIgnoreCase("")) {
                            sendResult(0, item.getPhoneNumber(), item.getCountryCode(), "", "", false);
                            lookupClient.search(context, item.getCountryCode(), item.getPhoneNumber(), index);
                        } else {
                            lookupNumberAt(index + 1);
                        }
                    } else {
                        lookupNumberAt(index + 1);
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Wraps the result in a DataLoad and posts it to the activity's handler; callers use what 0
     * when a search starts and what 1 for every outcome, with contactFound true only when a name
     * came back.
     */
    public void sendResult(int what, String phoneNumber, String countryCode, String name, String image, boolean contactFound) {
        DataLoad loadResults = new DataLoad();
        loadResults.setName(name);
        loadResults.setImage(image);
        loadResults.setCountryCode(countryCode);
        loadResults.setPhoneNumber(phoneNumber);
        loadResults.setContactFound(contactFound);
        Message message = new Message();
        message.what = what;
        message.obj = loadResults;
        UnknownNumberActivity.handler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        Log.d("UnknownCallerService", "UnknownCallerService End Service");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        running = false;
        Log.d("UnknownCallerService", "UnknownCallerService End Service");
    }
}
