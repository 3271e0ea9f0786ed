/*
 * Shows one tracked user's location as a marker on a Google map, with a reverse-geocoded address
 * above it. onCreate registers a callback with Dashboard, requests the map asynchronously and
 * shows a loading dialog. The location and the map can arrive in either order. When the map is
 * already there, the callback adds the marker; otherwise it stores the point and onMapReady adds
 * it. A timer in the dialog closes the screen with a toast if nothing arrives in time. Both marker
 * paths call dismissLoadingDialog, which stops that timer.
 */
package com.pelmelin;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.LocationSocketManager;
import com.pelmelin.utils.PreferenceManager;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady, which is how the callback knows whether it can draw yet.
     */
    GoogleMap map;
    /**
     * Written by the callback so that onMapReady can draw a location that arrived before the map
     * did.
     */
    LatLng location;
    String userName;
    /**
     * Replaced in each showLoadingDialog call; this is the timer that dismissLoadingDialog
     * cancels.
     */
    Timer timer;
    Dialog loadingDialog;
    TextView addressView;
    /**
     * Stored in Dashboard from onCreate; Dashboard calls it with a point, or reports that no
     * location is available.
     */
    Dashboard.LocationCallback locationCallback = new Dashboard.LocationCallback() {
        @Override
        public void onLocationReceived(LatLng point, String address) {
            Log.d("__Location::", "got data Map");
            // The address text is set even before the map is ready. reverseGeocode yields an empty
            // string when the lookup fails, and the address argument passed in is not used.
            addressView.setText(reverseGeocode(point.latitude, point.longitude));
            location = point;
            // Without a map only the point is kept; onMapReady later adds the marker and closes
            // the dialog.
            if (map != null) {
                dismissLoadingDialog();
                map.addMarker(new MarkerOptions().position(point).title(userName + "'s location"));
                // Both paths zoom to the same level of 12.8.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 12.8f));
            }
        }

        @Override
        public void onLocationUnavailable() {
            // No location means nothing to show, so the dialog is closed and the screen finishes.
            dismissLoadingDialog();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_layout);
        // Requires the starting intent to carry extras; the name is used as the title and in the
        // marker title.
        userName = getIntent().getExtras().getString("name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(userName);
        txtTitle.setTypeface(PreferenceManager.regularFont);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        addressView = (TextView) findViewById(R.id.txtAddress);
        TextView currentLocationView = (TextView) findViewById(R.id.txtCurrentLocation);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        addressView.setTypeface(PreferenceManager.regularFont);
        currentLocationView.setTypeface(PreferenceManager.regularFont);
        // The callback is registered before the map is requested, so a location that arrives first
        // is still stored.
        Dashboard.setLocationCallback(locationCallback);
        mapFragment.getMapAsync(this);
        // Shown last, after the asynchronous map request, so the wait covers both the map and the
        // location.
        showLoadingDialog();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only this device's own location layer needs a location permission; the tracked user's
        // marker is shown without one.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        if (location != null) {
            // The zoom cap is set only when a location is already known at this point.
            googleMap.setMaxZoomPreference(20.0f);
            dismissLoadingDialog();
            googleMap.addMarker(new MarkerOptions().position(location).title(userName + "'s location"));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 12.8f));
        }
        // Assigned after the check, so any later location goes through the callback path instead.
        map = googleMap;
    }

    private String reverseGeocode(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        String address = "";
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most one result

            // A non-null but empty list makes get(0) throw; the catch below handles it and an
            // empty string is returned.
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex returns -1 when there are no lines, so the loop does not
                // run. Each line is followed by ", ", so lines "A" and "B" give "A, B, ".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(
                            ", ");
                }
                address = strReturnedAddress.toString();
                Log.w("My Current loction:", ""
                        + strReturnedAddress.toString());
            } else {
                Log.w("My Current loction :", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current loction :", "Canont get Address!");
        }
        // Returns the empty string on every failure path, so callers always get text to display.
        return address;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationSocketManager.getInstance().setActivity(this);
    }

    private void showLoadingDialog() {

        // A new dialog is built on each call rather than reused.
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.requested_for_permission);
        TextView txtPleaseWait = (TextView) loadingDialog.findViewById(R.id.txtPleaseWait);
        TextView txtMessage = (TextView) loadingDialog.findViewById(R.id.txtMessage);
        Button btnCancel = (Button) loadingDialog.findViewById(R.id.btnCancel);
        txtPleaseWait.setTypeface(PreferenceManager.semiboldFont);
        txtMessage.setTypeface(PreferenceManager.regularFont);
        btnCancel.setTypeface(PreferenceManager.regularFont);
        final ProgressBar progressBar = (ProgressBar) loadingDialog.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // Ticks every 500 ms with no initial delay, adding 1 to the progress each time. Reaching
        // 100 takes about 100 × 0.5 s = 50 s before the screen gives up.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressBar.setProgress(progressBar.getProgress() + 1);
                if (progressBar.getProgress() >= 100) {
                    // Cancelled before the UI work is posted, so the timeout runs only once.
                    timer.cancel();
                    // The TimerTask runs on the timer's own thread, so the dialog, toast and
                    // finish are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(MapActivity.this, "Unable to get user's location.", Toast.LENGTH_LONG).show();
                            MapActivity.this.finish();
                        }
                    });
                }
            }
        }, 0, 500);
        // Cancel stops the timer first, so the timeout cannot fire after the screen has closed.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                try {
                    loadingDialog.dismiss();
                    MapActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog is skipped when the activity is already finishing, since showing one then can
        // fail.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * The timer is cancelled even when the dialog was already closed with back, so the timeout
     * cannot close a screen that has its location.
     */
    private void dismissLoadingDialog() {
        if (timer != null) {
            timer.cancel();
        }
        // dismiss is called only on a dialog that is showing; any error it throws is printed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
