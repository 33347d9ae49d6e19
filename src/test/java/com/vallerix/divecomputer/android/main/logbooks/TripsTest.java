/*
 * Drives the Trips tab through scripted phone steps after sign-in, then checks both the visible
 * texts and the trip data read back through SignedIn.userData. Each test starts its own Phone
 * under the FreshProcess runner and plays semicolon-separated steps appended to SignedIn.PATH. The
 * trip helper finds a stored trip by its title, and stored looks for a written file anywhere under
 * a folder. The first test also draws the cover view into a bitmap to check that the picked photo,
 * not a placeholder, is shown.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

/** The Trips tab: a new trip, an edit, a delete. */
@RunWith(FreshProcess.class)
public class TripsTest {
    /**
     * JUnit applies this rule around every test method in the class, so the local server is there
     * for each of the three tests.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * The taps on 10 and 12 pick the first and last day of the period; the first test checks this
     * through the stored start and end dates. The waits give the location, photo pick and save
     * time to finish before the next step.
     */
    static final String NEW_TRIP = "tap rl_new;wait 1000;location -8.28 115.59;wait 2000;type et_title Komodo;tap iv_coverimg;pick;wait 2000"
            + ";tap tv_period;wait 1000;tap 10;tap 12;tap bt_save;wait 1000;tap Complete;wait 2000";

    /**
     * Returns the first trip whose tripTitle equals the title, or null if none does. A trip
     * without a title gives "" from optString, so it never matches a non-empty title. JSONObject
     * key order is not fixed, so with two trips of the same title, either may come back. Callers
     * call methods on the result directly, so a missing trip fails the test with a
     * NullPointerException.
     */
    static JSONObject trip(Phone phone, String title) throws Exception {
        JSONObject trips = SignedIn.userData(phone).getJSONObject("trip");
        for (Iterator<String> keys = trips.keys(); keys.hasNext(); ) {
            JSONObject trip = trips.getJSONObject(keys.next());
            if (title.equals(trip.optString("tripTitle"))) return trip;
        }
        return null;
    }

    /**
     * Files.walk visits every depth, including dir itself, and the match is on the file name
     * alone, so the file counts in any subfolder. A missing dir makes Files.walk throw instead of
     * returning false.
     */
    static boolean stored(File dir, String name) throws Exception {
        return Files.walk(dir.toPath()).anyMatch(p -> p.getFileName().toString().equals(name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewTripWithPlacePeriodAndCoverIsWrittenAndListed() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";" + NEW_TRIP);

        assertTrue(phone.texts().contains("Komodo"));
        assertTrue(phone.texts().contains("Tulamben, Bali, Indonesia"));
        JSONObject trip = trip(phone, "Komodo");
        assertEquals("Tulamben, Bali, Indonesia", trip.getString("tripLocation"));
        // Only the day parts are checked: the start is midnight of the 10th and the end is the
        // last second of the 12th, so the period covers both whole days whatever the month.
        assertTrue(trip.getString("tripStartDate").endsWith("-10 00:00:00"));
        assertTrue(trip.getString("tripEndDate").endsWith("-12 23:59:59"));
        assertTrue(stored(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), trip.getString("coverImgFileName")));
        // the row shows the picked photo's blue water, not the grey loading image
        phone.play("wait 1000");
        View cover = phone.find("imgv_cover");
        Bitmap shown = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(shown));
        // Samples the middle column, one eighth down from the top. The blue channel must beat red
        // by more than 40, which a neutral grey cannot do.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8);
        assertTrue(Color.blue(pixel) > Color.red(pixel) + 40);
    }

    @Test
    public void anEditedTripIsSavedAndShown() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";tap icon_check;row ry_trips 0;tap layoutEdit;wait 1000;type et_title Bali week;tap Complete;wait 2000");

        assertTrue(phone.texts().contains("Bali week"));
        // The location stays the one already stored, so the edit changes the title without
        // touching the other fields.
        assertEquals("Bali", trip(phone, "Bali week").getString("tripLocation"));
    }

    @Test
    public void deletingTheLastTripMarksItDeletedAndShowsTheEmptyGuide() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";tap icon_check;row ry_trips 0;tap layoutDelete;wait 500;tap btn_right;wait 1000");

        assertFalse(phone.texts().contains("Sample trip"));
        assertTrue(phone.find("ll_empty_guide").isShown());
        // The deleted trip is still found by title with its flag set, so a delete marks the record
        // instead of removing it.
        assertTrue(trip(phone, "Sample trip").getBoolean("deleted"));
    }
}
