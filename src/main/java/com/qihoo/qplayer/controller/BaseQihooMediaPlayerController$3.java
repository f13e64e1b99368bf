package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.OnStreamErrorListener;

/**
 * Registered as the info listener. Hands the info object to the controller's info hook.
 */
final class BaseQihooMediaPlayerController$3 implements OnStreamErrorListener {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$3(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStreamError(Object info) {
        controller.info(info);
    }
}
