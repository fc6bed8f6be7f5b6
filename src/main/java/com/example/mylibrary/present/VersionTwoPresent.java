/*
 * Builds framed BLE commands for the version-two lock protocol and writes them to the device at
 * the given address through ClientManager on UUID_STS/UUID_STW. Each command follows the same
 * steps: join a body (in most commands sequence byte 0x00, then the payload), compute CRC16 over
 * it, append the CRC low byte first, pass body plus CRC through sendConversionList, and wrap the
 * result in 0x7E bytes. Long frames are cut into 20-byte pieces. Only the first piece is written
 * here; the rest go to the callback that receives that write's result. mSum, mLockId and
 * authPrefix keep the values from the latest call that set them.
 */
package com.example.mylibrary.present;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.example.mylibrary.contract.VersionTwoContract;
import com.example.mylibrary.util.CRC16;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.example.mylibrary.util.RC4;
import com.example.mylibrary.util.StringUitl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionTwoPresent extends VersionTwoContract.Presenter {

    /**
     * Leading bytes that writeLockCode places before ecParameter and triplet, ahead of the
     * RC4.HloveyRC4 step.
     */
    private static final byte[] optKey = "OPTKEY".getBytes();

    private VersionTwoContract.View view;
    private Activity activity;
    /**
     * Public copies of checkSumId and lockId from the most recent offlineBillInfo call; no other
     * method in this class assigns them.
     */
    public int mSum;
    public String mLockId;
    /**
     * Prefix placed before ecParameter in the RC4.HloveyRC4 input. openLock and clearBlueToothLock
     * each reassign it right before use, so its value never carries over from one command to the
     * next.
     */
    private byte[] authPrefix;

    public byte[] st_session = new byte[8];
    public byte[] st_lock_id = new byte[16];

    /**
     * No-argument constructor; view and activity stay null.
     */
    public VersionTwoPresent(){}

    public VersionTwoPresent(VersionTwoContract.View view, Activity context) {
        this.activity = context;
        this.view = view;
    }

    /**
     * Builds the token randomBytes + serect + RC4.HloveyRC4(authPrefix + ecParameter, 24), with
     * authPrefix reset to empty first. It places the token after sequence byte 0x00 and sends the
     * frame in three writes.
     */
    @Override
    public void clearBlueToothLock(String address, byte[] serect, byte[] ecParameter, byte[] randomBytes) {
        byte[] first = {0x7E};// 包头
        byte[] state = {};
        byte[] secondCmd = {0x00};//包序
        byte[] datas = {};
        authPrefix = new byte[]{};
        byte[] tmp = RC4.HloveyRC4(StringUitl.addBytes(authPrefix, ecParameter), 24);
        byte[] totalValueTmp = StringUitl.addBytes(StringUitl.addBytes(randomBytes, serect), tmp);
        StringUitl.byte2hex(totalValueTmp);

        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(state, secondCmd), datas), totalValueTmp);
        // The CRC covers the sequence byte and the token, never the 0x7E bytes added later. If
        // Make_CRC returns 0x1234, crcByte is {0x34, 0x12}: low byte first.
        int i = CRC16.Make_CRC(totalValue);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(first, StringUitl.sendConversionList(StringUitl.addBytes(totalValue, crcByte))), end);

        // The frame is split into 20, 20 and the remainder; a 50-byte frame gives pieces of 20, 20
        // and 10. A frame shorter than 40 bytes makes the third length negative, and allocation
        // throws NegativeArraySizeException.
        byte[] totalValue1 = new byte[20];
        byte[] totalValue2 = new byte[20];
        byte[] totalValue3 = new byte[totalValueFinal.length - 40];

        System.arraycopy(totalValueFinal, 0, totalValue1, 0, totalValue1.length);
        System.arraycopy(totalValueFinal, totalValue1.length, totalValue2, 0, totalValue2.length);
        System.arraycopy(totalValueFinal, totalValue1.length + totalValue2.length, totalValue3, 0, totalValueFinal.length - totalValue1.length - totalValue2.length);
        // Only the first piece goes out now; VersionTwoDoubleWrite gets the address and the other
        // two pieces along with this write's result.
        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValue1, new VersionTwoDoubleWrite(this, address, totalValue2, totalValue3));

    }

    /**
     * Sends a short command frame with no sequence byte in a single write. VersionTwoIdleAck
     * handles the result, the same callback used by offlineBillInfo2 and writeEmptyCode.
     */
    @Override
    public void getKeyOffline(String address) {
        byte[] firstCmd = {0x7E};// 包头
        byte[] state = {};
        byte[] datas = {};
        byte[] userIdBuff = {};

        byte[] totalValue2 = StringUitl.addBytes(StringUitl.addBytes(state, datas), userIdBuff);

        int i = CRC16.Make_CRC(totalValue2);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(firstCmd, StringUitl.sendConversionList(StringUitl.addBytes(totalValue2, crcByte))), end);

        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValueFinal, new VersionTwoIdleAck(this));
    }

    /**
     * Places log after sequence byte 0x00 and sends it as one frame. Unlike openLock, this method
     * never splits, so the whole frame goes in one write whatever the length of log.
     * VersionTwoQuietAck receives the result.
     */
    @Override
    public void getNextLog(String address, byte[] log) {

        byte[] first = {0x7E};// 包头
        byte[] state = {};
        byte[] secondCmd = {0x00};//包序

        byte[] userIdByte = {};
        byte[] realUserIdByte = StringUitl.addBytes(log, userIdByte);
        byte[] textB = {};
        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(state, secondCmd), textB);
        byte[] totalValue2 = StringUitl.addBytes(totalValue, realUserIdByte);

        int i = CRC16.Make_CRC(totalValue2);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(first, StringUitl.sendConversionList(StringUitl.addBytes(totalValue2, crcByte))), end);

        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValueFinal, new VersionTwoQuietAck(this));
    }

    /**
     * Builds the same frame as queryElectricity, with no sequence byte. Only the callback differs
     * (VersionTwoSecurityInfoAck), so the callback alone decides how the reply is handled.
     */
    @Override
    public void getSecurityInfo(String address) {
        byte[] firstCmd = {0x7E};// 包头
        byte[] state = {};
        byte[] datas = {};
        byte[] totalValue = StringUitl.addBytes(state, datas);
        byte[] totalValue2 = StringUitl.addBytes(totalValue, new byte[]{});
        int i = CRC16.Make_CRC(totalValue2);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(firstCmd, StringUitl.sendConversionList(StringUitl.addBytes(totalValue2, crcByte))), end);

        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValueFinal, new VersionTwoSecurityInfoAck(this));
    }

    /**
     * Sends the payload assembled below in five writes. checkSumId and lockId are recorded first,
     * so they are already set before any reply arrives.
     */
    @Override
    public void offlineBillInfo(String address, int billCount, int checkSumId, String lockId, String intervalId, String endLockTime, String keyId) {
        this.mSum = checkSumId;
        // lockId is only stored here; the lock_id field in the packet comes from intervalId.
        this.mLockId = lockId;
        byte[] first = {0x7E};// 包头
        byte[] n = {};
        byte[] secondCmd = {0x00};//包序

        // Eight 0xFF bytes open the payload, since -1 cast to a byte is 0xFF.
        byte[] prefix = {-1, -1, -1, -1, -1, -1, -1, -1};
        byte[] privilege0 = new byte[0];
        // keyId, intervalId and endLockTime are hex strings decoded by hex2byte. Their lengths set
        // the frame length and therefore the size of the last piece.
        byte[] key_id = StringUitl.hex2byte(keyId);
        byte[] lock_id = StringUitl.hex2byte(intervalId);
        byte[] auth_end_time = StringUitl.hex2byte(endLockTime);
        // A 16-byte field with billCount in its last byte. The cast keeps only the low 8 bits, so
        // 300 becomes 44.
        byte[] flag_bit = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) billCount};
        byte[] device_group_ids = new byte[0];
        // Payload order: prefix, key_id, lock_id, auth_end_time, flag_bit, then checkSumId high
        // byte first. For example, 0x0203 gives {0x02, 0x03}, the reverse of the CRC's byte order.
        byte[] totalValueTmp = StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(prefix, privilege0), key_id), lock_id), auth_end_time), flag_bit), device_group_ids), new byte[]{(byte) (checkSumId >> 8 & 0xff), (byte) (checkSumId & 0xff)});

        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(n, secondCmd), new byte[0]), totalValueTmp);
        int i = CRC16.Make_CRC(totalValue);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(first, StringUitl.sendConversionList(StringUitl.addBytes(totalValue, crcByte))), end);

        byte[] totalValue1 = new byte[20];
        byte[] totalValue2 = new byte[20];
        byte[] totalValue3 = new byte[20];
        byte[] totalValue4 = new byte[20];
        // Four 20-byte pieces plus the remainder: a 95-byte frame gives 20, 20, 20, 20 and 15. A
        // frame shorter than 80 bytes throws NegativeArraySizeException here.
        byte[] totalValue5 = new byte[totalValueFinal.length - 80];

        System.arraycopy(totalValueFinal, 0, totalValue1, 0, totalValue1.length);
        System.arraycopy(totalValueFinal, totalValue1.length, totalValue2, 0, totalValue2.length);
        System.arraycopy(totalValueFinal, totalValue1.length + totalValue2.length, totalValue3, 0, totalValue3.length);
        System.arraycopy(totalValueFinal, totalValue1.length + totalValue2.length + totalValue3.length, totalValue4, 0, totalValue4.length);
        System.arraycopy(totalValueFinal, totalValue1.length + totalValue2.length + totalValue3.length + totalValue4.length, totalValue5, 0, totalValueFinal.length - totalValue1.length - totalValue2.length - totalValue3.length - totalValue4.length);


        // Only piece one goes out now; VersionTwoFourWrite receives the address and pieces two to
        // five along with this write's result.
        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValue1, new VersionTwoFourWrite(this, address, totalValue2, totalValue3, totalValue4, totalValue5));

    }


    /**
     * Builds checkSumId (high byte first) followed by hex-decoded noLetterAddress, and runs it
     * through RC4.HloveyRC4 with the device address as the second argument. The result follows
     * sequence byte 0x00 in one frame.
     */
    @Override
    public void offlineBillInfo2(String address, String noLetterAddress, int checkSumId) {
        byte[] first = {0x7E};//协议头
        byte[] fir = {};
        byte[] sec = {0x00};
        byte[] realUserIdByte = {(byte) (checkSumId >> 8 & 0xff), (byte) (checkSumId & 0xff)};
        byte[] textByte = StringUitl.hex2byte(noLetterAddress);
        byte[] textB = StringUitl.addBytes(realUserIdByte, textByte);
        textB = StringUitl.addBytes(textB, new byte[0]);
        // The address loses its colons before hex2byte, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF,
        // which is six bytes. The unmodified address is still the write target.
        byte[] decryptV = RC4.HloveyRC4(textB, StringUitl.addBytes(StringUitl.hex2byte(address.replace(":", "").trim()), new byte[0]));
        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(fir, sec), new byte[0]), decryptV);

        // Here the CRC is taken over the RC4.HloveyRC4 output, not over the plain checkSumId
        // bytes.
        int i = CRC16.Make_CRC(totalValue);
        byte[] crcByte = {(byte) (i & 0xff), (byte) (i >> 8 & 0xff)};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(first, StringUitl.sendConversionList(StringUitl.addBytes(totalValue, crcByte))), end);

        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValueFinal, new VersionTwoIdleAck(this));
    }

    /**
     * Sends sequence byte 0x00 followed by command byte 0x01 in one frame, with the CRC covering
     * both; VersionTwoNbLockOpenAck takes the result.
     */
    @Override
    public void openJGNbLock(String address) {
        byte[] firstCmd = {0x7E};// 包头
        byte[] state = {};
        byte[] secondCmd = {0x00};//包序
        byte[] user_type = {};
        byte[] command_type = {0x01};

        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(state, secondCmd), user_type);
        byte[] totalValue1 = StringUitl.addBytes(totalValue, command_type);

        int i = CRC16.Make_CRC(totalValue1);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(firstCmd, StringUitl.sendConversionList(StringUitl.addBytes(totalValue1, crcByte))), end);

        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValueFinal, new VersionTwoNbLockOpenAck(this));
    }

    /**
     * Builds a token, puts it after the sequence and command bytes, and sends the frame in three
     * writes.
     */
    @Override
    public void openLock(String address, byte[] triplet, byte[] ecParameter, byte[] randomBytes) {
        byte[] first = {0x7E};// 包头
        byte[] state = {};
        byte[] secondCmd = {0x00};//包序
        byte[] control_instruction = {0x11};
        byte[] total_mode_type = {0x07};

        // triplet needs at least two bytes, or this throws ArrayIndexOutOfBoundsException.
        // authPrefix is empty only when both of the first two bytes are 0x03; otherwise it is
        // fifteen 8s followed by a 0, which changes the RC4 input and so the token.
        byte lock_mac_low = triplet[0];
        byte lock_mac_high = triplet[1];
        if (lock_mac_high == (byte) 0x03 && lock_mac_low == (byte) 0x03) {
            authPrefix = new byte[]{};
        } else {
            authPrefix = new byte[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0};
        }
        // The token is randomBytes, then triplet, then the RC4.HloveyRC4 result over authPrefix
        // plus ecParameter.
        byte[] tmp = RC4.HloveyRC4(StringUitl.addBytes(authPrefix, ecParameter), 24);
        byte[] token = StringUitl.addBytes(StringUitl.addBytes(randomBytes, triplet), tmp);
        StringUitl.byte2hex(token);

        // Body order: sequence byte 0x00, instruction 0x11, mode 0x07, then the token; the CRC
        // covers all of it.
        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(state, secondCmd), control_instruction);
        byte[] totalValue1 = StringUitl.addBytes(totalValue, total_mode_type);
        byte[] totalValue2 = StringUitl.addBytes(totalValue1, token);
        int i = CRC16.Make_CRC(totalValue2);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(first, StringUitl.sendConversionList(StringUitl.addBytes(totalValue2, crcByte))), end);

        // Same three-way split as clearBlueToothLock: 20, 20 and the remainder, so the frame must
        // be at least 40 bytes. VersionTwoChainWrite gets pieces two and three.
        byte[] totalValue1A = new byte[20];
        byte[] totalValue2A = new byte[20];
        byte[] totalValue3A = new byte[totalValueFinal.length - 40];
        System.arraycopy(totalValueFinal, 0, totalValue1A, 0, totalValue1A.length);
        System.arraycopy(totalValueFinal, totalValue1A.length, totalValue2A, 0, totalValue2A.length);
        System.arraycopy(totalValueFinal, totalValue1A.length + totalValue2A.length, totalValue3A, 0, totalValueFinal.length - totalValue1A.length - totalValue2A.length);
        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValue1A, new VersionTwoChainWrite(this, address, totalValue2A, totalValue3A));
    }

    /**
     * Sends a one-frame command with no sequence byte; VersionTwoElectricityAck gets the result.
     */
    @Override
    public void queryElectricity(String address) {
        byte[] firstCmd = {0x7E};// 包头
        byte[] state = {};
        byte[] datas = {};
        byte[] totalValue = StringUitl.addBytes(state, datas);
        byte[] totalValue2 = StringUitl.addBytes(totalValue, new byte[]{});
        int i = CRC16.Make_CRC(totalValue2);
        Byte crcByte1 = (byte) (i & 0xff);
        Byte crcByte2 = (byte) (i >> 8 & 0xff);
        byte[] crcByte = {crcByte1, crcByte2};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(StringUitl.addBytes(firstCmd, StringUitl.sendConversionList(StringUitl.addBytes(totalValue2, crcByte))), end);
        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValueFinal, new VersionTwoElectricityAck(this));
    }

    /**
     * Has an empty body, so any message passed here is dropped.
     */
    @Override
    public void showMessage(@NonNull String message) {

    }


    /**
     * Sends 0x0A, a random byte and the formatted date bytes after sequence byte 0x00, in one
     * write to VersionTwoIdleAck.
     */
    @Override
    public void writeEmptyCode(String address) {
        final byte[] fir = {0x7E};//包头
        byte[] state = {};
        final byte[] sec = {0x00};//总包序
        byte[] datas = {};//数据
        String format = new SimpleDateFormat("").format(new Date());
        // Math.random() is in [0, 1), so Math.random() * 100 + 1 is in [1, 101). The cast
        // truncates this to 1..100, which always fits a signed byte.
        byte[] textObj = {0x0A, (byte) (Math.random() * 100 + 1)};
        // getBytes encodes with the platform default charset.
        byte[] textByte = format.getBytes();
        byte[] realUserIdByte = StringUitl.addBytes(textObj, textByte);
        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(state, sec), datas);
        byte[] totalValue2 = StringUitl.addBytes(totalValue, realUserIdByte);
        //整体BLE数据包
        int i = CRC16.Make_CRC(totalValue2);
        // Despite the names, crcByte2_1 is the low byte and goes first, matching the other
        // commands.
        Byte crcByte2_1 = (byte) (i & 0xff);
        Byte crcByte1_1 = (byte) (i >> 8 & 0xff);
        byte[] crcByte2 = {crcByte2_1, crcByte1_1};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(fir, StringUitl.sendConversionList(StringUitl.addBytes(totalValue2, crcByte2)));
        totalValueFinal = StringUitl.addBytes(totalValueFinal, end);
        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValueFinal, new VersionTwoIdleAck(this));

    }

    /**
     * Joins optKey, ecParameter and triplet, and runs them through RC4.HloveyRC4 with 0x10.
     * RC4.getResult then combines that output with the fifteen-8s-and-0 prefix, and the frame
     * carries sequence byte 0x00 plus the result.
     */
    @Override
    public void writeLockCode(final String address, byte[] triplet, byte[] ecParameter) {
        byte[] fir = {0x7E};//包头
        byte[] state = {};
        byte[] sec = {0x00};//总包序
        byte[] datas = {};//数据
        byte[] result = {};

        byte[] totalValue0 = StringUitl.addBytes(optKey, ecParameter);
        totalValue0 = StringUitl.addBytes(totalValue0, triplet);
        byte[] prefix = new byte[]{(byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 8, (byte) 0};
        totalValue0 = RC4.HloveyRC4(totalValue0, 0x10);
        result = RC4.getResult(prefix, totalValue0);
        StringUitl.byte2hex(result);
        byte[] totalValue = StringUitl.addBytes(StringUitl.addBytes(state, sec), datas);
        byte[] totalValue2 = StringUitl.addBytes(totalValue, result);
        //整体BLE数据包
        int i = CRC16.Make_CRC(totalValue2);
        Byte crcByte2_1 = (byte) (i & 0xff);
        Byte crcByte1_1 = (byte) (i >> 8 & 0xff);
        byte[] crcByte2 = {crcByte2_1, crcByte1_1};
        byte[] end = {0x7E};//包尾
        //整体完整数据包
        byte[] totalValueFinal = StringUitl.addBytes(fir, StringUitl.sendConversionList(StringUitl.addBytes(totalValue2, crcByte2)));
        totalValueFinal = StringUitl.addBytes(totalValueFinal, end);
        // Split into the first 20 bytes and everything else, so a 45-byte frame gives 20 and 25.
        // VersionTwoAddressWrite receives the remainder as one array. A frame shorter than 20
        // bytes throws NegativeArraySizeException.
        byte[] totalValue1 = new byte[20];
        byte[] totalValue3 = new byte[totalValueFinal.length - 20];
        System.arraycopy(totalValueFinal, 0, totalValue1, 0, totalValue1.length);
        System.arraycopy(totalValueFinal, totalValue1.length, totalValue3, 0, totalValueFinal.length - totalValue1.length);
        ClientManager.getClient().write(address, Constants.UUID_STS, Constants.UUID_STW, totalValue1, new VersionTwoAddressWrite(this, address, totalValue3));

    }
}
