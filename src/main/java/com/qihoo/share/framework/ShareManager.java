/*
 * Creates the ShareProvider for a chosen platform, reading its app keys from the application's
 * manifest meta-data, and delivers ShareResult objects to callbacks on the main thread, which
 * providers use to report outcomes.
 */
package com.qihoo.share.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

public final class ShareManager {
	
	public static ShareProvider createShare(Platform platform, Context context) {
		ShareProvider provider = null;
		// QQ and QQZone share one meta-data key, the two WeChat targets share another, Weibo also
		// needs a redirect URL, and Sms takes no key.
		switch(platform) {
			case QQ:
				provider = new com.qihoo.share.qq.QqShare(context, getMetaDataString(context, "QQ_AppKey"));
				break;
			case QQZone:
				provider =new com.qihoo.share.qq.QZoneShare(context, getMetaDataString(context, "QQ_AppKey"));
				break;
			case WXSession:
				provider = new com.qihoo.share.wechat.WeChatShare(context, getMetaDataString(context, "Weixin_AppKey"));
				break;
			case WXTimeLine:
				provider = new com.qihoo.share.wechat.WeChatTimelineShare(context, getMetaDataString(context, "Weixin_AppKey"));
				break;
			case Weibo:
				String appKey = getMetaDataString(context, "Weibo_AppKey");
				String redirectUrl = getMetaDataString(context, "Weibo_redirect_url");
				provider = new com.qihoo.share.weibo.WeiboShareProvider(context,appKey,redirectUrl);
				break;
			case Sms:
				provider = new com.qihoo.share.sms.SmsShare();
		}
		return provider;
	}

	/**
	 * Returns null when the package info or meta-data is missing, the key is absent, or the lookup
	 * throws, so a provider can be built with a null key.
	 */
	private static String getMetaDataString(Context context, String key) {
		String value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != appInfo && null != appInfo.metaData) {
				value = appInfo.metaData.getString(key);
				new StringBuilder(String.valueOf(key)).append(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 保证分享结果回调都在UI线程执行 
	 * @param act
	 * @param call
	 * @param result
	 */
	public static void postResult(Activity act,final ShareCallback call,final ShareResult result) {
		if(call==null || act == null)return;
		// On the main thread the callback runs at once; elsewhere it is queued with runOnUiThread.
		if(Looper.myLooper()==Looper.getMainLooper()){
			call.onShareResult(result);
		}else{
			act.runOnUiThread(new Runnable(){
				public final void run(){
					call.onShareResult(result);					
				}
			});
		}
	}
	

}
