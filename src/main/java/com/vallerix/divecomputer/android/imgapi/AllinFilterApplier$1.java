package com.vallerix.divecomputer.android.imgapi;

import org.opencv.android.BaseLoaderCallback;

public class AllinFilterApplier$1 extends BaseLoaderCallback {
    public AllinFilterApplier applier;

    protected AllinFilterApplier$1() {
        super(null);
    }

    @Override
    public void onManagerConnected(int status) {
        // Only status 0 loads the native library and starts processing. Any other status goes to
        // the base handler.
        if (status != 0) {
            super.onManagerConnected(status);
            return;
        }
        try {
            System.loadLibrary("ImageFilter");
        } catch (UnsatisfiedLinkError e) {
            // libImageFilter is absent: ImageFilter falls back to CvFilter
        }
        this.applier.currentIndex = 0;
        this.applier.pendingInit = true;
        // This fires the callback with pendingInit set, which begins the walk at index 0 without
        // saving anything.
        this.applier.callback.onFiltered(true, null);
    }
}
