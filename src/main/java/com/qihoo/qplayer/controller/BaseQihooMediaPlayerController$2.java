package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.OnErrorListener;

/**
 * Registered for position changes. Passes its two ints to positionChange as position and duration.
 */
final class BaseQihooMediaPlayerController$2 implements OnErrorListener {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$2(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onError(int errorType, int errorCode) {
        controller.positionChange(errorType, errorCode);
    }
}
