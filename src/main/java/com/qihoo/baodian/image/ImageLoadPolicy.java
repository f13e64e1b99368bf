package com.qihoo.baodian.image;

import android.content.Context;

import com.qihoo.util.NetworkUtils;

/**
 * Whether a pushed cover may be fetched and shown over the screen: only with a network.
 */
public final class ImageLoadPolicy {

    public static boolean isAllowed(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
