// Stand-in replacement of Google's Places and Geocoding web services (place autocomplete, place
// details, geocode) for local runs and tests: it searches a small list of US addresses it holds.
// LocalServer serves it under /google/, the app's google_api_link setting.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers three Google Maps web-service paths from five fixed US addresses: autocomplete matches
 * typed word prefixes and gives place-N ids, details resolves such an id, and geocode matches
 * street number and first street word.
 */
class Places implements HttpHandler {

    /** street number, route, city, state, state code, zip */
    private static final String[][] ADDRESSES = {
            {"1600", "Amphitheatre Parkway", "Mountain View", "California", "CA", "94043"},
            {"350", "Fifth Avenue", "New York", "New York", "NY", "10118"},
            {"100", "Main Street", "Springfield", "Illinois", "IL", "62701"},
            {"742", "Evergreen Terrace", "Springfield", "Oregon", "OR", "97477"},
            {"1200", "Lake Shore Drive", "Chicago", "Illinois", "IL", "60610"},
    };

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/google", "");
        Map<String, String> query = new HashMap<>();
        // No key parameter is read, so a request without a valid API key still succeeds here,
        // whereas Google answers REQUEST_DENIED.
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            if (path.equals("/maps/api/place/autocomplete/json")) {
                reply = autocomplete(query.getOrDefault("input", ""), query.get("components"));
            } else if (path.equals("/maps/api/place/details/json")) {
                reply = details(query.getOrDefault("place_id", ""));
            } else if (path.equals("/maps/api/geocode/json")) {
                reply = geocode(query.getOrDefault("address", ""));
            } else {
                reply = new JSONObject().put("status", "INVALID_REQUEST");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String[] words(String text) {
        return text.toLowerCase(Locale.US).replace('+', ' ').trim().split("[^a-z0-9]+");
    }

    private static String description(String[] a) {
        return a[0] + " " + a[1] + ", " + a[2] + ", " + a[4] + ", USA";
    }

    /** Addresses where each typed word begins a word of the address. */
    private static JSONObject autocomplete(String input, String components) throws Exception {
        JSONArray predictions = new JSONArray();
        boolean us = components == null || components.equalsIgnoreCase("country:us");
        for (int i = 0; us && !input.trim().isEmpty() && i < ADDRESSES.length; i++) {
            String address = " " + String.join(" ", words(description(ADDRESSES[i])));
            boolean all = true;
            for (String word : words(input)) {
                all &= address.contains(" " + word);
            }
            if (all) {
                predictions.put(new JSONObject().put("description", description(ADDRESSES[i])).put("place_id", "place-" + i));
            }
        }
        return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject details(String placeId) throws Exception {
        for (int i = 0; i < ADDRESSES.length; i++) {
            if (placeId.equals("place-" + i)) {
                return new JSONObject().put("result", result(i)).put("status", "OK");
            }
        }
        return new JSONObject().put("status", "NOT_FOUND");
    }

    /**
     * The address whose street number and first street word match the street given (the part
     * before the first comma), with its full spelling: "1600 amphitheatre pkwy, mtn view" finds
     * 1600 Amphitheatre Parkway, Mountain View.
     */
    private static JSONObject geocode(String address) throws Exception {
        String[] street = words(address.split(",")[0]);
        JSONArray results = new JSONArray();
        // An empty address gives ZERO_RESULTS here, whereas Google's geocoder answers
        // INVALID_REQUEST when the address is missing.
        for (int i = 0; street.length > 1 && i < ADDRESSES.length; i++) {
            String[] route = words(ADDRESSES[i][1]);
            if (street[0].equals(ADDRESSES[i][0]) && (route[0].startsWith(street[1]) || street[1].startsWith(route[0]))) {
                results.put(result(i));
            }
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject result(int i) throws Exception {
        String[] a = ADDRESSES[i];
        JSONArray components = new JSONArray()
                .put(component(a[0], a[0], "street_number"))
                .put(component(a[1], a[1], "route"))
                .put(component(a[2], a[2], "locality", "political"))
                .put(component(a[3], a[4], "administrative_area_level_1", "political"))
                .put(component("United States", "US", "country", "political"))
                .put(component(a[5], a[5], "postal_code"));
        // Results carry no geometry, unlike Google's geocode and details results, which include
        // the place's latitude and longitude.
        return new JSONObject().put("address_components", components).put("formatted_address", description(a))
                .put("place_id", "place-" + i);
    }

    private static JSONObject component(String longName, String shortName, String... types) throws Exception {
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray(types));
    }
}
