/*
 * Returns the MD5 digest of a byte array as 32 lowercase hex characters, or an empty string if
 * hashing fails.
 */
package com.qihoo.util;

import java.security.MessageDigest;

public class Md5Utils {

	public static String md5(byte[] cache) {
		MessageDigest md5;
		StringBuffer sb = new StringBuffer();
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(cache);
			byte[] digest = md5.digest();

			for (int i = 0; i < digest.length; i++) {
				// 将每个字节与0xFF进行与运算得到无符号值，再转为两位十六进制
				String hex = Integer.toHexString(0xFF & digest[i]);
				// Pads single-digit values: byte 0x0a gives "a", which is written as "0a".
				if (hex.length() < 2) {
					hex = "0" + hex;
				}
				sb.append(hex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
