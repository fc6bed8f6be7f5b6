package com.example.mylibrary.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte and hex helpers of the lock protocols: joining arrays, hex text ("7E 00 11", upper case,
 * one space between bytes) and the escaping of 0x7E-framed packets.
 */
public class StringUitl {
    private static final String HEX = "0123456789ABCDEF";
    /** Frame delimiter and escape byte of the 0x7E-framed protocol. */
    private static final byte FLAG = 0x7E;
    private static final byte ESCAPE = 0x7D;

    /**
     * @return a followed by b
     */
    public static byte[] addBytes(byte[] a, byte[] b) {
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    /**
     * @return the bytes as upper-case hex pairs separated by single spaces, "" for null
     */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX.charAt((bytes[i] >> 4) & 0x0F)).append(HEX.charAt(bytes[i] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * @param hex hex digits without separators, two per byte
     */
    public static byte[] hex2byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * @return the hex digits of the string's bytes, e.g. "12" gives "3132"
     */
    public static String encode(String str) {
        return byte2hex(str.getBytes(StandardCharsets.UTF_8)).replace(" ", "");
    }

    /**
     * Reverse of {@link #encode}: the text whose bytes the hex digits give.
     */
    public static String toStringHex(String hex) {
        return new String(hex2byte(hex), StandardCharsets.UTF_8);
    }

    /**
     * Escapes a frame body before it is put between two 0x7E delimiters: 0x7E becomes 0x7D 0x02 and
     * 0x7D becomes 0x7D 0x01.
     */
    public static byte[] sendConversionList(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + 4);
        for (byte b : body) {
            if (b == FLAG || b == ESCAPE) {
                out.write(ESCAPE);
                out.write(b == FLAG ? 0x02 : 0x01);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * Undoes {@link #sendConversionList} on a received frame; the delimiters stay as they are.
     */
    public static byte[] receiveConversionList(byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(frame.length);
        for (int i = 0; i < frame.length; i++) {
            if (frame[i] == ESCAPE && i + 1 < frame.length && (frame[i + 1] == 0x01 || frame[i + 1] == 0x02)) {
                out.write(frame[++i] == 0x02 ? FLAG : ESCAPE);
            } else {
                out.write(frame[i]);
            }
        }
        return out.toByteArray();
    }
}
