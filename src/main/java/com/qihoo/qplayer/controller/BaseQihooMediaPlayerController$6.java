package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.OnProgressListener;

/**
 * Registered for buffering. The percent goes to every control view and then to the base class.
 */
final class BaseQihooMediaPlayerController$6 implements OnProgressListener {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$6(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onProgress(int percent) {
        controller.buffering(percent);
    }
}
