package com.gallerel.xiyijiang.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for the scanned pick-up codes.
 */
public class AESEncrypt {

    private AESEncrypt() {
    }

    /**
     * Decrypts Base64 text with the 16-byte key and returns the UTF-8 plain text. Bad input or a
     * wrong key throws.
     */
    public static String aesDecryptByBytes(String encryptStr, String decryptKey) throws Exception {
        byte[] encryptBytes = Base64.decode(encryptStr.trim(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptKey.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] decryptBytes = cipher.doFinal(encryptBytes);
        return new String(decryptBytes, StandardCharsets.UTF_8);
    }
}
