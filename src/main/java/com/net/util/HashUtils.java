/*
 * Stateless helpers for an MD5 hex digest, a connectivity check and an MD5-prefix check on a
 * string, reported inverted. isChecksumInvalid builds on md5Hex, so both use the same lowercase
 * hex form.
 */
package com.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

public final class HashUtils {

    /**
     * Integer.toHexString yields lowercase, so the output matches Md5Codec.md5Hex for the same
     * input. On failure it returns an empty string rather than null.
     */
    public static String md5Hex(byte[] input) {
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input);
            byte[] digest = md5.digest();
            for (int i = 0; i < digest.length; i++) {
                String s = Integer.toHexString(0xFF & digest[i]);
                if (s.length() < 2) {
                    s = "0" + s;
                }
                hexString.append(s);
            }
        } catch (Exception e) { e.printStackTrace(); }
        return hexString.toString();
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A null
     * context, a null service, a null array or an exception each give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);;
        if (mgr == null) {
            return false;
        } else {
            try {
                NetworkInfo[] networkInfo = mgr.getAllNetworkInfo();
                if (networkInfo != null) {
                    for(int i = 0; i < networkInfo.length; ++i) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns true when the check fails: null input, fewer than 32 characters, or a first 32
     * characters that differ from the MD5 hex of the rest. Example: the MD5 hex of "x" followed by
     * "x" gives false.
     */
    public static boolean isChecksumInvalid(String input) {
        boolean result = false;
        if (input != null && input.length() >= 32) {
            String checksum = input.substring(0, 32);
            String data = input.substring(32);
            String digest = md5Hex(data.getBytes());
            if (checksum.equals(digest))
                result = true;
        }
        return !result;
    }

}
