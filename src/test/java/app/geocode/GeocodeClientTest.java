/*
 * Runs the reverse-geocoding client against the LocalServer rule and parses the JSON text its
 * Volley listener receives. Each test first clears the client's static queues, then geocode()
 * waits on the main looper, where the listener runs, and returns the parsed reply so the tests can
 * check status and results.
 */
package app.geocode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;

import host.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeocodeClientTest {
    @Rule
    public final LocalServer server = new LocalServer();

    private String reply;

    @Before
    public void clearQueues() {
        // The request queues are static and would keep the previous test's main looper.
        GeocodeClient.geocodeQueue = null;
        GeocodeClient.cacheQueue = null;
    }

    private JSONObject geocode(double lat, double lng) throws Exception {
        // Reset so that a reply left by an earlier call in the same test cannot end the wait
        // early.
        reply = null;
        new GeocodeClient(RuntimeEnvironment.getApplication()).geocode(lat, lng, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reply = response;
            }
        });
        // The wait is bounded at 1000 rounds, each idling the paused main looper and sleeping 10
        // ms, so it gives up after about ten seconds and parses whatever reply holds.
        for (int i = 0; i < 1000 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return new JSONObject(reply);
    }

    @Test
    public void aDiveSiteIsNamedByTheNearestPlace() throws Exception {
        JSONObject json = geocode(9.95, 123.40);
        assertEquals("OK", json.getString("status"));
        assertEquals("Moalboal, Cebu, Philippines", json.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
    }

    @Test
    public void theOpenOceanHasNoResults() throws Exception {
        assertEquals("ZERO_RESULTS", geocode(-40, -120).getString("status"));
    }
}
