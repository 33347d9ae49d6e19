/*
 * Checks the red filter on log media in three ways: FilterService started directly on one photo,
 * the log screen's filter button on a gallery video, and the batch filter when a video's file is
 * gone. Tests find the resulting media records in the signed-in user data by fileType. They
 * measure redness by averaging the red channel of the saved photo or of a decoded video frame.
 */
package com.vallerix.divecomputer.android.imgapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.Intent;

import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.main.logbooks.LogsTest;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(FreshProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogFilterTest {
    @Rule
    public final LocalServer server = new LocalServer();

    /** The first log, with a video from the gallery added to its media. */
    private static final String WITH_A_VIDEO = SignedIn.PATH + ";wait 3000;row ry_trips 0;wait 1000;row lv_logs 0;wait 3000"
            + ";gallery video" + LogsTest.ADD_NEWEST;

    /** The log's media record of a type (3 photo, 4 video) in the database stand-in. */
    private static JSONObject media(Phone phone, int type) throws Exception {
        // 1506520822264 is the first sample log, the one WITH_A_VIDEO opens. The first record of
        // the given type in key order is returned, or null if none matches.
        JSONObject media = SignedIn.userData(phone).getJSONObject("media").getJSONObject("1506520822264");
        for (java.util.Iterator<String> ids = media.keys(); ids.hasNext(); ) {
            JSONObject one = media.getJSONObject(ids.next());
            if (one.getInt("fileType") == type) return one;
        }
        return null;
    }

    private static int red(String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(SignedIn.gallery(name).getPath());
        long red = 0;
        // Sums the red channel of every pixel in a long and divides by the pixel count, e.g. a 2
        // by 2 image with reds 10, 20, 30 and 40 gives 100 / 4 = 25.
        for (int x = 0; x < bitmap.getWidth(); x++) for (int y = 0; y < bitmap.getHeight(); y++) red += Color.red(bitmap.getPixel(x, y));
        return (int) (red / (bitmap.getWidth() * bitmap.getHeight()));
    }

    @Test
    public void filterServiceGivesNoStrengthAndStillSavesThePhotoFiltered() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH);
        JSONObject record = media(phone, 3);
        String original = record.getString("fileName");
        // Built from the stored record's mediaID and file name, so the fileName checked below is
        // read back from that same record.
        MediaObject media = new MediaObject(record.getLong("mediaID"), original, 3, 1506520822264L, 0, 0);
        // The three extras are parallel lists of one entry each, so source path, new name and
        // media object share index 0.
        Intent intent = new Intent(phone.app, FilterService.class)
                .putStringArrayListExtra("filePaths", new ArrayList<>(Collections.singletonList(SignedIn.gallery(original).getPath())))
                .putStringArrayListExtra("newFileName", new ArrayList<>(Collections.singletonList("IMG_filtered.jpeg")))
                .putParcelableArrayListExtra("MediaList", new ArrayList<>(Collections.singletonList(media)));
        // nothing in the app starts FilterService yet; its starter would have OpenCV loaded, as the log screen's filter has
        org.opencv.android.OpenCVLoader.initDebug();
        phone.app.startService(intent);
        phone.play("wait 3000");
        assertEquals("IMG_filtered.jpeg", media(phone, 3).getString("fileName"));
        // The filtered photo's mean red must exceed the original's by more than 10.
        assertTrue(red("IMG_filtered.jpeg") > red(original) + 10);
    }

    @Test
    public void theLogsFilterButtonSavesItsVideoFilteredAsNewMedia() throws Exception {
        Phone phone = new Phone().start();
        phone.play(WITH_A_VIDEO + ";tap filter_animation;wait 8000");
        JSONObject video = media(phone, 4);
        assertTrue(video.getString("fileName").startsWith("VID_"));
        assertEquals("1", video.getString("editValues"));
        // the new clip holds the gallery video's 30 frames, filtered (the scene is rgb 30,100,140 with a sand band)
        org.jcodec.api.FrameGrab grab = org.jcodec.api.FrameGrab.createFrameGrab(org.jcodec.common.io.NIOUtils.readableChannel(SignedIn.gallery(video.getString("fileName"))));
        // A count of 30 matches the source clip, so the filtered clip kept every frame.
        assertEquals(30, grab.getVideoTrack().getMeta().getTotalFrames());
        org.jcodec.common.model.Picture frame = grab.getNativeFrame();
        org.jcodec.common.model.Picture rgb = org.jcodec.common.model.Picture.create(frame.getWidth(), frame.getHeight(), org.jcodec.common.model.ColorSpace.RGB);
        org.jcodec.scale.ColorUtil.getTransform(frame.getColor(), org.jcodec.common.model.ColorSpace.RGB).transform(frame, rgb);
        long red = 0;
        // Steps by 3 through the interleaved plane, taking the first channel of each pixel. jcodec
        // keeps samples as signed bytes, so adding 128 maps them to 0..255. With n pixels the
        // plane has 3n bytes, so red * 3 / length is the mean, e.g. a sum of 400 over 12 bytes
        // gives 100.
        for (int i = 0; i < rgb.getPlaneData(0).length; i += 3) red += rgb.getPlaneData(0)[i] + 128;
        assertTrue(red * 3 / rgb.getPlaneData(0).length > 87 + 10);
    }

    @Test
    public void aLogVideoWhoseFileIsGoneDoesNotStopTheBatchFilter() throws Exception {
        Phone phone = new Phone().start();
        phone.play(WITH_A_VIDEO);
        // the user deletes the video in the gallery
        assertTrue(new File(media(phone, 4).getString("originFileName")).delete());
        // The media record still names the deleted file in originFileName when the batch filter
        // runs.
        phone.play("tap filter_animation;wait 8000");
        // The toast that closes the batch must still appear after the missing file.
        assertEquals("End All Filter", ShadowToast.getTextOfLatestToast());
    }
}
