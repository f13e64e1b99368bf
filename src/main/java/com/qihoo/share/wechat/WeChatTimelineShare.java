/*
 * A WeChat provider for the timeline scene. Its webpage message matches the chat version, except
 * that the description is used as both title and description. authorize does nothing. Availability
 * also requires the installed app to report an SDK API level above a fixed threshold.
 */
package com.qihoo.share.wechat;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WeChatTimelineShare extends WeChatShareBase {
    
    public WeChatTimelineShare(Context context, String id) {
        super(context, id, SendMessageToWX.Req.WXSceneTimeline);
    }

    @Override
    protected void shareWebpage(String title,
            String webpageUrl, String description, byte[] thumbData) {
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        // The title argument is not used here; the message title repeats the description.
        msg.title = description;
        msg.description = description;
        msg.mediaObject = webpage;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = scene;
        req.message = msg;
        req.transaction = com.qihoo.share.image.ShareUtils.appendTimestamp("webpage");
        WXEntryActivity.callback = callback;
        api.sendReq(req);
    }

    @Override
    public void authorize(Activity activity) {

    }

    /**
     * 只有安装了微信才可用
     * 
     * 朋友圈分享需要微信支持的api版本大于553779201
     */
    @Override
    public boolean isAvailable() {
        // The comparison is strict, so an app reporting exactly 0x21020001 is treated as
        // unavailable, and share then posts the not-installed failure.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0x21020001;
    }

}
