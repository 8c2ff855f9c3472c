package com.MelviNo.UnityPlugins.Map;

/**
 * Delegate for setting callbacks.
 */
public interface GoogleMapCallbacks {
    // search field value has been entered
    void OnSearchFieldEnteredDelegate( String searchFieldValue );

    // one of the search results has been selected
    void OnSearchResultSelectedDelegate( String searchResultId );

    // map has completed initialization
    void OnMapReadyDelegate();

    // map has been clicked
    void OnMapClickedDelegate( double latitude, double longitude );

    // map region has changed
    void OnRegionChangedDelegate( double latitude, double longitude, double deltaLatitude, double deltaLongitude );

    // map pin has been clicked
    void OnPinSelectedDelegate(String pinId, double latitude, double longitude);
}
