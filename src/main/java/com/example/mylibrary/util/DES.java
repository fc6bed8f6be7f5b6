package com.example.mylibrary.util;

import javax.crypto.Cipher;

/**
 * DES/ECB with PKCS#5 padding of the first-generation locks. A whole block of input gains a full
 * padding block, whose cipher text the callers keep as the next key (input of n bytes gives n + 8
 * when n is a multiple of 8).
 */
public class DES {
    /**
     * The lock vendor's key is not in the code: an all-zero DES key stands in for it.
     */
    private static final byte[] KEY = new byte[8];

    /** With the built-in key. */
    public static byte[] encrypt(byte[] data) {
        return encryptss(data, KEY);
    }

    /** With the built-in key. */
    public static byte[] encrypts(byte[] data) {
        return encryptss(data, KEY);
    }

    /** With a key from an earlier step, e.g. the lock's timing key. */
    public static byte[] encryptT(byte[] data, byte[] key) {
        return encryptss(data, key);
    }

    /**
     * @param key 8 bytes
     */
    public static byte[] encryptss(byte[] data, byte[] key) {
        return AES.crypt("DES/ECB/PKCS5Padding", "DES", Cipher.ENCRYPT_MODE, key, data);
    }
}
