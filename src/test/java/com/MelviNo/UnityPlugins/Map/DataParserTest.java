/*
 * Checks DataParser.parse on small Directions-style JSON. The points of all steps in a route's
 * legs come out as one ordered list of "lat"/"lng" strings. An empty routes array gives an empty
 * list, and a route without "legs" throws JSONException.
 */
package com.MelviNo.UnityPlugins.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

  private static List<List<HashMap<String, String>>> parse(String json) throws JSONException {
    return new DataParser().parse(new JSONObject(json));
  }

  @Test
  public void pointsOfAllStepsComeInOrderWithTheirSigns() throws JSONException {
    // Deltas add up within a step; each step's polyline starts again from (0, 0).
    List<List<HashMap<String, String>>> routes = parse("{\"routes\":[{\"legs\":[{\"steps\":["
        + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},{\"polyline\":{\"points\":\"~tlLnnqC\"}}]}]}]}");

    assertEquals(1, routes.size());
    List<String> points = new ArrayList<>();
    for (HashMap<String, String> point : routes.get(0)) {
      points.add(point.get("lat") + "," + point.get("lng"));
    }
    // The third point is -2.2, -0.75, not 38.5, -121.7, which is what carrying on from the second
    // point would have given.
    assertEquals(List.of("38.5,-120.2", "40.7,-120.95", "-2.2,-0.75"), points);
  }

  @Test
  public void noRoutesGiveAnEmptyListAndAMissingArrayThrows() throws JSONException {
    assertTrue(parse("{\"routes\":[]}").isEmpty());
    // The route object exists but has no "legs" key, so the parse fails instead of skipping that
    // route.
    assertThrows(JSONException.class, () -> parse("{\"routes\":[{\"summary\":\"no legs\"}]}"));
  }
}
