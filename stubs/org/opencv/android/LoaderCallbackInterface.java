package org.opencv.android;

/**
 * Stand-in for OpenCV Android SDK's LoaderCallbackInterface (org.opencv.android is not in the
 * served org.openpnp:opencv jar). Only the members the app and the other stand-ins use.
 */
public interface LoaderCallbackInterface {
    /** OpenCV initialization finished successfully. */
    int SUCCESS = 0;
    /** OpenCV library initialization has failed. */
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
