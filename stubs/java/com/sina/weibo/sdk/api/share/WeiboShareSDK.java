// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// builds the share API.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context, appKey);
    }
}
