/*
 * Turns a byte array into its MD5 digest as lowercase hex, 32 characters for the 16 digest bytes,
 * or an empty string if hashing fails.
 */
package com.qihoo.download.util;

import java.security.MessageDigest;

public final class Md5Utils {

	/**
	 * Md5十六进制字符串
	 * 
	 * @param data 原文数据
	 */
	public static String md5Hex(byte[] data) {
		StringBuffer md5StrBuff = new StringBuffer();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			byte[] byteDigest = digest.digest();
			for (int i = 0; i < byteDigest.length; i++) {
				// Pads single-digit bytes, so 0x0a becomes "0a" and every byte takes exactly two
				// characters.
				if (Integer.toHexString(0xFF & byteDigest[i]).length() < 2) {
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteDigest[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & byteDigest[i]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5StrBuff.toString();
	}
}
