package com.dorlavel.sxshgps_haixin_sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlavel.sxshgps_haixin_sdk.bean.LineDataBean;
import com.dorlavel.sxshgps_haixin_sdk.dao.DaoMaster;
import com.dorlavel.sxshgps_haixin_sdk.dao.DaoSession;
import com.dorlavel.sxshgps_haixin_sdk.dao.Points;
import com.dorlavel.sxshgps_haixin_sdk.dao.SpecialLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import servers.sxshgps.SxshgpsServer;

/** Matching a position against the stored (encrypted) line points. */
@RunWith(RobolectricTestRunner.class)
public class DaoUtilsTest {
    private SqliteOpenHelper helper;
    private DaoSession daoSession;

    @Before
    public void setUp() throws Exception {
        helper = new SqliteOpenHelper(RuntimeEnvironment.getApplication(), "SXSHGPS");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        // 青藏线 along 36.6000N, 西宁线 111 m north of it; points about 45 m apart
        for (int i = 0; i < 3; i++) {
            insert("青藏线", "下", 12000 + 45 * i, 36.6000, 101.7 + 0.0005 * i);
            insert("西宁线", "上", 500 - 45 * i, 36.6010, 101.7 + 0.0005 * i);
        }
    }

    @After
    public void close() {
        helper.close();
    }

    private void insert(String line, String dir, long meters, double lat, double lng) throws Exception {
        daoSession.getPointsDao().insert(SxshgpsServer.point(line, dir, meters, lat, lng).toJavaObject(Points.class));
    }

    private LineDataBean match(double lat, double lng) {
        return (LineDataBean) DaoUtils.getallInfo(lat, lng, daoSession, RuntimeEnvironment.getApplication(),
                new ArrayList<>()).get("line");
    }

    @Test
    public void nearestPointWithin51mGivesItsLineAndMileage() {
        LineDataBean near = match(36.6002, 101.7005);
        assertEquals("青藏线", near.getLine_name());
        assertEquals(12.045, near.getMileage(), 1e-9);
        assertEquals(22.2, near.getDistance(), 0.5);

        LineDataBean other = match(36.6007, 101.7010);
        assertEquals("西宁线", other.getLine_name());
        assertEquals(0.41, other.getMileage(), 1e-9);

        assertNull(match(36.6020, 101.7005));
    }

    @Test
    public void positionOnAPointGivesItsLineAtNoDistance() {
        LineDataBean on = match(36.6000, 101.7005);
        assertEquals("青藏线", on.getLine_name());
        assertEquals(12.045, on.getMileage(), 1e-9);
        assertEquals(0, on.getDistance(), 1e-9);
    }

    @Test
    public void workPointAlarmsOnceWhenPassed() {
        LineDataBean workPoint = new LineDataBean();
        workPoint.setLine_name("青藏线");
        workPoint.setMileage(12.05);
        workPoint.setAlarm_distance(100);
        List<LineDataBean> workPoints = Collections.singletonList(workPoint);

        Map<String, Object> first = DaoUtils.getallInfo(36.6002, 101.7005, daoSession, RuntimeEnvironment.getApplication(), workPoints);
        assertEquals(workPoints, first.get("linelist"));
        assertEquals(1, workPoint.getRemind());
        Map<String, Object> again = DaoUtils.getallInfo(36.6002, 101.7005, daoSession, RuntimeEnvironment.getApplication(), workPoints);
        assertTrue(((List<?>) again.get("linelist")).isEmpty());
    }

    @Test
    public void specialLineCoversItsMileageRange() {
        daoSession.getSpecialLineDao().insert(new SpecialLine(null, "青藏", "青藏线", "QZ", 13.5, 14.0));
        assertTrue(DaoUtils.getSpectialLine(daoSession, "青藏线", 13.7));
        assertFalse(DaoUtils.getSpectialLine(daoSession, "青藏线", 14.1));
        assertFalse(DaoUtils.getSpectialLine(daoSession, "西宁线", 13.7));
    }
}
