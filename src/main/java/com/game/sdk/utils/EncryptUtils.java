/*
 * DES in ECB mode with PKCS5 padding. encryptDES returns Base64 text of the ciphertext and
 * decryptDES reverses it; both derive the key from the key text's UTF-8 bytes.
 */
package com.game.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密，密文以 BASE64 文本保存
 */
public class EncryptUtils {

    public static String encryptDES(String data, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
        return new String(BASE64.encode(out));
    }

    public static String decryptDES(String data, String key) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(BASE64.decode(data.toCharArray()));
        return new String(out, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 key bytes; a shorter key throws InvalidKeyException.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
