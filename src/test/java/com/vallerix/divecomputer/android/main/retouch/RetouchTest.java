/*
 * Picks a photo in Retouch and checks that the result screen shows it filtered, that lowering the
 * strength slider brings it back toward the picked colour, and that Save and Share work. The
 * second test picks a file that is not a photo and checks the app returns to the main screen.
 * image searches a view tree for the TouchImageView, shownDistance compares one of its pixels with
 * a fixed colour, and savedPhotos counts the files in the gallery folder before and after Save.
 */
package com.vallerix.divecomputer.android.main.retouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.vallerix.divecomputer.android.common.TouchImageView;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

@RunWith(FreshProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetouchTest {
    /**
     * Ends with ";" so that each test can append its own pick step directly.
     */
    private static final String PICK = SignedIn.PATH + ";tap Retouch;tap Pick a photo;";

    /**
     * Depth-first and pre-order, it returns the first TouchImageView met, or null if there is
     * none. The loop condition checks instanceof on each pass, so a view that is not a group adds
     * no children.
     */
    private static TouchImageView image(View view) {
        if (view instanceof TouchImageView) return (TouchImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TouchImageView found = image(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** How far the shown photo's water (its top rows) is from the picked photo's colour. */
    private static int shownDistance(Phone phone) {
        // Reads the drawable's bitmap instead of drawing the view, so the pixel is the image
        // content whatever the zoom. A null from image, or a drawable that is not a
        // BitmapDrawable, ends the test with an exception.
        Bitmap shown = ((BitmapDrawable) image(phone.top()).getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8);
        // This is the sum of the channel differences from (40, 110, 150). For example, a pixel of
        // (60, 100, 150) gives 20 + 10 + 0 = 30.
        return Math.abs(Color.red(pixel) - 40) + Math.abs(Color.green(pixel) - 110) + Math.abs(Color.blue(pixel) - 150);
    }

    private static long savedPhotos() throws Exception {
        // Counts regular files at any depth under the Diveroid folder in DCIM. try-with-resources
        // closes the walk's stream, and a missing folder makes Files.walk throw.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Diveroid");
        try (Stream<java.nio.file.Path> files = Files.walk(gallery.toPath())) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    @Test
    public void thePickedPhotoIsShownFilteredByTheStrengthThenSavedAndShared() throws Exception {
        Phone phone = new Phone().start();
        phone.play(PICK + "pick;wait 2000");
        assertEquals(RetouchResultActivity.class, phone.current().getClass());
        int full = shownDistance(phone);
        assertTrue("filtered: " + full, full > 40);

        // Drags the slider far to the left. With full = 81, the integer half is 40, so the new
        // distance must be 39 or less.
        phone.play("drag filterScaleSeek -2000 0 300;wait 1500");
        assertTrue(shownDistance(phone) < full / 2);

        long before = savedPhotos();
        phone.play("tap Save;wait 1000;tap img_insta;tap Share;tap img_share;tap Share");
        // Exactly one new file per Save; an extra or missing file fails here.
        assertEquals(before + 1, savedPhotos());
        // The two share taps must appear in the printed output: one names the target app's
        // package, and the other is a chooser intent.
        assertTrue(phone.printed.toString().contains("pkg=com.instagram.android"));
        assertTrue(phone.printed.toString().contains("act=android.intent.action.CHOOSER"));
    }

    @Test
    public void aPickedFileThatIsNoPhotoLeavesTheRetouchTab() throws Exception {
        Phone phone = new Phone().start();
        // "pick-broken" supplies a file that cannot be decoded. The app must leave the result
        // screen and show the Retouch tab's pick prompt again.
        phone.play(PICK + "pick-broken;wait 2000");
        assertEquals(NewMainActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Pick a photo"));
    }
}
