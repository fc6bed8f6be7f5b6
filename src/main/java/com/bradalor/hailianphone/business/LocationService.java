package com.bradalor.hailianphone.business;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.bradalor.hailianphone.common.Const;
import com.bradalor.hailianphone.common.UrlConst;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LocationUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import hisense.phone.monitor.utils.CommonUtils;

/**
 * Keeps the device position: a Baidu location client (LocationUtils, interval from the server
 * setting) whose fixes are stored in SPUtils/CommonUtils, reported to /loc/leader/reportLoc and
 * broadcast as Const.MapLocation with the BDLocation in the extra "location" (a failed fix is
 * broadcast as Const.MapLocationError). When the Baidu client gives nothing, callers upload the
 * platform's last known fix through gpsUpload(androidGpsLocation()).
 */
public class LocationService extends Service {
    private static final String TAG = "Location";
    private static LocationService mInstance;

    /**
     * Set by every Baidu fix; HelpUtils clears it to see whether the next fix arrives.
     */
    public boolean isBDLocRun = false;

    private LocationUtils mLocationUtils;
    private final ExecutorService mReportExecutor = Executors.newSingleThreadExecutor();

    private final BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || !isValidFix(location)) {
                Logger.d(TAG, "[LocationService] location failed");
                sendBroadcast(new Intent(Const.MapLocationError));
                return;
            }
            isBDLocRun = true;
            saveLocation(location);
            Intent intent = new Intent(Const.MapLocation);
            intent.putExtra("location", location);
            sendBroadcast(intent);
            reportLocation();
        }
    };

    public static LocationService instance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mLocationUtils = LocationUtils.getInstantce(getApplicationContext());
        mLocationUtils.registerListener(mListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLocation();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopLocation();
        mLocationUtils.unregisterListener(mListener);
        mReportExecutor.shutdown();
        mInstance = null;
        super.onDestroy();
    }

    /**
     * Applies the current location type and interval, then starts the client (or asks a running
     * one for a fix).
     */
    public void startLocation() {
        mLocationUtils.setLocationDefaultOption();
        mLocationUtils.start();
    }

    public void requestLocation() {
        mLocationUtils.start();
    }

    public void stopLocation() {
        mLocationUtils.stop();
    }

    /**
     * The last fix's description, else its address.
     */
    public String getEventAddress() {
        String describe = SPUtils.getLocationDescribe(this);
        return describe != null && describe.length() > 0 ? describe : SPUtils.getLocationAddress(this);
    }

    /**
     * The platform's last known position, GPS first, then network; null without permission or fix.
     */
    public Location androidGpsLocation() {
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Stores and reports a platform fix; a null fix is dropped.
     */
    public void gpsUpload(Location location) {
        if (location == null) {
            Logger.d(TAG, "[LocationService] gpsUpload no android location");
            return;
        }
        SPUtils.setLocationLongitude(this, String.valueOf(location.getLongitude()));
        SPUtils.setLocationLatitude(this, String.valueOf(location.getLatitude()));
        SPUtils.setLocationRadius(this, String.valueOf(location.getAccuracy()));
        SPUtils.setLocationTime(this, System.currentTimeMillis());
        CommonUtils.setLocationLongitude(this, String.valueOf(location.getLongitude()));
        CommonUtils.setLocationLatitude(this, String.valueOf(location.getLatitude()));
        reportLocation();
    }

    /**
     * Tells the user when GPS is switched off; returns whether it is on.
     */
    public boolean checkGPSOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean open = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!open) {
            Toast.makeText(context, "GPS未开启，请打开GPS定位", Toast.LENGTH_SHORT).show();
        }
        return open;
    }

    private static boolean isValidFix(BDLocation location) {
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
    }

    private void saveLocation(BDLocation location) {
        SPUtils.setLocationLongitude(this, String.valueOf(location.getLongitude()));
        SPUtils.setLocationLatitude(this, String.valueOf(location.getLatitude()));
        SPUtils.setLocationRadius(this, String.valueOf(location.getRadius()));
        String address = location.getAddrStr();
        SPUtils.setLocationAddress(this, address == null ? "" : address.replace("中国", ""));
        SPUtils.setLocationTime(this, System.currentTimeMillis());
        SPUtils.setLocationCountry(this, location.getCountry());
        SPUtils.setLocationProvince(this, location.getProvince());
        SPUtils.setLocationCity(this, location.getCity());
        SPUtils.setLocationDistrict(this, location.getDistrict());
        SPUtils.setLocationDescribe(this, location.getLocationDescribe());
        CommonUtils.setLocationLongitude(this, String.valueOf(location.getLongitude()));
        CommonUtils.setLocationLatitude(this, String.valueOf(location.getLatitude()));
        CommonUtils.setLocationDescribe(this, location.getLocationDescribe());
        CommonUtils.setLocationDistrict(this, location.getDistrict());
    }

    /**
     * Posts the stored position to the server, one request at a time, when logged in.
     */
    private void reportLocation() {
        final String userId = SPUtils.getUserId(this);
        if (userId == null || userId.length() == 0 || mReportExecutor.isShutdown()) {
            return;
        }
        final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(this)));
        params.add(new BasicNameValuePair("token", SPUtils.getToken(this)));
        params.add(new BasicNameValuePair("posInfo_longitude", SPUtils.getLocationLongitude(this)));
        params.add(new BasicNameValuePair("posInfo_latitude", SPUtils.getLocationLatitude(this)));
        params.add(new BasicNameValuePair("posInfo_address", SPUtils.getLocationAddress(this)));
        params.add(new BasicNameValuePair("posInfo_province", SPUtils.getLocationProvince(this)));
        params.add(new BasicNameValuePair("posInfo_city", SPUtils.getLocationCity(this)));
        params.add(new BasicNameValuePair("posInfo_district", SPUtils.getLocationDistrict(this)));
        params.add(new BasicNameValuePair("posInfo_describe", SPUtils.getLocationDescribe(this)));
        final String url = (SPSettingUtils.getUseHttps(this) ? "https://" : "http://") + SPUtils.getServerIp(this) + ":" + SPUtils.getServerPort(this)
                + UrlConst.URL_REPORT_LOCATION;
        mReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils.doPost(url, params);
            }
        });
    }
}
