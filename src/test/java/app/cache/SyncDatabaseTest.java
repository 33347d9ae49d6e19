/*
 * Tests the sync queue that SyncDatabase keeps in syncTable, under a Robolectric application
 * context. One test adds a media entry and a trip entry, looks them up, then deletes by id. The
 * other queues the same media list twice and counts the rows.
 */
package app.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallerix.divecomputer.android.Objects.MediaObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncDatabaseTest {
    private SyncDatabase queue;

    @Before
    public void open() {
        // The queue is a static singleton and would keep the previous test's context.
        SyncDatabase.instance = null;
        queue = SyncDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queuedMediaIsListedUntilDeleted() {
        queue.addMediaEntry("IMG_2.jpeg", 20L, 1500L);
        queue.addTripEntry("COVER_1.jpeg", 7L);

        // Adding a media entry also queues a row named with the "thumb_" prefix. The trip entry is
        // looked up by its id 7, not by name.
        assertTrue(queue.hasRow("thumb_IMG_2.jpeg", 6));
        assertTrue(queue.hasRow(7L, 4));
        // Deleting by id 20 removes the media rows, while the trip row for id 7 stays.
        queue.deleteRows(20L, 2);
        assertFalse(queue.hasRow("IMG_2.jpeg", 6));
        assertTrue(queue.hasRow(7L, 4));
    }

    @Test
    public void aMediaListQueuedTwiceIsNotDoubled() {
        ArrayList<MediaObject> media = new ArrayList<>(Arrays.asList(
                new MediaObject(21L, "IMG_3.jpeg", 3, 1500L, 0f, 0f),
                new MediaObject(22L, "VID_4.mp4", 4, 1500L, 0f, 0f)));
        queue.insertMediaList(media);
        // The second insert of the same list must add no rows.
        queue.insertMediaList(media);

        // The rows are counted with a raw query, so the count does not depend on the queue's own
        // lookup methods.
        android.database.Cursor rows = queue.getReadableDatabase().rawQuery("SELECT * FROM syncTable", null);
        int count = rows.getCount();
        rows.close();
        // Only file type 3 is queued: the file and its thumbnail, once.
        org.junit.Assert.assertEquals(2, count);
    }
}
