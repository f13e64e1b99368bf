/*
 * Handler behind BasePlayerOverlay's auto-hide: a HIDE message queued by scheduleHide makes it
 * call hide() on the overlay passed to its constructor, and it ignores other message codes.
 */
package com.qihoo.baodian.player;

import android.os.Message;

final class OverlayHideHandler extends SoftReferenceHandler {
    public static final int HIDE = 1;

    public OverlayHideHandler(BasePlayerOverlay controller) {
        super(controller);
    }

    @Override
    protected final void handleReferentMessage(Message msg, Object obj) {
        BasePlayerOverlay overlay = (BasePlayerOverlay) obj;
        switch (msg.what) {
            case HIDE:
                overlay.hide();
                break;
        }
    }
}
