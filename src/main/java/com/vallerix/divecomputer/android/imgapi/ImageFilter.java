/*
 * An AsyncTask that filters a Bitmap in place off the main thread, then hands that same Bitmap to
 * a Callback on the main thread. The bitmap is turned into an OpenCV Mat and filtered through
 * CvUtil with the set strength, or through CvFilter.apply if the native call cannot link.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class ImageFilter extends AsyncTask<Void, Void, Boolean> {

    public ImageFilter() {
    }

    public void applyFilter(Bitmap bitmap) {
        Mat img = null;
        if (bitmap != null) {
            img = new Mat();
            Utils.bitmapToMat(bitmap, img);
        }

        try {
            CvUtil.filter(img.nativeObj, strength);
        } catch (UnsatisfiedLinkError e) {
            // libImageFilter is not loaded: the same correction through OpenCV's Java API
            CvFilter.apply(img, strength);
        }

        // The result is copied back into the input bitmap, so callers see it without a new Bitmap;
        // the Mat's native memory is then freed.
        Utils.matToBitmap(img, bitmap);
        img.release();
    }

    public interface Callback {
        public void onFiltered(boolean result, Bitmap output);
    }

    public Bitmap bitmap;
    public Callback callback;
    public double strength;

    public ImageFilter(Bitmap bitmap, Callback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
        // Strength defaults to 1 here; the no-argument constructor leaves it 0 and bitmap null.
        this.strength = 1;
    }

    public ImageFilter(Bitmap bitmap, double strength, Callback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
        this.strength = strength;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        try {
            applyFilter(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.isCancelled()) {
            bitmap.recycle();
        } else {
            callback.onFiltered(result, bitmap);
        }
    }
}
