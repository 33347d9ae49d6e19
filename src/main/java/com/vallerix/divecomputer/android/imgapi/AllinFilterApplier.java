/*
 * Filters a list of media one item at a time, giving a subclass per-item progress through
 * reportProgressAt and a final finishAll. start only records the activity and list and builds the
 * two callbacks; the walk begins through the loader callback, and only if OpenCV initialises. From
 * then on FilterWalk.onFiltered is the loop body: it saves the finished item, advances
 * currentIndex and launches the next image or video run, which leads back to onFiltered.
 * currentIndex, pendingInit, imageFilter and callback are the state the callbacks share through
 * the applier.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.app.Activity;
import android.graphics.Bitmap;

import com.vallerix.divecomputer.android.Objects.MediaObject;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import java.util.ArrayList;

public abstract class AllinFilterApplier {
    public ArrayList<MediaObject> mediaList;
    public ImageFilter imageFilter;
    public Activity activity;
    public ImageFilter.Callback callback;

    public int currentIndex;
    public boolean pendingInit;

    public abstract void reportProgressAt(int mediaType, float progress, int mediaIndex); //0.0f ~ 1.0f
    public abstract void finishAll();

    /**
     * Reports for whichever item currentIndex points at, so it must be called before the index is
     * advanced.
     */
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
        FilterWalk walk = new FilterWalk();
        walk.applier = this;
        callback = walk;
        OpenCvLoaderCallback loader = new OpenCvLoaderCallback();
        loader.applier = this;
        // When initDebug returns false the loader is never invoked, and neither finishAll nor any
        // progress call happens.
        if (OpenCVLoader.initDebug()) {
            loader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    private static class OpenCvLoaderCallback extends BaseLoaderCallback {
        public AllinFilterApplier applier;

        protected OpenCvLoaderCallback() {
            super(null);
        }

        @Override
        public void onManagerConnected(int status) {
            // Non-success statuses go to BaseLoaderCallback's default handling, and the walk is
            // not started.
            if (status != 0) {
                super.onManagerConnected(status);
                return;
            }
            try {
                System.loadLibrary("ImageFilter");
            } catch (UnsatisfiedLinkError e) {
                // libImageFilter is absent: ImageFilter falls back to CvFilter
            }
            // pendingInit marks the first onFiltered call as a start signal, so that call saves
            // nothing and only begins the scan at index 0.
            this.applier.currentIndex = 0;
            this.applier.pendingInit = true;
            this.applier.callback.onFiltered(true, null);
        }
    }

    private static class FilterWalk implements ImageFilter.Callback {
        public String outputPath;
        public AllinFilterApplier applier;

        @Override
        public void onFiltered(boolean result, Bitmap mat) {
            // On success, a video is renamed to the output path chosen when its run started, or an
            // image is saved from the returned bitmap, and then the index advances. A failure
            // while the image filter reports cancelled ends the walk.
            if (!this.applier.pendingInit) {
                if (result) {
                    if (this.applier.mediaList.get(this.applier.currentIndex).getMediaType() == MediaObject.MEDIA_DATA_VEDIO) {
                        ImgEditApi.renameMedia(this.applier.mediaList.get(this.applier.currentIndex), this.outputPath, this.applier.activity.getApplicationContext());
                        this.applier.reportProgress(1, 1.0f);
                    } else {
                        ImgEditApi.saveEdits(this.applier.mediaList.get(this.applier.currentIndex), mat, this.applier.activity.getApplicationContext());
                        this.applier.reportProgress(0, 1.0f);
                    }
                    ++this.applier.currentIndex;
                } else if (this.applier.imageFilter.isCancelled()) {
                    this.applier.finishAll();
                    return;
                }
            } else {
                this.applier.pendingInit = false;
            }
            // The bitmap is recycled only after saveEdits has used it.
            if (mat != null && !mat.isRecycled()) {
                mat.recycle();
            }
            // skip media that need no filtering
            while (this.applier.currentIndex < this.applier.mediaList.size()) {
                if (this.applier.mediaList.get(this.applier.currentIndex).getMediaType() == MediaObject.MEDIA_DATA_VEDIO) {
                    final String str = this.applier.mediaList.get(this.applier.currentIndex).getEditValues();
                    // A video stops the scan, and is filtered next, when its edit values are null,
                    // empty or "0"; any other value moves on to the next item.
                    if (str == null || str.equals("") || str.equals("0")) {
                        break;
                    }
                } else {
                    final int[] values = this.applier.mediaList.get(this.applier.currentIndex).getEditControlValues();
                    // An image stops the scan when its control values are null, hold exactly three
                    // entries, or have 0 at index 3. The length check comes first, so index 3 is
                    // never read from a three-entry array.
                    if (values == null || values.length == 3 || values[3] == 0) {
                        break;
                    }
                }
                ++this.applier.currentIndex;
            }
            // Reaching the end of the list, including an empty list, ends the walk with finishAll.
            if (this.applier.currentIndex == this.applier.mediaList.size()) {
                this.applier.finishAll();
                return;
            }
            final MediaObject media = this.applier.mediaList.get(this.applier.currentIndex);
            if (media.getMediaType() == MediaObject.MEDIA_DATA_VEDIO) {
                String originFileName;
                // When no origin name is set, the source falls back to the local path of the
                // stored file name.
                if (media.getOriginFileName() == null || media.getOriginFileName().equals("")) {
                    originFileName = MediaFileControl.getLocalMediaPath(media.getFileName(), false);
                } else {
                    originFileName = media.getOriginFileName();
                }
                // outputPath is kept on the walk so the next onFiltered can rename the media to it
                // once the video run finishes.
                this.outputPath = MediaFileControl.newVideoFileName();
                new VideoFilter(originFileName, MediaFileControl.getLocalMediaPath(this.outputPath, false), new VideoFilter.Callback() {
                    @Override
                    public void onFinished(boolean b) {
                        FilterWalk.this.applier.callback.onFiltered(b, null);
                    }

                    @Override
                    public void onProgress(int n) {
                        // Video progress arrives as a percent, so 40 is reported as 0.4.
                        FilterWalk.this.applier.reportProgress(0, n / 100.0f);
                    }
                }).execute();
                return;
            }
            // The new ImageFilter is stored on the applier so a later failure can ask whether it
            // was cancelled, and this walk is passed as its callback.
            final Bitmap loadEditedBitmap = ImgEditApi.loadEditedBitmap(media);
            (this.applier.imageFilter = new ImageFilter(loadEditedBitmap, this)).execute();
        }
    }
}
