// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no Maven registry serves under this
// package: builds the API object the app's WeChat providers and callback activity use.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
