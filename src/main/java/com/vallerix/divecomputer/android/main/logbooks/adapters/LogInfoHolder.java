package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.customviews.LikeIconView;
import com.vallerix.divecomputer.android.main.logbooks.customviews.WidFixVideoItemView;

import java.io.File;

/**
 * Row of the log detail list. The header (layout_diveinfo) and the bottom spacer use it too; their
 * media fields stay null. Media rows (layout_media) show the image, or for a video its first frame
 * and the video itself, which plays while the row is the middle one of the list.
 */
public class LogInfoHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public WidFixVideoItemView videoView;
    public View videoIcon;
    public View infoLayout;
    public TextView tempText;
    public TextView depthText;
    public LikeIconView likeIcon;
    public TextView likeCountText;

    public MediaObject media;
    /**
     * Cleared by bind, so a recycled holder starts as not yet highlighted. Set by playVideo, even
     * for rows without a video view.
     */
    public boolean animationDone = false;
    /**
     * Set only from the media player's prepared callback and cleared on each bind. Nothing here
     * waits for it before starting.
     */
    public boolean videoPrepared = false;

    public LogInfoHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_media);
        videoView = itemView.findViewById(R.id.vv_media);
        videoIcon = itemView.findViewById(R.id.iv_videoicon);
        infoLayout = itemView.findViewById(R.id.ll_mediainfo);
        tempText = itemView.findViewById(R.id.tv_temp);
        depthText = itemView.findViewById(R.id.tv_depth);
        likeIcon = itemView.findViewById(R.id.like_icon);
        likeCountText = itemView.findViewById(R.id.tv_likecount);
    }

    public View getRootView() {
        return itemView;
    }

    /** True once the row has been shown as the highlighted one (its video started). */
    public boolean isAnimationDone() {
        return animationDone;
    }

    /**
     * Binds a video row: the frame is loaded into the image view and the video is prepared from
     * the local file, or from the original file when no local copy exists. Playing is left to the
     * adapter (the middle video of the list); while the graph drives the list the video stays stopped.
     */
    public void bind(Context context, boolean graphScrolling, MediaObject media, MediaLoader.DataHandler dataHandler) {
        this.media = media;
        animationDone = false;
        videoPrepared = false;
        MediaLoader.load(context, imageView, null, dataHandler);
        // Image rows have no video view and stop after loading the image.
        if (videoView == null) {
            return;
        }
        File file = new File(MediaFileControl.getLocalMediaPath(media.getFileName(), false));
        // The original file is used only when the local copy is missing and an origin name is
        // given. Otherwise the missing local path still goes to the video view.
        if (!file.exists() && media.getOriginFileName() != null && !media.getOriginFileName().equals("")) {
            file = new File(media.getOriginFileName());
        }
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video loops silently: every preview is muted.
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
                videoPrepared = true;
            }
        });
        // stopVideo also shows the video icon again, so the row looks idle while the graph drives
        // the list.
        if (graphScrolling) {
            stopVideo();
        }
    }

    public void playVideo() {
        animationDone = true;
        if (videoView == null) {
            return;
        }
        // The video view is made visible before starting, since stopVideo never hides it.
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        if (videoIcon != null) {
            videoIcon.setVisibility(View.GONE);
        }
    }

    public void stopVideo() {
        if (videoView == null) {
            return;
        }
        // Pausing keeps the position, so playVideo resumes from there.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        if (videoIcon != null) {
            videoIcon.setVisibility(View.VISIBLE);
        }
    }
}
