/*
 * Exercises a trip's log list and the log screen by script in a fresh process, then reads the
 * signed-in user's data to check what each screen saved. It covers sub-screen edits, new logs,
 * picked photos and videos with their thumbnails and upload queue rows, media details and deletes,
 * sharing, and photo comments. FIRST_LOG and ADD_NEWEST are reusable step strings, and the filter
 * tests use ADD_NEWEST too. log() and newestMedia() look records up under the log and media nodes,
 * keyed by trip id and log id. Most tests start from sign-in alone; the sharing test lays its own
 * trip first.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A trip's logs and the log screen, on the sample trip the sign-in brings (trip -1, two dives in Bali). */
@RunWith(FreshProcess.class)
public class LogsTest {
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Opens the first trip and then its first log, 1506520822264, and waits for the log screen to
     * load.
     */
    static final String FIRST_LOG = SignedIn.PATH + ";row ry_trips 0;wait 1000;row lv_logs 0;wait 2000";
    /** On the log screen: add media, the gallery's newest item. */
    public static final String ADD_NEWEST = ";tap di_add_media;wait 1000;row list 0;tap Done;wait 5000";

    static JSONObject log(Phone phone, String trip, String id) throws Exception {
        // The path is log, then trip id, then log id. getJSONObject throws if any level is
        // missing, so a test fails on a record that was never written.
        return SignedIn.userData(phone).getJSONObject("log").getJSONObject(trip).getJSONObject(id);
    }

    @Test
    public void theListAndTheLogScreenShowTheFullLog() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";row ry_trips 0;wait 1000");
        // The whole row text must match, including the double space after the log number.
        assertTrue(phone.texts().contains("#2  2017-09-27 19:00:22 19:00 ~ 19:45  Bali"));

        phone.play("row lv_logs 0;wait 2000");
        List<String> texts = phone.texts();
        // Each expected text is its own failure message, naming the one that is missing.
        for (String shown : new String[]{"10:00~10:42", "42", "27°C", "18.5m", "26°C", "20.0m", "Bali", "Sample dive"}) {
            assertTrue(shown, texts.contains(shown));
        }
    }

    @Test
    public void theSubScreensSaveOntoTheFullLog() throws Exception {
        Phone phone = new Phone().start();
        // ll_types' centre is the Reef tile's corner (row 2, column 3)
        phone.play(FIRST_LOG + ";tap di_dive_type;wait 1000;hold ll_types 100;menu action_save;wait 1000"
                + ";tap di_detail_info;wait 1000;type et_weights 8;menu action_save;wait 1000"
                + ";tap di_dive_note;wait 1000;type edittext Turtles at the wall;menu action_save;wait 1000"
                + ";tap icon_weather;wait 500;row recyclerview 3;wait 1000");

        JSONObject log = log(phone, "-1", "1506520822264");
        // getString needs the key to exist, so this also checks that the type field was written.
        assertEquals("", log.getString("logDivingType")); // the Reef tile, held, is off
        assertEquals(8, log.getInt("logWeights"));
        assertEquals(3, log.getInt("logExposureProtection"));
        assertEquals(3, log.getInt("logThickness"));
        assertEquals(20, log.getInt("logVisibility"));
        assertEquals("Turtles at the wall", log.getString("logDivingNote"));
        assertEquals(3, log.getInt("logWeather"));
        // Location and maximum depth are the sample values the first test sees on the log screen;
        // they must survive the sub-screen saves.
        assertEquals("Bali", log.getString("logLocation"));
        assertEquals(18.5, log.getDouble("logMaxDepth"), 0.01);
    }

    @Test
    public void aNewLogNeedsDateAndTimeAndIsWrittenToTheTripAndLogNodes() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";row ry_trips 0;wait 1000;tap New;wait 1000;menu action_save");
        // Saving with neither date nor entry time set shows this toast and keeps the new-log
        // screen open.
        assertEquals("Please set the date and the entry time.", ShadowToast.getTextOfLatestToast());
        assertEquals(NewLogActivity.class, phone.current().getClass());

        phone.play("tap di_date;tap OK;tap di_entry_time;tap OK;menu action_save;wait 1000");
        // Confirming both pickers unchanged gives 2017-09-28 00:00. The row shows a 90-minute
        // span, 00:00 to 01:30, which matches the logDivingTime checked below.
        assertTrue(phone.texts().contains("#3  2017-09-28 00:00:00 00:00 ~ 01:30  "));
        // the log id is the dive's start in ms, read in UTC as the albums read it
        String id = "" + java.time.LocalDateTime.of(2017, 9, 28, 0, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
        // The id, 1506556800000 for 2017-09-28 00:00 UTC, must appear under the trip's own log map
        // as well as under the log node read next.
        assertTrue(SignedIn.userData(phone).getJSONObject("trip").getJSONObject("-1").getJSONObject("log").has(id));
        assertEquals(SignedIn.UID, log(phone, "-1", id).getString("logUid"));
        assertEquals(90, log(phone, "-1", id).getInt("logDivingTime"));
    }

    @Test
    public void aNewLogKeepsTheVisibilitySetInItsDetailInfo() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";row ry_trips 0;wait 1000;tap New;wait 1000;tap di_date;tap OK;tap di_entry_time;tap OK"
                + ";tap di_detail_info;wait 1000;type et_visibility 12;menu action_save;wait 1000;menu action_save;wait 1000");
        // The same id as in the test above, since the same pickers are confirmed unchanged.
        String id = "" + java.time.LocalDateTime.of(2017, 9, 28, 0, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
        // The visibility saved in the detail screen must still be there after the log's own save,
        // the second action_save.
        assertEquals(12, log(phone, "-1", id).getInt("logVisibility"));
    }

    /** The newest media record of a log. */
    static JSONObject newestMedia(Phone phone, String logId) throws Exception {
        JSONObject all = SignedIn.userData(phone).getJSONObject("media").getJSONObject(logId);
        JSONObject newest = null;
        for (java.util.Iterator<String> ids = all.keys(); ids.hasNext(); ) {
            JSONObject media = all.getJSONObject(ids.next());
            // The largest mediaID wins, e.g. records with ids 11 and 12 give 12; an empty media
            // map gives null.
            if (newest == null || media.getLong("mediaID") > newest.getLong("mediaID")) newest = media;
        }
        return newest;
    }

    @Test
    public void aPickedPhotoBecomesTheLogsMediaWithFileThumbnailAndUpload() throws Exception {
        Phone phone = new Phone().start();
        phone.play(FIRST_LOG + ";gallery photo" + ADD_NEWEST);

        JSONObject media = newestMedia(phone, "1506520822264");
        String file = media.getString("fileName");
        assertEquals(SignedIn.UID, media.getString("userID"));
        // The picked file must be under DCIM and its thumbnail under external storage. The .mp4 to
        // .jpeg replace only changes a video name.
        assertTrue(TripsTest.stored(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), file));
        assertTrue(TripsTest.stored(Environment.getExternalStorageDirectory(), file.replace(".mp4", ".jpeg")));
        // The sync database must hold exactly one syncTable row for the file; try-with-resources
        // closes both the database and the cursor.
        try (SQLiteDatabase queue = SQLiteDatabase.openDatabase(phone.app.getDatabasePath("diveroid_sync.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = queue.rawQuery("SELECT fileName FROM syncTable WHERE fileName = ?", new String[]{file})) {
            assertEquals(1, rows.getCount());
        }
        // The wait_mini_layout must no longer be shown once the add finishes.
        assertFalse(phone.current().findViewById(com.vallerix.divecomputer.R.id.wait_mini_layout).isShown());
    }

    @Test
    public void theSecondSampleLogHasItsProfileSoAPhotoTakesItsLastSample() throws Exception {
        Phone phone = new Phone().start();
        // Row 1 opens the second sample log, 1506553222264, instead of the log FIRST_LOG opens.
        phone.play(SignedIn.PATH + ";row ry_trips 0;wait 1000;row lv_logs 1;wait 2000;gallery photo" + ADD_NEWEST);

        assertEquals(26.5, newestMedia(phone, "1506553222264").getDouble("temperature"), 0.01);
    }

    @Test
    public void aPickedVideoBecomesTheLogsMediaWithItsThumbnail() throws Exception {
        Phone phone = new Phone().start();
        phone.play(FIRST_LOG + ";gallery video" + ADD_NEWEST);

        JSONObject media = newestMedia(phone, "1506520822264");
        assertEquals(4, media.getInt("fileType"));
        // originFileName is a full path that ends with the stored file name.
        assertTrue(media.getString("originFileName").endsWith("/" + media.getString("fileName")));
        assertTrue(TripsTest.stored(Environment.getExternalStorageDirectory(), media.getString("fileName").replace(".mp4", ".jpeg")));
    }

    @Test
    public void theMediaDetailShowsDepthAndTemperaturePlaysTheVideoAndDeletes() throws Exception {
        Phone phone = new Phone().start();
        // Row 2 of rv_diveinfo opens the detail of the video just added, the media the delete
        // below marks.
        phone.play(FIRST_LOG + ";gallery video" + ADD_NEWEST + ";row rv_diveinfo 2;wait 1000");
        assertTrue(phone.texts().contains("0.0m 27°C"));

        phone.play("hold photo_pager 50;wait 1000");
        assertEquals(VideoPlayActivity.class, phone.current().getClass());

        // toolbar_button1 and then btn_right delete the shown media. The record stays, with
        // deleted set to true.
        phone.play("back;wait 500;tap toolbar_button1;tap btn_right;wait 500;back;wait 1000");
        assertEquals(LogInfoActivity.class, phone.current().getClass());
        JSONObject deleted = newestMedia(phone, "1506520822264");
        assertTrue(deleted.getBoolean("deleted"));
        // the log's count and cover follow the delete
        JSONObject log = log(phone, "-1", "1506520822264");
        // imgCount falls to 1, and the cover must no longer name the deleted file.
        assertEquals(1, log.getInt("imgCount"));
        assertFalse(deleted.getString("fileName").equals(log.getString("coverImgFileName")));
    }

    @Test
    public void aPhotoRowShowsNoVideoIconAfterItsDetail() throws Exception {
        Phone phone = new Phone().start();
        phone.play(FIRST_LOG + ";row rv_diveinfo 1;wait 1000;back;wait 1000");
        // The video icon is looked up inside the same item view as iv_media, reached through its
        // parent.
        assertFalse(((android.view.View) phone.find("iv_media").getParent()).findViewById(com.vallerix.divecomputer.R.id.iv_videoicon).isShown());
    }

    @Test
    public void sharingALogPublishesItAndCopiesTheLink() throws Exception {
        Phone phone = new Phone();
        // a trip of the server's with one dive and no photos
        String log = "{\"logID\":1514800000000,\"logUid\":\"" + SignedIn.UID + "\",\"logTripId\":5,\"logStartDate\":\"2018-01-01 10:00:00\",\"logEndDate\":\"2018-01-01 10:40:00\"}";
        // The same log JSON goes under the trip's log map and under the log node, the two places
        // the new-log test above finds a written log.
        phone.lay("{\"DIVEROID\":{\"userData\":{\"" + SignedIn.UID + "\":{\"trip\":{\"5\":{\"tripID\":5,\"tripTitle\":\"New year\",\"tripStartDate\":\"2018-01-01 00:00:00\","
                + "\"tripEndDate\":\"2018-01-01 23:59:59\",\"log\":{\"1514800000000\":" + log + "}}},\"log\":{\"5\":{\"1514800000000\":" + log + "}}}}}}");
        phone.start().play(SignedIn.PATH + ";row ry_trips 0;wait 1000;row lv_logs 0;wait 2000;tap toolbar_share;wait 2000");
        // The share link is built from the user id and the log id.
        assertTrue(phone.texts().contains("http://share.example/" + SignedIn.UID + "/1514800000000"));

        phone.play("tap btn_share_log_copy;wait 500");
        ClipboardManager clipboard = phone.app.getSystemService(ClipboardManager.class);
        // The first item of the copied clip must be that same link text.
        assertEquals("http://share.example/" + SignedIn.UID + "/1514800000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aShareWhoseMediaAreMissingOffersTheirUploadFirst() throws Exception {
        Phone phone = new Phone().start();
        // the sample dive's photo is on the phone only
        phone.play(FIRST_LOG + ";tap toolbar_share;wait 2000");
        assertTrue(phone.texts().contains("Some photos are not uploaded yet."));

        // Skipping the upload still leads on to the share panel and its copy button.
        phone.play("tap btn_upload_skip;wait 1000");
        assertTrue(phone.find("btn_share_log_copy").isShown());
    }

    @Test
    public void aCommentOnAPhotoIsWrittenListedAndDeleted() throws Exception {
        Phone phone = new Phone().start();
        phone.play(FIRST_LOG + ";gallery photo" + ADD_NEWEST + ";row rv_diveinfo 2;wait 1000"
                + ";tap tv_add_comment;wait 500;type edittext Nice turtle;menu action_save;wait 1000");
        assertTrue(phone.texts().contains("Nice turtle"));
        String media = "" + newestMedia(phone, "1506520822264").getLong("mediaID");
        JSONObject comments = SignedIn.userData(phone).getJSONObject("mediaComment").getJSONObject(media);
        // Comments sit under mediaComment keyed by the media id; the first key's message is read.
        assertEquals("Nice turtle", comments.getJSONObject(comments.keys().next()).getString("message"));

        phone.play("drag tv_message -400 0 500;wait 1000;tap tv_comment_delete;wait 1000");
        assertFalse(phone.texts().contains("Nice turtle"));
        // Once its only comment is deleted, the mediaComment node is gone altogether rather than
        // left empty.
        assertFalse(SignedIn.userData(phone).has("mediaComment"));
    }
}
