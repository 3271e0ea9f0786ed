package com.torteren.mobilelocationtracker.whoscallshowcallerid.LoginSignup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.util.ApiConstants;
import com.example.util.CharShifter;
import com.hbb20.CountryCodePicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.AlreadyRegisterdActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.SignUpActivity;

import org.json.JSONObject;

import java.util.Iterator;

import cz.msebera.android.httpclient.Header;

/**
 * Asks for the phone number and asks the server whether it is registered: a registered number
 * opens AlreadyRegisterdActivity with the account's details, a new one SignUpActivity with cc and
 * phone. A RESULT_OK of request 1 is passed up, with its data, and this screen finishes.
 */
public class Login extends AppCompatActivity {
    CountryCodePicker countryPicker;
    EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        countryPicker = (CountryCodePicker) findViewById(R.id.spCountryPicker);
        phoneEdit = (EditText) findViewById(R.id.etPhone);

        findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                if (phone.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter phone number.", Toast.LENGTH_SHORT).show();
                } else {
                    checkNumber(countryPicker.getSelectedCountryCode(), phone);
                }
            }
        });
    }

    public void checkNumber(final String countryCode, final String phone) {
        RequestParams params = new RequestParams();
        params.put("country_code", countryCode);
        params.put("phone", phone);
        params.put("Bearer", CharShifter.decode(ApiConstants.BEARER_TOKEN));
        new AsyncHttpClient().post(CharShifter.decode(ApiConstants.REGISTERED_NUMBER_URL), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody));
                    Intent intent;
                    if (response.getInt("status_code") == 1) {
                        intent = new Intent(Login.this, AlreadyRegisterdActivity.class);
                        JSONObject info = response.getJSONObject("info");
                        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            intent.putExtra(key, info.getString(key));
                        }
                    } else if (response.getInt("status_code") == 0) {
                        intent = new Intent(Login.this, SignUpActivity.class);
                        intent.putExtra("cc", countryCode);
                        intent.putExtra("phone", phone);
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
