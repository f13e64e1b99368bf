/*
 * Digests a byte array with MessageDigest and returns the hash as lowercase hex, two characters
 * per byte.
 */
package com.qihoo.account.util;

import java.security.MessageDigest;

public final class HashUtil {
	
	public static String hash(byte[] data) {
		StringBuffer hexReturn = new StringBuffer();
		try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(data);
            
            byte[] rawHash = digest.digest();
            for (int i = 0; i < rawHash.length; i++) {
            	// Masking with 0xff maps a negative byte into 0-255, and single digits get a
            	// leading zero, so the byte 10 becomes "0a" rather than "a".
            	String hex = Integer.toHexString(0xff & rawHash[i]);
            	if (hex.length() < 2)
            		hex = "0" + hex;
            	
            	hexReturn.append(hex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hexReturn.toString();
	}

}
