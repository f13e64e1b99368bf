/*
 * Reads a string extra from an Intent and returns null when the extra is absent or the lookup
 * throws.
 */
package com.qihoo.util;

import android.content.Intent;

public final class IntentUtils {

	public static String getStringExtra(String key, Intent intent) {
		String result = null;
		try {
			result = intent.getStringExtra(key);
		} catch (Exception e) {
		}
		return result;
	}
}
