/*
 * A WeChat provider for the chat session scene. shareWebpage builds a webpage message, and
 * authorize sends a login request with the snsapi_userinfo scope. Both store the callback in
 * WXEntryActivity.callback before sendReq, because WeChat's response reaches the app only through
 * that activity. Availability means only that the app is installed.
 */
package com.qihoo.share.wechat;

import android.app.Activity;
import android.content.Context;

import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.share.image.ShareUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WeChatShare extends WeChatShareBase {
    
    public WeChatShare(Context context, String id) {
        super(context, id, SendMessageToWX.Req.WXSceneSession);
    }

    @Override
    protected void shareWebpage(String title,
            String webpageUrl, String description, byte[] thumbData) {
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        msg.title = title;
        msg.description = description;
        msg.mediaObject = webpage;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = scene;
        req.message = msg;
        // The transaction is "webpage" followed by the current milliseconds, so back-to-back
        // requests get distinct ids.
        req.transaction = ShareUtils.appendTimestamp("webpage");
        WXEntryActivity.callback = callback;
        api.sendReq(req);
    }

    /**
     * 微信登录，结果通过WXEntryActivity回调
     */
    @Override
    public void authorize(Activity activity) {
        if (isAvailable()) {
            WXEntryActivity.callback = callback;
            SendAuth.Req request = new SendAuth.Req();
            request.scope = "snsapi_userinfo";
            // The state is a fixed value, and onResp in WXEntryActivity never reads it back.
            request.state = "none";
            api.sendReq(request);
        } else if (callback != null) {
            ShareResult result = new ShareResult("应用未安装");
            ShareManager.postResult(activity, callback, result);
        }
    }

    /**
     * 只有安装了微信才可用
     */
    @Override
    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

}
