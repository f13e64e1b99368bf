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

public final class WeChatSessionHandler extends BaseLogin implements
		ShareCallback {
	public WeChatSessionHandler(Context context) {
		super(context);
	}

	@Override
	public final void notifyResult() {
		ShareProvider provider = ShareManager.createShare(Platform.WXSession,
				context);
		provider.setListener(this);
		// The context must be an Activity; any other Context throws ClassCastException here.
		provider.authorize((Activity) context);
	}

	@Override
	public final void setProfile(ShareResult shareResult) {
		// Code -2 keeps errorCode -2 and -1 becomes -3. Codes other than -2, -1 and 0 are ignored.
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
			// Type 3 matches the createHandler type that builds this class.
			requestBind("weixin", 3, oauthInfo.remark,
					oauthInfo.scope);

			break;

		default:
			break;

		}
	}
}
