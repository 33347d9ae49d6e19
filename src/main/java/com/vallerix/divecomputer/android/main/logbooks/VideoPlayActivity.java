/*
 * Plays one video described by the MediaObject passed in the intent, starting it as soon as it is
 * prepared and closing the screen when playback ends. All setup is in onResume, so each resume
 * reads the extra again and sets the video again, while onPause suspends playback if it is
 * running.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;

public class VideoPlayActivity extends LifeControlActivity {

    public VideoView videoView;
    public MediaObject mediaObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Suspend is called only while a video is playing.
        if (videoView != null && videoView.isPlaying())
            videoView.suspend();
    }

    @Override
    public void onResume() {
        super.onResume();
        mediaObject = getIntent().getParcelableExtra("MediaObject");

        videoView = (VideoView)findViewById(R.id.video_view);
        // The local media path comes first; if no file is there, the origin file name is used as a
        // path. If that is empty too, the missing local file is still passed on.
        String path = MediaFileControl.getLocalMediaPath(mediaObject.getFileName(), false);
        File file = new File(path);

        if(file.exists() == false) {
            if(mediaObject.getOriginFileName() != null && !mediaObject.getOriginFileName().equals("")) {
                file = new File(mediaObject.getOriginFileName());
            }
        }

        videoView.setVideoURI(Uri.fromFile(file));

        //Creating MediaController
        MediaController mediaController = new MediaController(this);

        videoView.setMediaController(mediaController);

        // Draws the video surface above the window's other content.
        videoView.setZOrderOnTop(true);
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()  {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins on its own once the player is prepared.
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The screen closes when the video finishes.
                VideoPlayActivity.this.finish();
            }
        });
    }
}
