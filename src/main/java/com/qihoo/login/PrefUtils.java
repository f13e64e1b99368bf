/*
 * Reads and writes string values in the private SharedPreferences file key_xiankan_user, the same
 * file that AuthManager.logout clears.
 */
package com.qihoo.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreferences工具类
 */
public final class PrefUtils {

	public static void putPref(Context context, String key,
			String value) {
		SharedPreferences p = context.getSharedPreferences(
				"key_xiankan_user", Context.MODE_PRIVATE);
		Editor editor = p.edit();
		// commit writes synchronously; an existing value under the same key is replaced.
		editor.putString(key, value).commit();
	}

	public static String getPref(Context context, String key) {
		SharedPreferences p = context.getSharedPreferences(
				"key_xiankan_user", Context.MODE_PRIVATE);
		String res = p.getString(key, null);
		return res;
	}

}
