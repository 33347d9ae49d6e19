package com.vallerix.divecomputer.android.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vallerix.divecomputer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

// The manifest's DiveroidApplication is not in the build yet (README): a plain Application hosts the test.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DiveroidPopupTest {
    private final StringBuilder pressed = new StringBuilder();

    @Test
    public void presetTypeShowsItsTextsAndReportsTheRightButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiveroidPopup popup = new DiveroidPopup(activity).setPopupType(15).setListener(new DiveroidPopup.Listener() {
            @Override
            public void onRightBtn(View v) { pressed.append("right"); }

            @Override
            public void onLeftBtn(View v) { pressed.append("left"); }
        });
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.popup_upload_choice_title), ((TextView) popup.findViewById(R.id.tx_title)).getText().toString());
        assertEquals(activity.getString(R.string.popup_upload_choice_yes), ((TextView) popup.findViewById(R.id.btn_right)).getText().toString());
        assertTrue(popup.isShowing());

        popup.findViewById(R.id.btn_right).performClick();
        assertEquals("right", pressed.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void givenContentReplacesTheDefaultTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiveroidPopup popup = new DiveroidPopup(activity).setContent("Title", "Message", "Later", "Now");
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Title", ((TextView) popup.findViewById(R.id.tx_title)).getText().toString());
        assertEquals("Message", ((TextView) popup.findViewById(R.id.tx_subtitle)).getText().toString());
        assertEquals("Later", ((TextView) popup.findViewById(R.id.btn_left)).getText().toString());
        popup.findViewById(R.id.btn_left).performClick();
        assertFalse(popup.isShowing());
    }
}
