/*
 * Encrypts a string with DES in a cipher mode that takes an IV, using a key and IV fixed in the
 * code, and returns the ciphertext as Base64 text. The request classes use it to encrypt phone
 * numbers, passwords and tokens before sending them.
 */
package com.qihoo.account.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCipher {

    public static String encrypt(String value) {

        String encryptedData = "";
        // Any failure, from building the key to doFinal, is swallowed, so callers get
        // encryptedData's initial value instead of an exception.
        try {
            byte[] rawKeyData = "".getBytes();

            DESKeySpec dks = new DESKeySpec(rawKeyData);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("");
            byte[] iv = "".getBytes();
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            // value.getBytes() uses the platform default charset, and Base64.DEFAULT inserts line
            // breaks into long output and ends it with a newline.
            byte[] cipherData = cipher.doFinal(value.getBytes());
            encryptedData = Base64.encodeToString(cipherData, Base64.DEFAULT);
        } catch (Exception e) {
        }

        return encryptedData;
    }
}
