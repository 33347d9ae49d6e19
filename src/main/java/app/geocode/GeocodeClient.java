/*
 * Builds Google reverse-geocoding requests for a coordinate and sends them on a shared Volley
 * queue, passing the JSON text to the caller's listener. Both queues are static, so the first
 * instance creates and starts them and later instances reuse them. Request errors go to a listener
 * that does nothing.
 */
package app.geocode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import com.vallerix.divecomputer.R;

import app.net.ServerOrigin;

import java.util.Locale;

public class GeocodeClient {
    public Context context;
    public Response.ErrorListener fallbackListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    public static RequestQueue geocodeQueue, cacheQueue;

    static public boolean noNetworkWarned = false;


    /**
     * The queues are created only when still null, so this is cheap after the first instance.
     */
    public GeocodeClient(Context con) {
        context = con;
        if (geocodeQueue == null) initCaches(context);
    }

    /**
     * Each queue gets its own one-megabyte disk cache in the app cache folder and is started at
     * once, so requests added later are processed without a further start call.
     */
    public static void initCaches(Context context) {
        if (cacheQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap

            BasicNetwork network = new BasicNetwork(new HurlStack());
            cacheQueue = new RequestQueue(cache, network);
            cacheQueue.start();
        }

        if (geocodeQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap

            BasicNetwork network = new BasicNetwork(new HurlStack());
            geocodeQueue = new RequestQueue(cache, network);
            geocodeQueue.start();
        }

    }

    public void showToast(final String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


    public void geocode(double lat, double lng, boolean simple, Response.Listener<String> responseListener) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        // The warning flag is static and never reset, so the toast appears at most once per
        // process even though every call without a network returns here.
        if (netInfo == null) {
            if (!noNetworkWarned) {
                noNetworkWarned = true;
                showToast(context.getString(R.string.request_connect_internet));
            }
            return;
        }

        // A latitude or longitude of exactly zero is taken as no fix and sends nothing.
        if (lat == 0 || lng == 0) return;
        String strLanguage = "";
        // Only Korean, Japanese and Chinese get a language parameter; other locales get the
        // service's default language.
        if (Locale.getDefault().getLanguage().equals("ko")) strLanguage = "&language=ko";
        else if (Locale.getDefault().getLanguage().equals("ja")) strLanguage = "&language=ja";
        else if (Locale.getDefault().getLanguage().equals("zh")) strLanguage = "&language=zh-CN";
        else strLanguage = "";

        String strSimple = "";
        // A simple lookup keeps every result type; otherwise the results are limited to country,
        // administrative areas levels one to five and locality.
        if (simple) strSimple = "";
        else strSimple = "&result_type=country|administrative_area_level_1|administrative_area_level_2|administrative_area_level_3|administrative_area_level_4|administrative_area_level_5|locality";

        String reverseGeocoder = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+ lat +","+ lng + strLanguage + strSimple +"&key=YOUR_API_KEY";

        // Method 0 is a Volley GET.
        geocodeQueue.add(new StringRequest (0, ServerOrigin.apply(reverseGeocoder), responseListener, fallbackListener));
    }
}
