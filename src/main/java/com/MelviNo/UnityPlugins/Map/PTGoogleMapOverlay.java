/*
 * Builds the views that sit over the map in the manager's dialog: a search column at the top and a
 * hidden details panel at the bottom. setupOverlay must run first, since it stores the manager and
 * creates every view that the other methods touch. Submitting a search and picking a result are
 * both reported through the manager's GoogleMapCallbacks. setDetailsPopup fills in and shows the
 * panel. routePlayground downloads a route on a new thread, parses it with DataParser, and posts
 * its polylines to the map on the main looper.
 */
package com.MelviNo.UnityPlugins.Map;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The views over the map in the dialog: a search field with its results, and a details popup for
 * the current pin, whose route is drawn on the map.
 */
public class PTGoogleMapOverlay {

  /**
   * The Directions web service that routePlayground asks.
   */
  public static String directionsUrl = "https://maps.googleapis.com/maps/api/directions/json";

  /**
   * Set only by setupOverlay; the other methods read it and the view fields, all of which stay
   * null until setupOverlay has run.
   */
  private PTGoogleMapManager _manager;
  private ListView _resultsView;
  private LinearLayout _detailView;
  private TextView _headingView;
  private TextView _nameView;
  private TextView _descView;

  public void setupOverlay(PTGoogleMapManager manager) {
    _manager = manager;
    // A light theme with white panels keeps the texts readable over the map.
    Context context = new ContextThemeWrapper(manager.getMapView().getContext(), android.R.style.Theme_Material_Light);

    LinearLayout searchLayout = new LinearLayout(context);
    searchLayout.setOrientation(LinearLayout.VERTICAL);

    EditText searchField = new EditText(context);
    searchField.setSingleLine();
    searchField.setHint("Search");
    searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchField.setBackgroundColor(Color.WHITE);
    // Only the search action is consumed (true) and reported; any other action returns false and
    // keeps its default handling.
    searchField.setOnEditorActionListener((view, actionId, event) -> {
      if (actionId != EditorInfo.IME_ACTION_SEARCH) {
        return false;
      }
      _manager.getMapCallback().OnSearchFieldEnteredDelegate(view.getText().toString());
      return true;
    });
    searchLayout.addView(searchField);

    _resultsView = new ListView(context);
    _resultsView.setBackgroundColor(Color.WHITE);
    // Stays hidden until showMapSearchResults fills it, and hides again once a row is picked.
    _resultsView.setVisibility(View.GONE);
    searchLayout.addView(_resultsView);

    _detailView = new LinearLayout(context);
    _detailView.setOrientation(LinearLayout.VERTICAL);
    _detailView.setBackgroundColor(Color.WHITE);
    _detailView.setVisibility(View.GONE);
    _headingView = new TextView(context);
    _nameView = new TextView(context);
    _descView = new TextView(context);
    _detailView.addView(_headingView);
    _detailView.addView(_nameView);
    _detailView.addView(_descView);
    Button closeButton = new Button(context);
    closeButton.setText("Close");
    // Close only hides the panel; its texts and any route line stay as they are.
    closeButton.setOnClickListener(view -> _detailView.setVisibility(View.GONE));
    _detailView.addView(closeButton);

    FrameLayout layout = new FrameLayout(context);
    // The FrameLayout stacks both parts at full width and content height, with the search column
    // pinned to the top and the details panel to the bottom.
    layout.addView(searchLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    layout.addView(_detailView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    // addContentView adds the frame on top of the dialog's existing content instead of replacing
    // it, so the map stays underneath.
    _manager.getDialog().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public View GetDetailView() {
    return _detailView;
  }

  /**
   * The arguments arrive as desc, name, heading but are shown top-down as heading, name, desc;
   * e.g. ("A gate of the old town", "Gate", "Sights") reads Sights, Gate, A gate of the old town.
   */
  public void setDetailsPopup(String desc, String name, String heading) {
    _headingView.setText(heading);
    _nameView.setText(name);
    _descView.setText(desc);
    _detailView.setVisibility(View.VISIBLE);
  }

  /**
   * Ids are matched to names by position, and picking a row whose position is past the end of
   * results_ids throws ArrayIndexOutOfBoundsException. Each call replaces both the adapter and the
   * click listener.
   */
  public void showMapSearchResults(String[] results_names, final String[] results_ids) {
    _resultsView.setAdapter(new ArrayAdapter<>(_resultsView.getContext(), android.R.layout.simple_list_item_1, results_names));
    _resultsView.setOnItemClickListener((parent, view, position, id) -> {
      // The list hides before the game hears of the pick.
      _resultsView.setVisibility(View.GONE);
      _manager.getMapCallback().OnSearchResultSelectedDelegate(results_ids[position]);
    });
    _resultsView.setVisibility(View.VISIBLE);
  }

  /**
   * Asks the Directions service for the route off the main thread, then draws it on the map.
   */
  public void routePlayground(final LatLng from, final LatLng to) {
    // The context is read here on the calling thread; the worker thread uses only this context and
    // the two points.
    final Context context = _manager.getMapView().getContext();
    new Thread(() -> {
      try {
        // For example, 52.52, 13.405 to 52.5163, 13.3777 gives
        // ?origin=52.52,13.405&destination=52.5163,13.3777.
        String url = directionsUrl + "?origin=" + from.latitude + "," + from.longitude
            + "&destination=" + to.latitude + "," + to.longitude;
        // The key comes from the manifest's meta-data; when it is absent, the request goes out
        // without a key parameter.
        ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String key = app.metaData == null ? null : app.metaData.getString("com.google.android.geo.API_KEY");
        if (key != null) {
          url += "&key=" + key;
        }
        String json;
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
          // "\\A" matches only at the start of the input, so next() returns the whole body as one
          // token; an empty body makes next() throw, and the catch below logs that.
          json = scanner.useDelimiter("\\A").next();
        }
        final List<List<HashMap<String, String>>> routes = new DataParser().parse(new JSONObject(json));
        // Map changes are posted to the main looper; each parsed route becomes one polyline, with
        // its points in the parsed order.
        new Handler(Looper.getMainLooper()).post(() -> {
          for (List<HashMap<String, String>> path : routes) {
            PolylineOptions line = new PolylineOptions();
            for (HashMap<String, String> point : path) {
              line.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
            }
            _manager.getMap().addPolyline(line);
          }
        });
      } catch (Exception e) {
        // Each failure before the post, whether in the network, the manifest lookup or the JSON,
        // is only logged: no line is drawn and the game gets no callback. Errors inside the posted
        // block, such as an unparsable coordinate, happen later on the main thread and are not
        // caught here.
        Log.e("PTGoogleMapOverlay", "The route could not be had", e);
      }
    }).start();
  }
}
