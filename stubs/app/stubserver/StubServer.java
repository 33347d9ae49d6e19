package app.stubserver;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.cloud.DbPaths;

/**
 * Stands in for the servers the app reaches by URL: the cloud functions at functions.example and
 * cloud-functions.example (log_out, append_logs_to_album, media_check_thumb, media_check_origin,
 * append_log_to_public), which work on the Realtime Database and Storage stand-ins under the
 * "DIVEROID" root, and the Google Geocoding API's reverse geocoding (/maps/api/geocode/json),
 * answered with the nearest place of GeocodePlaces.
 * A plain JDK HttpServer on 127.0.0.1 and a free port. The host calls start() and sets the system
 * property app.net.ServerOrigin.PROPERTY to baseUrl(), which points the app's URLs here.
 */
public class StubServer {

    /** Farther than this from every place, reverse geocoding answers ZERO_RESULTS. */
    public static final double MAX_PLACE_KM = 300;

    public static HttpServer server;
    public static ExecutorService executor;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/log_out", new FormHandler() {
                @Override
                public String answer(Map<String, String> form) throws Exception {
                    return logOut(form);
                }
            });
            server.createContext("/append_logs_to_album", new FormHandler() {
                @Override
                public String answer(Map<String, String> form) throws Exception {
                    return appendLogsToAlbum(form);
                }
            });
            server.createContext("/media_check_thumb", new FormHandler() {
                @Override
                public String answer(Map<String, String> form) throws Exception {
                    return mediaCheck(form, true);
                }
            });
            server.createContext("/media_check_origin", new FormHandler() {
                @Override
                public String answer(Map<String, String> form) throws Exception {
                    return mediaCheck(form, false);
                }
            });
            server.createContext("/append_log_to_public", new FormHandler() {
                @Override
                public String answer(Map<String, String> form) throws Exception {
                    return appendLogToPublic(form);
                }
            });
            server.createContext("/maps/api/geocode/json", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String reply;
                    try {
                        reply = reverseGeocode(parseForm(exchange.getRequestURI().getRawQuery()));
                    } catch (JSONException e) {
                        reply = "{\"status\":\"UNKNOWN_ERROR\",\"results\":[]}";
                    }
                    send(exchange, 200, "application/json; charset=UTF-8", reply);
                }
            });
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    // ###################################################################################
    // MARK: - cloud functions
    // ###################################################################################

    /**
     * Clears the device token the app wrote at userTextPath/deviceUUID on sign-in. Answers "OK".
     */
    public static String logOut(Map<String, String> form) {
        String uid = form.get("userID");
        String deviceUUID = form.get("deviceUUID");
        if (uid == null || deviceUUID == null) return "ERR";

        ref(DbPaths.userTextPath, ids(uid)).child(deviceUUID).setValue(null);
        return "OK";
    }

    /**
     * For each log, copies its media into the album's media of that day (ALBUM_DATE, the day
     * being the UTC date of the log id, as AlbumAccessManager files the log) and sets the day's
     * imgCount in the album's day (ALBUM_MEMBERS), beside the members' logs of that day. The app
     * writes the log entries after the "OK".
     */
    public static String appendLogsToAlbum(Map<String, String> form) throws InterruptedException {
        String uid = form.get("userID");
        String logIds = form.get("logIDs");
        String albumId = form.get("albumID");
        if (uid == null || logIds == null || albumId == null) return "ERR";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (String logId : logIds.split(",")) {
            if (logId.trim().equals("")) continue;
            Map<String, String> ids = ids(uid);
            ids.put(":lid", logId.trim());
            ids.put(":albumid", albumId);
            ids.put(":dateid", format.format(new Date(Long.parseLong(logId.trim()))));

            DataSnapshot media = read(ref(DbPaths.LOG_MEDIA_LIST, ids));
            if (media == null) continue;
            DatabaseReference dayRef = ref(DbPaths.ALBUM_DATE, ids);
            Map<String, Object> dayMedia = new HashMap<>();
            for (DataSnapshot item : media.getChildren()) {
                if (isDeleted(item)) continue;
                dayMedia.put(item.getKey(), item.getValue());
            }
            if (!dayMedia.isEmpty()) dayRef.updateChildren(dayMedia);

            int count = 0;
            DataSnapshot day = read(dayRef);
            if (day != null) {
                for (DataSnapshot item : day.getChildren()) {
                    if (!isDeleted(item)) count++;
                }
            }
            ref(DbPaths.ALBUM_MEMBERS, ids).child(ids.get(":dateid")).child("imgCount").setValue((long) count);
        }
        return "OK";
    }

    /**
     * Lists the log's media whose file is missing in storage under images/userID: the thumbnail
     * "thumb_" + name, or the original, with ".mp4" read as ".jpeg" the way MediaStorage names
     * them. Answers {"status":"OK","misThumb"|"misOrigin":[{fileName, mediaID, logID}]}.
     */
    public static String mediaCheck(Map<String, String> form, boolean thumb) throws Exception {
        String uid = form.get("userID");
        String logId = form.get("logID");
        JSONObject reply = new JSONObject();
        if (uid == null || logId == null) return reply.put("status", "ERR").toString();

        Map<String, String> ids = ids(uid);
        ids.put(":lid", logId);
        JSONArray missing = new JSONArray();
        DataSnapshot media = read(ref(DbPaths.LOG_MEDIA_LIST, ids));
        if (media != null) {
            for (DataSnapshot item : media.getChildren()) {
                if (isDeleted(item) || item.child("fileName").getValue() == null) continue;
                String fileName = item.child("fileName").getValue().toString().replace(".mp4", ".jpeg");
                if (fileName.equals("")) continue;
                if (thumb) fileName = "thumb_" + fileName;
                if (!stored("images/" + uid + "/" + fileName)) {
                    missing.put(new JSONObject()
                            .put("fileName", fileName)
                            .put("mediaID", Long.parseLong(item.getKey()))
                            .put("logID", Long.parseLong(logId)));
                }
            }
        }
        return reply.put("status", "OK").put(thumb ? "misThumb" : "misOrigin", missing).toString();
    }

    /**
     * Copies the log at tripLogPath to the public tree PUBLIC/userData/userID/log/logID (the node
     * UserDataLoader counts shared logs in). Answers {"status":"OK","result":"userID/logID"}, the
     * part of the share link after its host.
     */
    public static String appendLogToPublic(Map<String, String> form) throws Exception {
        String uid = form.get("userID");
        String tripId = form.get("tripID");
        String logId = form.get("logID");
        JSONObject reply = new JSONObject();
        if (uid == null || tripId == null || logId == null) return reply.put("status", "ERR").toString();

        Map<String, String> ids = ids(uid);
        ids.put(":tid", tripId);
        ids.put(":lid", logId);
        DataSnapshot log = read(ref(DbPaths.tripLogPath, ids));
        if (log == null || log.getValue() == null) return reply.put("status", "ERR").toString();

        FirebaseDatabase.getInstance().getReference("PUBLIC")
                .child("userData").child(uid).child("log").child(logId).setValue(log.getValue());
        return reply.put("status", "OK").put("result", uid + "/" + logId).toString();
    }

    // ###################################################################################
    // MARK: - geocoding
    // ###################################################################################

    /**
     * Answers latlng=LAT,LNG with the nearest place of GeocodePlaces, most specific result first:
     * locality, region (when the row has one), country. Other parameters are not read.
     */
    public static String reverseGeocode(Map<String, String> query) throws JSONException {
        // No API key is checked here, where the Geocoding API answers REQUEST_DENIED without a
        // valid one; language and result_type are ignored too.
        JSONObject reply = new JSONObject();
        JSONArray results = new JSONArray();
        reply.put("results", results);

        String[] latLng = query.containsKey("latlng") ? query.get("latlng").split(",") : new String[0];
        double lat, lng;
        try {
            lat = Double.parseDouble(latLng[0]);
            lng = Double.parseDouble(latLng[1]);
        } catch (RuntimeException e) {
            return reply.put("status", "INVALID_REQUEST").toString();
        }

        String[] nearest = null;
        double nearestKm = MAX_PLACE_KM;
        for (String[] place : GeocodePlaces.PLACES) {
            double km = distanceKm(lat, lng, Double.parseDouble(place[3]), Double.parseDouble(place[4]));
            if (km <= nearestKm) {
                nearest = place;
                nearestKm = km;
            }
        }
        if (nearest == null) return reply.put("status", "ZERO_RESULTS").toString();

        String country = nearest[2];
        String region = nearest[1].equals("") ? "" : nearest[1] + ", " + country;
        // The Geocoding API puts street-level results ahead of the locality; here the locality
        // always comes first.
        results.put(geocodeResult(nearest[0] + ", " + (region.equals("") ? country : region), "locality", nearest));
        if (!region.equals("")) results.put(geocodeResult(region, "administrative_area_level_1", nearest));
        results.put(geocodeResult(country, "country", nearest));
        return reply.put("status", "OK").toString();
    }

    /**
     * Each result has only formatted_address, types and geometry.location; the Geocoding API also
     * sends address_components and place_id.
     */
    public static JSONObject geocodeResult(String address, String type, String[] place) throws JSONException {
        JSONObject location = new JSONObject()
                .put("lat", Double.parseDouble(place[3]))
                .put("lng", Double.parseDouble(place[4]));
        return new JSONObject()
                .put("formatted_address", address)
                .put("types", new JSONArray().put(type).put("political"))
                .put("geometry", new JSONObject().put("location", location));
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ###################################################################################
    // MARK: - database
    // ###################################################################################

    public static Map<String, String> ids(String uid) {
        Map<String, String> ids = new HashMap<>();
        ids.put(":uid", uid);
        return ids;
    }

    /**
     * The reference of a DbPaths pattern under "DIVEROID", each placeholder replaced from ids.
     */
    public static DatabaseReference ref(String[] pattern, Map<String, String> ids) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("DIVEROID");
        for (String segment : pattern) {
            if (ids.containsKey(segment)) segment = ids.get(segment);
            ref = ref.child(segment);
        }
        return ref;
    }

    /**
     * One read of ref; null when it fails or takes longer than ten seconds.
     */
    public static DataSnapshot read(DatabaseReference ref) throws InterruptedException {
        final DataSnapshot[] result = new DataSnapshot[1];
        final CountDownLatch done = new CountDownLatch(1);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
                done.countDown();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    public static boolean isDeleted(DataSnapshot media) {
        return Boolean.TRUE.equals(media.child("deleted").getValue());
    }

    /**
     * Whether storage holds a file at path under "DIVEROID", asked the way a client asks: its
     * download URL is found or not.
     */
    public static boolean stored(String path) throws InterruptedException {
        try {
            Tasks.await(FirebaseStorage.getInstance().getReference("DIVEROID").child(path).getDownloadUrl(), 10, TimeUnit.SECONDS);
            return true;
        } catch (ExecutionException | TimeoutException e) {
            return false;
        }
    }

    // ###################################################################################
    // MARK: - HTTP
    // ###################################################################################

    /**
     * A POST of form fields answered with the text answer() returns.
     */
    public abstract static class FormHandler implements HttpHandler {
        public abstract String answer(Map<String, String> form) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String reply;
            int code = 200;
            try {
                reply = answer(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                code = 500;
                reply = "ERR";
            }
            send(exchange, code, "text/plain; charset=UTF-8", reply);
        }
    }

    /**
     * Splits "a=1&b=2" into its decoded pairs.
     */
    public static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
