/*
 * Opens a page from a URI string. openPage parses the string, and startIntent passes the result
 * through rewriteUri and sets it as the data of a plain Intent before starting the activity.
 * rewriteUri swaps the host and scheme text using two static maps that start empty, so a URI with
 * no mapping passes through unchanged. A failed start shows a "页面失效" toast and returns false.
 */
package com.qihoo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

public final class UrlRouter {
	/**
	 * Maps a host to its replacement; a missing, empty or identical value means no rewrite.
	 */
	private static HashMap<String, String> hostMappings;
	private static HashMap<String, String> schemeMappings;

	static {
		hostMappings = new HashMap<String, String>();
		schemeMappings = new HashMap<String, String>();
	}

	/**
	 * 按映射表替换Uri的host和scheme
	 */
	private static Uri rewriteUri(Uri uri) {
		try {
			String uriStr = uri.toString();
			if (!TextUtils.isEmpty(uriStr)) {
				String host = uri.getHost();
				String scheme = uri.getScheme();
				// host
				if (!TextUtils.isEmpty(host)) {
					String newHost = hostMappings.get(host);
					if (!TextUtils.isEmpty(newHost) && !host.equals(newHost)) {
						uriStr = uriStr.replace(host, newHost);
					}
				}
				// scheme
				if (!TextUtils.isEmpty(scheme)) {
					String newScheme = schemeMappings.get(scheme);
					if (!TextUtils.isEmpty(newScheme) && !scheme.equals(newScheme)) {
						uriStr = uriStr.replace(scheme, newScheme);
					}
				}
				// The rewritten string is parsed again; if anything throws, the original uri is
				// returned.
				uri = Uri.parse(uriStr);
			}
		} catch (Exception e) {
		}
		return uri;
	}

	/**
	 * 带着Uri的intent进行启动操作
	 */
	private static boolean startIntent(Context context, Intent intent, Uri uri) {
		// Returns false for a null uri or context without showing a toast.
		boolean bReturn = true;
		if (uri != null && context != null) {
			try {
				uri = rewriteUri(uri);
				intent.setData(uri);
				context.startActivity(intent);
			} catch (Exception exception) {
				bReturn = false;
				exception.printStackTrace();
				Toast.makeText(context, "页面失效", Toast.LENGTH_LONG).show();
			}
		} else {
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * 实现Uri路由
	 */

	public static boolean openPage(Context context, String uri) {
		// Returns false when either argument is null; otherwise returns startIntent's result.
		boolean bReturn = false;
		if (uri != null && context != null) {
			try {
				bReturn = startIntent(context, new Intent(), Uri.parse(uri));
			} catch (Exception exception) {
				exception.printStackTrace();
				Toast.makeText(context, "页面失效", Toast.LENGTH_LONG).show();
			}
		}
		return bReturn;
	}
}
