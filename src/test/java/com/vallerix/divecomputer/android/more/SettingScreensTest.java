/*
 * Drives the More tab and its settings screens for a signed-in user and reads the results back
 * from the server tree and the default SharedPreferences. The first test walks the navigation
 * between those screens. The other two change controls and assert that each choice reaches both
 * the user's config node and the matching preference key. They also reopen the screen to confirm
 * it shows the saved state, and check that merely opening a screen changes nothing.
 */
package com.vallerix.divecomputer.android.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerix.divecomputer.android.appGuide.CheckDeviceActivity;
import com.vallerix.divecomputer.android.appGuide.miniParingTutorial.MiniPairActivity;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.more.buddylist.SearchOthersActivity;

import host.FreshProcess;
import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class SettingScreensTest {

    /**
     * Casts the found view to CompoundButton, so the id must name a checkbox, radio button or
     * switch; any other view throws ClassCastException.
     */
    private static boolean checked(Phone phone, String id) {
        return ((CompoundButton) phone.find(id)).isChecked();
    }

    /**
     * Reads userData/<uid>/config from the tree that SignedIn.userData reads; it throws if config
     * is absent.
     */
    private static JSONObject config(Phone phone) throws Exception {
        return SignedIn.userData(phone).getJSONObject("config");
    }

    @Test
    public void theMoreTabShowsTheUserAndOpensBuddiesSettingsMiniAndTutorial() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";tap More;wait 500");
        assertTrue(phone.texts().contains("Local Diver"));
        assertTrue(phone.texts().contains("diver@example.com"));
        // A non-null drawable shows a profile image was set on the view; what image it is goes
        // unchecked.
        assertNotNull(((ImageView) phone.find("imgv_profile")).getDrawable());

        phone.play("tap Buddies;wait 500");
        assertEquals(SearchOthersActivity.class, phone.current().getClass());
        phone.play("back;wait 500;tap Settings;wait 500;tap Register mini;wait 500");
        assertEquals(MiniPairActivity.class, phone.current().getClass());
        phone.play("back;wait 500");
        assertEquals(SettingActivity.class, phone.current().getClass());
        phone.play("tap Tutorial;wait 500");
        assertEquals(CheckDeviceActivity.class, phone.current().getClass());
        // Dismissing the tutorial with Got it must return to SettingActivity, not to the main
        // screen.
        phone.play("tap Got it;wait 500");
        assertEquals(SettingActivity.class, phone.current().getClass());
        phone.play("back;wait 500");
        assertEquals(NewMainActivity.class, phone.current().getClass());
    }

    @Test
    public void eachDiveComputerControlWritesItsValueAndOpeningWritesNothing() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";tap More;tap Settings");
        // A full string snapshot, so any write to config while the screen opens, even an unchanged
        // value rewritten in another key order, makes the later comparison fail.
        String before = config(phone).toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        phone.play("tap Dive computer;wait 500");
        assertEquals(before, config(phone).toString());
        // The key must be absent before any control is touched, so the later value of 8 can only
        // come from the taps.
        assertFalse(prefs.contains("housingMode"));

        // Taps four controls and drags the nitrox seek bar, then waits so the writes land before
        // config is read.
        phone.play("tap condition_normal;tap fresh_water;tap graph_mode;tap patima_mode;drag nitrox_seek_bar 100 0 300;wait 300");
        String nitrox = ((TextView) phone.find("nitrox_text")).getText().toString();
        JSONObject config = config(phone);
        assertEquals(1, config.getInt("healthCondition"));
        assertEquals(1, config.getInt("seaType"));
        assertEquals(1, config.getInt("computerMode"));
        assertEquals(8, config.getInt("housingMode"));
        // The shown text is parsed as an int, so it must hold only digits; a unit suffix would
        // throw NumberFormatException.
        assertEquals(Integer.parseInt(nitrox), config.getInt("nitrox"));
        assertTrue(config.getInt("nitrox") > 21);
        // The default of 0 makes a missing preference fail, since the expected value is 8.
        assertEquals(8, prefs.getInt("housingMode", 0));

        // The session keeps the choices: the screen opens with them.
        phone.play("back;wait 500;tap Dive computer;wait 500");
        assertTrue(checked(phone, "condition_normal") && checked(phone, "fresh_water") && checked(phone, "graph_mode") && checked(phone, "patima_mode"));
        assertEquals(nitrox, ((TextView) phone.find("nitrox_text")).getText().toString());
        // Reopening the screen must not rewrite config; the whole object is compared as a string.
        assertEquals(config.toString(), config(phone).toString());
    }

    @Test
    public void theUnitSystemAndTheUploadSwitchWriteTheirValues() throws Exception {
        Phone phone = new Phone().start();
        // Choosing imperial must store 1 both in config and in the unitSystem preference.
        phone.play(SignedIn.PATH + ";tap More;tap Settings;tap General;wait 500;tap unit_imperial");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        assertEquals(1, config(phone).getInt("unitSystem"));
        assertEquals(1, prefs.getInt("unitSystem", 0));
        phone.play("back;wait 500;tap General;wait 500");
        assertTrue(checked(phone, "unit_imperial"));

        // Uploads were allowed at sign-in.
        phone.play("back;wait 500;tap Cloud service;wait 500");
        // The switch starts on because sign-in left availableImgUpload true in config.
        assertTrue(checked(phone, "sw_img_upload"));
        phone.play("tap sw_img_upload");
        assertFalse(config(phone).getBoolean("availableImgUpload"));
        // The default of true means a missing key would fail, so only a stored false passes.
        assertFalse(prefs.getBoolean("availableImgUpload", true));
        phone.play("back;wait 500;tap Cloud service;wait 500");
        assertFalse(checked(phone, "sw_img_upload"));
    }
}
