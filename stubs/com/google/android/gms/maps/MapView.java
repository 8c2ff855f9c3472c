// Stand-in for the Google Maps SDK (its map lives in Google Play services, not to be had here).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A plain view that holds one GoogleMap, started at the options' camera. */
public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(options == null ? null : options.getCamera());
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Releases the map: its location layer stops and its pins and lines go. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
        map.clear();
    }

    /** Hands the map to the callback on the main thread, as the SDK does once the map is loaded. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
