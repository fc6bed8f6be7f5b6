/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding. The public decrypt decodes the
 * Base64 input, the private overload runs the cipher, and the public one turns the bytes back into
 * a String. The key string's UTF-8 bytes are used directly as the AES key, and the IV is a
 * zero-filled block.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密
 *
 */
public class AesUtils {
    private static final String AES = "AES";
    private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

    /**
     * Null or empty input is returned unchanged. Any failure, such as bad Base64, a wrong key
     * length or bad padding, prints the stack trace and yields null, so callers must check for
     * null.
     */
    public static String  decrypt(final String sKey, final String sSrc) {

        try {
            if (TextUtils.isEmpty(sSrc)) {
                return sSrc;
            }
            final  byte[] raw = decrypt(sKey, Base64.decode(sSrc,Base64.DEFAULT));
            // The bytes are decoded with the platform default charset.
            return new String(raw);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] decrypt(final String key, final byte[] data)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // These bytes must number 16, 24 or 32, or cipher.init throws InvalidKeyException.
        final byte[] raw = key.getBytes("UTF-8");
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        final Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        final IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(data);
    }

}
