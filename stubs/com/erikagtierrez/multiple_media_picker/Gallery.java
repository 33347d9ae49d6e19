// Stand-in for erikagtierrez MultipleMediaPicker (com.erikagtierrez.multiple_media_picker.Gallery):
// a picker screen listing the device's images and videos (MediaStore) with multiple selection.
// "Done" returns RESULT_OK with the chosen file paths in the "result" string-array-list extra.
// Extras read: "title" (screen title), "maxSelection" (0 = no limit), "mode" (1 both, 2 images,
// 3 videos).
package com.erikagtierrez.multiple_media_picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Gallery extends Activity {

    public static String title;
    public static int maxSelection;
    public static int mode;

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        maxSelection = intent.getIntExtra("maxSelection", 0);
        mode = intent.getIntExtra("mode", 1);
        if (title != null) {
            setTitle(title);
        }

        if (mode != 3) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA);
        }
        if (mode != 2) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        listView = new ListView(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }

    private void query(android.net.Uri uri, String column) {
        Cursor cursor = getContentResolver().query(uri, new String[]{column}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void returnResult() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(paths.get(i));
            }
        }
        if (maxSelection > 0 && selected.size() > maxSelection) {
            Toast.makeText(this, "Select at most " + maxSelection, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("result", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
