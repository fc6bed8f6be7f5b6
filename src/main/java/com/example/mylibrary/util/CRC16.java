package com.example.mylibrary.util;

/**
 * Checksums of the lock frames.
 */
public class CRC16 {

    /**
     * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF) of the whole array; the
     * frames send its low byte first.
     */
    public static int Make_CRC(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /**
     * Additive check of the GPS lock frames: the sum of the first len bytes, kept to one byte.
     */
    public static int SunCheck(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /**
     * @param bytes four bytes, most significant first
     */
    public static int byte2Int(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }
}
