package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.adapter.FacebookSuggestionAdapter;
import com.example.adapter.SuggestionAdapter;
import com.example.object.FbAndContactsDataToMerge;
import com.example.util.ContactSyncManager;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * One contact's Facebook suggestions (extra "data", a FbAndContactsDataToMerge as JSON) above all the
 * friends. A chosen one reaches updateHandler (what 1111: a picture address from SuggestionAdapter, or
 * {pp, fbid, username} from FacebookSuggestionAdapter), and its picture becomes the contact's photo.
 */
public class SuggestionsActivity extends AppCompatActivity {
    public static Handler updateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);
        final FbAndContactsDataToMerge data = new Gson().fromJson(getIntent().getStringExtra("data"), FbAndContactsDataToMerge.class);
        final ImageView contactImage = (ImageView) findViewById(R.id.imgContact);
        ((TextView) findViewById(R.id.txtContactName)).setText(data.getContactName());

        RecyclerView suggestions = (RecyclerView) findViewById(R.id.suggestionList);
        suggestions.setLayoutManager(new LinearLayoutManager(this));
        suggestions.setAdapter(new FacebookSuggestionAdapter(this, data.getSuggestionList(), data.getFacebookId()));
        RecyclerView friends = (RecyclerView) findViewById(R.id.friendsList);
        friends.setLayoutManager(new LinearLayoutManager(this));
        friends.setAdapter(new SuggestionAdapter(this, ContactSyncManager.getInstance().facebookFriends));

        updateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what != 1111) return false;
                String picture = msg.obj instanceof JSONObject ? ((JSONObject) msg.obj).optString("pp") : (String) msg.obj;
                if (!isFinishing()) Glide.with(SuggestionsActivity.this).load(picture).into(contactImage);
                setContactPhoto(getApplicationContext(), data.getContactId(), picture);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        updateHandler = null;
        super.onDestroy();
    }

    /** Fetches the picture off the main thread and makes it the photo of the contact's raw contact. */
    static void setContactPhoto(final Context context, final String contactId, final String picture) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();
                try (InputStream in = new URL(picture).openStream();
                     Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                             RawContacts.CONTACT_ID + "=?", new String[]{contactId}, null)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    if (!raw.moveToFirst()) return;
                    resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                            new String[]{raw.getString(0), Photo.CONTENT_ITEM_TYPE});
                    ContentValues values = new ContentValues();
                    values.put(Data.RAW_CONTACT_ID, raw.getString(0));
                    values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    values.put(Photo.PHOTO, bytes.toByteArray());
                    resolver.insert(Data.CONTENT_URI, values);
                } catch (Exception e) {
                    Log.w("SuggestionsActivity", "Setting the photo of contact " + contactId + " failed", e);
                }
            }
        }).start();
    }
}
