package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.OnInfoListener;

/**
 * Registered as the error listener. Forwards what and info to the controller's error hook.
 */
final class BaseQihooMediaPlayerController$7 implements OnInfoListener {
    final BaseQihooMediaPlayerController controller;

    BaseQihooMediaPlayerController$7(BaseQihooMediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onInfo(int what, Object info) {
        controller.error(what, info);
    }
}
