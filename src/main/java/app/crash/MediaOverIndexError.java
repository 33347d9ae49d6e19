/*
 * Supplies the track name captureException logs for media over-index errors.
 */
package app.crash;

public class MediaOverIndexError extends TrackedError {

    @Override
    public String getTrackName() {
        return "Track_Media_OverIndex_1";
    }
}
