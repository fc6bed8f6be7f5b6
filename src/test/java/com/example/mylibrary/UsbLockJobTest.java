package com.example.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.example.mylibrary.response.onOtgOpenLockLister;
import com.example.mylibrary.util.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The USB (OTG) door lock job: find the lock, fetch its token, open the door and read the reply
 * frame through UsbManagerUtils' poll task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbLockJobTest.LockConnection.class)
public class UsbLockJobTest {

    /** The lock's end of the USB link: frames sent to bulk-out are kept, bulk-in reads replies. */
    @Implements(UsbDeviceConnection.class)
    public static class LockConnection extends ShadowUsbDeviceConnection {
        static final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        static final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                sent.add(Arrays.copyOf(buffer, length));
                return length;
            }
            try {
                byte[] reply = replies.poll(50, TimeUnit.MILLISECONDS);
                if (reply == null) {
                    return -1;
                }
                System.arraycopy(reply, 0, buffer, 0, reply.length);
                return reply.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }

    @Test
    public void openDoorOverUsb() throws Exception {
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 2, 0);
        UsbInterface data = new UsbInterface(1, 0, "data", 10, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "lock", 0, 0);
        configuration.setInterfaces(new Parcelable[]{control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 10473, 394, 0, 0, 0, "JG", "lock", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        UsbManagerUtils utils = new UsbManagerUtils(activity);
        // Connected, the SDK asks for the token; the lock answers with it.
        byte[] request = LockConnection.sent.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(new byte[]{6, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, AES.Decrypt(request));
        LockConnection.replies.add(AES.Encrypt(new byte[]{6, 2, 0, 0x51, 0x52, 0x53, 0x54}));
        for (int i = 0; i < 100 && utils.buffer[0] == 0; i++) {
            Thread.sleep(20);
        }

        final CountDownLatch opened = new CountDownLatch(1);
        utils.openOtgDoor(new onOtgOpenLockLister() {
            @Override
            public void onSuccess(int code) {
                opened.countDown();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        // The open command carries the token; the lock's reply frame reports success.
        assertArrayEquals(Arrays.copyOf(new byte[]{0x51, 0x52, 0x53, 0x54}, 16), AES.Decrypt(LockConnection.sent.poll(5, TimeUnit.SECONDS)));
        LockConnection.replies.add(AES.Encrypt(new byte[]{5, 2, 1, 0}));
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        utils.onRelease();
    }
}
