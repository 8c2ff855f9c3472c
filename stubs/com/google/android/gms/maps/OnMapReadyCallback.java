// Stand-in for the Google Maps SDK (its map lives in Google Play services, not to be had here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
