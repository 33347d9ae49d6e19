/*
 * Builds a grid of checkable type tiles and a tag text field from the incoming list, then rebuilds
 * the list from them on Save. The tile at index i pairs typeImageIds[i] with
 * DivingTypeAdapter.englishTypeNames[i] and koreanTypeNames[i]. typeViews keeps the tiles in that
 * order, so buildDataSet can map a checked tile back to its English name. isKnownType decides
 * which incoming entries go to tiles and which go to the tag field, and the same test later keeps
 * a tag from duplicating a tile.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.logbooks.adapters.DivingTypeAdapter;
import com.vallerix.divecomputer.android.main.logbooks.customviews.DivingTypeItemView;

import java.util.ArrayList;

/**
 * Chooses a log's diving types. Started by the log detail screen (request 910) with the current
 * list in "dataSet": the known types are tiles to check, any other entries are free tags typed in
 * the text field (separated by spaces or commas). Save returns "dataSet" with the checked known
 * types first, in DivingTypeAdapter.englishTypeNames order, then the tags.
 */
public class DivingTypeActivity extends LifeControlActivity {

    /** Tile images, parallel to DivingTypeAdapter.englishTypeNames. */
    public static int[] typeImageIds = {
            R.drawable.divingtype_normal, R.drawable.divingtype_free, R.drawable.divingtype_drift,
            R.drawable.divingtype_deep, R.drawable.divingtype_ice, R.drawable.divingtype_night,
            R.drawable.divingtype_reef, R.drawable.divingtype_wreck};

    public Toolbar toolbar;
    public LinearLayout typesLayout;
    public EditText tagsEdit;
    /**
     * Filled in onCreate with one view per image, in typeImageIds order. buildDataSet reads every
     * slot, so it may only run after onCreate.
     */
    public DivingTypeItemView[] typeViews = new DivingTypeItemView[typeImageIds.length];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diving_type);
        toolbar = findViewById(R.id.toolbar);
        typesLayout = findViewById(R.id.ll_types);
        tagsEdit = findViewById(R.id.et_tags);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast is unchecked. A missing extra becomes an empty list, so no tile starts checked
        // and the tag field starts empty.
        ArrayList<String> dataSet = (ArrayList<String>) getIntent().getSerializableExtra("dataSet");
        if (dataSet == null) dataSet = new ArrayList<>();

        // two rows of four tiles
        LinearLayout row = null;
        for (int i = 0; i < typeImageIds.length; i++) {
            // A new row starts at each index divisible by four, and index 0 creates the first one,
            // so row is never null at addView. Width 0 with weight 1 makes the tiles in a row
            // share its width equally.
            if (i % 4 == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                typesLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            DivingTypeItemView item = new DivingTypeItemView(this);
            item.setClickable(true);
            item.setBackgroundResource(typeImageIds[i]);
            item.setText(DivingTypeAdapter.englishTypeNames[i]);
            // A tile is checked if the list holds its English or its Korean name, but buildDataSet
            // always writes the English name back. For example, koreanTypeNames[3] in the input
            // returns as englishTypeNames[3].
            item.setChecked(dataSet.contains(DivingTypeAdapter.englishTypeNames[i]) || dataSet.contains(DivingTypeAdapter.koreanTypeNames[i]));
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            typeViews[i] = item;
        }

        StringBuilder tags = new StringBuilder();
        for (String type : dataSet) {
            // Unknown entries are joined by single spaces in their original order. For example,
            // ["cave", englishTypeNames[0], "training"] puts "cave training" in the field.
            if (!isKnownType(type)) {
                if (tags.length() > 0) tags.append(' ');
                tags.append(type);
            }
        }
        tagsEdit.setText(tags.toString());
    }

    /**
     * The comparison is exact and case-sensitive against both name arrays. koreanTypeNames is read
     * at the same index, so it must be at least as long as englishTypeNames.
     */
    public static boolean isKnownType(String type) {
        for (int i = 0; i < DivingTypeAdapter.englishTypeNames.length; i++) {
            if (type.equals(DivingTypeAdapter.englishTypeNames[i]) || type.equals(DivingTypeAdapter.koreanTypeNames[i])) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<String> buildDataSet() {
        ArrayList<String> dataSet = new ArrayList<>();
        for (int i = 0; i < typeViews.length; i++) {
            if (typeViews[i].isChecked()) {
                dataSet.add(DivingTypeAdapter.englishTypeNames[i]);
            }
        }
        // Splits on runs of whitespace, commas and '#'. For example, "#cave, training" gives "",
        // "cave" and "training", and the length check drops the leading empty piece. A tag equal
        // to a known type name in either language is dropped rather than checking its tile, and a
        // repeated tag is added once.
        for (String tag : tagsEdit.getText().toString().split("[\\s,#]+")) {
            if (tag.length() > 0 && !isKnownType(tag) && !dataSet.contains(tag)) {
                dataSet.add(tag);
            }
        }
        return dataSet;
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
            intent.putExtra("dataSet", buildDataSet());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
