package app.ble;

import static org.junit.Assert.assertEquals;

import com.vallerix.divecomputer.android.appGuide.miniParingTutorial.MiniPairActivity;
import com.vallerix.divecomputer.android.diving.DivingActivity;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class MiniTest {
    private static final String MINI = "C4:7C:8D:6A:11:22";

    @Test
    public void aScanThatFindsNoMiniOpensTheGuideAndTheMiniFoundAfterItIsPairedAndDivedWith() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";hold mini_start_btn 1200;wait 3000");
        assertEquals(MiniPairActivity.class, phone.current().getClass());

        phone.play("mini DV_MINI_01 " + MINI + ";tap btn_mini_pair_done;wait 1000");
        assertEquals(DivingActivity.class, phone.current().getClass());
        assertEquals(MINI, SignedIn.tree(phone).getJSONObject("userData").getJSONObject(SignedIn.UID)
                .getJSONObject("config").getString("pairedBleDevice"));
    }
}
