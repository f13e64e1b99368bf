/*
 * Receives the result of a Glide bitmap load for a push cover: on success it shows the
 * notification with the image, and on failure it retries the load once, then shows the
 * notification without an image.
 */
package com.qihoo.baodian.search;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class BitmapLoadTarget extends com.bumptech.glide.request.target.SimpleTarget {
    final PushManager manager;
    final PushMessage message;

    BitmapLoadTarget(PushManager pushmanager, PushMessage pushmessage) {
        super();
        manager = pushmanager;
        message = pushmessage;
    }

    @Override
    public final void onResourceReady(Object obj, com.bumptech.glide.request.animation.GlideAnimation d1) {
        Bitmap bitmap = (Bitmap) obj;
        manager.showNotification(message, bitmap);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        new StringBuilder("loadPushBitmap onLoadingFailed message.retryTime: ").append(message.retryTime);
        // retryTime starts at 0. The first failure raises it to 1 and reloads; the second failure
        // finds 1 and falls back to a notification with no image.
        if (message.retryTime <= 0) {
            message.retryTime = message.retryTime + 1;
            manager.loadPushBitmap(message);
        } else {
            manager.showNotification(message, null);
        }
    }

}
