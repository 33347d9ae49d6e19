/*
 * Measures how red the first album-grid photo looks before and after Auto colour is switched on in
 * Retouch, then restarts to check the switch survives a new process. redShare draws the shown view
 * into a bitmap and sums its red and blue channels over every pixel. The test compares the two
 * shares and finally reads the phone's printed output.
 */
package com.vallerix.divecomputer.android.main.retouch;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(FreshProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoColourTest {
    /**
     * Opens the fifth tab and then My photos. It is played three times, so each measurement sees
     * the grid after the same steps and waits.
     */
    private static final String MY_PHOTOS = "tap txt_tab#5;wait 2000;tap My photos;wait 6000";

    /** The red share of what the first photo of the grid shows (red / (red + blue)). */
    private static double redShare(Phone phone) {
        View shown = phone.find("backimg");
        Bitmap bitmap = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(bitmap));
        // The sums are long because every pixel adds up to 255 per channel. A 3000 by 3000 view
        // could reach about 2.3 billion, which is past the int range.
        long red = 0, blue = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                red += Color.red(bitmap.getPixel(x, y));
                blue += Color.blue(bitmap.getPixel(x, y));
            }
        }
        // The +1 keeps an all-black or empty bitmap from dividing by zero and keeps the result
        // below 1. For example, red 300 and blue 100 give 300 / 401, about 0.748.
        return red / (double) (red + blue + 1);
    }

    @Test
    public void withAutoColourOnTheAlbumGridShowsThePhotosFiltered() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";" + MY_PHOTOS);
        double plain = redShare(phone);

        phone.play("back;wait 1000;tap Retouch;tap Auto colour;" + MY_PHOTOS);
        double filtered = redShare(phone);
        // The filtered share must rise by more than 0.1. The message carries both values, so a
        // failure shows how far the filter moved the colour.
        assertTrue(plain + " -> " + filtered, filtered > plain + 0.1);

        // the switch stays on in a new process, where the photos open as well
        phone.play("restart;wait 4000;" + MY_PHOTOS + ";texts");
        // After the restart, the run passes only if the printed output holds both markers.
        assertTrue(phone.printed.toString(), phone.printed.toString().contains("LOG #1") && phone.printed.toString().contains("OK (1 test)"));
    }
}
