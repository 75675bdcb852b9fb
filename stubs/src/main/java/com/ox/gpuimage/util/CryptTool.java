package com.ox.gpuimage.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the string cipher of the maker's gpuimage library: AES of the UTF-8 text with a
 * key made from the MD5 of the key string, as standard Base64. Null when it cannot encrypt.
 */
public class CryptTool {

    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return Base64.encodeBytes(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), false);
        } catch (Exception e) {
            return null;
        }
    }
}
