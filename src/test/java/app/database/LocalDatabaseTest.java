/*
 * Tests DatabaseManager's local SQLite store under Robolectric. It covers the order in which trips
 * are listed, a log read back with its dive sample and media followed by an update of that sample,
 * and an offline database that is kept apart from the default one. Each test clears both static
 * managers and builds the default one with init(..., false).
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private DatabaseManager db;

    @Before
    public void open() {
        // The managers are static and would keep the previous test's files; the app opens the
        // default one itself at start.
        DatabaseManager.defaultInstance = null;
        DatabaseManager.offlineInstance = null;
        DatabaseManager.init(RuntimeEnvironment.getApplication(), false);
        db = DatabaseManager.defaultInstance;
    }

    /**
     * Start and end are given the same string in the "yyyy-MM-dd HH:mm:ss" form.
     */
    private static TripObject trip(long id, String title, String start) {
        TripObject trip = new TripObject();
        trip.setTripID(id);
        trip.setTripTitle(title);
        trip.setTripLocation("Moalboal");
        trip.setTripStartDate(start);
        trip.setTripEndDate(start);
        return trip;
    }

    @Test
    public void tripsComeBackNewestFirst() {
        db.tripAccess.insertTrip(trip(1, "Old reef", "2025-01-10 09:00:00"));
        db.tripAccess.insertTrip(trip(2, "Diver's wall", "2026-03-02 09:00:00"));

        // Trip 2, which has the later start, comes first, and trip 1 comes second.
        ArrayList<TripObject> trips = db.tripAccess.loadTrips();
        assertEquals(2, trips.size());
        assertEquals("Diver's wall", trips.get(0).getTripTitle());
        assertEquals(1, trips.get(1).getTripID());
    }

    @Test
    public void aLogWithItsProfileAndMediaIsReadBack() {
        // The trip is inserted first, so log 1500 refers to an existing trip id 2.
        db.tripAccess.insertTrip(trip(2, "Pescador island", "2026-03-02 09:00:00"));
        LogObject log = new LogObject();
        log.setLogID(1500L);
        log.setLogTripId(2);
        log.setLogLocation("Pescador");
        log.setLogMaxDepth(18.5f);
        db.logAccess.insertLog(log);
        DiveDataObject sample = new DiveDataObject(0, 24f, 30f, 12.5f, 2.25f, null, null);
        sample.setDiveLogId(1500L);
        // Sample id 1 is the key that updateDiveReading(1500L, 1, ...) uses later to select this
        // row.
        sample.setDiveDataDbId(1);
        db.diveDataAccess.insertDiveData(sample);
        db.mediaAccess.insertMedia(new MediaObject(77L, "IMG_1.jpeg", 3, 1500L, 12f, 24f));

        // readLog maps the row the cursor points at, so the test positions the cursor itself with
        // moveToFirst and closes it after the read.
        Cursor cursor = db.helper.getReadableDatabase().rawQuery("SELECT * FROM log WHERE id = 1500", null);
        assertTrue(cursor.moveToFirst());
        LogObject read = db.logAccess.readLog(cursor);
        cursor.close();
        assertEquals("Pescador", read.getLogLocation());
        assertEquals(18.5f, read.getLogMaxDepth(), 0.001f);
        assertEquals(12.5f, db.diveDataAccess.readDiveDataByLogId(1500L).get(0).getDepth(), 0.001f);
        assertEquals("IMG_1.jpeg", db.mediaAccess.readMediaByLogId(1500L).get(0).getFileName());
        // For log 1500, sample 1, the depth changes from 12.5 to 13, which the next read shows.
        db.diveDataAccess.updateDiveReading(1500L, 1, 13f, 2.3f);
        assertEquals(13f, db.diveDataAccess.readDiveDataByLogId(1500L).get(0).getDepth(), 0.001f);
    }

    @Test
    public void theOfflineDatabaseKeepsItsOwnRows() {
        // init with true fills offlineInstance, while defaultInstance from open() stays in place.
        // Trip 9 therefore shows up offline only, and the default store stays empty.
        DatabaseManager.init(RuntimeEnvironment.getApplication(), true);
        DatabaseManager.offlineInstance.tripAccess.insertTrip(trip(9, "Offline trip", "2026-05-05 09:00:00"));

        assertNotSame(DatabaseManager.offlineInstance, db);
        assertEquals(1, DatabaseManager.offlineInstance.tripAccess.loadTrips().size());
        assertEquals(0, db.tripAccess.loadTrips().size());
    }
}
