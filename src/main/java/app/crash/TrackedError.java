package app.crash;

import com.crashlytics.android.Crashlytics;

/**
 * Subclasses give a track name. captureException logs it and returns an exception with the
 * caller's stack trace, without throwing it.
 */
public abstract class TrackedError {

    public abstract String getTrackName();

    public TrackedError() {
    }

    public Exception captureException() {
        Crashlytics.log(this.getTrackName());

        // throwing null yields a NullPointerException carrying the current stack trace
        Exception fakeEx = null;
        try {
            throw null;
        } catch (Exception e) {
            fakeEx = e;
        }

        return fakeEx;
    }
}
