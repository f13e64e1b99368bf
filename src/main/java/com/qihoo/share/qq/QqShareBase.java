package com.qihoo.share.qq;

import android.app.Activity;
import android.content.Context;

import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareProvider;
import com.qihoo.share.framework.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Base for QQ providers. It holds the SDK instance and one listener that turns SDK callbacks into
 * a ShareResult for the callback: 0 for success, -1 for cancel, a message for errors.
 */
public abstract class QqShareBase extends ShareProvider {

    /**
     * QQ接口对象
     */
    protected Tencent tencent;

    /**
     * activity的弱引用，本地分享跟登录都需要
     */
    protected WeakReference<Activity> activityRef;

    protected IUiListener listener = new IUiListener() {

        @Override
        public void onCancel() {
            // Nothing is posted until share or authorize has stored activityRef. get() can still
            // return null once the activity is gone.
            if (activityRef != null) {
                ShareResult result = new ShareResult(-1);
                ShareManager.postResult(activityRef.get(), callback, result);
            }
        }

        @Override
        public void onComplete(Object response) {
            if (activityRef != null) {
                ShareResult result = new ShareResult(0);
                // Only a JSON response gets OauthInfo filled; any other response is posted as a
                // plain success without oauth info. The openid value goes into openId.
                if (response instanceof JSONObject) {
                    JSONObject object = (JSONObject) response;
                    OauthInfo oauthInfo;
                    if (object == null) {
                        oauthInfo = null;
                    } else {
                        oauthInfo = new OauthInfo();
                        oauthInfo.accessToken = object.optString("access_token");
                        oauthInfo.expiresTime = object.optString("expires_in");
                        oauthInfo.openId = object.optString("openid");
                    }
                    result.oauthInfo = oauthInfo;
                    if (result.oauthInfo == null) {
                        //没有异常，但登录信息为null
                        ShareResult errorResult = new ShareResult("返回为空");
                        ShareManager.postResult(activityRef.get(), callback, errorResult);
                        return;
                    }
                }
                //成功的情况处理了两种，
                //一种是异常，错误码为0，但是oauthinfo为null，作为异常用来处理
                //另一种进来的就是正常的了
                ShareManager.postResult(activityRef.get(), callback, result);
            }
        }

        @Override
        public void onError(UiError error) {
            if (activityRef != null) {
                // The SDK's error message becomes the failure reason.
                ShareResult result = new ShareResult(error.errorMessage);
                ShareManager.postResult(activityRef.get(), callback, result);
            }
        }
    };

    /**
     * 构造方法
     */
    public QqShareBase(Context context, String appId) {
        // The appId argument is given to the SDK as its app id.
        tencent = Tencent.createInstance(appId, context);
    }

    @Override
    public final void share(ShareParam param, Activity activity) {
        // This must be stored before doShare so the listener can post the result. A later share or
        // authorize replaces it.
        activityRef = new WeakReference<Activity>(activity);
        doShare(activity, param);
    }

    abstract void doShare(Activity activity, ShareParam param);

    /**
     * qq分享肯定是可用的
     */
    @Override
    public final boolean isAvailable() {
        // Always true; this does not depend on the QQ app being installed.
        return true;
    }

}
