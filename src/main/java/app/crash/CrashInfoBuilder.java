/*
 * Supplies the track name captureException logs for completed crash restarts.
 */
package app.crash;

public class CrashInfoBuilder extends TrackedError {

    @Override
    public String getTrackName() {
        return "Track_Complete_Restart_App_In_Crash";
    }
}
