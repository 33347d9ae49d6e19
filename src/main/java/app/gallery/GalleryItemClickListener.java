package app.gallery;

import android.view.View;

import com.erikagtierrez.multiple_media_picker.Gallery;
import com.erikagtierrez.multiple_media_picker.OpenGallery;

/**
 * Toggles the selection of a gallery item on tap and updates the count shown in the title.
 */
public class GalleryItemClickListener implements OpenGallery.c_2 {
    public final OpenGallery gallery;
    public GalleryItemClickListener(OpenGallery sender) { gallery = sender; }

    @Override
    public void a(View view, int position) {
        // The flag is read before it is flipped below, so false means the item is being selected.
        if (!OpenGallery.g.get(position).equals(true)) {

            OpenGallery.h.add(gallery.f.get(position));
        }
        else {
            // The item is removed only if it is in the list; a missing item is skipped without
            // error.
            if(OpenGallery.h.indexOf(gallery.f.get(position)) != -1)
                OpenGallery.h.remove(OpenGallery.h.indexOf(gallery.f.get(position)));
        }
        // The selection size is copied into a static field after the list changes.
        Gallery.f = gallery.h.size();
        gallery.g.set(position, !gallery.g.get(position));
        gallery.e.notifyItemChanged(position);

        // The title shows the selected count, or the value of Gallery.g once nothing is selected.
        if(gallery.h.size() != 0)
            gallery.setTitle(String.valueOf(gallery.h.size()));
        else gallery.setTitle(Gallery.g);
    }

    /**
     * Long-press callback; it does nothing.
     */
    @Override
    public void b(View view, int position) {

    }
}
