/*
 * Receives the Weibo SDK's authorization outcome for a WeiboBaseActivity and turns it into a
 * ShareResult for the callback stored statically on that activity. Each of the three outcomes
 * posts its result and then finishes the activity.
 */
package com.qihoo.share.weibo;

import android.os.Bundle;

import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareResult;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

final class WeiboAuthCallback implements WeiboAuthListener{
	final WeiboBaseActivity activity;
	
	WeiboAuthCallback(WeiboBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel() {
		ShareResult result = new ShareResult(-1);
		ShareManager.postResult(activity,WeiboBaseActivity.callback, result);
		this.activity.finish();
	}

	@Override
	public final void onComplete(Bundle bundle) {
		// 从 Bundle 中解析 Token
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
        // A valid session is persisted through BaseSearchActivity.saveAccessToken and copied into
        // OauthInfo, with the expiry time rendered as a decimal string; openId and authCode stay
        // null.
        if (accessToken.isSessionValid()) {
        	BaseSearchActivity.saveAccessToken(activity.getApplicationContext(),accessToken);
        	
            ShareResult result = new ShareResult(0);
        	OauthInfo oauthInfo = new OauthInfo();
        	oauthInfo.accessToken = accessToken.getToken();
        	oauthInfo.expiresTime = String.valueOf(accessToken.getExpiresTime());
        	oauthInfo.refreshToken = accessToken.getRefreshToken();
        	oauthInfo.uid = accessToken.getUid();
        	result.oauthInfo = oauthInfo;
            ShareManager.postResult(activity,WeiboBaseActivity.callback, result);
        } else {
        	// An invalid session turns the bundle's code value into a -2 failure message; if the
        	// bundle has no code, the message is null.
        	String code = bundle.getString("code");
        	ShareResult result = new ShareResult(code);
            ShareManager.postResult(activity,WeiboBaseActivity.callback, result);
        }
        this.activity.finish();
	}

	@Override
	public final void onWeiboException(WeiboException arg0) {
		ShareResult result = new ShareResult(-2);
		ShareManager.postResult(activity,WeiboBaseActivity.callback, result);
		this.activity.finish();
	}

}
