package com.dorlavel.sxshgps_haixin_sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlavel.sxshgps_haixin_sdk.bean.LineDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import servers.sxshgps.SxshgpsServer;

@RunWith(RobolectricTestRunner.class)
public class SxshgpsSDKTest {
    private static final String IMEI = "860123456789012";
    private SxshgpsServer server;

    @Before
    public void startServer() throws Exception {
        server = new SxshgpsServer(0);
        server.start();
        System.setProperty("sxshgps.server.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("sxshgps.server.url");
        server.stop();
    }

    /** Registers with the server, loads the line data, turns positions into line|dir|K mileage, uploads. */
    @Test
    public void positionBecomesLineDirectionMileageAndIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<LineDataBean> beans = new CopyOnWriteArrayList<>();
        SxshgpsSDK.getInstance(app, new LineDataInfoListener() {
            @Override
            public void onLineDataInfo(LineDataBean lineDataBean) {
                beans.add(lineDataBean);
            }

            @Override
            public void onAlarmLineDataInfo(List<LineDataBean> lineDataBeans) {
            }
        }, IMEI, 1000);

        // device check (unknown, so a verification code first), then the line data download
        waitFor(10_000, () -> app.getSharedPreferences("SharedPreferences_Common", 0).contains("gis_version"));
        assertTrue(beans.stream().anyMatch(b -> b.getWrong_type() == 200));

        // the stand-in's line runs east along 36.6N from 101.7E (K12.000), points 2683 m / 54 apart;
        // these positions are 11 m north of three of them
        for (int s = 4; s <= 8; s += 2) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(36.6001);
            location.setLongitude(101.7 + 0.03 * s / 54);
            location.setTime(System.currentTimeMillis() + s * 1000L);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + s * 1_000_000_000L);
            shadowOf(locationManager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LineDataBean last = beans.get(beans.size() - 1);
        assertEquals(100, last.getWrong_type());
        assertEquals("青藏线|下|K12.397", last.getLine_name() + "|" + last.getDir() + "|K" + last.getMileage());

        // the first upload runs 30 s after the check
        waitFor(45_000, () -> !server.uploads().isEmpty());
        Map<String, String> upload = server.uploads().get(0);
        assertEquals(IMEI.substring(4), upload.get("phone"));
        JSONObject body = JSON.parseObject(upload.get("body"));
        assertEquals(36.6001, body.getDoubleValue("latitude"), 1e-9);
        assertEquals(101.7 + 0.03 * 8 / 54, body.getDoubleValue("longitude"), 1e-9);
    }

    private static void waitFor(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
