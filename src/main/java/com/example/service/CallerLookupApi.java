package com.example.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.example.util.ApiConstants;
import com.example.util.CharShifter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelmelin.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Looks up a caller by trying the whosthat service first, then a show-caller page scrape, then the
 * own API, each only after the previous fails.
 */
public class CallerLookupApi {

    private Context context;
    public String showCallerResponseKey="showcaller_api_responce";
    public String whosThatResponseKey="whosthat";
    /**
     * The context is kept for later default-country lookups, so search must run before the other
     * methods.
     */
    public void search(Context context, String countrycode, String phonenumber, final int pos) {
        this.context=context;
        Log.d("APIRESPONCE","APIRESPONCE STARTING API CALLING  Number :- "+phonenumber);
        searchWhosThat(countrycode, phonenumber, pos);
    }

    private LookupListener listener;
    public void setListener(LookupListener resultListener) {
        listener = resultListener;
    }
    public interface LookupListener {
        void  onShowCallerResult(int pos, String countrycode, String phonenumber);
        void onApiSuccess(int statusCode, Header[] headers, byte[] responseBody, String countrycode, String phone,int pos,String responseKey);
        void onApiFailure( int statusCode, Header[] headers, byte[] responseBody,Throwable error,int pos,String countrycode,String phone);
    }

    private String getDefaultCountryCode() {
        String countryCode="";
        if(context!=null)
        {
            countryCode= PreferenceManager.getStoredString(context,"param_valid_defaultcountry_code");
        }
        return countryCode;
    }


    public void searchWhosThat(String countrycode,String phonenumber,int pos) {
        Log.d("APIRESPONCE","APIRESPONCE CALL WHOSTHAT API "+phonenumber);
        // %2B is an encoded plus, so the number is sent as +countrycode+number; an empty code
        // falls back to the stored default.
        String request = ApiConstants.WHOSTHAT_URL + "/batchsearch?e164=%2B"
                + (countrycode==null||countrycode.equalsIgnoreCase("")?getDefaultCountryCode():countrycode)+phonenumber;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        // Each search creates a new cached thread pool for its request.
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(request, new WhosthatResponseHandler(countrycode,phonenumber,pos));
    }

    public class WhosthatResponseHandler extends AsyncHttpResponseHandler {

        String countryCode="",number="";
        int requestId=0;
        public WhosthatResponseHandler(String countrycode, String phonenumber, int pos) {
            this.countryCode=countrycode;
            number=phonenumber;
            requestId=pos;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody);
                JSONObject jsonResp = new JSONObject(result);
                JSONObject statusObj = jsonResp.getJSONObject("status");
                String code=statusObj.getString("code");
                // Code "0" with a non-empty title is the only success; an empty title, another
                // code, a parse error or a network failure all move on to the scrape.
                if(code.equalsIgnoreCase("0"))
                {
                    JSONArray jsonArray = jsonResp.getJSONArray("data");
                    // Only the first entry in data is read.
                    JSONObject whoObj = jsonArray.getJSONObject(0);
                    String number=whoObj.getString("number");
                    String title= whoObj.getString("title");
                    if(!title.equalsIgnoreCase(""))
                    {
                        Log.d("APIRESPONCE","CALL WHOSTHAT API RESPONCE "+result);
                        listener.onApiSuccess(statusCode, headers, responseBody,countryCode,this.number,requestId,whosThatResponseKey);
                    }
                    else {
                        ShowCallerScrapeTask showCallerTask = new  ShowCallerScrapeTask(countryCode,this.number,requestId);
                        showCallerTask.execute();
                    }
                }
                else {
                    ShowCallerScrapeTask showCallerTask = new  ShowCallerScrapeTask(countryCode,this.number,requestId);
                    showCallerTask.execute();
                }

            } catch ( Exception e) {
                ShowCallerScrapeTask showCallerTask = new  ShowCallerScrapeTask(countryCode,this.number,requestId);
                showCallerTask.execute();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            try{
            ShowCallerScrapeTask showCallerTask = new  ShowCallerScrapeTask(countryCode,this.number,requestId);
            showCallerTask.execute();
            }
            catch (Exception ex){

            }
        }
    }

    /**
     * Last step in the chain; it runs only when the scrape sets its searchFailed.
     */
    public void searchOwnApi(String countrycode,String phonenumber,int pos)
    {
        Log.d("APIRESPONCE","APIRESPONCE CALL OUR API  Number :- "+countrycode +" - " +phonenumber);
        RequestParams params= new RequestParams();
        if(countrycode!=null && !countrycode.equalsIgnoreCase(""))
            params.put("CountryCode", countrycode);
        else
            params.put("CountryCode",  getDefaultCountryCode());
        params.put("Number", phonenumber);
        params.put("token",PreferenceManager.getStoredValue(context,"user_tokenn"));
        params.put("user_id", PreferenceManager.getStoredValue(context,"user_id"));
        params.put("Bearer", CharShifter.decode(ApiConstants.BEARER_VALUE));
        Log.d("Params","SearchAPIParams :- "+"\n user_id" +
                PreferenceManager.getStoredValue(context,"user_id"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.post(CharShifter.decode(ApiConstants.OWN_API_URL), params,new OwnApiResponseHandler(countrycode,phonenumber,pos));
    }

    public class OwnApiResponseHandler extends AsyncHttpResponseHandler {

        String countryCode="";
        String number="";
        int requestId=0;
        public OwnApiResponseHandler(String countrycode, String phonenumber, int pos) {
            this.countryCode=countrycode;
            number=phonenumber;
            requestId=pos;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * onFinish fires after success or failure, so the listener gets onShowCallerResult for
         * every own-API request in addition to the success or failure callback.
         */
        @Override
        public void onFinish() {
            super.onFinish();

            listener.onShowCallerResult(requestId,countryCode,number);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            listener.onApiSuccess(statusCode, headers, responseBody,countryCode,number,requestId,ownApiResponseKey);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            listener.onApiFailure( statusCode, headers, responseBody,error,requestId,countryCode,number);
        }
    }

    String ownApiResponseKey="our_api_responce";

    /**
     * Scrapes the show-caller search page off the main thread and reports a name and image as
     * JSON, or hands over to the own API.
     */
    class ShowCallerScrapeTask extends AsyncTask<Void,Void,Void>{

        String number;
        int requestId;
        public ShowCallerScrapeTask(String  countrycode, String phonenumber, int pos) {
            number= phonenumber;
            requestId=pos;
            // The raw code is kept so the own API and listener get what the caller passed, while
            // the scrape uses the default when it is empty.
            rawCountryCode=countrycode;
            if(rawCountryCode!=null && !rawCountryCode.equalsIgnoreCase(""))
            countryCode=rawCountryCode;
            else
            countryCode=  getDefaultCountryCode();
        }

        private final String rawCountryCode;
        String countryCode;
        int searchFailed=0;
        private String name = "null";
        private String address = "1";
        private String carrier = "";

        private String imageUrl = "null";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task has its own searchFailed, so lookups that overlap do not share it.
            searchFailed=0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return scrapeShowCaller(params);
        }

        protected Void scrapeShowCaller(Void... params) {

            String url = ApiConstants.SHOW_CALLER_URL + "/search?phonenumber=+"+countryCode+number;
            try {
                Document document = Jsoup.connect(url).get();
                name = document.select("span[class=yz-msg clearfix]").text();
                Log.d("APIRESPONCE","APIRESPONCE CALL SHOWCALLER API  Number :- "+number);
                // These two page texts mean no usable result, so they are treated like a network
                // error.
                if(name.equalsIgnoreCase("Search limit exceeded!")||name.equalsIgnoreCase("No name associated with this number"))
                {
                    Log.d("APIRESPONCE","CALL SHOWCALLER API Error : - "+name);
                    searchFailed=1;//falls back to the own API after the scrape
                }
                else {
                    Elements listItem = document.getElementsByClass("valign ph-pr-address");
                    // The address block is read only when it has all three matching elements.
                    if(listItem.size()>2){
                        address = listItem.get(0).text().replace("ADDRESS","").trim();
                        carrier = listItem.get(2).text().replace("CARRIER","").trim();
                    }
                    imageUrl = document.select("div.left").select("img").attr("abs:src");
                }
            } catch (IOException e) {
                searchFailed=1;
                e.printStackTrace();
            }
            return null;
        }

        protected void deliverResult(Void params){
            super.onPostExecute(params);
            if(searchFailed==1)
            {
                searchOwnApi(rawCountryCode,number,requestId);
            }else {
                try {
                    // The site's default placeholder image counts as no image.
                    if(imageUrl.equalsIgnoreCase(ApiConstants.SHOW_CALLER_URL + "/img/default.png"))
                        imageUrl="null";
                    // The literal string "null" marks a missing name or image for the listener.
                    if(name.equalsIgnoreCase("Search limit exceeded!")||name.equalsIgnoreCase("No name associated with this number"))
                        name="null";
                } catch (Exception ex){
                    imageUrl="null";
                    name="null";
                }
                byte[] bResponce=null;
                try {
                    JSONObject responceObj= new JSONObject();
                    responceObj.put("name",name);
                    responceObj.put("image",imageUrl);
                    Log.d("APIRESPONCE","CALL SHOWCALLER API RESPONCE "+responceObj.toString());
                    bResponce=responceObj.toString().getBytes("UTF-8");
                }catch (Exception ex){}
                // Status 200 with null headers mimics an HTTP success; the body is null if JSON
                // building fails.
                listener.onApiSuccess(200,	null,bResponce,rawCountryCode,number,requestId,showCallerResponseKey);
            }
        }
        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }
    }
}
