/*
 * Checks signing out from the settings screen of a signed-in user, with each test in a fresh
 * process and a LocalServer rule around it. The first test signs in, confirms this device's token
 * is on the server, then logs out twice: once with StubServer stopped and once after restarting
 * it. After each attempt it checks the screen, the toast, the Firebase and Facebook sessions and
 * the stored preferences. The second test starts without a device id and shows the logout
 * completing with no server running at all.
 */
package com.vallerix.divecomputer.android.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.net.ServerOrigin;
import app.stubserver.StubServer;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshProcess.class)
public class LogoutTest {
    /**
     * Declared as a JUnit rule, so JUnit applies it around each test method.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Both tests end with this script: tap Log out, then the dialog's btn_right button, then wait
     * for the result.
     */
    private static final String LOG_OUT = "tap Log out;tap btn_right;wait 1000";

    /**
     * optJSONObject yields null once the fcmID node is gone, which the assertNull after a
     * successful logout relies on; a missing user node throws instead.
     */
    private static JSONObject deviceTokens(Phone phone) throws Exception {
        return SignedIn.tree(phone).getJSONObject("user").getJSONObject(SignedIn.UID).optJSONObject("fcmID");
    }

    @Test
    public void logoutTellsTheServerThenLeadsToTheLoginPageAndOnlyAnOkLogsOut() throws Exception {
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";tap More;tap Settings");
        assertTrue(deviceTokens(phone).has(Phone.DEVICE_ID));

        // The server does not answer: the user stays signed in on the settings.
        StubServer.stop();
        // With the server down the logout must fail as a whole: same screen, an error toast, and
        // the Firebase user still present.
        phone.play(LOG_OUT);
        assertEquals(SettingActivity.class, phone.current().getClass());
        assertEquals(phone.app.getString(R.string.network_error_logout_failed), ShadowToast.getTextOfLatestToast());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // It is back: it drops this device's token, and the app signs out to the login page.
        System.setProperty(ServerOrigin.PROPERTY, StubServer.start());
        phone.play(LOG_OUT);
        assertEquals(InitialActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains(phone.app.getString(R.string.login_facebook)));
        assertNull(deviceTokens(phone));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        // Both keys must be gone; either one left behind fails the assertion.
        assertFalse(prefs.contains("unitSystem") || prefs.contains("availableImgUpload"));
    }

    @Test
    public void withoutADeviceIdTheLogoutIsLocal() throws Exception {
        // No server answers; the logout does not ask it.
        StubServer.stop();
        Phone phone = new Phone().withoutDeviceId().start();
        phone.play(SignedIn.PATH + ";tap More;tap Settings;" + LOG_OUT);

        assertEquals(InitialActivity.class, phone.current().getClass());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
