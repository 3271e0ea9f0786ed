package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.example.util.ApiConstants;
import com.example.util.CharShifter;

/** The privacy-policy page, opened from SplashActivity's policy link. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(CharShifter.decode(ApiConstants.PRIVACY_POLICY_URL));
    }
}
