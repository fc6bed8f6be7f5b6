/*
 * Builds the byte frames the app writes to a lock over Bluetooth, one method per command, and
 * hands each frame to the client from ClientManager for the same service and characteristic
 * constants. Most methods encrypt a plaintext through DES, keep a leading slice as the payload,
 * copy the next 8 bytes into a field or a caller-supplied array for later steps, append a two-byte
 * checksum, and write. The checksum is the unsigned byte sum plus a per-method constant, bitwise
 * inverted and stored high byte first. Some frames are cut into 20-byte pieces: the first piece is
 * written here and the remaining pieces go into the ack object passed with it. Saved bytes link
 * the steps: readLockInfo fills the array that checkBlueToothLockTime passes to DES.encryptT, and
 * that call then fills value_en_lock_timing.
 */
package com.example.mylibrary.present;

import androidx.annotation.NonNull;

import com.example.mylibrary.contract.VersionOneContract;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.example.mylibrary.util.DES;
import com.example.mylibrary.util.StringUitl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Each public method builds one frame and issues one write, and every ack object receives this
 * presenter. The presenter keeps no per-call state beyond the 8-byte fields below, which later
 * calls overwrite.
 */
public class VersionOnePresent  extends VersionOneContract.Presenter {

    private VersionOneContract.View view;
    /**
     * Static, so every instance shares it. modifyLockId overwrites it with bytes 16–23 of its
     * encryption output.
     */
    public static byte[] value_en_lock= new byte[8];
    /**
     * Filled by appIdentifyLock with bytes 8–15 of its encryption output.
     */
    private byte[] value_en_lock_tail= new byte[8];
    /**
     * Filled by creatMiddleKey with bytes 8–15 of its encryption output.
     */
    public byte[] value_en_lock_mid= new byte[8];
    /**
     * Filled by checkBlueToothLockTime with bytes 16–23 of its encryption output.
     */
    public byte[] value_en_lock_timing= new byte[8];
    /**
     * Filled by initLockInfo with bytes 16–23 of its encryption output.
     */
    public byte[] initlock_en= new byte[8];


    public VersionOnePresent(VersionOneContract.View view){
        this.view=view;
    }

    /**
     * app 鉴权密钥
     * @param mac
     */
    @Override
    public void appIdentifyLock(String mac) {
        //应用身份识别锁
        byte[] mac_source={0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
        // The result must hold at least 16 bytes. Bytes 0–7 become the payload and bytes 8–15 go
        // to value_en_lock_tail, so a shorter result makes arraycopy throw.
        byte[] mac_byte= DES.encrypts(mac_source);
        byte[] mac_key= new byte[8];
        System.arraycopy(mac_byte, 0, mac_key, 0, mac_key.length);

        System.arraycopy(mac_byte, 8, value_en_lock_tail, 0, value_en_lock_tail.length);

        // Checksum: if the eight payload bytes sum to 0x0200, adding 0x1e gives 0x021E, and
        // inverting gives 0xFDE1, which is appended as 0xFD, 0xE1. The &0xff keeps bytes such as
        // 0xF0 at 240 instead of -16.
        short accumutationByte = 0x00;
        for (byte v:mac_key) {
            accumutationByte += (v&0xff);
        }
        accumutationByte+=0x1e;
        accumutationByte= (short) ~accumutationByte;
        // The written frame is 10 bytes: 8 payload bytes and 2 checksum bytes, with no header.
        mac_key= StringUitl.addBytes(mac_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(mac_key);
        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, mac_key, new VersionOneIdleAck(this));
    }


    /**
     * app 获取锁信息密钥  首次绑定锁发送，读信息锁发送
     * @param initlock_mac
     */
    @Override
    public void initLockInfo(String initlock_mac) {
        //初始化锁 密钥
        byte[] mac_source={(byte)0x08,(byte)0x08,(byte)0x08,(byte)0x08,(byte)0x08,(byte)0x08,(byte)0x08
                ,(byte)0x08,(byte)0xff,(byte)0xff,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
                ,(byte)0x00,(byte)0x00};

        // This call uses encrypt, not encrypts. Its output must reach 24 bytes, because bytes 0–15
        // become the payload and bytes 16–23 go to initlock_en.
        byte[] initlock_key= DES.encrypt(mac_source);
        byte[] initlock_key_real= new byte[16];
        System.arraycopy(initlock_key, 0, initlock_key_real, 0, initlock_key_real.length);

        System.arraycopy(initlock_key, 16, initlock_en, 0, 8);

        short accumutationByte = 0x00;
        // The loop variable is a widened copy of each byte, so masking it changes nothing in the
        // array. Sixteen bytes of at most 255 each sum to at most 4080, so the short cannot
        // overflow.
        for (short v:initlock_key_real) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x14;
        accumutationByte= (short) ~accumutationByte;
        // The frame is 18 bytes: 16 payload bytes and the 2-byte checksum.
        initlock_key_real=StringUitl.addBytes(initlock_key_real, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(initlock_key_real);
        ClientManager.getClient().write(initlock_mac, Constants.SUUIDC, Constants.CUUIDC2, initlock_key_real, new VersionOneIdleAck(this));
    }



    /**
     * app 服务器生成密钥 此法禁用
     * @param mac
     * @param port_value_init
     */
    @Override
    public void creatCommunicationKey(String mac, byte[] port_value_init) {
    }

    /**
     * app 密钥钥匙配对 服务器钥匙颁发密钥  用于蓝牙开门
     * @param mac
     * @param port_value_init
     */
    @Override
    public void creatMiddleKey(String mac, byte[] port_value_init) {
        // The same caller array is passed as both arguments of DES.encryptss. The output must hold
        // at least 16 bytes for the two copies below.
        byte[] mac_source= port_value_init;
        byte[] mac_byte_client= DES.encryptss(mac_source, mac_source);
        byte[] mac_key= new byte[8];

        System.arraycopy(mac_byte_client, 0, mac_key, 0, mac_key.length);
        System.arraycopy(mac_byte_client, 8, value_en_lock_mid, 0, 8);

        StringUitl.byte2hex(value_en_lock_mid);

        short accumutationByte = 0x00;
        for (short v:mac_key) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x20;
        accumutationByte= (short) ~accumutationByte;
        mac_key= StringUitl.addBytes(mac_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(mac_key);

        // Unlike the neighbouring commands, this write is acknowledged through
        // PresentLogWriteResponse.
        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, mac_key, new PresentLogWriteResponse(this));
    }


    /**
     * 通信密钥匹配
     * @param mac_address
     * @param clientId
     */
    @Override
    public void mLockIdentifyApp(String mac_address,byte[] clientId) {
        // clientId must hold at least 8 bytes, and each is XORed with 0x5a before encryption. For
        // example, 0x12 becomes 0x48 and 0x5a becomes 0x00.
        byte[] mLockIdentity = DES.encrypts(new byte[]{(byte) (clientId[0] ^ 0x5a), (byte) (clientId[1] ^ 0x5a), (byte) (clientId[2] ^ 0x5a), (byte) (clientId[3] ^ 0x5a)
                ,(byte) (clientId[4] ^ 0x5a), (byte) (clientId[5] ^ 0x5a), (byte) (clientId[6] ^ 0x5a), (byte) (clientId[7] ^ 0x5a)
        });
        byte[] mLockIdentity_real= new byte[8];
        System.arraycopy(mLockIdentity, 0, mLockIdentity_real, 0, mLockIdentity_real.length);

        short accumutationByte = 0x00;
        for (short v:mLockIdentity_real) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x1f;
        accumutationByte= (short) ~accumutationByte;
        mLockIdentity_real=StringUitl.addBytes(mLockIdentity_real, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(mLockIdentity_real);
        // This write uses SilentWriteResponse, and no 8-byte value is saved from this encryption.
        ClientManager.getClient().write(mac_address, Constants.SUUIDC, Constants.CUUIDC2, mLockIdentity_real, new SilentWriteResponse(this));

    }


    /**
     * app 时间同步 用于蓝牙开门
     * @param mac
     * @param besKey
     * @param keys
     */
    @Override
    public void checkBlueToothKeyTime(final String mac, String besKey,byte[] keys) {
        // besKey is passed through StringUitl.encode and then hex-decoded into the bytes that get
        // encrypted.
        byte[] rcSource= StringUitl.hex2byte(StringUitl.encode(besKey));
        byte[] rcE=DES.encrypts(StringUitl.addBytes(rcSource,new byte[]{}));
        byte[] rcE_key=new byte[16];
        System.arraycopy(rcE, 0, rcE_key, 0, rcE_key.length);

        // The caller's keys array receives bytes 16–23 of the output, so it needs room for 8
        // bytes. The output itself needs at least 24 bytes.
        System.arraycopy(rcE, 16, keys, 0, 8);

        short accumutationByte = 0x00;
        for (short v:rcE_key) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x1e;
        accumutationByte= (short) ~accumutationByte;
        rcE_key=StringUitl.addBytes(rcE_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(rcE_key);

        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, rcE_key, new VersionOneIdleAck(this));

    }




    /**
     * app 修改锁id
     * @param mac
     * @param lockId
     * @param use_value
     */
    @Override
    public void modifyLockId(String mac,String lockId,int use_value) {
        //修改数据
        String lockId_s=lockId;
        // lockId needs at least four '-'-separated decimal fields. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        // Fields 0–2 keep only their low byte when cast below.
        String[] lockId_sarr=lockId_s.split("-");
        int lockId_0=Integer.parseInt(lockId_sarr[0]);
        int lockId_1=Integer.parseInt(lockId_sarr[1]);
        int lockId_2=Integer.parseInt(lockId_sarr[2]);
        int lockId_3=Integer.parseInt(lockId_sarr[3]);
        // The fourth field is sent as a low and a high byte. For "1-2-3-300", 300/256 is 1 and
        // (byte)300 is 0x2C.
        int lockId_3_high=lockId_3/256;
        "1".equals("3");

        //980密码 0参密码 操作状态 电池电量 -1无
        byte remaining = (byte) (255-use_value);

        //组装协议===============
        byte[] rcSource_all=StringUitl.addBytes(new byte[]{(byte)lockId_0,(byte)0x00,(byte)lockId_1,(byte)0x00,(byte)lockId_2,(byte)0x00,(byte)lockId_3,(byte)lockId_3_high},
                new byte[]{remaining,(byte) -0x01,(byte) -0x01,(byte) -0x01,(byte) -0x01,(byte) -0x01,(byte) -0x01,(byte) -0x01});

        String enVal1= StringUitl.byte2hex(rcSource_all);
        byte[] rcSource_en=DES.encrypt(rcSource_all);
        byte[] rcSource_en_real=new byte[16];
        System.arraycopy(rcSource_en, 0, rcSource_en_real, 0, rcSource_en_real.length);

        // This writes the static field, so the value is visible to every instance.
        System.arraycopy(rcSource_en, 16, value_en_lock, 0, 8);

        short accumutationByte = 0x00;
        for (short v:rcSource_en_real) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x1d;
        accumutationByte= (short) ~accumutationByte;
        rcSource_en_real=StringUitl.addBytes(rcSource_en_real, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVarl= StringUitl.byte2hex(rcSource_en_real);
        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, rcSource_en_real, new VersionOneIdleAck(this));

    }


    /**
     * 密钥初始化成功 将密钥变為可用状态，只有状态激活才能完成绑定的全部流程
     * @param mac
     */
    @Override
    public void mActivateKey(String mac) {
        //激活
        byte[] stringLen = StringUitl.hex2byte(StringUitl.encode(""));
        // Unlike most commands, this frame is not encrypted. It carries a 0xFA 0xFB header,
        // command byte 0x1b and a two-byte length.
        short CS = 0;
        for (byte v:stringLen) {
            CS += (v&0xff);
        }
        // The length counts the payload plus the two checksum bytes.
        short lengthTemp = (short) (stringLen.length+2);
        byte[] len=new byte[]{(byte)(lengthTemp>>8),(byte)lengthTemp};

        // This checksum also covers the command byte and both length bytes. For a 3-byte payload
        // summing to 0x10, the length is 00 05, the sum is 0x10+0x1b+0x05 = 0x30, and the inverse
        // is 0xFFCF.
        CS +=0x1b+(len[0]&0xff)+(len[1]&0xff);
        //取反
        CS= (short) ~CS;
        //组合协议
        byte[] stringLen1 = StringUitl.addBytes(new byte[]{(byte)0xFA,(byte)0xFB,(byte)0x1b,len[0],len[1]},StringUitl.addBytes(stringLen,new byte[]{(byte)(CS>>8),(byte)CS}));
        String enVal= StringUitl.byte2hex(stringLen1);

        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, stringLen1, new VersionOneLogAck(this));


    }


    /**
     * app 绑定蓝牙锁
     * @param mac
     * @param bindKey
     */
    @Override
    public void mBindBlueToothLock(String mac, byte[] bindKey) {
        byte[] lockCode={};
        byte[] bindSource=StringUitl.addBytes(new byte[]{lockCode[0],lockCode[1],lockCode[2],lockCode[3]},
                new byte[]{});
        // The length field is taken from the plaintext length plus 2, not from the 16 encrypted
        // bytes that are sent.
        short lengthTemp = (short) (bindSource.length+2);
        byte lengthHigh=(byte)(lengthTemp>>8);
        byte lengthLow=(byte)lengthTemp;
        byte[] bindE=DES.encrypt(bindSource);
        byte[] bindE_key=new byte[16];
        System.arraycopy(bindE, 0, bindE_key, 0, bindE_key.length);
        // The caller's bindKey receives bytes 16–23 of the encryption output, so it needs room for
        // 8 bytes.
        System.arraycopy(bindE, 16, bindKey, 0, 8);
        StringUitl.byte2hex(bindKey);

        short accumutationByte = 0x00;
        for (short v:bindE_key) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        //取反
        accumutationByte= (short) ~((lengthHigh&0xff)+0x07+(lengthLow&0xff)+accumutationByte);
        //组合协议
        byte[] bindFrame=StringUitl.addBytes(StringUitl.addBytes(new byte[]{(byte)0xFA,(byte)0xFB,(byte)0x07,lengthHigh,lengthLow},bindE_key),
                new byte[]{(byte)(accumutationByte>>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(bindFrame);

        // The frame is 5 header bytes, 16 payload bytes and 2 checksum bytes, 23 in all. The first
        // 20 are written now, and the remaining 3 go into VersionOneFirstWrite with the mac.
        byte[] initlock_key_real_1=new byte[20];
        byte[] initlock_key_real_2=new byte[bindFrame.length-20];
        System.arraycopy(bindFrame, 0, initlock_key_real_1, 0, 20);
        System.arraycopy(bindFrame, 20, initlock_key_real_2, 0, bindFrame.length-20);
        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, initlock_key_real_1, new VersionOneFirstWrite(this,mac,initlock_key_real_2));
    }


    /**
     * 锁上传信息同步  用于钥匙为钥匙静态钥匙并匹配断扣
     * @param mac
     * @param value_en_lock_timing_cLock
     * @param value_en_lock_timing_SLock
     * @param password
     * @param factoryId
     * @param deadLine
     * @param pc_current_time
     */
    @Override
    public void setKeyStrToKeyBuckle(String mac, byte[] value_en_lock_timing_cLock, byte[] value_en_lock_timing_SLock, byte[] password, int factoryId, String deadLine, String pc_current_time) {
        // startTime comes from the local clock and becomes the third time field of the plaintext.
        SimpleDateFormat formatter   =   new SimpleDateFormat("");
        String startTime=formatter.format(new Date());

        //staticyin code
        byte[] rcSource_doorCode=new byte[]{(byte) (factoryId>>24),(byte) (factoryId>>16),(byte) (factoryId>>8),(byte) factoryId};

        //结构体 钥匙密钥
        byte[] rcSource_pass=password;

        //结构体 开始时间
        byte[] rcSource_startTime= StringUitl.hex2byte(StringUitl.encode(deadLine));

        StringUitl.byte2hex(rcSource_startTime);

        //结构体 结束时间
        byte[] rcSource_endTime= StringUitl.hex2byte(StringUitl.encode(pc_current_time));

        StringUitl.byte2hex(rcSource_endTime);
        byte[] rcSource_currT= StringUitl.hex2byte(StringUitl.encode(startTime));

        StringUitl.byte2hex(rcSource_currT);
        //结构体 后缀
        byte[] rcSource_suf=new byte[]{};


        //组合加密
        byte[] rcE_en=StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(rcSource_doorCode,rcSource_pass),StringUitl.addBytes(rcSource_startTime,rcSource_endTime)),StringUitl.addBytes(rcSource_currT,rcSource_suf));

        // The first encryption covers door code, password and the three time fields. Bytes 0–63
        // are kept, and bytes 64–71 go into the caller's cLock array, which needs 8 bytes.
        byte[] rcE=DES.encrypts(rcE_en);

        byte[] rcE_key=new byte[64];
        System.arraycopy(rcE, 0, rcE_key, 0, rcE_key.length);
        System.arraycopy(rcE, 64, value_en_lock_timing_cLock, 0, 8);




        //添加控制 时间同步 id同步
        byte[] controlStyle=new byte[]{(byte)0x01};


        //mac地址处理
        byte[] mac_byte=StringUitl.hex2byte(mac.replace(":","").trim());
        byte[] mac_byte_suf=new byte[]{(byte)0x00};

        //组合把每个钥匙的错拆了分别加密
        byte[] keyInfo=StringUitl.addBytes(StringUitl.addBytes(rcE_key,rcSource_doorCode),
                StringUitl.addBytes(controlStyle,rcSource_pass));

        //mac地址
        byte[] mac_byte_info=StringUitl.addBytes(mac_byte,mac_byte_suf);


        byte[] macE_en_1=StringUitl.addBytes(mac_byte_info,rcSource_suf);


        // Bytes 0–95 of this output form the payload, and bytes 96–103 go into the caller's SLock
        // array.
        byte[] macE=DES.encrypts(StringUitl.addBytes(keyInfo, macE_en_1));

        byte[] macE_key=new byte[96];
        System.arraycopy(macE, 0, macE_key, 0, macE_key.length);

        System.arraycopy(macE, 96, value_en_lock_timing_SLock, 0, 8);
        short accumutationByte = 0x00;
        // At most 96 × 255 = 24480, so the sum stays within a short.
        for (short v:macE_key) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x67;
        accumutationByte= (short) ~accumutationByte;
        macE_key= StringUitl.addBytes(macE_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(macE_key);
        // The checksummed payload is sliced into consecutive 20-byte pieces. The first piece is
        // written, and the others go into VersionOneMultiWrite.
        byte[] initlock_key_real_1=new byte[20];
        System.arraycopy(macE_key, 0, initlock_key_real_1, 0, initlock_key_real_1.length);

        byte[] initlock_key_real_2=new byte[20];
        System.arraycopy(macE_key, 20, initlock_key_real_2, 0, initlock_key_real_2.length);

        byte[] initlock_key_real_3=new byte[20];
        System.arraycopy(macE_key, 40, initlock_key_real_3, 0, initlock_key_real_3.length);

        byte[] initlock_key_real_4=new byte[20];
        System.arraycopy(macE_key, 60, initlock_key_real_4, 0, initlock_key_real_4.length);

        byte[] initlock_key_real_5=new byte[20];
        System.arraycopy(macE_key, 80, initlock_key_real_5, 0, initlock_key_real_5.length);

        byte[] initlock_key_real_6=new byte[20];
        System.arraycopy(macE_key, 100, initlock_key_real_6, 0, 3);
        ClientManager.getClient()
                .write(mac, Constants.SUUIDC, Constants.CUUIDC2, initlock_key_real_1, new VersionOneMultiWrite(this,mac,initlock_key_real_2,initlock_key_real_3,initlock_key_real_4,initlock_key_real_5,initlock_key_real_6));
    }


    /**
     * 校准锁的时间 （每次进行操作前都会使用到此时间）
     * @param mac
     * @param initCallId
     */
    @Override
    public void checkBlueToothLockTime(String mac,byte[] initCallId) {
        //本地时间
        SimpleDateFormat   formatter   =   new   SimpleDateFormat("");
        // The formatted local time is encoded and hex-decoded into the bytes that get encrypted.
        String rq=formatter.format(new Date());
        rq=StringUitl.encode(rq);
        byte[] rcSource= StringUitl.hex2byte(rq);
        // initCallId is passed as the second argument to encryptT. readLockInfo fills such an
        // array with bytes 8–15 of its own output.
        byte[] rcE=DES.encryptT(StringUitl.addBytes(rcSource, new byte[]{}),initCallId);
        byte[] rcE_key=new byte[16];
        System.arraycopy(rcE, 0, rcE_key, 0, rcE_key.length);

        // Bytes 16–23 are saved in value_en_lock_timing, so the output needs at least 24 bytes.
        System.arraycopy(rcE, 16, value_en_lock_timing, 0, 8);

        short accumutationByte = 0x00;
        for (short v:rcE_key) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x1b;
        accumutationByte= (short) ~accumutationByte;
        rcE_key=StringUitl.addBytes(rcE_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(rcE_key);

        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, rcE_key, new VersionOneIdleAck(this));
    }



    /**
     * 锁开关门    用于断扣和蓝牙
     * @param mac
     * @param bluekey
     * @param value_en_lock_timing
     * @param userPwd
     */

    @Override
    public void closeOpenBlueToothLock(String mac, byte[] bluekey,byte[] value_en_lock_timing,int userPwd) {
        // Start and current times come from now, and the end time is five minutes later: a start
        // at 10:00 gives an end at 10:05.
        SimpleDateFormat formatter   =   new   SimpleDateFormat("");
        String startTime=formatter.format(new Date());
        Date now = new Date();
        Calendar afterTime = new GregorianCalendar();
        afterTime.setTime(now);
        afterTime.add(Calendar.MINUTE, 5);
        String endTime = formatter.format(afterTime.getTime());
        String currTime=formatter.format(new Date());

        //结构体 用户密码
        byte[] userPwdBytes=new byte[]{(byte) (userPwd>>24),(byte) (userPwd>>16),(byte) (userPwd>>8),(byte) userPwd};
        byte[] userDoorSta=StringUitl.addBytes(userPwdBytes,bluekey);
        //结构体 开始时间
        byte[] rcSource_startTime= StringUitl.hex2byte(StringUitl.encode(startTime));

        //结构体 结束时间
        byte[] rcSource_endTime= StringUitl.hex2byte(StringUitl.encode(endTime));
        //结构体 当前时间
        byte[] rcSource_currT= StringUitl.hex2byte(StringUitl.encode(currTime));
        //结构体 后缀
        byte[] rcSource_suf=new byte[]{};

        // Plaintext: password, bluekey, then start, end and current time bytes.
        byte[] sc=StringUitl.addBytes(StringUitl.addBytes(userDoorSta,StringUitl.addBytes(rcSource_startTime,rcSource_endTime)),StringUitl.addBytes(rcSource_currT,rcSource_suf));


        //组合加密
        byte[] rcE=DES.encrypts(sc);
        byte[] rcE_key=new byte[64];
        System.arraycopy(rcE, 0, rcE_key, 0, rcE_key.length);
        byte[] controlStyle=new byte[]{(byte)0x01};


        // Second plaintext: 64 encrypted bytes, 4 password bytes and control byte 0x01, 69 bytes
        // in all.
        byte[] sc_suf=StringUitl.addBytes(StringUitl.addBytes(StringUitl.addBytes(rcE_key,userPwdBytes),controlStyle),new byte[]{});


        //组合加密2
        byte[] rcE_2=DES.encryptT(sc_suf,value_en_lock_timing);
        byte[] rcE_2_key=new byte[72];
        System.arraycopy(rcE_2, 0, rcE_2_key, 0, rcE_2_key.length);


        short accumutationByte = 0x00;
        for (short v:rcE_2_key) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x4d;
        accumutationByte= (short) ~accumutationByte;
        rcE_2_key=StringUitl.addBytes(rcE_2_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(rcE_2_key);

        // The 72 + 2 = 74 bytes split into 20, 20, 20 and 14. The first piece is written, and the
        // other three go into VersionOneTripleWriteResponse.
        byte[] initlock_key_real_1=new byte[20];
        System.arraycopy(rcE_2_key, 0, initlock_key_real_1, 0, initlock_key_real_1.length);

        byte[] initlock_key_real_2=new byte[20];
        System.arraycopy(rcE_2_key, 20, initlock_key_real_2, 0, initlock_key_real_2.length);

        byte[] initlock_key_real_3=new byte[20];
        System.arraycopy(rcE_2_key, 40, initlock_key_real_3, 0, initlock_key_real_3.length);

        byte[] initlock_key_real_4=new byte[rcE_2_key.length-60];
        System.arraycopy(rcE_2_key, 60, initlock_key_real_4, 0, rcE_2_key.length-60);
        ClientManager.getClient()
                .write(mac, Constants.SUUIDC, Constants.CUUIDC2, initlock_key_real_1, new VersionOneTripleWriteResponse(this,mac,initlock_key_real_2,initlock_key_real_3,initlock_key_real_4));

    }




    /**
     * app 需要密钥的所有方法，须创建通信密钥  进行读取锁信息
     * @param mac
     * @param initCallId
     */
    @Override
    public void readLockInfo(String mac, byte[] initCallId) {
        //读取锁信息
        byte[] mac_source={(byte)0xff,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
        // The output must reach 16 bytes. Bytes 0–7 become the payload and bytes 8–15 are copied
        // into the caller's initCallId.
        byte[] mac_byte=DES.encrypt(mac_source);
        byte[] mac_key=new byte[8];
        System.arraycopy(mac_byte, 0, mac_key, 0, mac_key.length);
        System.arraycopy(mac_byte, 8, initCallId, 0, 8);

        short accumutationByte = 0x00;
        for (short v:mac_key) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0xb;
        accumutationByte= (short) ~accumutationByte;
        mac_key=StringUitl.addBytes(mac_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(mac_key);
        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, mac_key, new VersionOneLockInfoAck(this));
    }



    /**
     * app 设置按键状态
     * @param mac
     * @param keyStatus
     */
    @Override
    public void setKeyStatus(String mac, int keyStatus) {
        // Any keyStatus other than 0 or 1 keeps this zero-filled array, so it is sent as 0x00, the
        // same as 0.
        byte[] key_status_code=new byte[1];
        if(keyStatus==0){
            key_status_code=new byte[]{0x00};
        }else if(keyStatus==1){
            key_status_code=new byte[]{0x01};
        }

        // With keyStatus 1, the sum is 0x01 + 0x1f = 0x20, and inverting gives 0xFFDF, so the
        // 3-byte frame is 01 FF DF.
        short accumutationByte = 0x00;
        for (short v:key_status_code) {
            v=(short)(v&0xff);
            accumutationByte+=v;
        }
        accumutationByte+=0x1f;
        accumutationByte= (short) ~accumutationByte;
        byte[] mac_key= StringUitl.addBytes(new byte[]{}, key_status_code);
        mac_key= StringUitl.addBytes(mac_key, new byte[]{ (byte) (accumutationByte>>8),(byte)accumutationByte});
        String enVal= StringUitl.byte2hex(mac_key);
        ClientManager.getClient().write(mac, Constants.SUUIDC, Constants.CUUIDC2, mac_key, new VersionOneStatusAck(this));
    }


    @Override
    public void showMessage(@NonNull String message) {

    }

}
