package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.DivingActivity;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class WiredComputerTest {
    /** A status frame of the computer at the surface: 10 minutes, 0 m. */
    private static final String SURFACE = ";wait 1300;cable A5010100000000000D0D";

    @Test
    public void theComputersDepthOverTheCableDimsTheDivingScreen() throws Exception {
        Phone phone = new Phone();
        // The cable is plugged in: the app starts diving over UART; five surface readings, then 13 m.
        phone.play("cable A5010100000000000D0D;usb" + SURFACE + SURFACE + SURFACE + SURFACE + ";wait 1300;cable A5010203000001030D0F;wait 1500");
        assertEquals(DivingActivity.class, phone.current().getClass());
        assertEquals(153 / 255f, phone.current().getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void withNoCableOpenForThreeSecondsTheDiveOffersToEnd() throws Exception {
        Phone phone = new Phone();
        phone.play("usb;wait 4000");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.diving_prvdiveroid_conn_err_title)));
    }
}
