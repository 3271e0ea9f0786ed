/*
 * Runs a GET through AsyncHttpClient and forwards each handler callback, start, success and
 * failure, unchanged to the ResponseListener given at construction. One ApiClient can issue
 * several requests, and all of them report to that same listener.
 */
package com.example.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** A plain GET whose outcome goes to a listener. */
public class ApiClient {
    private final Context context;
    private final ResponseListener listener;

    public interface ResponseListener {
        void onStart();

        /**
         * The body arrives as raw bytes, and decoding is left to the listener.
         */
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

        void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error);
    }

    public ApiClient(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void request(String url) {
        // Each call builds its own AsyncHttpClient, so no client settings carry over between
        // calls.
        new AsyncHttpClient().get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                listener.onFailure(statusCode, headers, errorResponse, error);
            }
        });
    }
}
