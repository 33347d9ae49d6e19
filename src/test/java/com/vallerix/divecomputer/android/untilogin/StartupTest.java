package com.vallerix.divecomputer.android.untilogin;

import static org.junit.Assert.assertEquals;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.appGuide.CheckDeviceActivity;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class StartupTest {

    @Test
    public void signingInWithFacebookLeadsToTheDeviceGuide() throws Exception {
        Phone phone = new Phone().start();
        phone.play("wait 3000;tap facebook_login_overlay;wait 4000;tap " + phone.app.getString(R.string.popup_upload_choice_yes) + ";wait 1000");

        assertEquals(CheckDeviceActivity.class, phone.current().getClass());
    }
}
