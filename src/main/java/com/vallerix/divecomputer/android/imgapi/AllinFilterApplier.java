package com.vallerix.divecomputer.android.imgapi;

import android.app.Activity;

import com.vallerix.divecomputer.android.Objects.MediaObject;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import java.util.ArrayList;

/**
 * This class holds the state for applying filters to a list of media one after another.
 * currentIndex is the media now being processed.
 */
public abstract class AllinFilterApplier {
    public ArrayList<MediaObject> mediaList;
    public ImageFilter imageFilter;
    public Activity activity;
    public ImageFilter.Callback callback;

    public int currentIndex;
    /**
     * When set, the next filter callback is the start signal, not the result of a real filter run.
     */
    public boolean pendingInit;

    /**
     * progress runs from 0.0 to 1.0.
     */
    public abstract void reportProgressAt(int mediaType, float progress, int mediaIndex); //0.0f ~ 1.0f
    public abstract void finishAll();

    public void reportProgress(int mediaType, float progress) {
        reportProgressAt(mediaType, progress, currentIndex);
    }

    /**
     * Filters the media one after another on the activity: the filter callback walks the list,
     * and the loader callback, once OpenCV is up, starts the walk at index 0.
     */
    public void start(Activity activity, ArrayList<MediaObject> mediaList) {
        this.activity = activity;
        this.mediaList = mediaList;
        AllinFilterApplier$2 walk = new AllinFilterApplier$2();
        walk.applier = this;
        callback = walk;
        AllinFilterApplier$1 loader = new AllinFilterApplier$1();
        loader.applier = this;
        if (OpenCVLoader.initDebug()) {
            loader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }
}
