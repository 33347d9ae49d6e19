package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.DivingActivity;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(FreshProcess.class)
public class WiredComputerTest {
    /** A status frame of the computer at the surface: 10 minutes, 0 m. */
    private static final String SURFACE = ";wait 1300;cable A5010100000000000D0D";
    /** The housing's down button pressed and let go, each event after the surface status frame. */
    private static final String DOWN_BUTTON = ";cable A5010100000000000D0DAF03530D5D;wait 300;cable A5010100000000000D0DAF03000D0E;wait 1500";

    @Test
    public void theComputersDepthOverTheCableDimsTheDivingScreen() throws Exception {
        Phone phone = new Phone();
        // The cable is plugged in: the app starts diving over UART; five surface readings, then 13 m.
        phone.play("cable A5010100000000000D0D;usb" + SURFACE + SURFACE + SURFACE + SURFACE + ";wait 1300;cable A5010203000001030D0F;wait 1500");
        assertEquals(DivingActivity.class, phone.current().getClass());
        // 153 / 255 ≈ 0.6, the same dimmed brightness that the mini test expects.
        assertEquals(153 / 255f, phone.current().getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void withNoCableOpenForThreeSecondsTheDiveOffersToEnd() throws Exception {
        Phone phone = new Phone();
        // No frame is sent at all, and 4 s waits past the three-second limit.
        phone.play("usb;wait 4000");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.diving_prvdiveroid_conn_err_title)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHousingsDownButtonOverTheCableOpensThePhotoPageAndThenTakesAPhoto() throws Exception {
        Phone phone = new Phone();
        // The first press only opens the photo page, and no image is taken yet.
        phone.play("cable A5010100000000000D0D;usb;wait 4000" + DOWN_BUTTON);
        assertTrue(phone.find("photo_view").isShown());
        // The leading ";" is dropped because this play string starts with the command.
        phone.play(DOWN_BUTTON.substring(1));
        try (Cursor photos = phone.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Exactly one image, so the first press took no photo.
            assertEquals(1, photos.getCount());
        }
    }
}
