package com.vallerix.divecomputer.android.imgapi;

import android.graphics.Bitmap;

import com.vallerix.divecomputer.android.Objects.MediaObject;

public class AllinFilterApplier$2 implements ImageFilter.Callback {
    public String outputPath;
    public AllinFilterApplier applier;

    @Override
    public void onFiltered(boolean result, Bitmap mat) {
        // A real result is saved, and the index advanced, only after the start signal has been
        // consumed.
        if (!this.applier.pendingInit) {
            if (result) {
                if (this.applier.mediaList.get(this.applier.currentIndex).getMediaType() == 4) {
                    ImgEditApi.renameMedia(this.applier.mediaList.get(this.applier.currentIndex), this.outputPath, this.applier.activity.getApplicationContext());
                    this.applier.reportProgress(1, 1.0f);
                } else {
                    ImgEditApi.saveEdits(this.applier.mediaList.get(this.applier.currentIndex), mat, this.applier.activity.getApplicationContext());
                    this.applier.reportProgress(0, 1.0f);
                }
                final AllinFilterApplier indexOwner = this.applier;
                ++indexOwner.currentIndex;
            } else if (this.applier.imageFilter.isCancelled()) {
                this.applier.finishAll();
                return;
            }
        } else {
            this.applier.pendingInit = false;
        }
        if (mat != null && !mat.isRecycled()) {
            mat.recycle();
        }
        // skip media that need no filtering
        while (this.applier.currentIndex < this.applier.mediaList.size()) {
            if (this.applier.mediaList.get(this.applier.currentIndex).getMediaType() == 4) {
                final String str = this.applier.mediaList.get(this.applier.currentIndex).getEditValues();
                if (str == null || str.equals("") || str.equals("0")) {
                    break;
                }
            } else {
                final int[] values = this.applier.mediaList.get(this.applier.currentIndex).getEditControlValues();
                if (values == null || values.length == 3 || values[3] == 0) {
                    break;
                }
            }
            final AllinFilterApplier indexOwner = this.applier;
            ++indexOwner.currentIndex;
        }
        final AllinFilterApplier finalOwner = this.applier;
        finalOwner.currentIndex = finalOwner.currentIndex;
        // Reaching the end of the list finishes the run. An empty list finishes immediately.
        if (this.applier.currentIndex == this.applier.mediaList.size()) {
            this.applier.finishAll();
            return;
        }
        final MediaObject media = this.applier.mediaList.get(this.applier.currentIndex);
        if (media.getMediaType() == 4) {
            String originFileName;
            if (media.getOriginFileName() == null || media.getOriginFileName().equals("")) {
                originFileName = MediaFileControl.getLocalMediaPath(media.getFileName(), false);
            } else {
                originFileName = media.getOriginFileName();
            }
            this.outputPath = MediaFileControl.newVideoFileName();
            // A video is filtered into a new file. The finish callback re-enters onFiltered, which
            // renames the media to outputPath.
            new VideoFilter(originFileName, MediaFileControl.getLocalMediaPath(this.outputPath, false), new VideoFilter.Callback() {
                @Override
                public void onFinished(boolean b) {
                    AllinFilterApplier$2.this.applier.callback.onFiltered(b, null);
                }

                @Override
                public void onProgress(int n) {
                    AllinFilterApplier$2.this.applier.reportProgress(0, n / 100.0f);
                }
            }).execute();
            return;
        }
        final Bitmap loadEditedBitmap = ImgEditApi.loadEditedBitmap(media);
        final AllinFilterApplier filterOwner = this.applier;
        (filterOwner.imageFilter = new ImageFilter(loadEditedBitmap, this)).execute();
    }
}
