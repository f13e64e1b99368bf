package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.OnStopListener;

/**
 * Registered for seek completion. Forwards to the controller's seekComplete hook without
 * arguments.
 */
final class BaseQihooMediaPlayerController$5 implements OnStopListener {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$5(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStop() {
        this.controller.seekComplete();
    }
}
