/*
 * Turns a byte array into its MD5 digest as a lowercase hex string; if an exception is thrown, it
 * is printed and an empty string is returned.
 */
package com.qihoo.baodian.splash;

import java.security.MessageDigest;

public final class Md5Util {

    public static String md5Hex(byte[] encryption) {
        StringBuffer sb = new StringBuffer();

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(encryption);

            byte[] md5Bytes = md5.digest();

            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255, so 0x0A gives "a", which is
                // padded to "0a"; the 16 digest bytes give 32 characters.
                String temp = Integer.toHexString(0xFF & md5Bytes[i]);
                if (temp.length() < 2) {
                    sb.append("0" + temp);
                } else {
                    sb.append(temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
