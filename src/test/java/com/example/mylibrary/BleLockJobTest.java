package com.example.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.example.mylibrary.present.VersionOnePresent;
import com.example.mylibrary.response.onBleOpenLockLister;
import com.example.mylibrary.response.onBleOtgElectricityLister;
import com.example.mylibrary.response.onBleOtgStatusLister;
import com.example.mylibrary.response.onBleWriteCodeLockLister;
import com.example.mylibrary.util.AES;
import com.example.mylibrary.util.CRC16;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.util.Constants;
import com.example.mylibrary.util.StringUitl;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.search.SearchResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lock jobs of the SDK on a shadowed Bluetooth lock: connect and open a BLE lock through the
 * SDK's search dialog, and read an OTG lock's battery and state as the app's lock screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLockJobTest {
    private final List<String> results = new ArrayList<>();
    private String mac;

    @Before
    public void setUp() {
        BluetoothContext.set(RuntimeEnvironment.getApplication());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    @After
    public void tearDown() {
        ClientManager.getClient().disconnect(mac);
        FakeLock.idle();
    }

    @Test
    public void searchConnectAndOpenBleLock() throws Exception {
        mac = "A4:C1:38:00:00:01";
        FakeLock lock = new FakeLock(mac, "JGLOCK03", Constants.UUID_STS, Constants.UUID_STW, Constants.UUID_STR);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BleManagerUtils utils = new BleManagerUtils(activity);

        // The SDK's own search dialog lists the lock when its advertisement is heard; a tap connects.
        utils.mSearchBlueTooth();
        FakeLock.idle();
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(lock.device, null, -60, 0));
        }
        FakeLock.idle();
        assertEquals(1, utils.deviceAdapter.getCount());
        utils.deviceListView.performItemClick(null, 0, 0);
        lock.accept();
        assertEquals(2, ClientManager.getClient().getConnectStatus(mac));

        utils.openBleLock(new onBleOpenLockLister() {
            @Override
            public void onSuccess(int code) {
                results.add("open " + code);
            }

            @Override
            public void onFail(int code, String message) {
                results.add("fail " + code);
            }
        }, null);
        FakeLock.idle();
        // The security-info request: an empty body and its CRC between the delimiters.
        assertEquals("7E FF FF 7E", StringUitl.byte2hex(lock.written.get(0)));

        // The lock's security info: mode 1, state 0 (closed), its id and session, in 20-byte packets.
        byte[] info = new byte[62];
        for (int i = 0; i < info.length; i++) {
            info[i] = (byte) (i + 0x20);
        }
        info[0] = 0x7E;
        info[1] = 0;
        info[9] = 0x10;
        info[10] = 0x07;
        info[13] = 1;
        info[14] = 0;
        info[61] = 0x7E;
        lock.reply(Arrays.copyOfRange(info, 0, 20), Arrays.copyOfRange(info, 20, 40), Arrays.copyOfRange(info, 40, 60),
                Arrays.copyOfRange(info, 60, 62));
        FakeLock.idle();

        // The open command: three chunks of one frame carrying the lock id, the open triplet and the
        // RC4 token of the session.
        assertEquals(4, lock.written.size());
        byte[] frame = StringUitl.receiveConversionList(StringUitl.addBytes(StringUitl.addBytes(lock.written.get(1),
                lock.written.get(2)), lock.written.get(3)));
        assertEquals("7E 00 11 07", StringUitl.byte2hex(Arrays.copyOf(frame, 4)));
        assertArrayEquals(Arrays.copyOfRange(info, 15, 31), Arrays.copyOfRange(frame, 4, 20));
        assertEquals("01 01", StringUitl.byte2hex(Arrays.copyOfRange(frame, 20, 22)));
        byte[] key = StringUitl.addBytes(new byte[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0}, Arrays.copyOfRange(info, 51, 59));
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        assertArrayEquals(rc4.doFinal(new byte[24]), Arrays.copyOfRange(frame, 22, 46));
        int crc = CRC16.Make_CRC(Arrays.copyOfRange(frame, 1, 46));
        assertEquals(crc & 0xFF, frame[46] & 0xFF);
        assertEquals(crc >> 8, frame[47] & 0xFF);
        assertEquals(0x7E, frame[48]);

        // The lock acknowledges the open command with result 0.
        lock.reply(new byte[]{0x7E, 0, 1, 2, 3, 4, 5, 6, 7, 0x11, 0x07, 0, 0x33, 0x7E});
        FakeLock.idle();
        assertEquals(Arrays.asList("open 0"), results);
    }

    @Test
    public void searchDialogIsRebuiltWithItsLayoutWhenTheScreenIsRecreated() {
        mac = "A4:C1:38:00:00:04";
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new BleManagerUtils(screen.get()).mSearchBlueTooth();
        FakeLock.idle();
        screen.recreate();
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        assertNotNull(dialog.getView().findViewById(R.id.id_progress_bar));
    }

    @Test
    public void shortBleFramesGoOutWhole() throws Exception {
        mac = "A4:C1:38:00:00:03";
        FakeLock lock = new FakeLock(mac, "JGLOCK03", Constants.UUID_STS, Constants.UUID_STW, Constants.UUID_STR);
        BleManagerUtils utils = connected(lock, false);

        // Formatting: the 0A command with its random byte is a frame of under 20 bytes, one write.
        utils.writeBleEmptyCode(new onBleWriteCodeLockLister() {
            @Override
            public void onSuccess(int code) {
                results.add("formatted " + code);
            }

            @Override
            public void onFail(int code, String message) {
                results.add("format failed");
            }
        });
        FakeLock.idle();
        assertEquals(1, lock.written.size());
        byte[] frame = StringUitl.receiveConversionList(lock.written.get(0));
        assertEquals(7, frame.length);
        assertEquals("7E 00 0A", StringUitl.byte2hex(Arrays.copyOf(frame, 3)));
        int crc = CRC16.Make_CRC(Arrays.copyOfRange(frame, 1, 4));
        assertArrayEquals(new byte[]{(byte) crc, (byte) (crc >> 8), 0x7E}, Arrays.copyOfRange(frame, 4, 7));
        lock.reply(new byte[]{0x7E, 0, 1, 2, 3, 4, 5, 6, 7, 1, 7, 0, 0x33, 0x7E});

        // The second offline step, as sent once the lock accepts the first: the check sum and the
        // lock address, RC4 under the connected address, again one write.
        utils.versionTwoPresent.offlineBillInfo2(mac, "A4C138000009", 0x0102);
        FakeLock.idle();
        assertEquals(2, lock.written.size());
        frame = StringUitl.receiveConversionList(lock.written.get(1));
        assertEquals(13, frame.length);
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StringUitl.hex2byte("A4C138000003"), "ARCFOUR"));
        assertEquals("01 02 A4 C1 38 00 00 09", StringUitl.byte2hex(rc4.doFinal(Arrays.copyOfRange(frame, 2, 10))));
        crc = CRC16.Make_CRC(Arrays.copyOfRange(frame, 1, 10));
        assertArrayEquals(new byte[]{(byte) crc, (byte) (crc >> 8), 0x7E}, Arrays.copyOfRange(frame, 10, 13));
        assertEquals(Arrays.asList("connect 0", "formatted 0"), results);
    }

    @Test
    public void versionOneKeyFramesGoOutWhole() throws Exception {
        mac = "A4:C1:38:00:00:04";
        FakeLock lock = new FakeLock(mac, "JGKEY-01", Constants.SUUIDC, Constants.CUUIDC2, Constants.UUID_STR);
        ClientManager.getClient().connect(mac, new BleConnectOptions.Builder().build(), (code, profile) -> results.add("connect " + code));
        lock.accept();
        VersionOnePresent present = new VersionOnePresent(null);

        // Lock-info key, new lock id and key time: 16 DES bytes and a 2-byte check each, one write.
        present.initLockInfo(mac);
        present.modifyLockId(mac, "1-2-3-260", 5);
        present.checkBlueToothKeyTime(mac, "0123456789ABCDEF", new byte[8]);
        FakeLock.idle();
        assertEquals(3, lock.written.size());
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"));
        byte[] key = Arrays.copyOf(des.doFinal(new byte[]{8, 8, 8, 8, 8, 8, 8, 8, -1, -1, 0, 0, 0, 0, 0, 0}), 16);
        int sum = 0x14;
        for (byte b : key) {
            sum += b & 0xFF;
        }
        assertArrayEquals(StringUitl.addBytes(key, new byte[]{(byte) (~sum >> 8), (byte) ~sum}), lock.written.get(0));
        assertEquals(18, lock.written.get(1).length);
        assertEquals(18, lock.written.get(2).length);
    }

    @Test
    public void readOtgBatteryAndStatus() {
        mac = "A4:C1:38:00:00:02";
        FakeLock lock = new FakeLock(mac, "JGGSS-01", Constants.serviceUUID, Constants.characterUUID, Constants.UUID_NOKER);
        BleManagerUtils utils = connected(lock, true);
        // Notify on, the SDK asks for the session token.
        assertArrayEquals(new byte[]{6, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, AES.Decrypt(lock.written.get(0)));
        lock.reply(AES.Encrypt(new byte[]{6, 2, 0, 0x11, 0x22, 0x33, 0x44}));

        utils.getBleElectricity(new onBleOtgElectricityLister() {
            @Override
            public void onSuccess(int code, int electricity) {
                results.add("battery " + electricity);
            }

            @Override
            public void onFail(int code, String message) {
                results.add("battery failed");
            }
        });
        FakeLock.idle();
        // Every later command carries the token.
        assertArrayEquals(Arrays.copyOf(new byte[]{0x11, 0x22, 0x33, 0x44}, 16), AES.Decrypt(lock.written.get(1)));
        lock.reply(AES.Encrypt(new byte[]{2, 2, 1, 85}));

        utils.getBleLockStatus(new onBleOtgStatusLister() {
            @Override
            public void onSuccess(int state) {
                results.add("state " + state);
            }

            @Override
            public void onFail(int code, String message) {
                results.add("state failed");
            }
        });
        FakeLock.idle();
        lock.reply(AES.Encrypt(new byte[]{5, 0x0F, 1, 1}));
        // A battery byte above 100 is a failed reading.
        utils.getBleElectricity(utils.electricityListener);
        FakeLock.idle();
        lock.reply(AES.Encrypt(new byte[]{2, 2, 1, (byte) 101}));
        assertEquals(Arrays.asList("connect 0", "battery 85", "state 1", "battery failed"), results);
    }

    /** As the app's lock screen: set the device, connect, and on the connection set its type. */
    private BleManagerUtils connected(FakeLock lock, boolean otg) {
        BleManagerUtils utils = new BleManagerUtils(RuntimeEnvironment.getApplication());
        utils.setDevice(new SearchResult(lock.device, -50, null));
        ClientManager.getClient().connect(mac, new BleConnectOptions.Builder().build(), (code, profile) -> results.add("connect " + code));
        lock.accept();
        utils.setDeviceType(otg ? utils.bleOtgType : utils.bleType);
        FakeLock.idle();
        return utils;
    }
}
