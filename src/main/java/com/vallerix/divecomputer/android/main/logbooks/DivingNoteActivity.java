/*
 * Shows the incoming note in one text field with the cursor after its last character, and puts a
 * scaled back icon and a custom title view in the action bar. Save hands back the trimmed text.
 * The Up arrow goes through onBackPressed, and this class sets no result on that path.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.util.DiveUtils;
import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;

/**
 * Edits a log's diving note. Started by the log detail screen (request 911) with the current note
 * in "diving_note"; Save returns the edited note under the same extra with RESULT_OK.
 */
public class DivingNoteActivity extends LifeControlActivity {

    public Toolbar toolbar;
    public EditText noteEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        toolbar = findViewById(R.id.toolbar);
        noteEdit = findViewById(R.id.edittext);

        String note = getIntent().getStringExtra("diving_note");
        if (note != null) {
            noteEdit.setText(note);
            // With a null extra the field stays empty and no selection is set; otherwise the
            // cursor goes after the last character so typing continues at the end.
            noteEdit.setSelection(note.length());
        }

        // 26 dp is converted to pixels so the back icon keeps the same physical size on each
        // screen density. The decoded bitmap is scaled to that square before it is wrapped in a
        // drawable.
        int iconSize = DiveUtils.dpToPx(getResources(), 26);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.title_btn_back_nor),
                        iconSize, iconSize, true)));

        View customToolbar = getLayoutInflater().inflate(R.layout.layout_toolbar_title, null);
        // The custom view fills the action bar, and the visible title comes from its tv_title. The
        // action bar's own title is not set here.
        getSupportActionBar().setCustomView(customToolbar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ((TextView) customToolbar.findViewById(R.id.tv_title)).setText(R.string.diving_note);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            Intent intent = new Intent();
            // Leading and trailing whitespace is dropped, so a note of only spaces comes back as
            // an empty string, not null.
            intent.putExtra("diving_note", noteEdit.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
