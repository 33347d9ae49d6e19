// Stands in for the app's native filter library libImageFilter.so (CvUtil.filter), which is not in
// the tree.
package com.vallerix.divecomputer.android.imgapi;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

import java.util.ArrayList;
import java.util.List;

/**
 * Underwater colour correction in OpenCV's Java API, used when the native libImageFilter (CvUtil)
 * is not loaded: each colour channel of the RGBA image is scaled towards the grey mean (so the lost
 * red comes back), by the given strength (1 applies it fully, less applies it less). Works in place.
 * Strength 0 is the filter's default, the full correction: the callers that give no strength
 * (FilterService and VideoFilter through the no-argument ImageFilter) leave 0 and mean the filter.
 */
public class CvFilter {

    public static void apply(Mat rgba, double strength) {
        if (strength == 0) strength = 1;
        Scalar mean = Core.mean(rgba);
        double gray = (mean.val[0] + mean.val[1] + mean.val[2]) / 3.0;
        List<Mat> channels = new ArrayList<>();
        Core.split(rgba, channels);
        for (int c = 0; c < 3 && c < channels.size(); c++) {
            double channelMean = Math.max(mean.val[c], 1.0);
            double gain = 1.0 + strength * (gray / channelMean - 1.0);
            channels.get(c).convertTo(channels.get(c), -1, gain, 0);
        }
        Core.merge(channels, rgba);
        for (Mat channel : channels) {
            channel.release();
        }
    }
}
