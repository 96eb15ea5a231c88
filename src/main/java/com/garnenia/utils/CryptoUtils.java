/*
 * Encoding and hashing helpers: Base64 without line breaks, AES encryption of UTF-8 text returned
 * as Base64, and a lowercase hex MD5 digest. Failures are printed and turned into a null or empty
 * result instead of being thrown.
 */
package com.garnenia.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    public static String toBase64(byte[] bytes) {
        // Flag 2 is Base64.NO_WRAP, so the output is one line.
        return Base64.encodeToString(bytes, 2);
    }

    public static String encryptAes(String key, String text) {
        try {
            // The key's UTF-8 bytes are used directly, so they must number 16, 24 or 32. Any other
            // length makes init throw, and the method returns null.
            Key secretKey = new SecretKeySpec(key.getBytes(CHARSET), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return toBase64(cipher.doFinal(text.getBytes(CHARSET)));
        } catch (Exception e) {
            logError("encrypt", e);
            return null;
        }
    }

    private static void logError(String methodName, Exception exception) {
        exception.printStackTrace();
    }

    public static String md5(String str) {
        // Null or empty input gives "" with no hashing.
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            String result = "";
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // This uses the platform default charset, not CHARSET.
                byte[] b = messageDigest.digest(str.getBytes());
                byte[] bytes = b;
                int length = b.length;

                for (int i = 0; i < length; ++i) {
                    byte b2 = bytes[i];
                    // Masking with 255 turns a signed byte into 0–255, so -1 becomes "ff". A
                    // one-digit value such as 10 ("a") is padded to "0a", which gives 32 hex chars
                    // in all.
                    String s = Integer.toHexString(b2 & 255);
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    result = result + s;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return result;
        }
    }
}
