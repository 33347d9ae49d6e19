/*
 * Drives the Gallery and OpenGallery activities of the multiple_media_picker library under
 * Robolectric, after inserting two JPEG images into MediaStore. Gallery starts in mode 2 and
 * launches OpenGallery with its next started intent. Taps on list rows toggle selection, and the
 * title shows the selected count or, with nothing selected, the requested title. The picker's
 * result is passed back to Gallery by hand with receiveResult.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.erikagtierrez.multiple_media_picker.Gallery;
import com.erikagtierrez.multiple_media_picker.OpenGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    @Test
    public void aTapSelectsAnItemAndASecondTapUnselectsIt() {
        for (String path : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, path);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }

        Intent request = new Intent(RuntimeEnvironment.getApplication(), Gallery.class).putExtra("title", "Select media").putExtra("mode", 2);
        ActivityController<Gallery> gallery = Robolectric.buildActivity(Gallery.class, request).setup();
        Intent open = shadowOf(gallery.get()).getNextStartedActivity();
        OpenGallery picker = Robolectric.buildActivity(OpenGallery.class, open).setup().get();
        // The list is found by position, as the second child of the LinearLayout at the root of
        // the content view. A change to the picker's layout breaks this lookup.
        RecyclerView list = (RecyclerView) ((LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(2, picker.mediaList.size());
        // Pending main-looper work runs before any row is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(0).performClick();
        // With one item selected, the title reads "1".
        assertEquals("1", picker.getTitle().toString());
        // Selecting b and then tapping a again leaves only b selected. As a result, imagesSelected
        // holds mediaList item 1 and selectionTitle is 1.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList(picker.mediaList.get(1)), OpenGallery.imagesSelected);
        assertEquals(1, Gallery.selectionTitle);
        // Unselecting the last item brings back the "title" extra as the title.
        list.getChildAt(1).performClick();
        assertEquals("Select media", picker.getTitle().toString());

        // Item 1 is selected again, and the first child of the list's parent is tapped to finish
        // the selection.
        list.getChildAt(1).performClick();
        ((LinearLayout) list.getParent()).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(picker);
        // The picker's result code and intent are copied into Gallery. Gallery then sets RESULT_OK
        // and puts the selected path under "result".
        shadowOf(gallery.get()).receiveResult(open, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery.get()).getResultCode());
        assertEquals(Arrays.asList(picker.mediaList.get(1)), shadowOf(gallery.get()).getResultIntent().getStringArrayListExtra("result"));
    }
}
