package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.PlayerState;
import com.qihoo.qplayer.callback.SurfaceCallback;
import com.qihoo.qplayer.util.LogUtil;

/**
 * Surface lifecycle bridge. An exception from openVideo, such as a missing source, is logged
 * rather than thrown.
 */
final class BaseQihooMediaPlayerController$1 implements SurfaceCallback {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$1(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSurfaceCreated() {
        this.controller.mIsSurfaceOK = true;
        if (controller.mMediaPlayer != null) {
            // The video is opened only from Idle, so a surface that is recreated does not reopen a
            // loaded player.
            if (PlayerState.Idle == controller.mMediaPlayer.getState()) {
                try {
                    controller.openVideo();
                } catch (Exception e) {
                    LogUtil.errorWithThrowable("BaseQihooMediaPlayerController",
                            "onSurfaceCreated", e);
                }
            }
        }
    }

    @Override
    public final void onSurfaceDestroyed() {
        controller.mIsSurfaceOK = false;
    }
}
