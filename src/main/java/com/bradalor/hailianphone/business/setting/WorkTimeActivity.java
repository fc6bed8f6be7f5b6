/*
 * Shows an attendance screen with a Baidu map and two duty items whose buttons post a check-in or
 * check-out record. On creation it builds the views, centres the map on the cached location,
 * registers a location broadcast receiver and fetches the attendance rule on a background task. A
 * successful rule reply fills the shared mFenceBean and draws the fence; any reply other than "-1"
 * then starts location updates. Each location broadcast moves the my-location marker and frames
 * the user together with the fence. A button press reads location and account values from
 * preferences and reports them, and the server reply sets the result on the matching duty item.
 */
package com.bradalor.hailianphone.business.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.net.FenceBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.ui.DutyItemView;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTimeActivity extends BaseActivityX {

    private final String TAG = "WorkTimeActivity";
    /**
     * The two record types are sent as both recordType and remarks, and are set as the button tags
     * so onClick can tell the buttons apart.
     */
    public static final String DUTY_TYPE_ON = "1";
    public static final String DUTY_TYPE_OFF = "2";

    private DutyItemView item_on, item_off;

    private Button onBn;
    private Button offBn;
    private TextView tv_tip;

    private Context mCtx;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * One instance is shared between getDutyRule, which fills it, and MyReceiver, which reads it
     * on every location broadcast.
     */
    private FenceBean mFenceBean = new FenceBean();
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(WorkTimeActivity.this, android.R.color.transparent);
        String model = Build.MODEL;
        Logger.d(TAG, "onCreateView model = " + model);
        int layoutView = R.layout.activity_work_time;
        // Any device model containing "D8" gets an alternate layout; initView looks up the same
        // view ids, so both layouts must define them.
        if (model.contains("D8")) {
            layoutView = R.layout.activity_work_time_d8;
        }
        setContentView(layoutView);
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().setStatusBarColor(
                Color.TRANSPARENT);

        mCtx = WorkTimeActivity.this;
        // initView must run before the receiver is registered and before getDutyRule, because both
        // use item_on, item_off, tv_tip and mBaiduMap.
        initView();

        // The system location switch check only shows a hint; setup continues either way.
        if(!Utils.isLocationSwitchOpen(this)){
            Toast.makeText(this, R.string.open_location_switch_msg, Toast.LENGTH_SHORT).show();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.map.location.receive");
        myReceiver = new MyReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        this.registerReceiver(myReceiver, intentFilter);

        WeakReference<Context> ctxWeak = new WeakReference<Context>(WorkTimeActivity.this);
        getDutyRule(ctxWeak.get());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The map fields are nulled after teardown, so a rule reply arriving late reaches
        // initMapView with a null mBaiduMap and draws nothing.
        unregisterReceiver(myReceiver);
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }


    private void refreshDutyState() {

    }

    /**
     * The back button returns at once. Every other view is treated as a duty button: tag "1" means
     * check-in and any other tag means check-out. Only check-in is guarded against a duplicate
     * record.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
            return;
        }

        // This reads the app's own location setting from SPSettingUtils, not the system switch
        // tested in onCreate; when it is off, nothing is reported.
        if (!SPSettingUtils.getLocationSwitch(mCtx)) {
            Toast.makeText(mCtx, R.string.duty_toast_location, Toast.LENGTH_SHORT).show();
            return;
        }

        String dutyType = DUTY_TYPE_ON;

        if (DUTY_TYPE_ON.equals(v.getTag())) {
            dutyType = DUTY_TYPE_ON;
            // When the check-in item already holds a record, the user is told by toast and speech,
            // the item is made visible, and no request is sent.
            if (item_on.isDuplicate()) {
                String text = getString(R.string.duty_toast_duplicate);
                Toast.makeText(mCtx, text, Toast.LENGTH_SHORT).show();
                HelpUtils.speakText(WorkTimeActivity.this, text, HelpUtils.TTS_TYPE_CUSTOM);
                item_on.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            dutyType = DUTY_TYPE_OFF;
        }

        GlobalVariable.TimeOP = true;
        Toast.makeText(mCtx, R.string.duty_toast_uploading, Toast.LENGTH_SHORT).show();

        // dutyType only ever holds one of the two constants, so the conditional passes it through
        // unchanged.
        reportRecord(mCtx, DUTY_TYPE_ON.equals(dutyType) ? DUTY_TYPE_ON : DUTY_TYPE_OFF);
    }

    private void initView() {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        item_on = (DutyItemView) findViewById(R.id.duty_item_on);
        item_off = (DutyItemView) findViewById(R.id.duty_item_off);

        // Storing the new account means the cached times are cleared only once per account switch.
        // This must run before restoreState so the items restore from the cleared preferences.
        String currentAccount = SPUtils.getUserId(WorkTimeActivity.this);
        String dutyAccount = SPUtils.getDutyAccount(WorkTimeActivity.this);
        if (!dutyAccount.equals(currentAccount)) {
            // 账号变化时，之前的考勤时间缓存数据不再有效
            SPUtils.setDutyPref(WorkTimeActivity.this, true, "");
            SPUtils.setDutyPref(WorkTimeActivity.this, false, "");
            SPUtils.setDutyAccount(WorkTimeActivity.this, currentAccount);
        }

        // The boolean selects which stored record each item restores: true for check-in, false for
        // check-out.
        item_on.restoreState(true);
        item_off.restoreState(false);

        // Both buttons share the id R.id.btn inside their own DutyItemView, so each is found
        // through its item and told apart by its tag.
        onBn = (Button) item_on.findViewById(R.id.btn);
        onBn.setTag(DUTY_TYPE_ON);
        offBn = (Button) item_off.findViewById(R.id.btn);
        offBn.setTag(DUTY_TYPE_OFF);

        mMapView = (MapView) findViewById(R.id.baidu_map);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // Hides the map's child at index 1 when it is an ImageView or ZoomControls, and pads the
        // child at index 2 by 100 px at the bottom. Any exception is swallowed, so a different
        // child layout does not stop setup.
        try {
            View child = mMapView.getChildAt(1);
            if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
                child.setVisibility(View.INVISIBLE);

            }
            mMapView.getChildAt(2).setPadding(0, 0, 0, 100);
        } catch (Exception e) {
        }
        // Compass, tilt and rotation are turned off and the scale control is hidden, leaving a
        // flat, north-up map.
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mMapView.showScaleControl(false);
        refresBaiduhMap();
    }

    private void refresBaiduhMap() {

        Logger.d(TAG, "refresBaiduhMap");
        // The cached latitude and longitude must be numeric strings; Double.valueOf throws
        // otherwise, and nothing here catches it. The map animates to that point at zoom 17.
        LatLng ll = new LatLng(Double.valueOf(SPUtils.getLocationLatitude(mCtx)), Double.valueOf(SPUtils.getLocationLongitude(mCtx)));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(17.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    }

    /**
     * Builds the form parameters from cached account and location preferences and posts them
     * through NetManager. The callback then reports the outcome by toast and speech and updates
     * the matching duty item.
     */
    private void reportRecord(final Context context, final String timeType) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("userId", SPUtils.getUserId(context));
        params.put("userName", SPUtils.getUserName(context));
        params.put("imei", Utils.getIMEI(context));
        params.put("longitude", SPUtils.getLocationLongitude(context));
        params.put("latitude", SPUtils.getLocationLatitude(context));
        String address = SPUtils.getLocationAddress(context);
        Log.i(TAG, "getSOSRecord: address:" + address);
        String str_country = SPUtils.getLocationCountry(context);
        String str_provionce = SPUtils.getLocationProvince(context);
        String str_city = SPUtils.getLocationCity(context);
        String str_district = SPUtils.getLocationDistrict(context);
        // Removes the country, province, city and district names, wherever they occur, so only the
        // local part of the address is sent. For example, with province "P", city "Q" and address
        // "PQ Road 5", the result is " Road 5".
        for (String s : new String[]{
                str_country, str_provionce, str_city, str_district}) {
            if (address != null && address.contains(s)) {
                address = address.replace(s, "");
            }
        }
        // When the duty_tx_community text is found, the address is cut to start two characters
        // after its position, provided something remains. For example, "XYZW" with a match at
        // index 1 gives substring(3), which is "W".
        String str_community = getString(R.string.duty_tx_community);
        int index = address.indexOf(str_community);
        if (index >= 0 && address.length() > index + 2) {
            address = address.substring(index + 2);
        }
        // An address left empty after trimming is replaced by a fixed placeholder, so the server
        // never receives an empty address.
        if (TextUtils.isEmpty(address)) {
            address = "未知";
        }

        params.put("address", address);
        params.put("province", str_provionce);
        params.put("city", str_city);
        params.put("district", str_district);
        params.put("describe", SPUtils.getLocationDescribe(context));
        params.put("recordType", timeType);
        params.put("remarks", timeType);
        NetManager.getInstance(context)
                .reportRecord(params, new ReqCallBack<RequestResult>() {

                    @Override
                    public void onReqSuccess(Response<RequestResult> result) {
                        // Only HTTP 200 with a body is parsed. Any other response shows the
                        // network-failure text with suffix "(078)", while a transport failure uses
                        // "(079)", so the two cases can be told apart.
                        if (result.code() == 200 && result.body() != null) {
                            LogUtils.d("duty %s %s", result.body().getResult(), result.body()
                                    .getMsg());
                            // Only result "000" counts as success. Any other result except "-101"
                            // still updates the item, with success false and the server's message.
                            boolean success = "000".equals(result.body().getResult());
                            if (!"-101".equals(result.body().getResult())) {
                                // A refusal other than out of range is told in the server's own words.
                                String text = success ? getString(DUTY_TYPE_ON.equals(timeType) ? R.string.duty_success : R.string.duty_success2)
                                        : result.body().getMsg();
                                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                                HelpUtils.speakText(context, text, HelpUtils.TTS_TYPE_CUSTOM);
                                // The time stored on the item is the device clock when the reply
                                // arrives, not when the request was sent.
                                if (DUTY_TYPE_ON.equals(timeType)) {
                                    item_on.setResult(success, true, System.currentTimeMillis(), result.body()
                                            .getMsg());
                                } else {
                                    item_off.setResult(success, false, System.currentTimeMillis(), result.body()
                                            .getMsg());
                                }
                            } else {
                                // This branch shows the duty_fail_loc_exceed text and leaves both
                                // duty items unchanged.
                                String text = getString(R.string.duty_fail_loc_exceed);
                                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                                HelpUtils.speakText(context, text, HelpUtils.TTS_TYPE_CUSTOM);
                            }

                        } else {
                            // 考勤上传失败
                            Toast.makeText(context, context.getString(R.string.net_request_fail) + "(078)", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Toast.makeText(context, context.getString(R.string.net_request_fail) + "(079)", Toast.LENGTH_SHORT).show();
                    }

                });

    }

    /**
     * When no LocationService instance exists, the service is started. Otherwise the running
     * instance is asked to start locating and to request a fix. Location broadcasts are handled by
     * the receiver registered in onCreate.
     */
    private void startLocationService() {
        //定位
        if (LocationService.instance() == null) {
            LogUtils.d(" LocationService.instance()==null");
            final Intent locIntent = new Intent(mCtx, LocationService.class);
            startService(locIntent);
        } else {
            LocationService.instance().startLocation();
            LocationService.instance().requestLocation();
            LogUtils.d("LocationService.instance()!=null");
        }
    }

    private void stopLocationService() {
        final Intent locIntent = new Intent(this, LocationService.class);
        stopService(locIntent);
    }

    /**
     * The URL scheme follows the HTTPS setting, and the host and port come from preferences.
     * userId, token and groupId are posted off the main thread, and the reply is handled in
     * onPostExecute on the main thread.
     */
    private void getDutyRule(final Context context) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String serverURL = (SPSettingUtils.getUseHttps(context) ? "https://" : "http://") + SPUtils.getServerIp(context) + ":" + SPUtils
                        .getServerPort(context)
                        + "/attend/leader/getAttendRule";
                List<BasicNameValuePair> paramsList;
                paramsList = new ArrayList<BasicNameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(context)));
                paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(context)));
                paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(context)));
                return HttpUtils.doPost(serverURL, paramsList);
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtils.d("getDutyRule " + result);
                // When the request helper returns "-1", both items are disabled, the 404 tip is
                // shown, and location updates are not started.
                if ("-1".equals(result)) {
                    item_on.setItemDisable();
                    item_off.setItemDisable();
                    tv_tip.setText(R.string.duty_tv_404);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("result");
                        // On "000", the tip shows the rule name and the fence fields are copied
                        // from "obj" before the fence is drawn.
                        if ("000".equals(code)) {
                            JSONObject jsonObject = json.getJSONObject("obj");
                            tv_tip.setText(jsonObject.optString("attendName"));


                            // optString yields an empty string for a missing key, so these fields
                            // are never null. An empty circle value would make Double.valueOf
                            // throw later when the circle is drawn.
                            mFenceBean.setFenceType(jsonObject.optString("rangeType"));
                            mFenceBean.setCirclePointLat(jsonObject.optString("circlePointLat"));
                            mFenceBean.setCirclePointLng(jsonObject.optString("circlePointLng"));
                            mFenceBean.setCircleRadius(jsonObject.optString("circleRadius"));
                            mFenceBean.setRectPoints(jsonObject.optString("rectPoints"));
                            mFenceBean.setPlygonPoints(jsonObject.optString("plygonPoints"));

                            initMapView(mFenceBean);
                        } else {
                            // Any other result code disables both items, and "35805" also replaces
                            // the tip with the no-data text.
                            item_on.setItemDisable();
                            item_off.setItemDisable();
                        }
                        if ("35805".equals(code)) {
                            tv_tip.setText(R.string.duty_tv_no_data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e("checkDutyRule " + e.toString());
                    } finally {
                        // Being in finally, location updates start after every reply except "-1",
                        // including replies that fail to parse.
                        startLocationService();
                    }
                }
            }
        }.

                execute();
    }

    /**
     * Fence type "0" draws nothing, "1" draws a circle, "2" draws a polygon from the rect points,
     * and any other value draws a polygon from the polygon points. Both shapes use a translucent
     * red fill and stroke.
     */
    private void initMapView(FenceBean fenceBean) {
        if (mBaiduMap == null) {
            return;
        }
        String fenceType = fenceBean.getFenceType();
        LogUtils.d("[initMapView]fenceType="+fenceType);
        if("0".equals(fenceType)){

        }else if("1".equals(fenceType)){
            LatLng center = new LatLng(Double.valueOf(fenceBean.getCirclePointLat()),Double.valueOf(fenceBean.getCirclePointLng()));
            double r = Double.valueOf(fenceBean.getCircleRadius());
            // The radius is truncated to whole metres; for example, "150.7" becomes 150.
            int rInt = new Double(r).intValue();

            CircleOptions circleOptions = new CircleOptions().center(center)
                    .radius(rInt).fillColor(0x45FF0000)
                    .stroke(new Stroke(2, 0xAAFD1515));

            mBaiduMap.addOverlay(circleOptions);
        }else {
            String point;
            if("2".equals(fenceType)) {
                point = fenceBean.getRectPoints();
            }else{
                point = fenceBean.getPlygonPoints();
            }
            LogUtils.d("[initMapView]point="+point);
            if(TextUtils.isEmpty(point)){
                return;
            }
            // The points string is a flat comma list of alternating longitude and latitude. For
            // example, "120.1,36.0,120.2,36.1" yields (36.0, 120.1) and (36.2, 120.2)... more
            // precisely (36.0, 120.1) and (36.1, 120.2). A trailing odd value is dropped, and a
            // pair that fails to parse is logged and skipped.
            String[] pointArray = point.split(",");
            if(pointArray == null){
                return;
            }

            List<LatLng> points = new ArrayList<LatLng>();
            for(int i = 0;i<pointArray.length-1;i++){
                try {
                    if (i % 2 == 0) {
                        double longitude = Double.valueOf(pointArray[i]);
                        double latitude = Double.valueOf(pointArray[i + 1]);
                        LatLng latlng = new LatLng(latitude, longitude);
                        points.add(latlng);
                    }
                }catch (Exception e){
                    LogUtils.d("[initMapView]Exception="+e);
                }

            }

            // The polygon is built from whichever pairs parsed successfully.
            PolygonOptions mPolygonOptions = new PolygonOptions()
                    .points(points)
                    .fillColor(0x45FF0000)
                    .stroke(new Stroke(5, 0xAAFD1515));

            mBaiduMap.addOverlay(mPolygonOptions);
        }
    }


    /**
     * An inner class, so it reads the activity's map and fence fields directly. It runs on each
     * broadcast with the "com.android.map.location.receive" action.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.map.location.receive")) {
                BDLocation location = intent.getParcelableExtra("location");
                LogUtils.d("worktime location onReceiveLocation:" + location);
                // Broadcasts with no location, or arriving after the map view has been destroyed,
                // are ignored.
                if (location == null || mMapView == null) {
                    LogUtils.d("worktime location onReceive is null");
                    return;
                }

                LatLng current_pos;
                LatLng fence_pos;
                LatLngBounds latlngBounds;

                String fenceType = mFenceBean.getFenceType();
                // With no fence, the map centres on the user at zoom 17 and returns before the
                // my-location marker is updated.
                if ("0".equals(fenceType)) {
                    current_pos = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(current_pos).zoom(17.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    return;
                } else {
                    // fence_pos is the reference point of the fence: the circle centre for type
                    // "1", or the centre of the bounds of the rect or polygon points.
                    fence_pos = new LatLng(0, 0);

                    if ("1".equals(fenceType)) {
                        fence_pos = new LatLng(Double.valueOf(mFenceBean.getCirclePointLat()), Double.valueOf(mFenceBean.getCirclePointLng()));
                    } else {
                        String point;
                        if ("2".equals(fenceType)) {
                            point = mFenceBean.getRectPoints();
                        } else {
                            point = mFenceBean.getPlygonPoints();
                        }
                        LogUtils.d("[initMapView]point=" + point);
                        // An empty points string returns early, so neither the marker nor the
                        // camera moves for this fix.
                        if (TextUtils.isEmpty(point)) {
                            return;
                        }
                        String[] pointArray = point.split(",");
                        if (pointArray == null) {
                            return;
                        }

                        List<LatLng> points = new ArrayList<LatLng>();
                        for (int i = 0; i < pointArray.length - 1; i++) {
                            try {
                                if (i % 2 == 0) {
                                    double longitude = Double.valueOf(pointArray[i]);
                                    double latitude = Double.valueOf(pointArray[i + 1]);
                                    LatLng latlng = new LatLng(latitude, longitude);
                                    points.add(latlng);
                                }
                            } catch (Exception e) {
                                LogUtils.d("[initMapView]Exception=" + e);
                            }

                        }

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        latlngBounds = builder.include(points).build();
                        fence_pos = latlngBounds.getCenter();
                    }
                }
                //百度地图中我的位置
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                // The accuracy circle of the marker uses the radius reported with the fix.
                mBaiduMap.setMyLocationData(locData);


                // The camera is framed on the bounds of the user and the fence point. If the
                // padded call throws, a version sized to the map view's width and height is used
                // instead.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                List<LatLng> locList = new ArrayList<LatLng>();
                current_pos = new LatLng(location.getLatitude(), location.getLongitude());
                locList.add(current_pos);
                locList.add(fence_pos);
                builder.include(locList);
                latlngBounds = builder.build();
                try {
                    MapStatusUpdate us = MapStatusUpdateFactory.newLatLngBounds(latlngBounds,100,100,100,300);
                    mBaiduMap.animateMapStatus(us);
                }catch (Exception e){
                    MapStatusUpdate us = MapStatusUpdateFactory.newLatLngBounds(latlngBounds,mMapView.getWidth(),mMapView.getHeight());
                    mBaiduMap.animateMapStatus(us);
                }

                // The distance is in metres. When it is strictly between 0 and 10000, a second
                // animation centres on the user at zoom 17 and replaces the framing. For example,
                // 250 m centres on the user, while 12 km or exactly 0 keeps the framing.
                double meter = DistanceUtil.getDistance(current_pos, fence_pos);
                LogUtils.d("meter=" + meter);
                if (meter < 0) {
                    return;
                }
                if (meter < 10000 && meter > 0) {
                    MapStatus.Builder statusBuilder = new MapStatus.Builder();
                    statusBuilder.target(current_pos).zoom(17.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
                }

                LogUtils.d("mBaiduMap.animateMapStatus");
            }
        }
    }
}
