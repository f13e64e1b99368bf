package com.qihoo.login;

import android.app.Activity;
import android.content.Context;

import com.qihoo.m.model.AuthResult;
import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.Platform;
import com.qihoo.share.framework.ShareCallback;
import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareProvider;
import com.qihoo.share.framework.ShareResult;

/**
 * Handler type 1: authorizes through the QQ provider, then binds its token to a session,
 * in the same way as WeChatSessionHandler.
 */
public final class QqLogin extends BaseLogin implements ShareCallback {
	public QqLogin(Context context) {
		super(context);
	}

	@Override
	public final void notifyResult() {
		ShareProvider provider = ShareManager.createShare(Platform.QQ, context);
		provider.setListener(this);
		provider.authorize((Activity) context);
	}

	@Override
	public final void setProfile(ShareResult shareResult) {
		switch (shareResult.resultCode) {
		case -2:
			result = new AuthResult();
			result.errorCode = -2;
			result.message = shareResult.resultMsg;
			super.notifyResult();
			break;
		case -1:
			result = new AuthResult();
			result.errorCode = -3;
			result.message = shareResult.resultMsg;
			super.notifyResult();
			break;
		case 0:
			OauthInfo oauthInfo = shareResult.oauthInfo;
			// The QQ open id travels in scope.
			requestBind("qq", 1, oauthInfo.accessToken, oauthInfo.scope);
			break;
		default:
			break;
		}
	}
}
