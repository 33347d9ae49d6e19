/*
 * Checks what the diving screen does with the camera once a mini of version 2 in housing mode 2 is
 * configured: photos and videos saved with thumbnails to the MediaStore, a signed-in dive's
 * records, the red filter, and the graph, end and sleep controls. Each test lays the config into
 * the user data, signs in, sends the cable frame and a usb attach, then points at fractions of
 * floating_view_layout. stored() and readoutsShown() read the results back from the MediaStore and
 * from a drawn bitmap.
 */
package com.vallerix.divecomputer.android.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The camera in an mPac housing (mini version 2, housing 2), on the diving screen the cable opens. */
@RunWith(FreshProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnderwaterCameraTest {
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Seed user data placed with lay() before start(), keyed under SignedIn.UID so it belongs to
     * the signed-in user.
     */
    static final String MPAC = "{\"DIVEROID\":{\"userData\":{\"" + SignedIn.UID + "\":{\"config\":{\"miniVersion\":2,\"housingMode\":2,\"languageMode\":2}}}}}";
    /**
     * Points are fractions of the layout's width and height: 0.87 across, with 0.85 down for the
     * mode step and 0.5 down for the shutter. Each step waits afterwards.
     */
    static final String NEXT_MODE = "point floating_view_layout 0.87 0.85;wait 1000", SHUTTER = "point floating_view_layout 0.87 0.5;wait 3000";

    static Phone divingInMpac() throws Exception {
        Phone phone = new Phone();
        phone.lay(MPAC);
        phone.start().play(SignedIn.PATH + ";cable A5010100000000000D0D;usb;wait 3000");
        return phone;
    }

    /**
     * Returns the path in the DATA column of the first row of a MediaStore table, or null when the
     * table is empty; try-with-resources closes the cursor either way.
     */
    static String stored(Phone phone, android.net.Uri table) {
        try (Cursor cursor = phone.app.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void theHousingsShutterSavesThePhotoWithItsThumbnailInTheMediaStore() throws Exception {
        Phone phone = divingInMpac();
        phone.play(NEXT_MODE + ";" + SHUTTER);
        String photo = stored(phone, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertTrue(photo, new File(photo).length() > 0);
        String name = new File(photo).getName();
        // The stored path must be exactly where MediaFileControl puts a non-thumbnail of that
        // name, and the thumbnail path (true) must hold content.
        assertEquals(photo, MediaFileControl.getLocalMediaPath(name, false));
        assertTrue(new File(MediaFileControl.getLocalMediaPath(name, true)).length() > 0);
    }

    @Test
    public void aSignedInDiveWritesItsLogProfileAndPhotoAndTheTripsTabShowsIt() throws Exception {
        Phone phone = divingInMpac();
        // At 13 m for over 10 s the dive is confirmed; a photo in it; back asks, and the dive ends.
        phone.play("wait 2000;cable A5010203000001030D0F;wait 14000;" + NEXT_MODE + ";" + SHUTTER
                + ";back;wait 1000;tap " + phone.app.getString(R.string.diving_end_popup_confirm) + ";wait 4000");
        org.json.JSONObject user = SignedIn.userData(phone);
        String trip = "";
        // The newest trip (the sample trip moved in at sign-in is older).
        for (java.util.Iterator<String> ids = user.getJSONObject("trip").keys(); ids.hasNext(); ) {
            String id = ids.next();
            // Starting from the empty string, any id wins the first comparison. The ids are
            // compared as strings, not numbers, so "-1" sorts before any id that starts with a
            // digit, because '-' precedes the digits.
            if (id.compareTo(trip) > 0) trip = id;
        }
        org.json.JSONObject logs = user.getJSONObject("log").getJSONObject(trip);
        String log = logs.keys().next();
        assertEquals(1, logs.getJSONObject(log).getInt("imgCount"));
        assertEquals(1, user.getJSONObject("media").getJSONObject(log).length());
        // The dive's diveData entry must hold more than two keys; on failure the whole user JSON
        // is printed.
        assertTrue(user.toString(), user.getJSONObject("diveData").getJSONObject(log).length() > 2);
        assertTrue(user.has("divingStatus"));
        assertTrue(phone.texts().contains(user.getJSONObject("trip").getJSONObject(trip).getString("tripTitle")));
    }

    @Test
    public void aRecordedVideoIsSavedWithItsMediaRecordAndAFrameCapturedAsAPhoto() throws Exception {
        Phone phone = divingInMpac();
        phone.play(NEXT_MODE + ";" + NEXT_MODE + ";" + SHUTTER + ";" + SHUTTER);
        String video = stored(phone, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertTrue(video, video.endsWith(".mp4") && new File(video).length() > 0);
        assertTrue(new File(MediaFileControl.getLocalMediaPath(new File(video).getName(), true)).length() > 0);
        String frame = stored(phone, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertTrue(frame, new File(frame).length() > 0);
    }

    @Test
    public void withTheFilterOnThePhotoIsTintedRed() throws Exception {
        Phone phone = new Phone();
        // The string replace makes the filter flag the first config key, e.g.
        // {"miniVersion":2,...} becomes {"isFilterApplyOn":true,"miniVersion":2,...}. This test
        // builds its own Phone so the flag is in place before start.
        phone.lay(MPAC.replace("\"miniVersion\"", "\"isFilterApplyOn\":true,\"miniVersion\""));
        phone.start().play(SignedIn.PATH + ";cable A5010100000000000D0D;usb;wait 3000;" + NEXT_MODE + ";" + SHUTTER);
        int pixel = BitmapFactory.decodeFile(stored(phone, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).getPixel(0, 0);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > Color.blue(pixel));
    }

    @Test
    public void theGraphHidesTheCompassDialAndTheEndButtonEndsTheDiveAfterAsking() throws Exception {
        Phone phone = divingInMpac();
        assertTrue(phone.find("compass_view").isShown());
        phone.play("point floating_view_layout 0.74 0.54;wait 1000");
        assertTrue(phone.find("computer_graph_view").isShown());
        assertFalse(phone.current().findViewById(R.id.compass_view).isShown());
        phone.play("point floating_view_layout 0.09 0.9;wait 1000");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.diving_end_popup_message)));
        phone.play("tap " + phone.app.getString(R.string.diving_end_popup_confirm) + ";wait 3000");
        assertFalse(phone.current() instanceof DivingActivity);
    }

    // Whether the screen shows anything (a pixel not black) in its top left quarter, where the readouts are.
    private static boolean readoutsShown(Phone phone) {
        android.view.View screen = phone.top();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        // Scans a quarter of the width by a quarter of the height, e.g. 270 by 480 pixels on a
        // 1080 by 1920 screen. The mask drops alpha so only colour counts, and the first non-black
        // pixel returns true.
        for (int x = 0; x < shot.getWidth() / 4; x++) for (int y = 0; y < shot.getHeight() / 4; y++) if ((shot.getPixel(x, y) & 0xFFFFFF) != 0) return true;
        return false;
    }

    @Test
    public void theSleepButtonBlacksOutThePhotoPageAndAnyButtonWakesIt() throws Exception {
        Phone phone = divingInMpac();
        phone.play(NEXT_MODE);
        assertTrue(readoutsShown(phone));
        // This point is on the same 0.87 column as the mode and shutter spots, near the top.
        phone.play("point floating_view_layout 0.87 0.16;wait 1000");
        assertFalse(readoutsShown(phone));
        // A point at the centre of the layout is enough to bring the readouts back.
        phone.play("point floating_view_layout 0.5 0.5;wait 1000");
        assertTrue(readoutsShown(phone));
    }
}
