package com.vallerix.divecomputer.android.untilogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import androidx.viewpager.widget.ViewPager;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.appGuide.CheckDeviceActivity;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class StartupTest {

    private static JSONObject userData(Phone phone) throws Exception {
        return SignedIn.tree(phone).getJSONObject("userData").getJSONObject(SignedIn.UID);
    }

    @Test
    public void aDeniedPermissionIsExplainedAndAskedAgainBeforeTheLoginPage() throws Exception {
        Phone phone = new Phone().withoutPermission(Manifest.permission.CAMERA).start();
        phone.play("wait 2000;permission deny;wait 1000");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.popup_permission_title)));
        assertEquals(0, ((ViewPager) phone.current().findViewById(R.id.frame_pager)).getCurrentItem());

        phone.play("tap btn_right;permission allow;wait 3000");
        assertEquals(1, ((ViewPager) phone.current().findViewById(R.id.frame_pager)).getCurrentItem());
        assertTrue(phone.texts().contains(phone.app.getString(R.string.login_facebook)));
    }

    @Test
    public void signingInWithFacebookMovesTheSampleDataAndLeadsToTheDeviceGuide() throws Exception {
        Phone phone = new Phone().start();
        phone.play("wait 3000;tap facebook_login_overlay;wait 4000;tap " + phone.app.getString(R.string.popup_upload_choice_yes) + ";wait 1000");

        assertEquals(CheckDeviceActivity.class, phone.current().getClass());
        JSONObject status = userData(phone).getJSONObject("divingStatus");
        // The longer of the two sample dives lasts 45 minutes.
        assertEquals(45 * 60 * 1000, status.getLong("longestDiveMillisecond"));
        assertTrue(userData(phone).getJSONObject("config").getBoolean("availableImgUpload"));
    }
}
