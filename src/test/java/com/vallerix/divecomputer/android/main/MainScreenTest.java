/*
 * Scripts the main screen in a fresh process. It checks tab switching and the select mode that
 * replaces the tab bar, the look-around start into the diving screen, and a start with a mini in
 * reach whose missing oxygen mix first brings up a popup. The two diving tests tell their starts
 * apart by the ConnectionType extra on the DivingActivity intent.
 */
package com.vallerix.divecomputer.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.DivingActivity;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class MainScreenTest {

    @Test
    public void theFourTabsOpenTheirPagesAndSelectModeSwapsTheTabBarForItsOwn() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH);
        ViewPager pager = phone.current().findViewById(R.id.viewPager);
        // Retouch, Albums, More and back to Trips (the tab bar's two middle tabs are blank and off).
        for (int page : new int[]{1, 4, 5, 0}) {
            // Tab tags are one more than the page index, so pages 1, 4, 5 and 0 are tapped as
            // txt_tab#2, #5, #6 and #1.
            phone.play("tap txt_tab#" + (page + 1) + ";wait 500");
            assertEquals(page, pager.getCurrentItem());
        }
        assertTrue(phone.texts().contains("Sample trip"));
        assertTrue(phone.texts().contains("Local Diver"));

        View tabs = phone.current().findViewById(R.id.tabContainer);
        phone.play("tap " + phone.app.getString(R.string.select) + ";wait 500");
        // Select mode removes the tab bar from layout (GONE) and shows a delete action; cancel
        // restores both.
        assertEquals(View.GONE, tabs.getVisibility());
        assertTrue(phone.texts().contains(phone.app.getString(R.string.delete)));

        phone.play("tap " + phone.app.getString(R.string.cancel) + ";wait 500");
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(phone.texts().contains(phone.app.getString(R.string.select)));
    }

    @Test
    public void lookingAroundTheStartButtonOpensTheDivingScreenInSimulation() throws Exception {
        Phone phone = new Phone().start();
        phone.play("wait 3000;tap " + phone.app.getString(R.string.login_look_around) + ";wait 4000;hold mini_start_btn 200;wait 1000");
        assertEquals(DivingActivity.class, phone.current().getClass());
        // The look-around start carries 2, while the mini start below carries 1; -1 would mean the
        // extra is absent.
        assertEquals(2, phone.current().getIntent().getIntExtra("ConnectionType", -1));
    }

    @Test
    public void aSlideWithTheOxygenMixMissingOpensTheStartPopupWhoseSettingsLeadToTheDive() throws Exception {
        Phone phone = new Phone().start();
        // Graph mode (computerMode 1) with no oxygen percentage chosen yet; a mini in reach.
        phone.play(SignedIn.PATH + ";tap txt_tab#6;wait 500;tap ll_setting;wait 500;tap tv_dive_computer;wait 500;"
                + "tap graph_mode;back;wait 300;back;wait 500;mini DV_MINI_01 C4:7C:8D:6A:11:22;drag mini_start_btn 300 0 1200;wait 500");
        // By the tab loop above, the script's txt_tab#6 is page 5. Once graph mode is set from
        // there, dragging the start button with the mini in reach shows this popup text.
        assertTrue(phone.texts().contains(phone.app.getString(R.string.diving_start_nitrox_needed)));

        phone.play("tap diving_start_setting_btn;wait 500;point nitrox_seek_bar 0.5 0.5;back;wait 2000");
        // Moving the nitrox bar in the popup's settings and backing out is enough to go on to the
        // dive.
        assertEquals(DivingActivity.class, phone.current().getClass());
        assertEquals(1, phone.current().getIntent().getIntExtra("ConnectionType", -1));
    }
}
