/*
 * Computes lowercase hex MD5 digests of a file's contents or of a byte array, 32 characters long
 * on success.
 */
package com.qihoo.xstmcrack.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Util {
	/**
	 * Reads the file into the digest in 1024-byte chunks. Any exception, such as a missing file,
	 * prints "error" and returns null.
	 */
	public static String fileMd5(String filePath) {
		String retString = null;
		int byteread = 0;

		byte[] buffer = new byte[1024];
		try (InputStream inputStream = new FileInputStream(filePath)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while ((byteread = inputStream.read(buffer)) > 0) {
				digest.update(buffer, 0, byteread);
			}
			inputStream.close();

			byte[] resultByteArray = digest.digest();
			retString = toHex(resultByteArray);

		} catch (Exception e) {
			System.out.println("error");
		}

		return retString;
	}

	/**
	 * Returns "" when hashing throws, for example on a null array.
	 */
	public static String md5Hex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md5;
			md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			byte[] hashByte = md5.digest();
			for (int i = 0; i < hashByte.length; i++) {
				int v = hashByte[i];
				// Masking with 0xFF makes a signed byte positive, so -1 becomes 255 and prints as
				// "ff".
				int d = v & 0xFF;
				String hex = Integer.toHexString(d);
				// Single-digit values are padded, so 0x0a gives "0a" and every byte takes two
				// characters.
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

	private static String toHex(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			int d = data[i] & 0xFF;
			String hex = Integer.toHexString(d);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			buffer.append(hex);
		}
		return buffer.toString();
	}
}
