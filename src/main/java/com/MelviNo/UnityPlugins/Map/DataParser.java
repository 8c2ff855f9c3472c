/*
 * Turns a directions JSON response into one list of coordinate maps per route. parse walks routes,
 * then legs, then steps, and hands each step's polyline points string to decodePoly. It appends
 * one map with "lat" and "lng" strings for each decoded point, so all legs of a route flatten into
 * a single ordered list. decodePoly keeps running lat and lng integers across the points of one
 * string, because each encoded pair is a delta from the previous point.
 */
package com.MelviNo.UnityPlugins.Map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {
    public DataParser() {
    }

    /**
     * Throws JSONException if routes, legs, steps, polyline or points is missing. An empty routes
     * array gives an empty list, and a route whose steps decode to nothing still adds an empty
     * path.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<>();
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    List<LatLng> list = decodePoly((String)((JSONObject)((JSONObject) jSteps.get(k))
                            .get("polyline")).get("points"));
                    for (int l = 0; l < list.size(); l++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(list.get(l).latitude));
                        hm.put("lng", Double.toString(list.get(l).longitude));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    // Decodes an encoded polyline string into a list of coordinates
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 gives a 5-bit group in its low bits, with 32 set while
                // more groups follow. Groups stack lowest first, so b values 33 then 2 give result
                // 1 | (2 << 5) = 65. A string that ends mid-value makes charAt throw
                // StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit carries the sign. For example, result 5 gives ~(5>>1) = -3, and result
            // 4 gives 2. Values are deltas, so they add to the previous point.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            result = 0;
            shift = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            // The integers count units of 1e-5 degrees, so a running lat of 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 100000.0d, lng / 100000.0d));
        }
        return poly;
    }
}
