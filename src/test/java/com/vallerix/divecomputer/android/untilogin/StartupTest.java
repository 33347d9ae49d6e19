/*
 * Covers what happens from a cold start up to the first screen: the permission prompt, Facebook
 * sign-in, a saved session the server refuses, a restart while signed in, and the look-around
 * sample account. It also covers a USB cable opening the dive screen, and the crash handler's
 * restart alarm, including during a dive over the cable. Several tests play "restart" and then a
 * "texts" step and search phone.printed for the bracketed activity name and visible strings,
 * rather than the current activity.
 */
package com.vallerix.divecomputer.android.untilogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.appGuide.CheckDeviceActivity;
import com.vallerix.divecomputer.android.diving.DivingActivity;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

@RunWith(FreshProcess.class)
public class StartupTest {

    @Test
    public void aDeniedPermissionIsExplainedAndAskedAgainBeforeTheLoginPage() throws Exception {
        Phone phone = new Phone().withoutPermission(Manifest.permission.CAMERA).start();
        // Denies the withheld camera permission, which must show the explanation popup and keep
        // the pager on its first page.
        phone.play("wait 2000;permission deny;wait 1000");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.popup_permission_title)));
        assertEquals(0, ((ViewPager) phone.current().findViewById(R.id.frame_pager)).getCurrentItem());

        // Confirming the popup and allowing the permission moves the pager to page 1, where the
        // Facebook login is shown.
        phone.play("tap btn_right;permission allow;wait 3000");
        assertEquals(1, ((ViewPager) phone.current().findViewById(R.id.frame_pager)).getCurrentItem());
        assertTrue(phone.texts().contains(phone.app.getString(R.string.login_facebook)));
    }

    @Test
    public void signingInWithFacebookMovesTheSampleDataAndLeadsToTheDeviceGuide() throws Exception {
        Phone phone = new Phone().start();
        phone.play("wait 3000;tap facebook_login_overlay;wait 4000;tap " + phone.app.getString(R.string.popup_upload_choice_yes) + ";wait 1000");

        assertEquals(CheckDeviceActivity.class, phone.current().getClass());
        JSONObject status = SignedIn.userData(phone).getJSONObject("divingStatus");
        // The longer of the two sample dives lasts 45 minutes.
        assertEquals(45 * 60 * 1000, status.getLong("longestDiveMillisecond"));
        // Answering yes to the upload choice must store availableImgUpload as true.
        assertTrue(SignedIn.userData(phone).getJSONObject("config").getBoolean("availableImgUpload"));
    }

    @Test
    public void aSavedFacebookSessionThatSignInRefusesStaysOnTheLoginPage() throws Exception {
        Phone phone = new Phone();
        // The Facebook SDK kept a session from before whose token has since been revoked.
        phone.app.getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", 0).edit()
                .putString("token", "revoked-token").putString("userId", "100000000000001").putLong("expires", Long.MAX_VALUE).commit();
        phone.play("restart;wait 4000;texts");

        String started = phone.printed.toString();
        assertTrue(started.contains("[InitialActivity]"));
        assertTrue(started.contains(phone.app.getString(R.string.login_facebook)));
        // The upload choice popup belongs to a completed sign-in, so its absence shows the refused
        // session went no further.
        assertFalse(started.contains(phone.app.getString(R.string.popup_upload_choice_title)));
    }

    @Test
    public void aColdRestartWhileSignedInGoesStraightToTheMainScreen() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";restart;wait 4000;texts");

        String restarted = phone.printed.toString();
        assertTrue(restarted.contains("[NewMainActivity]"));
        // "Sample trip" appearing after the restart shows the main screen loaded the signed-in
        // user's trips.
        assertTrue(restarted.contains("Sample trip"));
        assertFalse(restarted.contains(phone.app.getString(R.string.login_facebook)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lookingAroundShowsTheSampleAccountsTripsAndWritesNothingUnderIt() throws Exception {
        Phone phone = new Phone();
        String sample = new String(Files.readAllBytes(Phone.project("src/test/resources/sample-account.json")), "UTF-8");
        phone.lay(sample);
        // Looks around without signing in, using the sample account laid from the resources file.
        phone.start().play("wait 3000;tap " + phone.app.getString(R.string.login_look_around) + ";wait 4000");
        assertEquals(NewMainActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Komodo liveaboard"));

        phone.play("row ry_trips 0;wait 2000");
        // The third visible text of the trip must begin with the first dive's number, date and
        // time.
        assertTrue(phone.texts().get(2).startsWith("#1  2018-06-26 09:00"));
        phone.play("row lv_logs 0;wait 3000;texts");
        assertTrue(phone.printed.toString().contains("[LogInfoActivity]"));
        JSONObject laid = new JSONObject(sample).getJSONObject("DIVEROID");
        for (String node : new String[]{"user", "userData"}) {
            // Parsing both sides with Gson compares the JSON trees structurally, so key order does
            // not matter; any field the app wrote under 0000SampleID2 in user or userData fails
            // the test.
            assertEquals(JsonParser.parseString(laid.getJSONObject(node).getJSONObject("0000SampleID2").toString()),
                    JsonParser.parseString(SignedIn.tree(phone).getJSONObject(node).getJSONObject("0000SampleID2").toString()));
        }
    }

    @Test
    public void aUsbCableOnAColdStartStartsDivingOverUart() throws Exception {
        // The phone is never started, so the usb step itself must launch the app, straight into
        // DivingActivity.
        Phone phone = new Phone().play("usb;wait 3000");
        assertEquals(DivingActivity.class, phone.current().getClass());
        // The -1 default separates a missing extra from the expected type 0.
        assertEquals(0, phone.current().getIntent().getIntExtra("ConnectionType", -1));
    }

    @Test
    public void aUsbCableAttachedToTheRunningLauncherStartsDivingOverUart() throws Exception {
        Phone phone = new Phone().start();
        phone.play("wait 2000;usb;wait 2000");
        assertEquals(DivingActivity.class, phone.current().getClass());
        assertEquals(0, phone.current().getIntent().getIntExtra("ConnectionType", -1));
    }

    @Test
    public void aCrashRestartsTheAppOnTheMainScreen() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";crash");
        // The crash handler must have scheduled an alarm whose intent carries Crash set to true.
        assertTrue(crashRestart(phone).getBooleanExtra("Crash", false));

        phone.play("restart;wait 4000;texts");
        assertTrue(phone.printed.toString().contains("[NewMainActivity]"));
    }

    @Test
    public void aCrashWhileDivingOverTheCableRestartsTheDive() throws Exception {
        Phone phone = new Phone().start();
        // 13 m over the cable, then the crash; the resumed dive surfaces and ends with its depth
        phone.play(SignedIn.PATH + ";cable A5010100000000000D0D;usb;wait 6000;cable A5010203000001030D0F;wait 14000;crash");
        // During a dive the restart intent also carries CrashInDiving and the connection type 0
        // that the dive used.
        Intent restart = crashRestart(phone);
        assertTrue(restart.getBooleanExtra("CrashInDiving", false));
        assertEquals(0, restart.getIntExtra("CrashDivingConnectionType", -1));

        phone.play("restart;wait 5000;texts;cable A5010100000000000D0D;wait 3000;back;wait 1000;tap "
                + phone.app.getString(R.string.diving_end_popup_confirm) + ";wait 1000;texts");
        assertTrue(phone.printed.toString().contains("[DivingActivity]"));
        // The ended dive's summary must show the 13 m depth reached before the crash.
        assertTrue(phone.printed.toString().contains("min  13m"));
    }

    /** The intent that the alarm set by the app's crash handler starts. */
    private static Intent crashRestart(Phone phone) {
        AlarmManager alarms = phone.app.getSystemService(AlarmManager.class);
        // peekNextScheduledAlarm returns null when nothing is scheduled, so this throws
        // NullPointerException if the crash handler set no alarm.
        return Shadows.shadowOf(Shadows.shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
    }
}
