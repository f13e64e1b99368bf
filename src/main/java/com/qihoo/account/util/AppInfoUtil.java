package com.qihoo.account.util;

import android.content.Context;

import com.qihoo.util.DeviceInfo;

/**
 * App facts the account requests and dialogs need.
 */
public final class AppInfoUtil {

    public static int getVersionCode(Context context) {
        return DeviceInfo.getVersionCode(context);
    }

    /**
     * The reply signature, as BaseRequest2 checks it.
     */
    public static String hash(byte[] data) {
        return HashUtil.hash(data);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
