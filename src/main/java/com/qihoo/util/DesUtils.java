/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * with line breaks. The key string's bytes serve as both key material and IV. Any failure yields
 * an empty string, including a key that is not exactly 8 bytes in the default charset.
 */
package com.qihoo.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesUtils {

    public static String encryptDes(String datas, String keyId) {
		String enCodeStr = "";
		// 密钥
		try {
			DESKeySpec keySpec = new DESKeySpec(keyId.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			// 加密对象
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// 加密
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(keyId.getBytes()));
			byte[] encryption = cipher.doFinal(datas.getBytes());
			enCodeStr = Base64.encodeToString(encryption, Base64.DEFAULT);
		} catch (Exception e) {
		}
		return enCodeStr;
	}
}
