// Stand-in for erikagtierrez MultipleMediaPicker (com.erikagtierrez.multiple_media_picker.Gallery):
// the picker's entry screen. It keeps the extras in the library's static fields, opens OpenGallery
// (the device's images and videos, multiple selection) and, when that returns, answers RESULT_OK
// with the chosen file paths in the "result" string-array-list extra.
// Extras read: "title" (screen title), "maxSelection" (0 = no limit), "mode" (1 both, 2 images,
// 3 videos).
package com.erikagtierrez.multiple_media_picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class Gallery extends Activity {

    public static String title;
    public static int maxSelection;
    public static int mode;
    public static int selectionTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        maxSelection = intent.getIntExtra("maxSelection", 0);
        mode = intent.getIntExtra("mode", 1);
        selectionTitle = 0;
        OpenGallery.imagesSelected.clear();
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, OpenGallery.class), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putStringArrayListExtra("result", new ArrayList<>(OpenGallery.imagesSelected));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
