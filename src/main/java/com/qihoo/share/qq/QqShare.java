package com.qihoo.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareResult;

import java.lang.ref.WeakReference;

public final class QqShare extends QqShareBase {
    
    public QqShare(Context context, String appId) {
        super(context, appId);
    }
    
    /**
     * 会话无效时调起qq登录，否则直接返回当前的登录信息
     */
    @Override
    public void authorize(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // An invalid session starts the SDK login, which reports through the shared listener. A
        // valid session is posted at once, but only when a callback is set.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", listener);
        } else if (callback != null){
            ShareResult result = new ShareResult(0);
            OauthInfo oauthInfo = new OauthInfo();
            oauthInfo.accessToken = tencent.getAccessToken();
            oauthInfo.expiresTime = String.valueOf(tencent.getExpiresIn());
            // Same field mapping as the listener.
            oauthInfo.openId = tencent.getOpenId();
            result.oauthInfo = oauthInfo;
            ShareManager.postResult(activity, callback, result);
        }
    }
    
    /**
     * 分享到qq好友
     */
    @Override
    final void doShare(Activity activity, ShareParam param) {
        Bundle params = new Bundle();
        params.putString("title", param.getTitle());
        params.putString("targetUrl", param.getWebUrl());
        params.putString("summary", param.getDescription());
        // The image URL goes in as a single string here; QZoneShare sends a list instead.
        params.putString("imageUrl", param.getImageUrl());
        params.putInt("req_type", 1);
        tencent.shareToQQ(activity, params, listener);
    }

}
