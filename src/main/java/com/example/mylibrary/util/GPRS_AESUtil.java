package com.example.mylibrary.util;

import java.util.Calendar;

import javax.crypto.Cipher;

/**
 * Cipher, CRC and clock bytes of the GPS locks: AES-128/ECB on whole 16-byte blocks (zero-filled
 * like {@link AES}, with a key of its own) and CRC-16/CCITT.
 */
public class GPRS_AESUtil {
    /**
     * The GPS lock vendor's key is not in the code: an all-zero AES-128 key stands in for it.
     */
    private static final byte[] KEY = new byte[16];

    public static byte[] Encrypt_gprs(byte[] data) {
        return AES.crypt("AES/ECB/NoPadding", "AES", Cipher.ENCRYPT_MODE, KEY, AES.zeroPad(data));
    }

    public static byte[] Decrypt_gprs(byte[] data) {
        return AES.crypt("AES/ECB/NoPadding", "AES", Cipher.DECRYPT_MODE, KEY, data);
    }

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection) of the first len
     * bytes.
     */
    public static int Crc16_Ccitt(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * @return the local time as 7 bytes: century, year in the century, month, day, hour, minute,
     * second (callers take the 6 bytes from index 1)
     */
    public static byte[] getTimeByte() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return new byte[]{(byte) (year / 100), (byte) (year % 100), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
    }
}
