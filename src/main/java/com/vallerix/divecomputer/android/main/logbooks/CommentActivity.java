/*
 * Screen for entering a dive-log comment in a single text field under a toolbar. The toolbar has a
 * resized back icon and a custom title view reading "Comment". The save action hands the trimmed
 * text to the calling activity under the extra "comment" with RESULT_OK and closes the screen. The
 * home button only goes back, so no result is set and the caller gets the default RESULT_CANCELED.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class CommentActivity extends LifeControlActivity {


    public Toolbar toolbar;
    public EditText commentEdit;

    public Drawable backIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        toolbar = findViewById(R.id.toolbar);
        commentEdit = findViewById(R.id.edittext);

        // The 26 dp icon size is converted to pixels so the back icon keeps the same physical size
        // on every screen density.
        int iconSize = DiveUtils.dpToPx(getResources(), 26);

        //append back-key
        backIcon = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.title_btn_back_nor),
                        iconSize, iconSize, true));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Custom display has to be enabled, or the title view set below is not shown.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);

        View customToolbar = getLayoutInflater().inflate(R.layout.layout_toolbar_title,null);
        // The title view fills the action bar's custom area in both directions.
        ActionBar.LayoutParams params =
                new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(customToolbar, params);

        //set custom toolbar title.
        ((TextView)customToolbar.findViewById(R.id.tv_title)).setText("Comment");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // Returning true makes the inflated save menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                Intent intent = new Intent();
                // Surrounding whitespace is removed, so "  calm reef " returns "calm reef" and
                // blank input returns an empty string.
                intent.putExtra("comment", commentEdit.getText().toString().trim());
                setResult(Activity.RESULT_OK, intent);
                finish();

                break;
            default:
                break;
        }

        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

}
