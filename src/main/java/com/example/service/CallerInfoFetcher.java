package com.example.service;

import android.content.Context;

/** Skeleton: issue 8 joins this to SimDataLoader. */
public class CallerInfoFetcher {
    public CallerInfoFetcher(Context context) {
    }

    public interface CallerInfoListener {
        void onLookupFinished();

        void onSimNameLoaded(String simName);

        void onLocationLoaded(String locationName);

        void onSimNameError(String error);

        void onLocationError(String error);
    }

    public void fetchCallerInfo(String phone, String countryCode, CallerInfoListener listener) {
    }
}
