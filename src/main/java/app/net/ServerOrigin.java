package app.net;

/**
 * The one setting that points the app's server URLs (the cloud functions and the geocoding API)
 * at another origin: the system property "app.server.origin", e.g. "http://127.0.0.1:8080".
 * Unset, every URL stays as written.
 */
public class ServerOrigin {

    public static final String PROPERTY = "app.server.origin";

    /**
     * Replaces the scheme and host of url with the set origin and keeps its path and query, so
     * "https://functions.example/log_out" becomes origin + "/log_out". A "|" (the geocoding
     * result_type separator) goes as "%7C", which means the same to the server: the local server
     * takes only strict URIs.
     */
    public static String apply(String url) {
        String origin = System.getProperty(PROPERTY);
        if (origin == null || origin.equals("")) return url;

        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return origin + (pathStart < 0 ? "" : url.substring(pathStart).replace("|", "%7C"));
    }
}
