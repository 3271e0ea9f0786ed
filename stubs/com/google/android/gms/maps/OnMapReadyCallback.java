/** Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served; a renderer). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
