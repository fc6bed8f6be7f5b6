package com.example.mylibrary.util;

import javax.crypto.Cipher;

/**
 * RC4 of the second-generation (0x7E-framed) locks, on the JDK's ARCFOUR cipher. Keys are 5 to 128
 * bytes.
 */
public class RC4 {

    /**
     * @return data en- or decrypted (the same operation) with key
     */
    public static byte[] HloveyRC4(byte[] data, byte[] key) {
        return AES.crypt("ARCFOUR", "ARCFOUR", Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * Key derivation: the first length bytes of the RC4 key stream that key gives.
     */
    public static byte[] HloveyRC4(byte[] key, int length) {
        return HloveyRC4(new byte[length], key);
    }

    /**
     * @return data encrypted with key (argument order as {@link #HloveyRC4(byte[], byte[])})
     */
    public static byte[] getResult(byte[] data, byte[] key) {
        return HloveyRC4(data, key);
    }
}
