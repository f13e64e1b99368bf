/*
 * Base for the WeChat providers. The constructor creates and registers the SDK api for the app id
 * and fixes the scene, which decides between chat and timeline. share dispatches on message type:
 * it builds text and local image requests itself and passes webpages to the subclass's
 * shareWebpage. Each path stores the callback in WXEntryActivity.callback before sending, because
 * responses return through that activity.
 */
package com.qihoo.share.wechat;

import android.app.Activity;
import android.content.Context;

import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareProvider;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.share.image.ShareUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享的基类
 */
public abstract class WeChatShareBase extends ShareProvider {

    /**
     * api实例
     */
    IWXAPI api = null;
    
    /**
     * appid
     */
    static String appId;

    /**
     * 当前是哪个分享，分享到会话还是朋友圈跟这个有关
     */
    int scene;

    /**
     * 构造方法
     */
    WeChatShareBase(Context context, String id, int scene) {
        api = WXAPIFactory.createWXAPI(context, id);
        api.registerApp(id);
        this.scene = scene;
        // The static appId is overwritten by every new provider, and WXEntryActivity builds its
        // api from it. Responses are therefore handled with the id of the last constructed
        // provider.
        appId = id;
    }

    @Override
    public final void share(ShareParam param, Activity activity) {
        //判断是否安装了微信
        if (isAvailable()) {
            // An unlisted message type falls to default: nothing is sent and no result is posted,
            // so the callback never hears back.
            switch (param.getMessageType()) {
            case ShareParam.MSG_TYPE_TEXT:
                //纯文本消息
                String text = param.getText();
                String description = param.getDescription();
                WXMediaMessage msg = new WXMediaMessage();
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;
                msg.mediaObject = textObj;
                msg.description = description;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = ShareUtils.appendTimestamp("text");
                req.message = msg;
                req.scene = scene;
                // 调用api接口发送数据到微信
                WXEntryActivity.callback = callback;
                // WXEntryActivity.callback must be set before this send, because the reply can
                // start that activity at any time after it.
                api.sendReq(req);
                break;
            case ShareParam.MSG_TYPE_IMAGE_LOCAL:
                //纯图片消息
                byte[] imageData = param.getImageData();
                byte[] thumbData = param.getThumbData();
                // The full image goes in as raw bytes, and the preview uses the separately
                // supplied thumbnail bytes.
                WXImageObject imgObj = new WXImageObject(imageData);
                WXMediaMessage imageMsg = new WXMediaMessage();
                imageMsg.mediaObject = imgObj;
                imageMsg.thumbData = thumbData;

                SendMessageToWX.Req imageReq = new SendMessageToWX.Req();
                imageReq.transaction = ShareUtils.appendTimestamp("img");
                imageReq.message = imageMsg;
                imageReq.scene = scene;

                // 调用api接口发送数据到微信
                WXEntryActivity.callback = callback;
                api.sendReq(imageReq);
                break;
            case ShareParam.MSG_TYPE_WEBPAGE:
                //网页消息
                shareWebpage(param.getTitle(), param.getWebUrl(), param.getDescription(), param.getThumbData());
                break;
            default:
                break;
            }
        } else if (callback != null) {
            // When the app is missing, a failure is posted only if a callback is set;
            // otherwise nothing happens.
            ShareResult result = new ShareResult("应用未安装");
            // The failure is posted against the calling activity, since WXEntryActivity is never
            // started on this path.
            ShareManager.postResult(activity, callback, result);
        }
    }
    
    /**
     * 分享网页消息
     */
    protected abstract void shareWebpage(String title, String webpageUrl,
            String description, byte[] thumbData);

}
