package com.qihoo.qplayer.controller;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.qihoo.qplayer.OnCompletionListener;
import com.qihoo.qplayer.view.VideoSurfaceView;

/**
 * Registered as the prepared listener. It clears any surface background to transparent before
 * prepared() starts playback, so the background does not cover the video.
 */
final class BaseQihooMediaPlayerController$4 implements OnCompletionListener {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$4(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion() {
        VideoSurfaceView surfaceView = this.controller.mSurfaceView;
        Drawable background = surfaceView.getBackground();
        if (null != background) {
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
        }
        controller.prepared();
    }
}
