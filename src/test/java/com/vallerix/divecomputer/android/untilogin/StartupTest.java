package com.vallerix.divecomputer.android.untilogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.appGuide.CheckDeviceActivity;

import host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StartupTest {

    private static void pass(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void signingInWithFacebookLeadsToTheDeviceGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class, launch).setup().get();
        pass(3000);

        initial.findViewById(R.id.facebook_login_overlay).performClick();
        pass(4000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, app.getString(R.string.popup_upload_choice_yes)).performClick();
        pass(1000);

        Intent next = shadowOf(initial).getNextStartedActivity();
        assertEquals(CheckDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
