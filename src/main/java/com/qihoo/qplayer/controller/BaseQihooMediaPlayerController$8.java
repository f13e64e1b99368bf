package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.OnPrepareListener;

/**
 * Registered as the completion listener. Calls the controller's completion hook with no arguments.
 */
final class BaseQihooMediaPlayerController$8 implements OnPrepareListener {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$8(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPrepare() {
        controller.completion();
    }
}
