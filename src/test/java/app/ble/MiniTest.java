package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.appGuide.miniParingTutorial.MiniPairActivity;
import com.vallerix.divecomputer.android.diving.DivingActivity;
import com.vallerix.divecomputer.android.more.SignedIn;
import com.vallerix.divecomputer.hardwarefunctions.firmware.DfuActivity;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class MiniTest {
    /**
     * A Bluetooth address in the usual colon form. The tests compare it with the stored
     * pairedBleDevice value.
     */
    private static final String MINI = "C4:7C:8D:6A:11:22";
    /** A sensor packet at the surface: 1013 mbar, 25.0 °C, battery 80. */
    private static final String SURFACE = "mini data 03F500FA0050;wait 300;";

    @Test
    public void aScanThatFindsNoMiniOpensTheGuideAndTheMiniFoundAfterItIsPairedAndDivedWith() throws Exception {
        Phone phone = new Phone().start();
        // No mini has been announced yet, so the scan started by the 1.2 s hold finds nothing and
        // the guide opens.
        phone.play(SignedIn.PATH + ";hold mini_start_btn 1200;wait 3000");
        assertEquals(MiniPairActivity.class, phone.current().getClass());

        // The mini appears only now, while the guide is open. Finishing the guide pairs it and
        // goes on into the dive.
        phone.play("mini DV_MINI_01 " + MINI + ";tap btn_mini_pair_done;wait 1000");
        assertEquals(DivingActivity.class, phone.current().getClass());
        assertEquals(MINI, SignedIn.userData(phone).getJSONObject("config").getString("pairedBleDevice"));
    }

    @Test
    public void registerMiniInTheSettingsScansForTheMiniAndPairsIt() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";tap More;wait 500;tap Settings;wait 500;tap Register mini;wait 500;mini DV_MINI_01 " + MINI + ";wait 1000");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.mini_pair_registered_title)));
        assertEquals(MINI, SignedIn.userData(phone).getJSONObject("config").getString("pairedBleDevice"));
    }

    @Test
    public void theMinisPressureReachesTheDiveAndALostLinkScansAgain() throws Exception {
        Phone phone = new Phone().start();
        // A mini already paired and in reach connects at the slide; five surface packets, then 2320 mbar (about 13 m).
        phone.lay("{\"DIVEROID\":{\"userData\":{\"" + SignedIn.UID + "\":{\"config\":{\"pairedBleDevice\":\"" + MINI + "\"}}}}}");
        // The mini is announced before the hold, so the scan at the slide finds it at once.
        phone.play(SignedIn.PATH + ";mini DV_MINI_01 " + MINI + ";hold mini_start_btn 1200;wait 1000;"
                + SURFACE + SURFACE + SURFACE + SURFACE + SURFACE + "mini data 091000FA0050;wait 500");
        assertEquals(DivingActivity.class, phone.current().getClass());
        // 153 / 255 ≈ 0.6: the diving screen dims once the depth reading arrives.
        assertEquals(153 / 255f, phone.current().getWindow().getAttributes().screenBrightness, 0.01f);

        phone.play("mini off;wait 500");
        // An active scan after the mini goes off shows that the lost link starts a new search.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void theConfigAsksForAFirmwareUpdateThatTheMiniTakesThroughTheLibraryAndItsNotificationLeadsBack() throws Exception {
        Phone phone = new Phone();
        // userFirmwareControlFlag 1 sends the start into the update screen instead of the dive.
        phone.lay("{\"DIVEROID\":{\"userData\":{\"" + SignedIn.UID + "\":{\"config\":{\"pairedBleDevice\":\"" + MINI + "\",\"userFirmwareControlFlag\":1}}}}}");
        phone.start().play(SignedIn.PATH + ";mini DV_MINI_01 " + MINI + ";hold mini_start_btn 1200;wait 1000");
        assertEquals(DfuActivity.class, phone.current().getClass());

        // The library takes the update 5 s after Start; with the screen left, the mini takes the package and
        // restarts into it, and the library's "Done" notification opens the settings and, in front, the
        // update screen for the mini again.
        phone.play("tap start_button;back;wait 7000;notification Done;wait 500");
        assertEquals(DfuActivity.class, phone.current().getClass());

        // On the screen, the update ends in its popup; yes records the mini's new version.
        phone.play("tap start_button;wait 7000");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.dfu_finish_title)));
        phone.play("tap " + phone.app.getString(R.string.popup_yes) + ";wait 500");
        // Only the yes answer on the finish popup writes miniVersion.
        assertEquals(1, SignedIn.userData(phone).getJSONObject("config").getInt("miniVersion"));
    }
}
