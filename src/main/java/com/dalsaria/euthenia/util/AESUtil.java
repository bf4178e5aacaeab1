/*
 * Provides static string encryption helpers built on javax.crypto AES, returning ciphertext as
 * uppercase hex. Encrytor derives a fixed 16-byte key from a string and hides failures, while
 * encryptCbc takes raw key bytes with the class's fixed IV and passes errors to the caller. Both
 * share toHex for output.
 */
package com.dalsaria.euthenia.util;

import android.annotation.SuppressLint;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESUtil {
    private static final String TAG = AESUtil.class.getSimpleName();
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8};

    private AESUtil() {
    }

    public static native String getAdValidate(String guid);

    public static native String getValidate(String guid);

    @SuppressLint("GetInstance")
    public static String Encrytor(String sKey, String cleartext) {
        String result = null;
        try {
            // Copies the UTF-8 key bytes into a zeroed 16-byte AES-128 key. Longer keys are cut at
            // 16 bytes and shorter ones are zero-padded. For example, "abc" gives 3 key bytes
            // followed by 13 zero bytes.
            byte[] rawKey = sKey.getBytes("UTF-8");
            byte[] raw = new byte[16];
            for (int i = 0; i < rawKey.length && i < raw.length; i++) {
                raw[i] = rawKey[i];
            }
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
            result = toHex(encrypted);
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * 使用CBC模式，需要一个向量iv，可增加加密算法的强度
     */
    public static String encryptCbc(byte[] raw, String sSrc) throws Throwable {
        IvParameterSpec iv = new IvParameterSpec(IV);
        // The raw key must be 16, 24 or 32 bytes long, or cipher.init throws to the caller.
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));
        return toHex(encrypted);
    }

    private static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // Masking with 0xFF stops negative bytes from sign-extending. For example, byte -1
            // becomes 255, then "ff", then "FF".
            int i = b & 0xFF;
            String tmp = Integer.toHexString(i);
            // Pads single digits so each byte is exactly two characters. For example, 10 becomes
            // "a" and then "0A".
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp.toUpperCase(Locale.ENGLISH));
        }
        return sb.toString();
    }
}
