/*
 * Toggles a media item's selection when it is tapped in the gallery grid, keeping the shared
 * OpenGallery selection lists, the adapter row and the screen title in step; long presses are
 * ignored.
 */
package app.gallery;

import android.view.View;

import com.erikagtierrez.multiple_media_picker.Gallery;
import com.erikagtierrez.multiple_media_picker.OpenGallery;

public class GalleryItemClickListener implements OpenGallery.ClickListener {
    public final OpenGallery gallery;
    public GalleryItemClickListener(OpenGallery sender) { gallery = sender; }

    @Override
    public void onClick(View view, int position) {
        // The flag is read before it is flipped below, so an unselected item is added and a
        // selected one is removed.
        if (!OpenGallery.selected.get(position).equals(true)) {

            OpenGallery.imagesSelected.add(gallery.mediaList.get(position));
        }
        else {
            // The remove runs only if the item is in the list, so an item missing from the list is
            // skipped.
            if(OpenGallery.imagesSelected.indexOf(gallery.mediaList.get(position)) != -1)
                OpenGallery.imagesSelected.remove(OpenGallery.imagesSelected.indexOf(gallery.mediaList.get(position)));
        }
        Gallery.selectionTitle = gallery.imagesSelected.size();
        gallery.selected.set(position, !gallery.selected.get(position));
        gallery.mAdapter.notifyItemChanged(position);

        // The title shows the selected count, or the value of Gallery.title once nothing is selected.
        if(gallery.imagesSelected.size() != 0)
            gallery.setTitle(String.valueOf(gallery.imagesSelected.size()));
        else gallery.setTitle(Gallery.title);
    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
