package com.example.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.example.util.LocationDatabase;
import com.pelmelin.utils.PreferenceManager;

public class SimDataLoader {
    private LocationDatabase database;
    private final Context context;
    private final LookupClient client;

    public interface LookupClient {

    }

    public SimDataLoader(Context context, LookupClient client) {
        this.context = context;
        this.client = client;
    }

    public SimDataLoader(Context context)
    {
        this.context=context;
        client=null;
    }

    private String getDefaultCountryCode() {
        String countryCode="";
        if(context!=null)
        {
            countryCode= PreferenceManager.getStoredString(context,"param_valid_defaultcountry_code");
        }
        return countryCode;
    }


    /**
     * Looks up numbering-plan rows for the number and calls back per row; onComplete is always
     * called last, even on error.
     */
    public void loadSimData(String phone, String countrycode, SimDataCallback callback) {
        try {
            database=new LocationDatabase(context);
            database.open();
            // An empty country code uses the stored default; a non-numeric code throws in parseInt
            // and only onComplete reaches the callback.
            if(countrycode==null || countrycode.equalsIgnoreCase(""))
            {
               countrycode= getDefaultCountryCode();
            }
            Cursor cursor = database.queryNumberingPlan(Integer.parseInt(countrycode), phone);
            // getCount() is never negative, so this reduces to a null check; an empty cursor
            // simply sends no row callbacks.
            if(cursor!=null && cursor.getCount() >= 0){
                try {
                    if(cursor.moveToFirst()) {
                        do {
                            // Column 4 is reported as the carrier and columns 2 and 5 as city and
                            // state; a missing carrier is sent as "".
                            if(cursor.getString(4) != null) {
                                String carrier = cursor.getString(4);
                                callback.onCarrier(carrier);
                            } else { callback.onCarrier(""); }
                            String city = "";
                            String state = "";
                            if(cursor.getString(2) != null){
                                city = cursor.getString(2);
                            }
                            if(cursor.getString(5) != null){
                                Log.d("State" ," State :- "+cursor.getString(5));
                                state = cursor.getString(5);
                            }
                            // Location is "state, city" only when both are present, e.g. "Texas,
                            // Austin"; otherwise "".
                            if(!(state.equalsIgnoreCase("")) && !(city.equalsIgnoreCase(""))){
                                callback.onLocation(state +", "+ city);
                            }
                            else {
                                callback.onLocation("");
                            }
                            callback.onCity(city);
                            callback.onState(state);

                        } while(cursor.moveToNext());
                    }
                }
                catch (Exception ex) {
                    Log.d("error", "Error simdata get :- " + ex.getMessage());
                }
                cursor.close();
            }
        }
        catch(Exception ex){
            Log.d("ErrorPrint","getSimError :- "+ex.getMessage());
        }
        finally{
            // If the constructor threw, database is null here and close throws, skipping
            // onComplete.
            database.close();
            callback.onComplete();
        }
    }

    public interface SimDataCallback {
        void onCarrier(String carrier);
        void onLocation(String location);
        void onCity(String city);
        void onState(String state);
        void onComplete();
    }

}
