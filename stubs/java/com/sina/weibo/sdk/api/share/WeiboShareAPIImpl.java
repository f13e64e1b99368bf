// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// a share is handed to the Weibo app (found by its package) through its launcher activity; the
// app's outcome comes back as an Intent whose extras handleWeiboResponse reads. Without the app the
// share fails at once, and that outcome goes to the sending activity's handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

final class WeiboShareAPIImpl implements IWeiboShareAPI {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;
    private final String appKey;

    WeiboShareAPIImpl(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        return context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE) != null;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra("weibo_errcode")) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("weibo_errcode", 2);
        response.errMsg = intent.getStringExtra("weibo_errmsg");
        handler.onResponse(response);
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener listener) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
        if (intent == null) {
            if (activity instanceof IWeiboHandler.Response) {
                Intent failed = new Intent();
                failed.putExtra("weibo_errcode", 2);
                failed.putExtra("weibo_errmsg", "Weibo is not installed");
                handleWeiboResponse(failed, (IWeiboHandler.Response) activity);
            }
            return false;
        }
        intent.putExtra("weibo_appkey", appKey);
        intent.putExtra("weibo_transaction", request.transaction);
        intent.putExtra("weibo_token", token);
        activity.startActivity(intent);
        return true;
    }
}
