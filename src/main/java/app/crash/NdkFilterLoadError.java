/*
 * Supplies the track name captureException logs for native filter load failures.
 */
package app.crash;

public class NdkFilterLoadError extends TrackedError {

    @Override
    public String getTrackName() {
        return "Track_FOR_NDK_FILTER_LOADING_ERROR";
    }
}
