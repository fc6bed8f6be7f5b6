package com.example.mylibrary.util;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/ECB of the OTG locks (over Bluetooth and USB): 16-byte blocks, no padding bytes of its
 * own. Encrypt fills the last block with zeros; Decrypt takes whole blocks and drops a short tail.
 */
public class AES {
    /**
     * The lock vendor's key is not in the code: an all-zero AES-128 key stands in for it.
     */
    private static final byte[] KEY = new byte[16];

    public static byte[] Encrypt(byte[] data) {
        return crypt("AES/ECB/NoPadding", "AES", Cipher.ENCRYPT_MODE, KEY, zeroPad(data));
    }

    public static byte[] Decrypt(byte[] data) {
        return crypt("AES/ECB/NoPadding", "AES", Cipher.DECRYPT_MODE, KEY, Arrays.copyOf(data, data.length / 16 * 16));
    }

    /**
     * @return data filled up with zeros to whole 16-byte blocks, at least one
     */
    static byte[] zeroPad(byte[] data) {
        return Arrays.copyOf(data, Math.max(1, (data.length + 15) / 16) * 16);
    }

    /**
     * One JDK cipher run; the lock ciphers share it.
     */
    static byte[] crypt(String transformation, String algorithm, int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(transformation + " failed", e);
        }
    }
}
