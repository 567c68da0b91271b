package standin;

import android.location.Location;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the two place searches: Google Places nearby search
 * (/maps/api/place/nearbysearch/json with location, radius, keyword) and Foursquare's venue search
 * (/v2/venues/search with ll, radius, query, categoryId). Both answer from data/places/places.tsv
 * (kind, name, address, latitude, longitude): the places of the asked kind within the radius of
 * the point, nearest first, in each service's JSON shape.
 */
final class PlacesHandler implements HttpHandler {
    /** Foursquare's mosque category; a search without it asks for the kind named by its query. */
    private static final String MOSQUE_CATEGORY = "4bf58dd8d48988d138941735";
    /** A Foursquare search without a radius covers a city-wide area. */
    private static final double CITY_RADIUS = 50000;
    private final File placesFile;

    PlacesHandler(File placesFile) {
        this.placesFile = placesFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Parameters such as the Google key or Foursquare's client_id are never read, so every
        // request is answered.
        Map<String, String> query = StandInServer.parseForm(exchange.getRequestURI().getRawQuery());
        boolean google = exchange.getHttpContext().getPath().startsWith("/maps/");
        String[] point = query.get(google ? "location" : "ll").split(",");
        double lat = Double.parseDouble(point[0]);
        double lng = Double.parseDouble(point[1]);
        double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : CITY_RADIUS;
        String category = query.get("categoryId");
        String kind = google ? query.get("keyword")
                : category != null && category.contains(MOSQUE_CATEGORY) ? "mosque" : query.get("query");

        List<Object[]> found = new ArrayList<Object[]>();
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            String[] place = line.split("\t");
            if (line.startsWith("#") || !place[0].equals(kind)) {
                continue;
            }
            double distance = distance(lat, lng, Double.parseDouble(place[3]), Double.parseDouble(place[4]));
            if (distance <= radius) {
                found.add(new Object[]{place, distance});
            }
        }
        // Results here are nearest first, in one answer; Google's nearby search ranks by
        // prominence unless rankby=distance is given, and pages twenty results at a time.
        Collections.sort(found, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare((Double) a[1], (Double) b[1]);
            }
        });
        try {
            String body = (google ? googleAnswer(found) : foursquareAnswer(found)).toString();
            StandInServer.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject googleAnswer(List<Object[]> found) throws JSONException {
        JSONArray results = new JSONArray();
        for (Object[] entry : found) {
            String[] place = (String[]) entry[0];
            JSONObject location = new JSONObject().put("lat", Double.parseDouble(place[3]))
                    .put("lng", Double.parseDouble(place[4]));
            // Only name, vicinity and geometry are given, whereas Google's results also carry
            // fields such as place_id and types.
            results.put(new JSONObject().put("name", place[1]).put("vicinity", place[2])
                    .put("geometry", new JSONObject().put("location", location)));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    private static JSONObject foursquareAnswer(List<Object[]> found) throws JSONException {
        JSONArray venues = new JSONArray();
        for (Object[] entry : found) {
            String[] place = (String[]) entry[0];
            JSONObject location = new JSONObject().put("lat", Double.parseDouble(place[3]))
                    .put("lng", Double.parseDouble(place[4])).put("distance", Math.round((Double) entry[1]))
                    .put("formattedAddress", new JSONArray(place[2].split(", ")));
            // The ids come from the name's hash, unlike Foursquare's own venue ids, and hereNow is
            // always 0 rather than a live check-in count.
            venues.put(new JSONObject().put("id", "place-" + Integer.toHexString(place[1].hashCode())).put("name", place[1])
                    .put("location", location).put("hereNow", new JSONObject().put("count", 0)));
        }
        return new JSONObject().put("meta", new JSONObject().put("code", 200))
                .put("response", new JSONObject().put("venues", venues));
    }

    /** Distance in metres on the WGS84 ellipsoid. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
