/*
 * End-to-end background upload tests, each in a fresh process on a scripted Phone that plays taps,
 * waits, power, Wi-Fi and notification events. Results are read back from the app's sync queue
 * database, from the folder under the app's files directory that mirrors the storage path of the
 * signed-in user's images, and from the user's data. The tests cover uploads on power with Wi-Fi,
 * the media fix without Wi-Fi, and signing in again in the background through a foreground
 * service.
 */
package com.vallerix.divecomputer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.logbooks.LogsTest;
import com.vallerix.divecomputer.android.more.CloudServiceActivity;
import com.vallerix.divecomputer.android.more.SignedIn;

import com.google.firebase.auth.FirebaseAuth;

import host.FreshProcess;
import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(FreshProcess.class)
public class BackgroundUploadTest {

    /** The file names in the app's upload queue. */
    private static List<String> queue(Phone phone) {
        List<String> names = new ArrayList<>();
        // Both are closed by try-with-resources before returning, and each row's fileName is one
        // queued item.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(phone.app.getDatabasePath("diveroid_sync.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT fileName FROM syncTable", null)) {
            while (rows.moveToNext()) names.add(rows.getString(0));
        }
        return names;
    }

    /** The files in the storage stand-in under the user's images. */
    private static List<String> uploaded(Phone phone) {
        // list() returns null when nothing has been uploaded yet, and that becomes an empty list
        // so size checks give 0.
        String[] names = new File(phone.app.getFilesDir(), "firebase-storage/DIVEROID/images/" + SignedIn.UID).list();
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    @Test
    public void onPowerWithWifiTheQueuedPhotosAndThumbnailsLandInStorageAndAGoneFileIsSkipped() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH);
        // A copy is taken because the queue is read again after the upload.
        List<String> queued = new ArrayList<>(queue(phone));
        assertTrue(queued.contains("SAMPLE_TRIP_COVER.jpg"));
        // the user deletes one photo in the gallery
        String gone = queued.stream().filter(name -> name.startsWith("IMG_")).findFirst().get();
        // Once the gallery file is deleted, that queued name has nothing left to upload.
        assertTrue(SignedIn.gallery(gone).delete());

        phone.play("power;wait 5000");
        queued.remove(gone);
        assertTrue(uploaded(phone).containsAll(queued));
        assertFalse(uploaded(phone).contains(gone));
        // The deleted file was skipped, yet it still left the queue, so the queue ends empty.
        assertEquals(0, queue(phone).size());
        phone.play("notification Upload Complete;wait 1000");
        // Tapping the completion notification opens CloudServiceActivity.
        assertEquals(CloudServiceActivity.class, phone.current().getClass());
    }

    @Test
    public void aPhotoAndAVideoOfTheLogsBatchFilterLandInStorageWithTheirThumbnailsOnTheNextPower() throws Exception {
        Phone phone = new Phone().start();
        // Opens the first trip and its first log, adds the newest gallery video, applies the
        // animation filter, then sends power.
        phone.play(SignedIn.PATH + ";wait 3000;row ry_trips 0;wait 1000;row lv_logs 0;wait 3000;gallery video" + LogsTest.ADD_NEWEST
                + ";tap filter_animation;wait 10000;power;wait 5000");
        JSONObject media = SignedIn.userData(phone).getJSONObject("media").getJSONObject("1506520822264");
        assertEquals(2, media.length());
        for (java.util.Iterator<String> ids = media.keys(); ids.hasNext(); ) {
            JSONObject one = media.getJSONObject(ids.next());
            String name = one.getString("fileName");
            // fileType 3 entries need editValues ending in ",1" and the file itself uploaded, and
            // all other entries need editValues of exactly "1".
            if (one.getInt("fileType") == 3) assertTrue(one.getString("editValues").endsWith(",1") && uploaded(phone).contains(name));
            else assertEquals("1", one.getString("editValues"));
            // Every entry also needs a thumbnail, with .mp4 renamed to .jpeg.
            assertTrue(name, uploaded(phone).contains("thumb_" + name.replace(".mp4", ".jpeg")));
        }
    }

    @Test
    public void onPowerWithoutWifiOnlyTheMediaFixRuns() throws Exception {
        Phone phone = new Phone();
        // Seeds the user's data with a fileType 4 entry named IMG_1.jpeg before the app starts.
        phone.lay("{\"DIVEROID\":{\"userData\":{\"" + SignedIn.UID + "\":{\"media\":{\"7\":{\"8\":"
                + "{\"mediaID\":8,\"logID\":7,\"fileName\":\"IMG_1.jpeg\",\"fileType\":4}}}}}}}");
        phone.start().play(SignedIn.PATH);
        int queued = queue(phone).size();
        phone.play("wifi off;power;wait 3000");
        assertEquals("VID_1.mp4", SignedIn.userData(phone).getJSONObject("media").getJSONObject("7").getJSONObject("8").getString("fileName"));
        // Without Wi-Fi, power only renames the entry to VID_1.mp4, while the queue keeps its size
        // and nothing is uploaded.
        assertEquals(queued, queue(phone).size());
        assertEquals(0, uploaded(phone).size());
    }

    @Test
    public void theBackgroundSignInRunsAsAForegroundServiceWithItsNotification() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH);
        // the Firebase session has ended; the Facebook token stays
        FirebaseAuth.getInstance().signOut();
        phone.play("power;wait 3000");
        // The foreground notification is found by its id, and its title is the auto_login string.
        Notification shown = shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(99385);
        assertEquals(phone.app.getString(R.string.auto_login), shown.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void signedOutThePowerBroadcastToAColdProcessSignsInInTheBackgroundSoTheNextOneUploads() throws Exception {
        Phone phone = new Phone().start();
        // With auth expired, power to a restarted process signs in, and the next power uploads,
        // which the notification tap and the printed texts confirm.
        phone.play(SignedIn.PATH + ";auth expire;restart power;wait 3000;power;wait 5000;notification Upload Complete;wait 1000;texts");
        assertTrue(phone.printed.toString().contains("[CloudServiceActivity]"));
    }
}
