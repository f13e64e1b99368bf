/*
 * An activity that receives WeChat SDK responses and turns each into a ShareResult for the static
 * callback. Providers store their callback here before every sendReq. When the SDK starts this
 * activity, it shows a dimmed overlay with a spinner, builds an IWXAPI from WeChatShareBase.appId
 * and passes the intent to handleIntent, which calls onResp. onResp maps the error code, attaches
 * the auth code for login responses, posts the result and finishes. An exception during setup or
 * redelivery posts the exception text as an error and finishes.
 */
package com.qihoo.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.ShareCallback;
import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信回调的activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static and shared by all WeChat providers; each send overwrites it, and nothing here clears
     * it. A response therefore goes to whichever callback was set last.
     */
    public static ShareCallback callback = null;

    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 布局设置
            RelativeLayout parent = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            parent.setLayoutParams(params);
            // Alpha 140 of 255 is roughly 55% opaque black over the caller's screen.
            parent.setBackgroundColor(Color.argb(140, 0, 0, 0));
            // 进度条
            ProgressBar progressBar = new ProgressBar(this, null,
                    android.R.attr.progressBarStyle);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            parent.addView(progressBar, progressParams);
            setContentView(parent);

            // appId is static and written only by WeChatShareBase's constructor, so it holds the
            // id of the last constructed provider, or null if none was built in this process.
            api = WXAPIFactory.createWXAPI(this, WeChatShareBase.appId, false);
            api.registerApp(WeChatShareBase.appId);
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            // 取消掉，不让等待了
            ShareManager.postResult(this, callback, new ShareResult(e.toString()));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent keeps getIntent pointing at the newest intent rather than the one the
            // activity was created with.
            setIntent(intent);
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
            // 取消掉，不让等待了
            ShareManager.postResult(this, callback, new ShareResult(e.toString()));
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        new StringBuilder("resp.errCode:").append(resp.errCode);
        new StringBuilder("resp.errStr:").append(resp.errStr);
        ShareResult result = null;
        // Success maps to code 0 and user cancel to -1, matching the QQ listener. The other known
        // codes and any unknown code become message results.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = new ShareResult(0);
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = new ShareResult(-1);
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = new ShareResult("拒绝授权");
            break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
            result = new ShareResult("不支持");
            break;
        case BaseResp.ErrCode.ERR_COMM:
            result = new ShareResult("连接错误");
            break;
        default:
            result = new ShareResult("未知错误");
            break;
        }
        
        // 授权返回，会返回一个code
        if (resp instanceof SendAuth.Resp) {
            // The code is attached whenever it is non-empty, whatever errCode was. An empty code
            // leaves oauthInfo unset.
            String code = ((SendAuth.Resp) resp).code;
            if (!TextUtils.isEmpty(code)) {
                OauthInfo oauthInfo = new OauthInfo();
                oauthInfo.authCode = code;
                result.oauthInfo = oauthInfo;
            }
        }
        
        //分享的结果，可以通过callback来处理
        ShareManager.postResult(this, callback, result);
        // Finishing right after posting removes the overlay, whatever the result.
        finish();
    }

}
