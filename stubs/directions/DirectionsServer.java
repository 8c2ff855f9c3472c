/*
 * Stand-in for the Directions web service: a small HTTP server on 127.0.0.1 that answers a
 * directions request with a straight route from its origin to its destination, as one step whose
 * polyline is encoded as the service encodes polylines, in the service's JSON shape.
 */
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DirectionsServer {
    private final HttpServer server;

    /** Starts the server on a free port of 127.0.0.1. */
    public DirectionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/directions/json", this::answer);
        server.start();
    }

    /** The address to ask in place of the real service's. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/json";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        byte[] body = route(query.get("origin"), query.get("destination")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A straight route: the origin, then the destination, each given as "lat,lng". */
    private static String route(String origin, String destination) {
        try {
            StringBuilder points = new StringBuilder();
            long[] previous = new long[2];
            for (String place : new String[] {origin, destination}) {
                String[] latLng = place.split(",");
                for (int i = 0; i < 2; i++) {
                    long value = Math.round(Double.parseDouble(latLng[i].trim()) * 100000);
                    encode(value - previous[i], points);
                    previous[i] = value;
                }
            }
            JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", points.toString()));
            JSONObject leg = new JSONObject().put("steps", new JSONArray().put(step));
            JSONArray routes = new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg)));
            return new JSONObject().put("status", "OK").put("routes", routes).toString();
        } catch (JSONException | RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
    }

    /** One value of an encoded polyline: sign in the low bit, then 5-bit chunks offset by 63. */
    private static void encode(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
