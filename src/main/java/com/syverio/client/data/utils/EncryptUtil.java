package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGLog;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of data platform batches (crypto=1): AES/ECB/PKCS5Padding with the 16-byte AES key
 * MD5(UTF-8 bytes of key). The server decrypts with the same cipher and key.
 */
public class EncryptUtil {

    /**
     * Null when encryption fails.
     */
    public static byte[] encryptNoException(byte[] content, String key) {
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(content);
        } catch (Exception e) {
            XGLog.e("encrypt failed", e);
            return null;
        }
    }
}
