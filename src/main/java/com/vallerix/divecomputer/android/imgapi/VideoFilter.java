/*
 * Re-encodes a video frame by frame on an AsyncTask. onPreExecute reads the frame rate and
 * duration from metadata. The background step samples one frame per frame interval, runs it
 * through ImageFilter, writes the first filtered frame as a JPEG thumbnail and encodes every frame
 * with VideoEncoder, publishing percent progress. Callback receives progress updates and finally
 * the success flag.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import media.codec.encoder.VideoEncoder;
import media.codec.util.FrameConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoFilter extends AsyncTask<Void,Integer,Boolean> {



    public interface Callback{
        void onProgress(int progress);
        void onFinished(boolean success);
    }

    public FFmpegMediaMetadataRetriever retriever;
    public String inputPath;
    public String outputPath;
    public Callback callback;
    /**
     * Defaults to 24 when the rate metadata is missing, unparseable or not positive; metadata such
     * as "29.97" rounds to 30.
     */
    public int frameRate = 0;
    /**
     * Holds the metadata duration times 1000, which is the same unit as increaseUs and the time
     * argument of getFrameAtTime.
     */
    public long durationMs = 0;
    public VideoFilter(String inputPath, String outputPath, Callback callback){
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.callback = callback;
    }


    /**
     * Relies on onPreExecute having set frameRate, so it must run through execute(). At 24 fps,
     * increaseUs is 41666, and a duration of "10000" gives 10,000,000, which samples 241 frames.
     */
    public Boolean encodeFrames(){
        File outputFile = new File(outputPath);
        ImageFilter imageFilter = new ImageFilter();
        VideoEncoder encoder;
        try {
            encoder = VideoEncoder.create(outputFile, frameRate);
            int increaseUs = 1000000 / frameRate;

            float progress=0;
            // If the input file was missing, durationMs stays 0 and the loop never runs, so an
            // empty output is finished and true is returned.
            for (long i = 0; i <durationMs ; i+= increaseUs) {
                Bitmap frame = retriever.getFrameAtTime(i, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                // A missing frame ends sampling early, but the encoder is still finished and true
                // is returned.
                if(frame == null){
                    break;
                }
                imageFilter.applyFilter(frame);
                // The first filtered frame is the new clip's thumbnail, as FilterService writes it.
                if (i == 0) {
                    // Uses the same path helper and flag that saveVideo uses for video thumbnails.
                    FileOutputStream thumb = new FileOutputStream(MediaFileControl.getLocalMediaPath(outputFile.getName(), true));
                    frame.compress(Bitmap.CompressFormat.JPEG, 8, thumb);
                    thumb.close();
                }

                encoder.encode(FrameConverter.fromBitmap(frame));
                // The percentage is taken before the frame is encoded. At i = 5,000,000 of
                // 10,000,000 it reports 50, so the last update stays below 100.
                progress = ((float)i/(float)durationMs)*100;
                publishProgress((int)progress);

                // Frees each frame's pixels before the next one is decoded, which keeps memory
                // flat over long clips.
                frame.recycle();
                System.gc();
            }

            encoder.finish();
            // No retriever was made for a missing input file.
            if (retriever != null) retriever.release();
            System.gc();
        } catch (IOException e) {
            // The partial output file is only scheduled for removal when the VM exits, not removed
            // now.
            outputFile.deleteOnExit();
            e.printStackTrace();
            return false;
        }catch(OutOfMemoryError ex){
            ex.printStackTrace();
            System.gc();
            return false;
        }
        return true;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        return encodeFrames();
    }

    @Override
    public void onPreExecute(){
        super.onPreExecute();
        File videoFile = new File(inputPath);
        frameRate = 24;
        durationMs = 0;
        if(videoFile.exists()) {
            retriever = new FFmpegMediaMetadataRetriever();
            retriever.setDataSource(inputPath);

            String framerate = retriever.extractMetadata("framerate");
            if (framerate != null) {
                try {
                    int parsedRate = Math.round(Float.parseFloat(framerate));
                    if (parsedRate > 0) frameRate = parsedRate;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            String duration = retriever.extractMetadata("duration");
            durationMs = Integer.parseInt(duration)*1000L;
        }
    }

    @Override
    public void onPostExecute(Boolean success){
        super.onPostExecute(success);
        callback.onFinished(success);
    }
    @Override
    public void onProgressUpdate(Integer... progress){
        super.onProgressUpdate(progress);
        Log.d("videoFilter", progress[0]+"%");
        callback.onProgress(progress[0]);
    }
}
