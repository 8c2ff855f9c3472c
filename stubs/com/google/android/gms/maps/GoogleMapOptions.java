// Stand-in for the Google Maps SDK (its map lives in Google Play services, not to be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** The options a map starts with: its camera only. */
public final class GoogleMapOptions {
    private CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
