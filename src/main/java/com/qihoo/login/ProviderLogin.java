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
 * A sign-in through a social provider: authorizes with it, then binds the token it hands back to
 * a session.
 */
abstract class ProviderLogin extends BaseLogin implements ShareCallback {
	private final Platform platform;

	ProviderLogin(Context context, Platform platform) {
		super(context);
		this.platform = platform;
	}

	@Override
	public final void notifyResult() {
		ShareProvider provider = ShareManager.createShare(platform, context);
		provider.setListener(this);
		// The context must be an Activity; any other Context throws ClassCastException here.
		provider.authorize((Activity) context);
	}

	/** Binds the provider's authorization to a session. */
	abstract void bind(OauthInfo oauthInfo);

	@Override
	public final void onShareResult(ShareResult shareResult) {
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
			bind(shareResult.oauthInfo);

			break;

		default:
			break;

		}
	}
}
