package com.qihoo.login;

import android.content.Context;

import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.Platform;

/**
 * Handler type 2: authorizes through the Weibo provider, then binds its token to a session.
 */
public final class WeiboLogin extends ProviderLogin {
	public WeiboLogin(Context context) {
		super(context, Platform.Weibo);
	}

	@Override
	final void bind(OauthInfo oauthInfo) {
		// The Weibo user id serves as the open id.
		requestBind("weibo", 2, oauthInfo.accessToken, oauthInfo.uid);
	}
}
