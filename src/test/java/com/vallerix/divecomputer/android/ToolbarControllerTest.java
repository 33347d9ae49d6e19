package com.vallerix.divecomputer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vallerix.divecomputer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

// The manifest's DiveroidApplication is not in the build yet (README): a plain Application hosts the test.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class ToolbarControllerTest {
    private final StringBuilder pressed = new StringBuilder();

    private View.OnClickListener press(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) { pressed.append(name); }
        };
    }

    @Test
    public void fieldsShowTheirTitleAndButtonsAndSwitchById() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        Toolbar toolbar = new Toolbar(activity);
        activity.setContentView(toolbar);

        ToolbarController controller = new ToolbarController(activity, toolbar);
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("Settings");
        listeners.add(press("back"));
        fields.add(new ToolbarController.ToolbarField(11, listeners, titles, 1));
        listeners = new ArrayList<>();
        titles = new ArrayList<>();
        titles.add("Select");
        titles.add("Cancel");
        listeners.add(press("back"));
        listeners.add(press("cancel"));
        fields.add(new ToolbarController.ToolbarField(5, listeners, titles, 2));
        controller.setFields(fields, 1);

        View first = fields.get(0).view;
        View second = fields.get(1).view;
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        assertEquals("Settings", ((TextView) first.findViewById(R.id.n0)).getText().toString());
        assertNull(first.findViewById(R.id.toolbar_button1));
        first.findViewById(R.id.toolbar_back).performClick();

        controller.showField(2);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("Cancel", ((TextView) second.findViewById(R.id.toolbar_button1)).getText().toString());
        second.findViewById(R.id.toolbar_button1).performClick();
        assertEquals("backcancel", pressed.toString());
    }
}
