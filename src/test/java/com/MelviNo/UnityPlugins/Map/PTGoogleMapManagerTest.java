/*
 * Drives PTGoogleMapManager only through its public methods, as the game would, and checks the
 * results on the map, the dialog and a Mockito mock of GoogleMapCallbacks. setUp builds a fresh
 * activity, sets it on UnityPlayer and creates a new manager for each test. showMap grants the
 * permission and sets the location as asked, then shows the map and idles so that the map-ready
 * post has run. Taps are played by calling the manager's listener methods, and camera moves go
 * through animateCamera followed by idle. The helpers come from MapExample.
 */
package com.MelviNo.UnityPlugins.Map;

import static example.MapExample.find;
import static example.MapExample.giveLastKnownLocation;
import static example.MapExample.idle;
import static example.MapExample.waitForRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyDouble;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.unity3d.player.UnityPlayer;

import directions.DirectionsServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in as the game drives it: through PTGoogleMapManager's public methods. */
@RunWith(RobolectricTestRunner.class)
public class PTGoogleMapManagerTest {

  public static class GameActivity extends Activity {
    /**
     * Each key press is recorded as "down <code>" or "up <code>"; the back key's code is 4.
     */
    final List<String> keys = new ArrayList<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      keys.add("down " + keyCode);
      return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
      keys.add("up " + keyCode);
      return true;
    }
  }

  /**
   * The mock records every callback the manager makes, so tests verify calls instead of reading
   * printed output; JUnit creates a new instance, and a new mock, for each test.
   */
  private final GoogleMapCallbacks callbacks = mock(GoogleMapCallbacks.class);
  private GameActivity activity;
  private PTGoogleMapManager manager;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    UnityPlayer.currentActivity = activity;
    manager = new PTGoogleMapManager();
  }

  /**
   * The permission and the location must be in place before show(), and the idle afterwards
   * delivers the map-ready post before any assertion reads the map.
   */
  private void showMap(boolean granted, boolean located) {
    if (granted) {
      shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    if (located) {
      giveLastKnownLocation(activity, 52.52, 13.405);
    }
    manager.show(40, 80, 600, 900, new GoogleMapOptions().camera(CameraPosition.fromLatLngZoom(new LatLng(48.85, 2.35), 5)), callbacks);
    idle();
  }

  /**
   * onMarkerClick must return true, marking the tap as consumed.
   */
  private Marker tapPin() {
    Marker pin = manager.addMarker(new MarkerOptions().position(new LatLng(52.5163, 13.3777)).title("Gate").snippet("pin-1"));
    assertTrue(manager.onMarkerClick(pin));
    return pin;
  }

  @Test
  public void showOpensTheDialogAtTheRectangleAndCentersTheMapOnTheLastKnownLocation() {
    showMap(true, true);

    assertTrue(manager.getDialog().isShowing());
    WindowManager.LayoutParams window = manager.getDialog().getWindow().getAttributes();
    assertEquals(Gravity.TOP | Gravity.LEFT, window.gravity);
    assertEquals(List.of(40, 80, 600, 900), List.of(window.x, window.y, window.width, window.height));
    verify(callbacks).OnMapReadyDelegate();
    assertTrue(manager.getMap().isMyLocationEnabled());
    assertTrue(manager.getMap().getUiSettings().isMyLocationButtonEnabled());
    CameraPosition camera = manager.getMap().getCameraPosition();
    // The last known location replaces the options' camera: the target becomes 52.52, 13.405 and
    // the zoom 14 instead of 5.
    assertEquals(List.of(52.52, 13.405, 14.0), List.of(camera.target.latitude, camera.target.longitude, (double) camera.zoom));
  }

  @Test
  public void withoutLastKnownLocationOrPermissionTheCameraStaysWhereTheOptionsPutIt() {
    // Granted but without a location: the location layer is on, yet the camera stays at the
    // options' 48.85.
    showMap(true, false);
    assertTrue(manager.getMap().isMyLocationEnabled());
    assertEquals(48.85, manager.getMap().getCameraPosition().target.latitude, 0);

    manager.dismiss();
    // The permission is denied before a second manager is shown, so this case has a location but
    // no permission; the mock, shared across both managers, ends with two map-ready calls.
    shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    manager = new PTGoogleMapManager();
    showMap(false, true);
    verify(callbacks, times(2)).OnMapReadyDelegate();
    assertFalse(manager.getMap().isMyLocationEnabled());
    assertEquals(48.85, manager.getMap().getCameraPosition().target.latitude, 0);
  }

  @Test
  public void addMarkerPutsAPinOnTheReadyMapAndClearEmptiesIt() {
    // Before show() the map is not ready, and addMarker returns null.
    assertNull(manager.addMarker(new MarkerOptions().position(new LatLng(1, 2))));
    showMap(false, false);

    Marker pin = manager.addMarker(new MarkerOptions().position(new LatLng(1, 2)).snippet("pin-1"));
    assertEquals(List.of(pin), manager.getMap().getMarkers());
    manager.clear();
    assertTrue(manager.getMap().getMarkers().isEmpty());
  }

  @Test
  public void mapTapsPinTapsAndCameraMovesReachTheGame() {
    showMap(false, false);

    manager.onMapClick(new LatLng(1.5, 2.5));
    verify(callbacks).OnMapClickedDelegate(1.5, 2.5);
    tapPin();
    verify(callbacks).OnPinSelectedDelegate("pin-1", 52.5163, 13.3777);
    // The first change is measured from (0, 0), the next from the camera's previous rest.
    manager.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 20), 12));
    idle();
    manager.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(11, 18), 12));
    idle();
    // The deltas are absolute differences: the first is from (0, 0), giving 10, 20; the second is
    // |11 − 10| = 1 and |18 − 20| = 2.
    verify(callbacks).OnRegionChangedDelegate(10, 20, 10, 20);
    verify(callbacks).OnRegionChangedDelegate(11, 18, 1, 2);
  }

  @Test
  public void backKeyOnTheMapReachesTheGameActivity() {
    showMap(false, false);

    manager.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    manager.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // Both events reach the activity in order, and the dialog does not close on the back key.
    assertEquals(List.of("down 4", "up 4"), activity.keys);
    assertTrue(manager.getDialog().isShowing());
  }

  @Test
  public void popupShowsThePinsTextsAndTheRouteToItAndHoldsRegionChangesUntilClosed() throws Exception {
    DirectionsServer directions = new DirectionsServer();
    PTGoogleMapOverlay.directionsUrl = directions.url();
    // try/finally stops the local server even when an assertion fails.
    try {
      showMap(true, true);
      // Tapping the pin makes it the route's target; the route starts at the last known location
      // given by showMap.
      tapPin();
      manager.showMapPopupView("A gate of the old town", "Gate", "Sights");

      ViewGroup popup = (ViewGroup) find(manager.getDialog().getWindow().getDecorView(), Button.class).getParent();
      assertEquals(View.VISIBLE, popup.getVisibility());
      List<String> texts = new ArrayList<>();
      for (int i = 0; i < 3; i++) {
        texts.add(((TextView) popup.getChildAt(i)).getText().toString());
      }
      // The texts appear in the reverse of the argument order: heading, name, description.
      assertEquals(List.of("Sights", "Gate", "A gate of the old town"), texts);
      List<LatLng> route = waitForRoute(manager).getPoints();
      assertEquals(List.of(52.52, 13.405, 52.5163, 13.3777), List.of(route.get(0).latitude, route.get(0).longitude,
          route.get(route.size() - 1).latitude, route.get(route.size() - 1).longitude));

      manager.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 20), 12));
      idle();
      // The single region change is the move to the last known location during show; the pan under
      // the open popup adds none.
      verify(callbacks, times(1)).OnRegionChangedDelegate(anyDouble(), anyDouble(), anyDouble(), anyDouble());
      find(popup, Button.class).performClick();
      assertEquals(View.GONE, popup.getVisibility());
      manager.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 20), 12));
      idle();
      // The delta is measured from 52.52, 13.405, not from the held 10, 20: |52.52 − 10| = 42.52
      // and |13.405 − 20| = 6.595.
      verify(callbacks).OnRegionChangedDelegate(10, 20, Math.abs(52.52 - 10), Math.abs(13.405 - 20));
    } finally {
      directions.stop();
    }
  }

  @Test
  public void searchReportsTheSubmittedTextAndThePickedResultsId() {
    showMap(false, false);

    EditText searchField = find(manager.getDialog().getWindow().getDecorView(), EditText.class);
    searchField.setText("museum");
    searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    verify(callbacks).OnSearchFieldEnteredDelegate("museum");
    manager.showMapSearchResults(new String[] {"Old Museum", "New Museum"}, new String[] {"id-17", "id-42"});
    ListView results = find(manager.getDialog().getWindow().getDecorView(), ListView.class);
    assertEquals(View.VISIBLE, results.getVisibility());
    assertEquals("New Museum", results.getAdapter().getItem(1));
    // Position 1 maps to the second id, "id-42".
    results.performItemClick(null, 1, 1);
    verify(callbacks).OnSearchResultSelectedDelegate("id-42");
  }

  @Test
  public void dismissClosesTheMapAndReleasesIt() {
    showMap(true, false);

    manager.dismiss();
    assertFalse(manager.getDialog().isShowing());
    // Dismissing is expected to release the map, so its location layer is off even though the
    // permission was granted.
    assertFalse(manager.getMap().isMyLocationEnabled());
  }
}
