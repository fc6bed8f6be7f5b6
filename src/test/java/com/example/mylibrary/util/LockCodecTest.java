package com.example.mylibrary.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Frame escaping, checksums and ciphers that the lock commands are built from.
 */
public class LockCodecTest {
    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void checksumsMatchTheirStandardCheckValues() {
        assertEquals(0x4B37, CRC16.Make_CRC(CHECK));
        assertEquals(0xFFFF, CRC16.Make_CRC(new byte[0]));
        assertEquals(0x29B1, GPRS_AESUtil.Crc16_Ccitt(CHECK, CHECK.length));
        // The GPS sum keeps one byte and counts only the first len bytes.
        assertEquals(0x01, CRC16.SunCheck(new byte[]{(byte) 0xFF, 0x02, 0x7F}, 2));
        assertEquals(0x01020304, CRC16.byte2Int(new byte[]{1, 2, 3, 4}));
    }

    @Test
    public void framesEscapeTheirDelimiterAndHexRoundTrips() {
        byte[] body = {0x7E, 0x01, 0x7D, 0x02};
        byte[] escaped = StringUitl.sendConversionList(body);
        assertEquals("7D 02 01 7D 01 02", StringUitl.byte2hex(escaped));
        assertArrayEquals(body, StringUitl.receiveConversionList(escaped));
        // A received frame keeps its delimiters.
        assertEquals("7E 7E 7D 7E", StringUitl.byte2hex(StringUitl.receiveConversionList(new byte[]{0x7E, 0x7D, 0x02, 0x7D, 0x01, 0x7E})));
        // An IMEI comes as ASCII digits and is read back from their hex.
        assertEquals("3836", StringUitl.encode("86"));
        assertEquals("86", StringUitl.toStringHex("3836"));
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x01}, StringUitl.hex2byte("AB01"));
    }

    @Test
    public void aesWorksOnZeroFilledBlocks() throws Exception {
        byte[] token = {0x11, 0x22, 0x33, 0x44};
        byte[] sealed = AES.Encrypt(token);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        assertArrayEquals(aes.doFinal(Arrays.copyOf(token, 16)), sealed);
        assertArrayEquals(Arrays.copyOf(token, 16), AES.Decrypt(sealed));
        // A short tail after the whole blocks is dropped.
        assertArrayEquals(Arrays.copyOf(token, 16), AES.Decrypt(Arrays.copyOf(sealed, 20)));
        assertEquals(32, GPRS_AESUtil.Encrypt_gprs(new byte[17]).length);
        assertArrayEquals(new byte[32], GPRS_AESUtil.Decrypt_gprs(GPRS_AESUtil.Encrypt_gprs(new byte[32])));
    }

    @Test
    public void desAddsAFullPaddingBlockToWholeBlocks() throws Exception {
        byte[] source = {8, 8, 8, 8, 8, 8, 8, 8, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0};
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] sealed = DES.encryptss(source, key);
        assertEquals(24, sealed.length);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        assertArrayEquals(source, des.doFinal(sealed));
        assertEquals(16, DES.encrypt(new byte[8]).length);
    }

    @Test
    public void rc4MatchesItsReferenceVector() {
        byte[] key = "Secret".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "Attack at dawn".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = RC4.HloveyRC4(plain, key);
        assertEquals("45 A0 1F 64 5F C3 5B 38 35 52 54 4B 9B F5", StringUitl.byte2hex(sealed));
        assertArrayEquals(plain, RC4.getResult(sealed, key));
        // The derived bytes are the key stream: cipher text xor plain text.
        byte[] stream = RC4.HloveyRC4(key, plain.length);
        for (int i = 0; i < plain.length; i++) {
            assertEquals(sealed[i], (byte) (stream[i] ^ plain[i]));
        }
    }
}
