/*
 * Reads app and device facts: manifest meta-data, version name and code, channel, a Wi-Fi MAC
 * address, a hashed device id and a user-agent string. Most getters catch failures and return
 * null, "" or 0 instead. The MAC address is kept in the default SharedPreferences and the user
 * agent in a static field, so both are reused once they are non-empty.
 */
package com.qihoo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public final class DeviceInfo {
	private static String userAgent = null;

	/**
	 * Looks the key up in the application's manifest meta-data bundle; returns null when there is
	 * no bundle, no such key, or the lookup throws.
	 */
	public static Object getMetaData(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				return ai.metaData.get(metaKey);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the ro.serialno system property through reflection on the hidden SystemProperties
	 * class; returns "" on any failure.
	 */
	private static String getSerialNo() {
		String str = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", new Class[] { String.class });
			str = (String) get.invoke(c, new Object[] { "ro.serialno" });
		} catch (Exception e) {
		}
		return str;
	}

	public static String getVersionName(Context context) {
		String str = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			str = pinfo.versionName;
		} catch (Exception localException) {
		}
		return str;
	}

	/**
	 * String.valueOf lets a non-string meta-data value, such as a number, come back as text.
	 */
	public static String getChannel(Context context) {
		Object obj = getMetaData(context, "UMENG_CHANNEL");
		if (null == obj) {
			return "";
		} else {
			return String.valueOf(obj);
		}
	}

	/**
	 * Returns null when the context or path is null, the file does not exist, or the archive
	 * cannot be parsed.
	 */
	public static String getPackageNameFromApk(Context context, String apkPath) {
		String result = null;
		if (context == null)
			return result;
		if (apkPath != null) {
			File f = new File(apkPath);
			if (f.exists()) {
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
					if (packageInfo != null) {
						ApplicationInfo appInfo = packageInfo.applicationInfo;
						if (appInfo != null) {
							result = appInfo.packageName;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * An empty stored value counts as absent, so the Wi-Fi lookup is retried on every call until a
	 * non-empty address has been saved.
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			mac = preferences.getString("macAddr", "");
			if (TextUtils.isEmpty(mac)) {
				WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = null;
				if (wifiMan == null) {
					wi = null;
				} else {
					wi = wifiMan.getConnectionInfo();
				}
				if (wi != null) {
					mac = wi.getMacAddress();
				}
				if (TextUtils.isEmpty(mac)) {
					mac = "";
				}
				preferences.edit().putString("macAddr", mac).commit();
			}
		} catch (Exception localException) {
		}
		return mac;
	}

	/**
	 * Hashes the concatenated IMEI, Android id and serial number into 32 hex characters with
	 * Md5Utils; a null piece is joined as the text "null". Exceptions here are not caught.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		String imei = tm.getDeviceId();
		String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
		String serialNo = getSerialNo();
		String ids = imei + androidId + serialNo;
		byte[] bytes = ids.getBytes();
		return Md5Utils.md5(bytes);
	}

	/**
	 * Built on first use and then kept in the static field. The OS release is URL-encoded with '+'
	 * turned into "%20" before it replaces the OSVer placeholder, so "4.4 W" gives "4.4%20W".
	 */
	public static String getUserAgent(Context context) {
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = "Sample Video App/" + getVersionName(context) + " Android/OSVer SAMPLE";
			String verStr = Build.VERSION.RELEASE;
			if (verStr != null) {
				try {
					verStr = URLEncoder.encode(verStr, "UTF-8").replaceAll("\\+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			userAgent = userAgent.replace("OSVer", verStr);
		}
		return userAgent;
	}
}
