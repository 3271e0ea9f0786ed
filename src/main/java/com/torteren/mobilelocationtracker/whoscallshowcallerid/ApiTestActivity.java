/*
 * Manual test screen that sends the URL typed into a text field through ApiClient and shows the
 * raw response body, or an error message, in a TextView.
 */
package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.util.ApiClient;

import cz.msebera.android.httpclient.Header;

public class ApiTestActivity extends AppCompatActivity {
    private ApiClient apiClient;
    private EditText urlField;
    private TextView resultView;
    private Button testButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_test);
        testButton = (Button) findViewById(R.id.btntest);
        urlField = (EditText) findViewById(R.id.edtURL);
        resultView = (TextView) findViewById(R.id.result);

        // The listener is registered once, so each later request reports back through these
        // callbacks. The body is shown as text, and on any error the message is shown instead.
        apiClient =  new ApiClient(this, new ApiClient.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    resultView.setText(new String(responseBody));
                } catch (Exception e) {
                    resultView.setText(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Only the Throwable's message is shown; the status code and error body are
                // ignored.
                resultView.setText(error.getMessage());
            }
        });
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Loading" stays visible until onSuccess or onFailure replaces it.
                resultView.setText("Loading");
                // Surrounding whitespace is trimmed before the URL is passed to ApiClient.
                apiClient.request(urlField.getText().toString().trim());
                try {
                    // The keyboard is hidden only when a view has focus, because getCurrentFocus
                    // can return null. Failures are ignored.
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {

                }

            }
        });
    }


}
