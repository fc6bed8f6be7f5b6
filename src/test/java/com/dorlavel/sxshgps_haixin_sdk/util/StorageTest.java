package com.dorlavel.sxshgps_haixin_sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorlavel.sxshgps_haixin_sdk.dao.DaoMaster;
import com.dorlavel.sxshgps_haixin_sdk.dao.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.sxshgps.SxshgpsServer;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String lineData(int points) throws Exception {
        StringBuilder json = new StringBuilder("{\"points\":[");
        for (int i = 0; i < points; i++) {
            json.append(i > 0 ? "," : "").append(SxshgpsServer.point("青藏线", "下", 1000 + i, 36.6, 101.7 + i * 0.001).toJSONString());
        }
        return json.append("],\"speciallines\":[{\"line_name\":\"青藏线\",\"mileage_begin\":1,\"mileage_end\":2}]}").toString();
    }

    @Test
    public void newLineDataReplacesTheStoredRows() throws Exception {
        SqliteOpenHelper helper = new SqliteOpenHelper(context, "SXSHGPS");
        DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        GpsServiceUtil.save(context, daoSession, "1", lineData(3));
        GpsServiceUtil.save(context, daoSession, "2", lineData(2));
        assertEquals(2, (int) DaoUtils.get_count(daoSession));
        assertEquals(1, (int) DaoUtils.get_count_spectial(daoSession));
        helper.close();
        assertEquals("2", new SharedPreferencesHelper(context, "SharedPreferences_Common").getSharedPreference("gis_version", ""));
    }

    /** SxshgpsSDK reuses a stored card code only when the file reads back as three entries. */
    @Test
    public void cardCodesWrittenReadBackAsAStoredRecord() throws Exception {
        assertEquals(0, FileUtils.readTxtFile(context).length);
        FileUtils.write(context, "first" + "\n" + "second");
        assertArrayEquals(new String[]{"first", "second", "0"}, FileUtils.readTxtFile(context));
    }
}
