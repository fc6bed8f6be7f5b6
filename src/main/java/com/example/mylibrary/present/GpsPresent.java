/*
 * Builds encrypted lock and query frames for a GPS device and sends them to a BLE characteristic
 * through ClientManager, in pieces of at most 20 bytes. openGpsLock lays out a fixed plaintext
 * (CRC, time, password, serial, IMEI, code) and encrypts it. It then wraps the result in F1 1F …
 * sum … F2 2F and writes the first piece, handing the next two pieces to a GpsDelayedWrite
 * callback. readGpsInfo fills a scratch buffer, encrypts the body and writes each piece itself
 * with a 100 ms pause between writes.
 */
package com.example.mylibrary.present;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.example.mylibrary.contract.GpsContract;
import com.example.mylibrary.util.CRC16;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.example.mylibrary.util.GPRS_AESUtil;
import com.example.mylibrary.util.StringUitl;

/**
 * view and activity are set only by the two-argument constructor; the no-argument constructor
 * leaves them null.
 */
public class GpsPresent extends GpsContract.Presenter {
    private GpsContract.View view;
    private Activity activity;
    public GpsPresent() {
    }

    public GpsPresent(GpsContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }


    @Override
    public void openGpsLock(String imei, String msg, int seria) {
        byte[] head = {(byte) 0xF1, 0x1F};
        byte[] hao = {};
        // ser holds the decimal digits of seria as ASCII, left-aligned and zero-padded; e.g. 42
        // gives '4','2',0,0,0,0.
        byte[] ser = new byte[6];
        byte[] IMEI = new byte[8];
        String sr = String.valueOf(seria);
        byte[] tmp = sr.getBytes();
        for (int i = 0; i < tmp.length; i++) {
            ser[i] = tmp[i];
        }
        tmp = "".getBytes();
        for (int i = 0; i < 8; i++) {
            IMEI[i] = tmp[i];
        }
        byte[] code;
        // Any msg other than exactly "open" selects 0x31, including null, because equals is called
        // on the literal.
        if ("open".equals(msg)) {
            code = new byte[]{0x30};
        } else {
            code = new byte[]{0x31};
        }
        // The CRC covers ser (6) + IMEI (8) + code (1) = 15 bytes, hence the length 15.
        byte[] crc = StringUitl.addBytes(StringUitl.addBytes(ser, IMEI), code);
        //加密CRC
        int c = GPRS_AESUtil.Crc16_Ccitt(crc, 15);
        byte crcHigh = (byte) (c >> 8);
        byte crcLow = (byte) (c);
        byte[] ccr = {crcHigh, crcLow};
        // aes holds 6 time bytes, taken from getTimeByte starting at index 1, followed by the 4
        // password bytes; timeBytes supplies only its length.
        byte[] aes = new byte[10];
        //取时间
        byte[] date = GPRS_AESUtil.getTimeByte();
        byte[] timeBytes = new byte[6];
        byte[] passW = "1234".getBytes();
        System.arraycopy(date, 1, aes, 0, timeBytes.length);
        System.arraycopy(passW, 0, aes, timeBytes.length, passW.length);
        // Plaintext layout: CRC 2 + time/password 10 + serial 6 + IMEI 8 + code 1 + 5 zeros = 32
        // bytes, two 16-byte blocks.
        byte[] ccrbody = StringUitl.addBytes(
                StringUitl.addBytes(
                        StringUitl.addBytes(
                                StringUitl.addBytes(
                                        StringUitl.addBytes(ccr, aes), ser),
                                IMEI), code), new byte[]{0, 0, 0, 0, 0});

        String str;
        str = "执行解封操内容加密前=" + StringUitl.byte2hex(ccrbody);
        byte[] mima = GPRS_AESUtil.Encrypt_gprs(ccrbody);//加密解封

        mima = StringUitl.addBytes(hao, mima);
        // The sum byte covers only the encrypted bytes, not the header.
        byte sun = (byte) CRC16.SunCheck(mima, mima.length);
        byte[] sumcrc2 = {sun};
        byte[] gps_c12 = {(byte) 0xF2, 0x2F};
        byte[] content = StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(head, mima), sumcrc2), gps_c12);


        //进一步分解数据
        String strs = StringUitl.byte2hex(content);
        // Pieces are bytes 0–19, 20–39 and everything from 40 on, so content needs at least 40
        // bytes for these sizes and copies to work.
        int count = 20;
        //第一条民数据
        byte[] first = new byte[count];
        //第二条民数据
        byte[] second = new byte[count];
        //第三条民数据
        byte[] therd = new byte[content.length - 40];

        System.arraycopy(content, 0, first, 0, count);
        System.arraycopy(content, count, second, 0, count);
        System.arraycopy(content, 40, therd, 0, content.length - 40);

        //发送第一条数据，第二、三条交给回调
        ClientManager.getClient().write(imei, Constants.UUID_GS, Constants.UUID_GW, first, new GpsDelayedWrite(this,imei,second,therd));
    }


    /**
     * Does nothing; messages passed here are dropped.
     */
    @Override
    public void showMessage(@NonNull String message) {

    }

    @Override
    public void readGpsInfo(String imei) {
        byte[] msg = new byte[5000];
        msg[0] = (byte) 0xF1;
        msg[1] = (byte) 0x1F;
        // Bytes 2–5 are fixed (FF EE 03 12), and bytes 8–9 (01 01) are the plain payload whose
        // length, 2, is stored in bytes 6–7.
        msg[2] = (byte) 0xFF;
        msg[3] = (byte) 0xEE;
        msg[4] = 0x03;
        msg[5] = 0x12;
        msg[9] = 0x01;
        //第六位第七位代表长度，保存长度
        msg[6] = 0x00;
        msg[7] = 0x02;
        msg[8] = 0x01;//加密位
        byte[] bb = {0x00, 0x00, msg[6], msg[7]};
        byte[] bb1 = new byte[CRC16.byte2Int(bb)];
        System.arraycopy(msg, 8, bb1, 0, CRC16.byte2Int(bb));
        //第一步，普通CRC校验
        int crc = GPRS_AESUtil.Crc16_Ccitt(bb1, CRC16.byte2Int(bb));
        //第二步，加密CRC，指令和校验数据  和时间戳
        int length = (int) (Math.ceil((12 + CRC16.byte2Int(bb)) / 16d) * 16);
        // The body is 12 bytes plus the payload, rounded up to a multiple of 16: 14 → 16, with
        // 0x30 filling the unused tail.
        byte[] crcbody = new byte[length];
        for (int i = 0; i < crcbody.length; i++) {
            crcbody[i] = 0x30;
        }
        crcbody[0] = (byte) (crc >> 8);
        crcbody[1] = (byte) (crc);
        //6位时间
        byte[] date = GPRS_AESUtil.getTimeByte();
        byte[] sj = new byte[6];
        System.arraycopy(date, 1, crcbody, 2, sj.length);
        //密码位
        byte[] password = "1234".getBytes();
        System.arraycopy(password, 0, crcbody, 8, 4);
        System.arraycopy(msg, 8, crcbody, 12, CRC16.byte2Int(bb));
        byte[] mima = null;
        //第三步加密指令
        int sumLength = 8;
        int aes = 0;
        try {
            mima = GPRS_AESUtil.Encrypt_gprs(crcbody);
            //得到两位数据
            int aestot = 12 + CRC16.byte2Int(bb);
            // The length field now holds the byte count before padding (14, as 00 0E), not the
            // ciphertext length.
            byte[] jm1 = {(byte) (aestot >> 8), (byte) aestot};//ASE 两位有效数据
            msg[6] = jm1[0];
            msg[7] = jm1[1];
            sumLength = 6 + mima.length;
            System.arraycopy(mima, 0, msg, 8, mima.length);//加密数据写入F1 1F 之后
            // The frame length is 2 + 6 + ciphertext + 1 sum + 2 trailer; e.g. 16 bytes of
            // ciphertext give 27.
            aes = mima.length + 11;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //第四步导入SUn校验累加。除0xF1 0x 1F 和结尾3位
        byte[] sun = new byte[sumLength];
        System.arraycopy(msg, 2, sun, 0, sun.length);
        msg[sun.length + 2] = (byte) CRC16.SunCheck(sun, sun.length);
        msg[sun.length + 3] = (byte) 0xF2;
        msg[sun.length + 4] = 0x2F;
        byte[] bb2 = {0x00, 0x00, msg[6], msg[7]};

        int count = 20;
        byte[] part = null;
        // With aes 27 this sends a 20-byte piece, then a 7-byte one; when aes is a multiple of 20,
        // the last piece is empty.
        int count1 = 1 + aes / count;
        String strs = "";
        for (int index = 0; index < count1; index++) {
            if (index == count1 - 1) {
                int tiqu = 0;
                tiqu = aes % count;
                part = new byte[tiqu];
                System.arraycopy(msg, index * count, part, 0, tiqu);
            } else {
                part = new byte[count];
                System.arraycopy(msg, index * count, part, 0, count);
            }
            strs = strs + StringUitl.byte2hex(part);
            try {
                ClientManager.getClient().write(imei, Constants.UUID_GS, Constants.UUID_GW, part, new GpsWriteResponse(this));
                Thread.currentThread();
                // The calling thread is paused for 100 ms after each write; an interrupt is only
                // printed, and the loop continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
