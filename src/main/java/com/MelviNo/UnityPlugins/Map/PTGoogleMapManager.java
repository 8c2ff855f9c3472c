/*
 * Extends the map manager with an overlay that shows a details popup, a route and search results.
 * onMapReady creates the overlay after the base setup, so overlay methods work only once the map
 * is ready. Marker clicks remember the clicked marker, and showMapPopupView uses it as the route
 * destination, starting from the device's last known location. Camera-idle reports are held back
 * while the overlay's detail view is visible.
 */
package com.MelviNo.UnityPlugins.Map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.unity3d.player.UnityPlayer;

/**
 * A sub class of {@link GoogleMapManager} adding a details overlay, routing and search results.
 */
public class PTGoogleMapManager extends GoogleMapManager {

  private PTGoogleMapOverlay _mapOverlay;

  /**
   * Last clicked marker, null until a marker is clicked; showMapPopupView reads it as the route
   * destination.
   */
  private Marker _currentMarker;

  public Dialog getDialog() {
    return _dialog;
  }

  public GoogleMapCallbacks getMapCallback() {
    return _mapCallback;
  }
  public MapView getMapView() {
    return _mapView;
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    super.onMapReady(googleMap);

    // Shows the button that centres the map on the device location.
    this._map.getUiSettings().setMyLocationButtonEnabled(true);

    _mapOverlay = new PTGoogleMapOverlay();
    _mapOverlay.setupOverlay(this);
  }

  @Override
  public void onCameraIdle() {
    // While the detail view is visible, region changes are not reported and lastLat and lastLng
    // are not updated, so the next delta spans from before the popup opened.
    if (_mapOverlay.GetDetailView().getVisibility() == View.VISIBLE) {
      return;
    }

    super.onCameraIdle();
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    _currentMarker = marker;
    // Stores the marker first so a popup shown in response to this click routes to it.
    return super.onMarkerClick(marker);
  }

  public void showMapPopupView(String desc, String name, String heading) {

    // The popup is filled in every case; a missing permission or a null last known location only
    // skips the route.
    _mapOverlay.setDetailsPopup(desc, name, heading);

    if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

      LocationManager locMan = (LocationManager)(UnityPlayer.currentActivity.getSystemService(Context.LOCATION_SERVICE));
      String locationProvider = locMan.getBestProvider(new Criteria(), false);
      Location lastKnownLocation = locMan.getLastKnownLocation(locationProvider);

      if (lastKnownLocation == null) {
        return;
      }

      LatLng currentLatLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
      LatLng destination = _currentMarker.getPosition();

      _mapOverlay.routePlayground(currentLatLng, destination);
    }
  }

  public void showMapSearchResults(
      String[] results_names,
      String[] results_ids) {
    // Both arrays are passed on to the overlay without change.
    _mapOverlay.showMapSearchResults(results_names, results_ids);
  }

}
