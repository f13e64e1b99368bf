package com.qihoo.login;

import android.content.Context;

import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.Platform;

/**
 * Handler type 1: authorizes through the QQ provider, then binds its token to a session.
 */
public final class QqLogin extends ProviderLogin {
	public QqLogin(Context context) {
		super(context, Platform.QQ);
	}

	@Override
	final void bind(OauthInfo oauthInfo) {
		// The QQ open id travels in openId.
		requestBind("qq", 1, oauthInfo.accessToken, oauthInfo.openId);
	}
}
