/*
 * Chooses camera picture and preview sizes from those a Camera.Parameters reports, matching a
 * requested width-to-height ratio. Each search runs in passes that widen the allowed ratio
 * difference from 0.1 in 0.1 steps up to 0.5. It returns the pick of the first pass that finds
 * one, or null when none does. The picture search keeps only sizes close in ratio to some preview
 * size and prefers the largest area; the preview search depends on device orientation.
 */
package com.vallerix.divecomputer.android.diving.camera;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class OptimalCamera {

    public static Camera.Size getBestPictureSize2(int requestedWidth, int requestedHeight, Camera.Parameters parameters) {
        double targetRatio = (double) requestedWidth / requestedHeight;
        double tolerance;
        Camera.Size result = null;
        // A 1920x1080 request gives a target near 1.778; a 4000x3000 size at 1.333 differs by
        // about 0.444, so it can be picked only in the last pass, once no closer ratio qualified.
        for (tolerance = 0.1; tolerance <= 0.5; tolerance += 0.1) {
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            // eliminate picture sizes that don't have a similar ratio to one of the preview sizes
            for (int i = pictureSizes.size() - 1; i >= 0; i--) {
                Camera.Size pictureSize = pictureSizes.get(i);
                double pictureRatio = (double) pictureSize.width / pictureSize.height;
                boolean found = false;
                for (int j = previewSizes.size() - 1; j >= 0; j--) {
                    Camera.Size previewSize = previewSizes.get(j);
                    double previewRatio = (double) previewSize.width / previewSize.height;
                    double diff = Math.abs(pictureRatio - previewRatio);
                    if (diff < 0.03) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    pictureSizes.remove(i);
                }
            }
            for (Camera.Size size : pictureSizes) {
                // Sizes narrower than the request are never returned; among the rest, ties in area
                // keep the earlier size.
                if (size.width < requestedWidth) {
                    continue;
                }
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) < tolerance) {
                    if (result == null || (size.width * size.height) > (result.width * result.height))
                        result = size;
                }
            }
            if (result != null) {
                Log.i("OptimalCamera", "getBestPictureSize(" + requestedWidth + "x" + requestedHeight + "): result=" + result.width + "x" + result.height);
                return result;
            }
        }
        return null;
    }

    /**
     * Uses the given size's dimensions as the request, so the preview ratio follows a chosen
     * picture size.
     */
    public static Camera.Size getBestPreviewSizeForSize(int deviceOrientation, Camera.Size size, Camera.Parameters parameters) {
        return getBestPreviewSize2(deviceOrientation, size.width, size.height, parameters);
    }

    public static Camera.Size getBestPreviewSize2(int deviceOrientation, int requestedWidth, int requestedHeight, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size result = null;
        double targetRatio = (double) requestedWidth / requestedHeight;
        double tolerance;

        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // smallest matching size wider than 1000
            for (tolerance = 0.1; tolerance <= 0.5; tolerance += 0.1) {
                for (int i = sizes.size() - 1; i >= 0; i--) {
                    Camera.Size size = sizes.get(i);
                    double ratio = (double) size.width / size.height;
                    if (Math.abs(targetRatio - ratio) < tolerance) {
                        // With the next check this keeps the result above 1000 wide and replaces
                        // it only by a strictly smaller area; on ties the size met first, later in
                        // the list since the loop runs backward, stays.
                        if (result != null && (size.width <= 1000 || (result.width * result.height) <= (size.width * size.height))) {
                            continue;
                        }
                        if (result == null && size.width <= 1000) {
                            continue;
                        }
                        result = size;
                    }
                }
                if (result != null) {
                    Log.i("OptimalCamera", "getBestPreviewSize(): result=" + result.width + "x" + result.height);
                    return result;
                }
            }
        } else {
            // largest matching size narrower than 2000
            for (tolerance = 0.1; tolerance <= 0.5; tolerance += 0.1) {
                for (int i = sizes.size() - 1; i >= 0; i--) {
                    Camera.Size size = sizes.get(i);

                    double ratio = (double) size.width / size.height;
                    if (Math.abs(targetRatio - ratio) < tolerance) {
                        // For matching sizes 1920x1080, 2560x1440 and 1280x720, the 2560-wide one
                        // is skipped and 1920x1080 beats 1280x720 by area, where the portrait
                        // branch would pick 1280x720.
                        if (result != null && (size.width >= 2000 || (result.width * result.height) >= (size.width * size.height))) {
                            continue;
                        }
                        if (result == null && size.width >= 2000) {
                            continue;
                        }
                        result = size;
                    }
                }
                if (result != null) {
                    Log.i("OptimalCamera", "getBestPreviewSize(): result=" + result.width + "x" + result.height);
                    return result;
                }
            }
        }
        // Reaching here means no pass found a size, so this returns null.
        return result;
    }
}
