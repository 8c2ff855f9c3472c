/*
 * Plays a whole session against PTGoogleMapManager under Robolectric and prints each step and each
 * callback, so the output reads as a script of what the game sees. run() first points the
 * overlay's directions URL at a local DirectionsServer and gives the device a location permission
 * and a last known location. It then shows the map and works through pins, taps, camera moves, the
 * details popup with its route, search and the back key, and finally dismisses the map. The map's
 * ready and camera-idle events arrive as posts to the main looper, so each step that waits on them
 * calls idle() before reading the map. The static helpers at the end are shared with
 * PTGoogleMapManagerTest.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MelviNo.UnityPlugins.Map.GoogleMapCallbacks;
import com.MelviNo.UnityPlugins.Map.PTGoogleMapManager;
import com.MelviNo.UnityPlugins.Map.PTGoogleMapOverlay;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.unity3d.player.UnityPlayer;

import directions.DirectionsServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part under Robolectric (not a test: the plain test run leaves it out). It shows
 * the map, adds pins, plays the user's taps and keys, and prints every callback that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {

    /** The game's activity, which hears the back key that the map dialog forwards. */
    public static class GameActivity extends Activity {
        /**
         * Returning true marks the key as handled; only whether the key is the back key gets
         * printed, so any other key shows as false.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            System.out.println("activity: onKeyDown, back key " + (keyCode == KeyEvent.KEYCODE_BACK));
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            System.out.println("activity: onKeyUp, back key " + (keyCode == KeyEvent.KEYCODE_BACK));
            return true;
        }
    }

    /** The game's callbacks (in Unity, an AndroidJavaProxy). */
    static class PrintingCallbacks implements GoogleMapCallbacks {
        public void OnSearchFieldEnteredDelegate(String searchFieldValue) {
            System.out.println("callback: OnSearchFieldEnteredDelegate " + searchFieldValue);
        }

        public void OnSearchResultSelectedDelegate(String searchResultId) {
            System.out.println("callback: OnSearchResultSelectedDelegate " + searchResultId);
        }

        public void OnMapReadyDelegate() {
            System.out.println("callback: OnMapReadyDelegate");
        }

        public void OnMapClickedDelegate(double latitude, double longitude) {
            System.out.println("callback: OnMapClickedDelegate " + latitude + ", " + longitude);
        }

        /**
         * The deltas are absolute changes from the camera's previous reported rest;
         * PTGoogleMapManagerTest expects (0, 0) as that rest before the first report.
         */
        public void OnRegionChangedDelegate(double latitude, double longitude, double deltaLatitude, double deltaLongitude) {
            System.out.println("callback: OnRegionChangedDelegate " + latitude + ", " + longitude
                    + " delta " + deltaLatitude + ", " + deltaLongitude);
        }

        /**
         * pinId is the pin's snippet, e.g. "pin-1" for the Gate pin that run() adds.
         */
        public void OnPinSelectedDelegate(String pinId, double latitude, double longitude) {
            System.out.println("callback: OnPinSelectedDelegate " + pinId + " at " + latitude + ", " + longitude);
        }
    }

    @Test
    public void run() throws Exception {
        DirectionsServer directions = new DirectionsServer();
        // directionsUrl is a static field, so it must be set before any route is asked for, and
        // every overlay made afterwards asks this local server too.
        PTGoogleMapOverlay.directionsUrl = directions.url();

        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // UnityPlayer.currentActivity is static and is set before the manager is built or shown,
        // the same order PTGoogleMapManagerTest keeps in setUp.
        UnityPlayer.currentActivity = activity;
        // With both the permission and a last known location given, PTGoogleMapManagerTest expects
        // show() to turn the location layer on and move the camera to 52.52, 13.405 at zoom 14,
        // replacing the options' 48.85, 2.35 at zoom 5.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        giveLastKnownLocation(activity, 52.52, 13.405);

        PTGoogleMapManager manager = new PTGoogleMapManager();
        GoogleMapOptions options = new GoogleMapOptions().camera(CameraPosition.fromLatLngZoom(new LatLng(48.85, 2.35), 5));
        // The rectangle is x 40, y 80, 600 wide and 900 tall, measured from the screen's top-left
        // corner; the printout below reads these values back from the window attributes.
        manager.show(40, 80, 600, 900, options, new PrintingCallbacks());
        WindowManager.LayoutParams window = manager.getDialog().getWindow().getAttributes();
        System.out.println("dialog: showing " + manager.getDialog().isShowing() + " at x " + window.x + ", y " + window.y
                + ", " + window.width + " x " + window.height);
        // MapView hands the map over through a main-looper post, so the map is not ready, and the
        // camera has not moved, until this idle runs.
        idle();
        CameraPosition camera = manager.getMap().getCameraPosition();
        System.out.println("map: my location " + manager.getMap().isMyLocationEnabled() + ", camera at "
                + camera.target.latitude + ", " + camera.target.longitude + " zoom " + camera.zoom);

        // This pin only shows what clear() does: the count printed goes from 1 to 0 before the two
        // kept pins are added.
        manager.addMarker(new MarkerOptions().position(new LatLng(52.51, 13.39)).title("Old pin").snippet("pin-0"));
        System.out.println("map: pins " + manager.getMap().getMarkers().size());
        manager.clear();
        System.out.println("map: pins after clear " + manager.getMap().getMarkers().size());
        // The snippet is what the pin callback reports as the pin's id.
        Marker pin = manager.addMarker(new MarkerOptions().position(new LatLng(52.5163, 13.3777)).title("Gate").snippet("pin-1"));
        manager.addMarker(new MarkerOptions().position(new LatLng(52.5079, 13.3376)).title("Zoo").snippet("pin-2"));
        System.out.println("map: pins " + manager.getMap().getMarkers().size());

        System.out.println("user: taps the map");
        // The map never reports taps by itself, so the user's taps are played by calling the
        // manager's listener methods directly.
        manager.onMapClick(new LatLng(52.53, 13.41));
        System.out.println("user: taps the pin " + pin.getTitle());
        manager.onMarkerClick(pin);
        System.out.println("user: pans the map");
        // animateCamera sets the camera at once but posts the camera-idle event, so the region
        // change is printed only during the idle that follows.
        manager.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.4), 14));
        idle();

        // Arguments go description, name, heading; the panel shows them from the top as heading,
        // name, description.
        manager.showMapPopupView("A gate of the old town", "Gate", "Sights");
        // The first Button found in the dialog is taken as the panel's close button, so its parent
        // is the details panel, whose first three children are the texts.
        ViewGroup popup = (ViewGroup) find(manager.getDialog().getWindow().getDecorView(), Button.class).getParent();
        System.out.println("popup: shown " + (popup.getVisibility() == View.VISIBLE) + ": "
                + ((TextView) popup.getChildAt(0)).getText() + " / " + ((TextView) popup.getChildAt(1)).getText()
                + " / " + ((TextView) popup.getChildAt(2)).getText());
        // The route is fetched on a background thread and drawn through a main-looper post;
        // PTGoogleMapManagerTest expects it to run from the last known location to the tapped Gate
        // pin.
        List<LatLng> route = waitForRoute(manager).getPoints();
        LatLng first = route.get(0);
        LatLng last = route.get(route.size() - 1);
        System.out.println("route: " + route.size() + " points, from " + first.latitude + ", " + first.longitude
                + " to " + last.latitude + ", " + last.longitude);
        System.out.println("user: pans the map while the popup shows (no region change expected)");
        manager.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.51, 13.38), 15));
        idle();
        System.out.println("user: closes the popup");
        // Closing only hides the panel; the route line drawn earlier stays on the map.
        find(popup, Button.class).performClick();
        System.out.println("popup: shown " + (popup.getVisibility() == View.VISIBLE));

        EditText searchField = find(manager.getDialog().getWindow().getDecorView(), EditText.class);
        System.out.println("user: searches for 'museum'");
        searchField.setText("museum");
        // Firing IME_ACTION_SEARCH sends the field's text to OnSearchFieldEnteredDelegate; the
        // overlay ignores any other editor action.
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Names and ids are matched by position, and the results list becomes visible only from
        // this call on.
        manager.showMapSearchResults(new String[] {"Old Museum", "New Museum"}, new String[] {"id-17", "id-42"});
        ListView results = find(manager.getDialog().getWindow().getDecorView(), ListView.class);
        System.out.println("results: " + results.getAdapter().getCount() + " shown; user picks " + results.getAdapter().getItem(1));
        // Position 1 picks "New Museum", so the callback receives "id-42" and the list hides
        // again.
        results.performItemClick(null, 1, 1);

        System.out.println("user: presses back on the map");
        // Both halves of the press go through the dialog; the activity prints them, and
        // PTGoogleMapManagerTest expects the dialog to stay open.
        manager.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        manager.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // The dialog reports itself as not showing after this; the local server is stopped only
        // once the map has closed.
        manager.dismiss();
        System.out.println("dialog: showing " + manager.getDialog().isShowing());
        directions.stop();
    }

    /** Gives the device a last known location at the provider that the plug-in reads. */
    public static void giveLastKnownLocation(Context context, double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing false lets a disabled provider be chosen, so a provider is named even when none
        // is enabled.
        String provider = locationManager.getBestProvider(new Criteria(), false);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(provider, location);
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        // Runs the tasks already due on the main looper; the map-ready and camera-idle posts carry
        // no delay, so a single call delivers them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the route that the overlay asks for off the main thread, then draws on it. */
    public static Polyline waitForRoute(PTGoogleMapManager manager) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about 5 seconds; each round idles so that the
        // main-looper post that adds the polyline gets a chance to run.
        for (int i = 0; i < 500 && manager.getMap().getPolylines().isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        // If no line arrived in time the list is still empty, and get(0) throws
        // IndexOutOfBoundsException, which ends the run.
        return manager.getMap().getPolylines().get(0);
    }

    /** The first view of the given type in the tree, as the user sees it on screen. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The root itself may match; otherwise the children are searched depth first in index
        // order, and the first match in that order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Returns null when no view in the tree has the type.
        return null;
    }
}
