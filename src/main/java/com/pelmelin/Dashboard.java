package com.pelmelin;

import android.support.v7.app.AppCompatActivity;

/** Skeleton: filled in by its issue. */
public class Dashboard extends AppCompatActivity {
    public static android.os.Handler handler;

    public interface LocationCallback {
        void onLocationReceived(com.google.android.gms.maps.model.LatLng point, String address);

        void onLocationUnavailable();
    }

    public static void setLocationCallback(LocationCallback callback) {
    }
}
