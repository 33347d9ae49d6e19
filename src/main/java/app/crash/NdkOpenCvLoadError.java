/*
 * Supplies the track name captureException logs for native OpenCV load failures.
 */
package app.crash;

public class NdkOpenCvLoadError extends TrackedError {

    @Override
    public String getTrackName() {
        return "Track_FOR_NDK_OPENCV_LOADING_ERROR";
    }
}
