/*
 * Plays a local video chosen elsewhere as a preview, starting it once the player reports that it
 * is prepared.
 */
package com.qihoo.baodian;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.VideoView;

import com.qihoo.baodian.model.VideoSelectItem;

import java.io.Serializable;

public class VideoPreViewActivity extends ActionBarTitleActivity implements MediaPlayer.OnPreparedListener {
    private VideoSelectItem selectedItem = null;
    private VideoView videoView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        setLeftButtonBackText();
        setTitle(R.string.preview_video);

        Serializable vsi = getIntent().getSerializableExtra("VideoSelectItem");
        // Only a VideoSelectItem extra is used; otherwise no path is set and nothing plays.
        if(vsi != null && vsi instanceof VideoSelectItem) {
            selectedItem = (VideoSelectItem) vsi;
        }

        videoView = (VideoView) findViewById(R.id.videoPlayerView);
        if(videoView != null && selectedItem != null) {
            //init video player
            videoView.setVideoPath(selectedItem.filePath);
            videoView.setOnPreparedListener(this);
        }

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts playback as soon as the video is prepared, with no user action.
        mediaPlayer.start();
    }
}
