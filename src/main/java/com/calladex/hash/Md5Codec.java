/*
 * Static helpers that turn bytes into text: an MD5 digest as lowercase hex, a plain hex encoding,
 * and a space-separated list of signed decimal byte values.
 */
package com.calladex.hash;

import java.security.MessageDigest;

public final class Md5Codec {

    /**
     * Returns 32 lowercase hex characters; if the digest fails, the exception is printed and null
     * is returned.
     */
    public static String md5Hex(byte[] input) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            resultString = toHex(md.digest());
        } catch (Exception e){
            e.printStackTrace();
        }
        return resultString;
    }

    public static String toHex(byte[] baKey) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i < baKey.length; i++) {
            // Masking with 0xFF treats the byte as unsigned, so -1 becomes "ff" rather than a
            // sign-extended value.
            String sTemp = Integer.toHexString( 0xFF & baKey[i]);
            // Single-digit values are padded so each byte always yields two characters, e.g. 0x0A
            // gives "0a".
            if(sTemp.length()==1)
                sTemp = "0" + sTemp;
            sb.append(sTemp.toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Bytes are printed as signed Java values, so {1, -2} becomes "1 -2".
     */
    public static String toByteString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0;i < bytes.length; i++) {
            if (i == 0) {
                stringBuilder.append(bytes[i]);
            } else {
                stringBuilder.append(" " + bytes[i]);
            }
        }
        return stringBuilder.toString();
    }

}
