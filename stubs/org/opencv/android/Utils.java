package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV Android SDK's Utils (org.opencv.android is not in the served
 * org.openpnp:opencv jar): copies ARGB pixels between a Bitmap and an RGBA Mat of the served jar.
 */
public class Utils {

    /** Fills mat as an 8-bit 4-channel RGBA image of the bitmap's size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        // getPixels gives unpremultiplied colors, so translucent pixels differ from the SDK, which
        // copies the bitmap's stored premultiplied bytes.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0, off = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            rgba[off++] = (byte) (argb >> 16);
            rgba[off++] = (byte) (argb >> 8);
            rgba[off++] = (byte) argb;
            rgba[off++] = (byte) (argb >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes an 8-bit gray, RGB or RGBA mat of the bitmap's size into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (mat.rows() != height || mat.cols() != width || mat.depth() != CvType.CV_8U) {
            throw new IllegalArgumentException("Mat must be 8-bit and of the bitmap's size");
        }
        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0, off = 0; i < pixels.length; i++) {
            int r, g, b, a = 0xff;
            if (channels == 1) {
                r = g = b = data[off++] & 0xff;
            } else {
                r = data[off++] & 0xff;
                g = data[off++] & 0xff;
                b = data[off++] & 0xff;
                if (channels == 4) a = data[off++] & 0xff;
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        if (bmp.isMutable()) {
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            return;
        }
        // The SDK's native code writes into the pixels of any bitmap, an immutable (decoded) one too
        Bitmap written = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(written.getByteCount());
        written.copyPixelsToBuffer(buffer);
        buffer.rewind();
        bmp.copyPixelsFromBuffer(buffer);
    }
}
