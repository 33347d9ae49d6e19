/*
 * Turns queued source files into new files, one item at a time, as a started and unbound service.
 * The queue lives in static lists guarded by lock: the first start fills them, later starts append
 * and raise total, and checkQueued looks them up by media ID. A Callback drives the work: each
 * onResult stores and applies the previous item's outcome, then launches a FilterAsyncTask for the
 * next index, whose onPostExecute calls onResult again. A foreground notification shows the count
 * and video progress until the last item. Then filePaths is cleared and the service stops itself.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;

import media.codec.encoder.VideoEncoder;
import media.codec.util.FrameConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class FilterService extends Service {
    /**
     * Parallel lists indexed together: filePaths holds sources, newFileNames the output names and
     * mediaList the media objects. onStartCommand requires the first two to have the same size.
     */
    public static ArrayList<String> filePaths;
    public static ArrayList<String> newFileNames;
    public static ArrayList<MediaObject> mediaList;
    public static ArrayList<Boolean> results;
    /**
     * Index of the next item to launch; the item that just finished is at currentIndex - 1.
     */
    public static int currentIndex;
    public static int total;
    public Context context;

    public static NotificationManager notificationManager;
    public static NotificationCompat.Builder notificationBuilder;
    /**
     * Maximum and current value for the notification progress bar, set by processVideo while
     * encoding.
     */
    public static int progress;
    public static int progressPercent;

    public static Object lock = new Object();

    public FilterService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        ArrayList<String> fp = intent.getStringArrayListExtra("filePaths");
        ArrayList<String> nf = intent.getStringArrayListExtra("newFileName");
        ArrayList<MediaObject> medias = intent.getParcelableArrayListExtra("MediaList");

        boolean newBatch = false;
        synchronized (lock) {
            // Only filePaths decides whether a batch is running. On a new batch all three lists
            // are replaced by the intent's, so entries left in newFileNames or mediaList from a
            // finished batch are dropped.
            if (filePaths == null || filePaths.size() == 0) {
                filePaths = fp;
                newFileNames = nf;
                mediaList = medias;
                results = new ArrayList<Boolean>();
                newBatch = true;
            } else {
                filePaths.addAll(fp);
                newFileNames.addAll(nf);
                mediaList.addAll(medias);
            }

            if (filePaths == null || filePaths.isEmpty() || newFileNames == null || newFileNames.isEmpty() || filePaths.size() != newFileNames.size())
                return super.onStartCommand(intent, flags, startId);

            // total is recomputed after appending, so a running chain, which compares currentIndex
            // with total, also processes the appended items.
            total = filePaths.size();
            // The builder and manager are null on the first start and after a batch finishes, so a
            // new foreground notification is created then; otherwise only its count text is
            // refreshed.
            if (notificationBuilder == null || notificationManager == null) {
                progressPercent = 0;
                progress = 0;
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setOngoing(true)
                        .setContentTitle("IMAGE UPLOAD")
                        .setContentText(String.format(Locale.ENGLISH, "(%d/%d)", 0, total))
                        .setSmallIcon(R.mipmap.ic_notification_image)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_diveroid_shadow))
                        .setColor(Color.parseColor("#00A99D"))
                        .setProgress(progress, progressPercent, false);
                startForeground(345234, notificationBuilder.build());
            } else {
                notificationBuilder.setContentText(String.format(Locale.ENGLISH, "(%d/%d)", currentIndex, total));
                notificationManager.notify(345234, notificationBuilder.build());
            }
        }
        // An appended batch is picked up by the running task chain. The index is reset to 0
        // only when a new batch starts.
        if (!newBatch)
            return super.onStartCommand(intent, flags, startId);
        currentIndex = 0;
        // The first onResult call is made directly with currentIndex 0, so it saves nothing; it
        // only launches item 0 and moves the index to 1.
        new Callback() {
            @Override
            public void onResult(boolean result) {
                synchronized (lock) {
                    // Because tasks run one at a time, item currentIndex - 1 is the one that just
                    // finished, and results gets its outcome at that position.
                    if (currentIndex > 0) {
                        results.add(currentIndex - 1, result);
                        if (result) {
                            // The media and new name are taken from the merged static lists.
                            MediaObject media = mediaList.get(currentIndex-1);
                            // Types 3 and 4 are the codes detectMediaType gives for image
                            // extensions and .mp4. An image is saved under its new name and a
                            // video is renamed to it.
                            switch (media.getMediaType()){
                                case 3:{
                                    ImgEditApi.saveEditsAs(media, newFileNames.get(currentIndex - 1), null, context);
                                    break;
                                }
                                case 4:{
                                    ImgEditApi.renameMedia(media, newFileNames.get(currentIndex - 1), context);
                                    break;
                                }
                            }
                        }
                    }

                    notificationBuilder.setContentText(String.format(Locale.ENGLISH, "(%d/%d)", currentIndex, total));
                    // The bar is shown full for the finished item, then reset to empty once the
                    // next task is launched.
                    notificationBuilder.setProgress(1, 1, false);
                    notificationManager.notify(345234, notificationBuilder.build());
                    if (currentIndex < total) {
                        // currentIndex++ hands the current index to the task and advances it
                        // before the task can report back.
                        FilterAsyncTask asyncTask = new FilterAsyncTask(currentIndex++, this);
                        asyncTask.execute();
                        notificationBuilder.setProgress(1, 0, false);
                        notificationManager.notify(345234, notificationBuilder.build());
                    } else {
                        // On the last item the notification stays in place but is no longer
                        // ongoing.
                        notificationBuilder.setOngoing(false);
                        notificationBuilder.setContentText("image processing is finished");
                        notificationBuilder.setProgress(0,0,false);
                        notificationManager.notify(345234, notificationBuilder.build());
                        notificationBuilder = null;
                        notificationManager = null;
                        // The queue is emptied so that the next start begins a new batch.
                        filePaths.clear();
                        stopForeground(false);
                        stopSelf();
                    }
                }
            }
        }.onResult(true);
        return super.onStartCommand(intent, flags, startId);
    }


    public interface Callback {
        void onResult(boolean result);
    }

    /**
     * Processes one queued entry off the main thread, choosing the work by file extension;
     * onPostExecute passes the outcome to the shared callback, which continues the chain.
     */
    public class FilterAsyncTask extends AsyncTask<Void, Void, Boolean> {
        public Callback callback;
        public int index;

        public FilterAsyncTask(int index, Callback callback) {
            this.callback = callback;
            this.index = index;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // The entry stays at this index because the lists are only appended to while a batch
            // runs.
            String srcPath = filePaths.get(index);
            String filePath = newFileNames.get(index);
            if (srcPath != null && filePath != null) {
                int fileType = detectMediaType(srcPath);
                switch (fileType) {
                    case 3: {
                        return processImage(mediaList.get(index), filePath);
                    }
                    case 4: {
                        return processVideo(srcPath, filePath);
                    }
                    default: {
                        return false;
                    }
                }
            } else {
                callback.onResult(false);
            }
            return null;
        }

        @Override
        public void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            callback.onResult(b);
        }
    }

    public int detectMediaType(String filePath) {
        // Matching is by case-sensitive substring anywhere in the path, and .mp4 is checked first:
        // "clip.mp4.jpg" gives 4 and "IMG.JPG" gives -1.
        if (filePath.contains(".mp4"))
            return 4;

        if (filePath.contains(".jpg") || filePath.contains(".jpeg") || filePath.contains(".png"))
            return 3;

        return -1;
    }

    public final boolean processImage(MediaObject media, String newFile) {
        Bitmap bitmap = ImgEditApi.loadEditedBitmap(media);
        if(bitmap == null)
            return false;


        ImageFilter imageFilter = new ImageFilter();

        try {
            // The filter runs first; the colour adjustments follow unless the first three edit
            // values are all 50.
            imageFilter.applyFilter(bitmap);

            int[] editValues = media.getEditControlValues();
            if ( editValues!= null &&!(editValues[0] == 50 && editValues[1] == 50 && editValues[2] == 50)) {
                ImgEditApi.applyColorAdjustments(bitmap, editValues);
            }

            MediaFileControl.saveBitmapWithThumbnail(newFile, bitmap);
            // The new file and its thumbnail are written before deleteThumbOnExit is called for
            // the source file name.
            MediaFileControl.deleteThumbOnExit(media.getFileName());

            bitmap.recycle();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public final boolean processVideo(String srcPath, String filePath) {

        if(!new File(srcPath).exists())
            return false;

        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        retriever.setDataSource(srcPath);
        String framerateText = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FRAMERATE);
        // A video without frame-rate metadata is encoded at 24 fps, as VideoFilter does.
        float framerateFloat = framerateText == null ? 24 : Float.parseFloat(framerateText);
        // The rate is rounded up, so 29.97 becomes 30, and the step between sampled frames is
        // 1,000,000 / 30 = 33,333 microseconds.
        int framerate = (int)Math.ceil(framerateFloat);
        // Duration metadata is in milliseconds and is multiplied by 1000 to match the microsecond
        // timestamps of getFrameAtTime: 10,000 ms gives 10,000,000, about 300 frames at 30 fps.
        // The float-to-int cast clamps at Integer.MAX_VALUE, about 2,147 seconds.
        int duration = (int)(Float.parseFloat(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION))*1000.0f);


        File outputFile = new File(MediaFileControl.getLocalMediaPath(filePath, false));
        ImageFilter imageFilter = new ImageFilter();
        boolean first = false;
        try {
            VideoEncoder encoder = VideoEncoder.create(outputFile, framerate);
            progress = 100;
            long frameTimeStamp = 0;
            int interval = 1000000 / framerate;
            while (frameTimeStamp < duration) {
                // Each frame is taken at its timestamp. A null frame ends the encoding
                // early.
                Bitmap processed = retriever.getFrameAtTime(frameTimeStamp, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

                if (processed == null)
                    break;

                imageFilter.applyFilter(processed);

                // Only the first filtered frame is also written as the thumbnail, as a JPEG at
                // quality 8.
                if (!first) {
                    File thumbfile = new File(MediaFileControl.getLocalMediaPath(filePath, true));
                    FileOutputStream fileout = new FileOutputStream(thumbfile);
                    processed.compress(Bitmap.CompressFormat.JPEG, 8, fileout);
                    fileout.close();
                    first = true;
                }

                encoder.encode(FrameConverter.fromBitmap(processed));

                processed.recycle();
                System.gc();

                // Progress is the share of the duration already sampled, so timestamp 5,000,000 of
                // 10,000,000 shows 50. It uses the static notification objects, so onStartCommand
                // must have set them.
                progressPercent = (int) (((float) frameTimeStamp / (float) duration) * 100.0f);
                notificationBuilder.setProgress(progress, progressPercent, false);
                notificationManager.notify(345234, notificationBuilder.build());
                frameTimeStamp += interval;
            }
            encoder.finish();
            retriever.release();
            System.gc();
            return true;
        } catch (IOException e) {
            // On an I/O failure the output file is only scheduled for deletion when the process
            // exits.
            outputFile.deleteOnExit();
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            System.gc();
        }

        return false;
    }

    /**
     * Returns one flag per new media, true when a queued media has the same ID; with no queue yet
     * all flags are false.
     */
    public static boolean[] checkQueued(ArrayList<MediaObject> newMedias) {
        boolean[] queued = new boolean[newMedias.size()];
        for (int i = 0; i < queued.length; ++i) {
            queued[i] = false;
        }

        if (mediaList == null)
            return queued;

        synchronized (lock) {
            for (int i = 0; i < newMedias.size(); i++) {
                for (int j = 0; j < mediaList.size(); j++) {
                    if (mediaList.get(j).getMediaID() == newMedias.get(i).getMediaID()) {
                        queued[i] = true;
                        break;
                    }
                }
            }
        }
        return queued;
    }
}
