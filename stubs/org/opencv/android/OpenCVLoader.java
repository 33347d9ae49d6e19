package org.opencv.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OpenCV Android SDK's OpenCVLoader (org.opencv.android is not in the served
 * org.openpnp:opencv jar): initDebug loads the native library that the served jar ships for this
 * machine. There is no OpenCV Manager app, so initAsync reports a failed initialization.
 */
public class OpenCVLoader {
    private static final String TAG = "OpenCVLoader";

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "OpenCV native library not loaded", e);
            return false;
        }
    }

    public static boolean initAsync(String Version, Context AppContext, LoaderCallbackInterface Callback) {
        Log.e(TAG, "OpenCV Manager " + Version + " is not available");
        Callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
