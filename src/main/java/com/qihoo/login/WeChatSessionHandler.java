/*
 * Builds a login handler for Platform.WXSession whose bind passes the OAuth auth code and open id
 * to requestBind as "weixin" with type 3, matching createHandler's case 3.
 */
package com.qihoo.login;

import android.content.Context;

import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.Platform;

public final class WeChatSessionHandler extends ProviderLogin {
	public WeChatSessionHandler(Context context) {
		super(context, Platform.WXSession);
	}

	@Override
	final void bind(OauthInfo oauthInfo) {
		requestBind("weixin", 3, oauthInfo.authCode,
				oauthInfo.openId);
	}
}
