package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for FFmpegMediaMetadataRetriever (com.github.wseemann:FFmpegMediaMetadataRetriever),
 * whose FFmpeg native libraries are built for Android devices only. Only the members the app calls;
 * each hands on to android.media.MediaMetadataRetriever.
 */
public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_FRAMERATE = "framerate";
    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        retriever.setDataSource(path);
    }

    /**
     * "duration" is in milliseconds, as FFmpeg gives it; "framerate" is the frame count over the
     * duration, written like FFmpeg's value ("30", "29.97"). Other keys give null.
     */
    public String extractMetadata(String key) {
        if (METADATA_KEY_DURATION.equals(key)) {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        if (METADATA_KEY_FRAMERATE.equals(key)) {
            String frames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (frames == null || duration == null || Long.parseLong(duration) <= 0) {
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            }
            double rate = Long.parseLong(frames) * 1000.0 / Long.parseLong(duration);
            long hundredths = Math.round(rate * 100);
            return hundredths % 100 == 0 ? String.valueOf(hundredths / 100) : String.format(Locale.US, "%.2f", rate);
        }
        return null;
    }

    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            // The FFmpeg class's release throws no checked exception, so a failed platform release
            // surfaces here as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
