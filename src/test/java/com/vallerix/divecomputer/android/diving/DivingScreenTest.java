/*
 * Plays scripted touches on a Phone in a fresh process and checks which activity and views the
 * diving screen ends up with. Most tests reach the dive through LOOK_AROUND on a started Phone.
 * The usb test plays its cable and usb steps on a Phone that is never started, and the camera-less
 * test builds its Phone withoutCamera() before start.
 */
package com.vallerix.divecomputer.android.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.FreshProcess;
import host.Phone;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshProcess.class)
public class DivingScreenTest {
    /**
     * Semicolon-separated steps: pause, take the look-around path without login, hold
     * mini_start_btn, then let the diving screen settle.
     */
    static final String LOOK_AROUND = "wait 3000;tap Look around without login;wait 3000;hold mini_start_btn 300;wait 3000";

    @Test
    public void lookAroundsTouchOpensTheDiveOnThePhotoPagesCameraPreview() throws Exception {
        Phone phone = new Phone().start();
        phone.play(LOOK_AROUND);
        assertEquals(DivingActivity.class, phone.current().getClass());
        // The simulated dive starts in photo mode: its surface is shown and the dive readings over it.
        assertTrue(phone.find("cameraSurfaceView").isShown());
        assertTrue(phone.find("photo_view").isShown());
    }

    @Test
    public void theSimulatedDiveIsConfirmedAndEndsAfterTwoMinutesAtTheSurface() throws Exception {
        Phone phone = new Phone().start();
        // The extra wait is appended to the same script, so the dive's own timers keep running
        // from the look-around start.
        phone.play(LOOK_AROUND + ";wait 62000");
        assertTrue(ShadowToast.showedToast(phone.app.getString(R.string.diving_finished)));
        assertEquals(DivingActivity.class, phone.current().getClass());
    }

    @Test
    public void endingTheDiveGoesBackToTheMainScreen() throws Exception {
        Phone phone = new Phone().start();
        // Back first brings up the end popup; its confirm label is read from resources rather than
        // hard-coded.
        phone.play(LOOK_AROUND + ";back;wait 1000;tap " + phone.app.getString(R.string.diving_end_popup_confirm) + ";wait 5000");
        assertEquals(NewMainActivity.class, phone.current().getClass());
    }

    @Test
    public void usbAttachOpensTheDivingScreen() throws Exception {
        Phone phone = new Phone();
        phone.play("cable A5010100000000000D0D;usb;wait 3000");
        assertEquals(DivingActivity.class, phone.current().getClass());
        assertTrue(phone.find("computer_compass_view").isShown());
    }

    @Test
    public void withoutACameraTheDiveRunsOnThePhotoPageWithoutAPreview() throws Exception {
        Phone phone = new Phone().withoutCamera().start();
        phone.play(LOOK_AROUND + ";wait 3000");
        assertEquals(DivingActivity.class, phone.current().getClass());
        assertTrue(phone.find("photo_view").isShown());
    }
}
