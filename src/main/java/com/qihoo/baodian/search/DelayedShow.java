/*
 * Runnable that PushManager posts with a random delay to start downloading a push message's cover
 * image.
 */
package com.qihoo.baodian.search;

final class DelayedShow implements Runnable {
    final PushManager manager;
    final PushMessage message;

    DelayedShow(PushManager pushmanager, PushMessage pushmessage) {
        manager = pushmanager;
        message = pushmessage;
    }

    @Override
    public final void run() {
        manager.loadPushBitmap(message);
    }

}
