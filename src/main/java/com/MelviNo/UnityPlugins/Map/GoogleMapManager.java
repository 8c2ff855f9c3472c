/*
 * Hosts a Google MapView in a title-less, non-cancelable dialog placed over the Unity activity and
 * forwards map events to a GoogleMapCallbacks delegate. show builds the view, runs its onCreate
 * and onResume, sizes and shows the dialog, then requests the map asynchronously. onMapReady
 * stores the GoogleMap, registers this object as the click, camera-idle and marker listener, and
 * reports readiness. addMarker and clear do nothing until the map is ready, and dismiss hides the
 * dialog and stops the view. Back key events on the dialog are passed on to the activity.
 */
package com.MelviNo.UnityPlugins.Map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.unity3d.player.UnityPlayer;

public class GoogleMapManager implements
        DialogInterface.OnKeyListener,
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener
{
    protected Dialog _dialog;
    protected MapView _mapView;
    protected GoogleMap _map;
    protected GoogleMapCallbacks _mapCallback;
    /**
     * Camera target from the previous idle event, used for the deltas in onCameraIdle. Both start
     * at 0, so the first reported delta is the absolute value of the target itself.
     */
    double lastLat = 0;
    double lastLng = 0;

    public GoogleMap getMap() {
        return this._map;
    }

    public GoogleMapManager() {
        this._dialog = new Dialog(UnityPlayer.currentActivity);
        this._dialog.setCancelable(false);
        this._dialog.setOnKeyListener(this);
        // It must be requested before setContentView in show.
        this._dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this._map = googleMap;

        this._map.setOnCameraIdleListener(this);
        this._map.setOnMarkerClickListener(this);
        this._map.setOnMapClickListener(this);

        System.out.println("MARKERTEST 0");
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this._map.setMyLocationEnabled(true);
        }

        // Relies on _mapCallback, which show assigns right after getMapAsync.
        this._mapCallback.OnMapReadyDelegate();

        // Center the camera on the last known location when available
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            LocationManager locMan = (LocationManager)(UnityPlayer.currentActivity.getSystemService(Context.LOCATION_SERVICE));
            // With enabledOnly false the chosen provider may be switched off, and its last fix can
            // be null, in which case the camera stays where it is.
            String locationProvider = locMan.getBestProvider(new Criteria(), false);
            Location lastKnownLocation = locMan.getLastKnownLocation(locationProvider);

            if (lastKnownLocation == null) {
                return;
            }

            // Zoom level 14 around the last known fix.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()),
                            14);

            this._map.animateCamera(cameraUpdate);
        }

    }

    @Override
    public void onCameraIdle()
    {
        CameraPosition camera = this._map.getCameraPosition();
        // A target that moves from latitude 10.0 to 10.25 reports deltaLat 0.25.
        double deltaLat = Math.abs(lastLat-camera.target.latitude);
        double deltaLng = Math.abs(lastLng-camera.target.longitude);
        lastLat = camera.target.latitude;
        lastLng = camera.target.longitude;

        this._mapCallback.OnRegionChangedDelegate(camera.target.latitude, camera.target.longitude, deltaLat, deltaLng);
    }

    @Override
    public void onMapClick( LatLng latLng ) {
        this._mapCallback.OnMapClickedDelegate( latLng.latitude, latLng.longitude );
    }

    @Override
    public boolean onMarkerClick( Marker marker )
    {
        String markerName = "";
        if( marker.getTitle() != null )
        {
            markerName = marker.getTitle();
        }

        // The pin id passed on is the marker's snippet, not its title.
        this._mapCallback.OnPinSelectedDelegate(marker.getSnippet(), marker.getPosition().latitude, marker.getPosition().longitude);

        // Returning true consumes the click, so the map skips its default marker behaviour of
        // centering and opening an info window.
        return true;
    }

    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
        // Down and up are forwarded separately so the activity sees a full back press. Returning
        // false leaves the dialog's own handling, which does not cancel because setCancelable is
        // false.
        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            UnityPlayer.currentActivity.onKeyDown(keyCode, event);

        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            UnityPlayer.currentActivity.onKeyUp(keyCode, event);

        return false;
    }

    public void show(final int xpos, final int ypos, final int width, final int height, GoogleMapOptions options, GoogleMapCallbacks mapCallback) {
        RelativeLayout layout = new RelativeLayout(UnityPlayer.currentActivity);

        // The given options configure the map when the view is built.
        this._mapView = new MapView(UnityPlayer.currentActivity, options);
        this._mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(this._mapView);

        // A MapView used outside a fragment needs its lifecycle calls forwarded by hand; null
        // means no saved state is restored.
        this._mapView.onCreate(null);
        this._mapView.onResume();

        this._dialog.setContentView(layout);

        Window dialogWindow = this._dialog.getWindow();
        WindowUtils.ResizeWindow(dialogWindow, xpos, ypos, width, height);

        DialogUtils.ShowDialog(UnityPlayer.currentActivity, this._dialog);

        // The map arrives later through onMapReady, which uses the callback assigned on the next
        // line.
        this._mapView.getMapAsync(this);
        this._mapCallback = mapCallback;
    }

    public Marker addMarker(MarkerOptions markerOptions)
    {
        // Returns null before onMapReady has run.
        if (this._map == null) {
            return null;
        }

        return this._map.addMarker( markerOptions );
    }

    public void clear()
    {
        // Before the map is ready there is nothing to clear.
        if (this._map == null) {
            return;
        }

        this._map.clear();
    }

    public void dismiss() {
        if (this._dialog != null) {
            this._dialog.dismiss();
        }

        // show starts a new MapView each time, so the one it started is stopped and released here.
        if (this._mapView != null) {
            this._mapView.onPause();
            this._mapView.onDestroy();
        }
    }
}
