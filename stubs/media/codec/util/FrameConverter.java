package media.codec.util;

import android.graphics.Bitmap;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * Stand-in for the app's frame converter library (not in the tree, not served): turns a Bitmap into
 * the RGB jcodec Picture that VideoEncoder takes. Only the member the app calls.
 */
public class FrameConverter {

    public static Picture fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        // jcodec keeps 8-bit samples shifted down by 128.
        for (int i = 0, off = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            data[off++] = (byte) (((argb >> 16) & 0xff) - 128);
            data[off++] = (byte) (((argb >> 8) & 0xff) - 128);
            data[off++] = (byte) ((argb & 0xff) - 128);
        }
        return picture;
    }
}
