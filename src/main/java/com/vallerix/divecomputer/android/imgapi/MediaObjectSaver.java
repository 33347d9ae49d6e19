/*
 * Registers a list of dive media items with the device media store from a background task. The
 * items are worked through in three interleaved chains, so chain k takes indexes k, k+3, k+6 and
 * so on. A video gets a JPEG thumbnail written locally. A photo whose name contains "/" is first
 * copied locally through MediaFileControl, and its chain resumes only in that callback. Any other
 * photo is inserted directly. Each chain sets its slotDone flag when it steps past the list end,
 * and notifyIfAllSaved reports through channel.onAllSaved once every flag is set.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import app.cloud.AlbumAccessManager;
import app.cloud.MediaRecordWriter;

import com.vallerix.divecomputer.android.Objects.MediaObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class MediaObjectSaver extends AsyncTask<Void,Void,Void> {

    /**
     * Passed unchanged to MediaRecordWriter and AlbumAccessManager for every saved item.
     */
    public Map<String,Object> params;
    /**
     * These two flags let only the first photo and the first video saved by this instance update
     * their album's cover image.
     */
    public boolean photosReported = false;
    public boolean videosReported = false;

    /**
     * onSaveStart is called from onPreExecute, and onAllSaved is called when the chains finish;
     * getContext supplies the content resolver and the broadcast sender.
     */
    public interface ActivityChanel{
        void onAllSaved();
        void onSaveStart();
        Context getContext();
    }

    public ArrayList<MediaObject> mediaList;
    public ActivityChanel channel;

    // one flag per parallel save chain; items are handled in steps of three
    public boolean[] slotDone = new boolean[3];

    /**
     * Slots with no starting item begin as done, so short lists still complete. With two items,
     * slot 2 is true from the start, and slots 0 and 1 turn true when their chains reach indexes 3
     * and 4.
     */
    public MediaObjectSaver(ArrayList<MediaObject> mediaList, ActivityChanel channel, Map<String,Object> params){
        this.mediaList = mediaList;
        this.params = params;
        this.channel = channel;
        for(int i=0; i<3; i++){
            slotDone[i]= true;
        }
        for(int i = 0; i<mediaList.size() && i<3 ; i++){
            slotDone[i] = false;
        }
    }

    /**
     * Starts at most three chains, at indexes 0, 1 and 2. An empty list starts none and already
     * has every flag set, so it reports completion directly.
     */
    public Void saveAll(){
        for(int i=0; i<3 && i<mediaList.size(); i++){
            saveAt(i);
        }
        if(mediaList.size() == 0){
            notifyIfAllSaved();
        }
        return null;
    }

    /**
     * Synchronized on this saver, so chains that finish on different threads do not run this check
     * at the same time; it returns early while any chain is still open.
     */
    public synchronized void notifyIfAllSaved(){
        for(int i=0; i<3; i++){
            if(!slotDone[i]){
                return;
            }
        }
        channel.onAllSaved();
    }
    @Override
    public Void doInBackground(Void... voids) {
        return saveAll();
    }

    @Override
    public void onPreExecute(){
        super.onPreExecute();
        channel.onSaveStart();
    }

    /**
     * p % 3 maps an index back to its chain; for example, p = 7 on a five-item list ends chain 1.
     * The video and plain-photo branches recurse at once, while the "/" branch continues only when
     * onPathSaved fires.
     */
    public final void saveAt(final int p){
        if(p>=mediaList.size()){
            slotDone[p%3] = true;
            notifyIfAllSaved();
            return;
        }
        if(mediaList.get(p).getMediaType() == MediaObject.MEDIA_DATA_VEDIO){
            saveVideo(mediaList.get(p));
            saveAt(p+3);
        }else if(mediaList.get(p).getFileName().contains("/")){
            MediaFileControl.loadImageWithSave(null, channel.getContext(), mediaList.get(p).getFileName(), new MediaFileControl.SaveInLocalListener(){
                @Override
                public void onPathSaved(String originPath, String newPath){
                    int i;
                    // The item is found again by matching newPath against the stored file names,
                    // and the chain continues from p, not from the index found.
                    for(i = 0; i<mediaList.size(); i++){
                        if(mediaList.get(i).getFileName().equals(newPath)){
                            MediaObject media = mediaList.get(i);
                            media.setFileName(originPath);
                            savePhoto(media);
                            break;
                        }
                    }
                    // The chain continues at p+3 whether or not a name matches, so this chain's
                    // own slot is the one marked done.
                    saveAt(p+3);
                }

                @Override
                public void onBitmapSaved(Bitmap bm){
                    super.onBitmapSaved(bm);
                    bm.recycle();
                }
            });
        }else{
            savePhoto(mediaList.get(p));
            saveAt(p+3);
        }
    }


    /**
     * Turns "dive.mp4" into the thumbnail name "dive.jpeg". It keeps the full path as the origin
     * name and stores only the base name as the file name before the record is written.
     */
    public void saveVideo(MediaObject media) {
        File videoFile = new File(media.getFileName());
        String nameOnly = videoFile.getName().substring(0, videoFile.getName().lastIndexOf("."));
        nameOnly = nameOnly + ".jpeg";

        media.setOriginFileName(media.getFileName());
        media.setFileName(videoFile.getName());
        String imagename = MediaFileControl.getLocalMediaPath(nameOnly, true);

        File jpegFile = new File(imagename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(jpegFile);
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            // When no thumbnail can be made, the JPEG file is left empty and the media record is
            // still written.
            if (thumbnail != null) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("PictureCallback", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("PictureCallback", "Error accessing file: " + e.getMessage());
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        MediaRecordWriter.getInstance().updateMediaData(media,params);
        if(!videosReported) {
            AlbumAccessManager.getInstance().updateCoverImageFile("videos", media.getFileName(), params);
            videosReported = true;
        }
    }

    /**
     * Updates the cover and the media record first, then inserts a MediaStore image row that
     * points at the local copy of the file.
     */
    public void savePhoto(MediaObject media){
        if(!photosReported) {
            AlbumAccessManager.getInstance().updateCoverImageFile("photos", media.getFileName(),params);
            photosReported = true;
        }

        MediaRecordWriter.getInstance().updateMediaData(media,params);

        // The media ID is used as the capture time in milliseconds, and the added and modified
        // columns take seconds; 1500000000000 becomes 1500000000.
        long dateTaken = media.getMediaID();
        String title = "DiveroidPhoto";
        long date = dateTaken / 1000;
        String mime = "image/jpeg";
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        v.put(MediaStore.Images.ImageColumns.TITLE, title);
        v.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, media.getFileName());
        v.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        v.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime);
        v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, date);
        v.put(MediaStore.Images.ImageColumns.DATE_ADDED, date);
        v.put(MediaStore.Images.ImageColumns.DATA, MediaFileControl.getLocalMediaPath(media.getFileName(),false));
        File mpicturefile= new File(MediaFileControl.getLocalMediaPath(media.getFileName(),false));
        // The size column is filled only when the local file is present.
        if (mpicturefile.exists()) {
            v.put(MediaStore.Images.ImageColumns.SIZE, mpicturefile.length());
        }
        ContentResolver resver = channel.getContext().getContentResolver();
        Uri newUri = resver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);

        // A null Uri means the insert failed; only a successful insert triggers a media scanner
        // broadcast for the new row.
        if(newUri == null){
            Log.d("InsertOnContentMedia", "image insert failed.");
        }else{
            channel.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        }
    }
}
