package com.serenegiant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ContextUtil.init(app);
    }

    @Test
    public void usbCameraSettingsStoredAndRead() {
        assertEquals(10, CommonUtils.getRecordDuration());
        CommonUtils.setRecordDuration(30);
        assertEquals(30, CommonUtils.getRecordDuration());

        assertFalse(CommonUtils.getUSBDevicePlug(app));
        CommonUtils.setUSBDevicePlug(app, true);
        assertTrue(CommonUtils.getUSBDevicePlug(app));

        // Unplugging clears the stored device.
        CommonUtils.setUSBDeviceNumber(app, null);
        assertNull(CommonUtils.getUSBDeviceNumber(app));
    }

    @Test
    public void storageLowBelow512MegabytesFree() {
        String root = Environment.getExternalStorageDirectory().getPath();
        // 4096-byte blocks: 100000 free is about 390 MB, 200000 about 780 MB.
        ShadowStatFs.registerStats(root, 1000000, 100000, 100000);
        assertTrue(CommonUtils.isStorageLow());
        ShadowStatFs.registerStats(root, 1000000, 200000, 200000);
        assertFalse(CommonUtils.isStorageLow());
    }
}
