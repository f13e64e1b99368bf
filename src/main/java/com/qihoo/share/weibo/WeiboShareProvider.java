/*
 * Weibo implementation of ShareProvider. The constructor registers the app with the Weibo SDK and
 * publishes the app key and redirect URL in static fields that WeiboBaseActivity reads. Both share
 * and authorize hand the work to WeiboBaseActivity through an Intent, after first copying this
 * provider's callback into that activity's static field.
 */
package com.qihoo.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.share.framework.OauthParam;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareProvider;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public final class WeiboShareProvider extends ShareProvider {

	public IWeiboShareAPI api;
	public static  String appKey;
	public static  String redirectUrl = null;
	
	private WeiboShareProvider(Context context,String appKey) {
		api = WeiboShareSDK.createWeiboAPI(context,appKey);
        api.registerApp();
        this.appKey = appKey;
	}
	
	/**
	 * Public entry point used by ShareManager; both values overwrite the statics for all later
	 * activity launches.
	 */
	public WeiboShareProvider(Context context,String appKey,String redirectUrl) {
		this(context,appKey);
		this.redirectUrl = redirectUrl;
	}

	@Override
	public final boolean isAvailable() {
		return true;
	}

	@Override
	public final void share(ShareParam param, Activity act) {
		Intent intent = new Intent(act,WeiboBaseActivity.class);
		intent.putExtra("type", "type_share");
		intent.putExtra("ShareParam", param);
		WeiboBaseActivity.callback=callback;
		act.startActivity(intent);
	}

	@Override
	public final void authorize(Activity act) {
		Intent intent = new Intent(act,WeiboBaseActivity.class);
		intent.putExtra("type", "type_oauth");
		intent.putExtra("ShareParam", new OauthParam());
		WeiboBaseActivity.callback=callback;
		act.startActivity(intent);
	}
}
