/*
 * Encrypts a string with one fixed key and returns the bytes passed through Hex.encode as text.
 */
package com.zalladex.base;

import com.zalladex.D;
import com.zalladex.base.encode.Hex;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class LocalM {
    /**
     * Built once at class load from D.d()'s bytes in the default charset. A failure here breaks
     * class initialization, so m is never reached.
     */
    private static final SecretKey secretKey = new SecretKeySpec(D.d().getBytes(), D.e());

    public static String m(String data) {
        String returnValue = null;
        try {
            // A new Cipher is made on each call. Any exception, null data included, makes m return
            // the exception's message instead.
            Cipher cipher = Cipher.getInstance(D.e());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            returnValue = new String(Hex.encode(cipher.doFinal(data.getBytes())));
        } catch (Exception e) {
            returnValue = e.getMessage();
        }
        return returnValue;
    }
}
