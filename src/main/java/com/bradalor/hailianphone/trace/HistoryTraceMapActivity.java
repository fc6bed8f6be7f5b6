/*
 * Shows one user's recorded location trace for a chosen day on a Baidu map and replays it with a
 * moving marker. Seven day buttons (today and the six days before) each set mSelectedDayInMills
 * and request that day's points between its local midnights through NetManager. Location
 * broadcasts recenter the map, and while today is chosen they re-request today's trace. A
 * successful response is drawn by initHistoryTrace and then armed for playback by initWire and
 * startWire. During playback cav runs a Timer that steps the marker along points interpolated by
 * addLatLng, chaining one segment per pair of trace points, and posts to myHandler for recentering
 * and for the end of the replay. The seek bar and the playback timer share index, routeIndex and
 * playPosition.
 */
package com.bradalor.hailianphone.trace;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.net.BusiMapUserTrace;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestHistoryTraceResult;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback state is shared between the UI thread and the Timer thread of cav through plain fields,
 * so any change to index, cav_index, routeIndex or STATE affects both the play button logic and
 * the running timer task.
 */
public class HistoryTraceMapActivity extends AppCompatActivity {
    private static final String TAG = "HistoryTraceMapActivity";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MyLocationData locData;
    private TextView userId, userName;
    private LinearLayout baidumap_infowindow;
    private Context mContext;
    private InfoWindow mInfoWindow;
    private MarkerOnInfoWindowClickListener markerListener;
    /**
     * The markerListener info-window handler hides the info window when it is clicked.
     */
    private boolean single = false;
    private double locateLongitude = 0;
    private double locateLatitude = 0;
    LocationResultReceiver mLocReceiver;
    boolean isFirstLoc = true;

    ArrayList<BusiMapUserTrace> userTraceList = new ArrayList<>();

    private ToggleButton mDayBefore6Day;
    private ToggleButton mDayBefore5Day;
    private ToggleButton mDayBefore4Day;
    private ToggleButton mDayBefore3Day;
    private ToggleButton mDayBefore2Day;
    private ToggleButton mDayBefore1Day;
    private ToggleButton mDayToday;
    private TextView mDoubleSpeed;

    ArrayList<ToggleButton> mButtonsArray = new ArrayList<ToggleButton>(){};

    ArrayList<String> mButtonsTextArray = new ArrayList<String>(){};

    /**
     * Starts at the current time, so today counts as the chosen day until a day button is clicked;
     * the location receiver compares this against today's midnight.
     */
    private long mSelectedDayInMills = System.currentTimeMillis();

    // 百度地图
// 地图中轨迹存储对象
    private List<com.baidu.mapapi.model.LatLng> runPoints = new ArrayList<>();
    private List<BitmapDescriptor> runBitmap = new ArrayList<>();
    // 当前的车辆位置
    int index;
    Marker marker;

    /**
     * STATE 1 means idle or paused, so the button shows play; STATE 2 means the timer is running
     * and the button shows stop.
     */
    private int STATE = 1;
    /**
     * Period in milliseconds of the playback timer: 50 at 1X and 20 at 2X. It is read only when
     * cav schedules a segment, so a change applies from the next segment on.
     */
    private int timeSize = 50;
    /**
     * Set to 1 by myHandler once a replay has reached the last point; the next play click clears
     * it and starts over from the first segment.
     */
    private int STOP_STATE = 0;

    // 自定义车辆Marker
    private final int icon = R.drawable.trace_start;
    private String mUserId;

    //播放所用点，用做标尺
    private com.baidu.mapapi.model.LatLng playPosition = null;
    //拖拽进度条时所在的位置（在路线中的位置）
    private int routeIndex;
    /**
     * Mirrors the seek bar's last progress value.
     */
    int playProgress;
    private ImageButton btnStart;
    private SeekBar progressBar;

    List<com.baidu.mapapi.model.LatLng> points = new ArrayList<com.baidu.mapapi.model.LatLng>();
    /**
     * Looks up the trace record behind a tapped marker by the marker's position, filled in the
     * same loop that builds points.
     */
    HashMap<com.baidu.mapapi.model.LatLng, BusiMapUserTrace> mHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the layout is
        // inflated.
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_history_trace_map);
        Intent intent = getIntent();
        // The caller must pass a userId extra; it becomes searchUserId in the trace request, and
        // when it is null the signed-in user's own id is used instead.
        mUserId = intent.getExtras().getString("userId");
        Logger.d(TAG, "userid=" + mUserId);

        mMapView = (MapView) findViewById(R.id.baidu_map);
        userName = (TextView) findViewById(R.id.user_name);
        userId = (TextView) findViewById(R.id.user_id_info);
        btnStart = (ImageButton) findViewById(R.id.btn_bmap_start);
        progressBar = (SeekBar) findViewById(R.id.progressBarHorizontal);
        // The info-window layout is inflated once here and reused for every marker tap;
        // createInfoWindow caches its text views in the view's tag.
        baidumap_infowindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow, null);

        // Lays content out under a transparent status bar with dark status icons, so the map fills
        // the screen behind it.
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Hides the MapView's second child when it is an image or a zoom control and lifts its
        // third child by 100 px; any exception, such as a missing child, is swallowed so layout
        // tweaks never stop the screen from opening.
        try {
            View child = mMapView.getChildAt(1);
            if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
                child.setVisibility(View.INVISIBLE);
            }
            mMapView.getChildAt(2).setPadding(0, 0, 0, 100);
        } catch (Exception e) {
        }
        ImageView finishView = (ImageView) findViewById(R.id.baidu_map_back);
        finishView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HistoryTraceMapActivity.this.finish();
            }
        });
        if (!Utils.isLocationSwitchOpen(HistoryTraceMapActivity.this)) {
            Toast.makeText(HistoryTraceMapActivity.this, R.string.open_location_switch_msg, Toast.LENGTH_SHORT).show();
        }
        mLocReceiver = new LocationResultReceiver();
        // When the service is not running yet, starting it is left to produce fixes on its own;
        // otherwise location is restarted and one fix requested, and either way results come back
        // as the broadcast registered below.
        if (LocationService.instance() == null) {
            Logger.d(TAG, " LocationService.instance()==null");
            Intent locIntent = new Intent(mContext, LocationService.class);
            startService(locIntent);
        } else {
            LocationService.instance().startLocation();
            LocationService.instance().requestLocation();
            Logger.d(TAG, "LocationService.instance()!=null");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.map.location.receive");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(mLocReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(mLocReceiver, intentFilter);

        mDoubleSpeed = findViewById(R.id.double_speed_text);
        mDoubleSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 1X and 2X by rewriting timeSize; the label text itself is the
                // state.
                if (mDoubleSpeed.getText().equals("1X")) {
                    mDoubleSpeed.setText("2X");
                    timeSize = 20;
                } else {
                    mDoubleSpeed.setText("1X");
                    timeSize = 50;
                }
            }
        });
        // Order matters: initWire needs btnStart and progressBar found above, and initSeekBar
        // reads runPoints after initWire has cleared it.
        initDayBtn();
        initWire();
        initSeekBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        mMapView.onResume();
        // Runs on every resume, so the map reference, map type and click handlers are re-applied
        // each time the activity returns.
        initMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void initSeekBar() {
        // Uses the point count at the time of the call; startWire resets the maximum once a trace
        // has loaded.
        progressBar.setMax(runPoints.size());

        progressBar.setProgress(0);
        playProgress = progressBar.getProgress();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                playProgress = progress;
                Logger.d(TAG, "移动的进度为：" + progress);
                int selectIndex = 0;
                // Because progress is an int, the half-step test never passes and selectIndex
                // equals progress, clamped to the last point; with 12 points, progress 12 selects
                // index 11.
                if (runPoints != null && runPoints.size() > 0) {
                    float seachPoi = (float) progress;
                    if (seachPoi - (int) seachPoi > (float) 0.5) {
                        selectIndex = (int) seachPoi + 1;
                    } else {
                        selectIndex = (int) seachPoi;
                    }
                    if (selectIndex >= runPoints.size() - 1)
                        selectIndex = runPoints.size() - 1;
                }
                // routeIndex tells the running timer that the user has jumped ahead, so cav moves
                // the marker to playPosition and skips the index forward when the segment ends.
                routeIndex = selectIndex;
                Logger.d(TAG, "实际选择的下标为：" + routeIndex);
                playPosition = runPoints.get(selectIndex);
                // The marker jumps to the chosen trace point at once, whether or not playback is
                // running.
                drawMapMarkView();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        markerListener = new MarkerOnInfoWindowClickListener();
        // Tapping empty map closes any open marker info window.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.baidu.mapapi.model.LatLng latLng) {
                mBaiduMap.hideInfoWindow();
            }
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });
    }

    /**
     * Returns today's local midnight in epoch milliseconds.
     */
    private long getTodayMillim() {//获取当天起始时间戳ms
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public class LocationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each fix shows the blue location dot with its accuracy radius and animates the map
            // to it at zoom 17.
            if (intent.getAction().equals("com.android.map.location.receive")) {
                BDLocation location = (BDLocation) intent.getParcelableExtra("location");
                if (location == null || mMapView == null) {
                    Logger.i(TAG, "location onReceive is null");
                    return;
                }
                locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                Logger.i(TAG, "historyTrace location onReceive");
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                // Stored in fields so the Runnable below can read the latest fix.
                singleLatitude = location.getLatitude();
                singleLongitude = location.getLongitude();
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(17.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // While today is the chosen day, every received fix re-requests today's trace,
                // from local midnight up to the moment of receipt; an earlier chosen day stays.
                final long startTime = getTodayMillim();
                final long endTime = System.currentTimeMillis();
                // For any earlier day the receiver only recenters; the chosen day's trace stays on
                // screen.
                if (mSelectedDayInMills < startTime)
                    return;
                Runnable runnable = new Runnable(){
                    @Override
                    public void run() {
                        LatLng baiduCoord = new LatLng(singleLatitude, singleLongitude);
                        MapStatus.Builder builders = new MapStatus.Builder();
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
                        getHistoryTrace(startTime,endTime);
                    }
                };
                // The request is issued from a new thread for every received fix, so frequent
                // fixes produce repeated trace queries.
                new Thread(runnable).start();
            }
        }
    }

    private double singleLatitude, singleLongitude;

    /**
     * Queries the server for searchUserId's points between startTime and endTime in epoch
     * milliseconds, authenticated by the stored user id, token and company id.
     */
    private void getHistoryTrace(long startTime, long endTime) {
        Map<String, String> params = new HashMap<>();
        // A null mUserId falls back to the signed-in user, so the screen then shows the caller's
        // own trace.
        if (mUserId != null) {
            params.put("searchUserId", mUserId);
        } else {
            params.put("searchUserId", SPUtils.getUserId(mContext));
        }
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));

        NetManager.getInstance(mContext).historyTraceQurey(params, new ReqCallBack<RequestHistoryTraceResult>() {
            @Override
            public void onReqSuccess(Response<RequestHistoryTraceResult> response) {
                Logger.d(TAG, "getHistrotyTrace onReqSuccess response = " + response);
                // Only HTTP 200 with a body is treated as an answer; any other response, or
                // onReqFailed, shows the network failure toast and leaves the map as it was.
                if (response != null && response.code() == 200 && response.body() != null) {
                    RequestHistoryTraceResult body = response.body();
                    // Playback is reset before the list is replaced, which stops a running timer
                    // that still indexes the old list.
                    initWire();
                    if(userTraceList != null){
                        userTraceList.clear();
                    }
                    // A result of "000" marks success; any other result shows the server's message
                    // and keeps the cleared state.
                    if ("000".equals(body.getResult())) {
                        userTraceList = response.body().getTraceList();
                        Logger.d(TAG, "RESPONSE_RESULT_CODE_SUCCESS->userTraceList="+userTraceList);
                        if (userTraceList != null && userTraceList.size() > 0) {
                            // The header shows the id and name of the first record, on the premise
                            // that all records belong to the same user.
                            userId.setText("(" + userTraceList.get(0).getId() + ")");
                            userName.setText(userTraceList.get(0).getName());
                            // Drawing comes first, then initWire resets playback and startWire
                            // builds runPoints from the new list and places the start marker.
                            initHistoryTrace(userTraceList);
                            initWire();
                            startWire();
                        } else {
                            // An empty day clears every overlay so the previous day's trace does
                            // not linger.
                            mBaiduMap.clear();
                            Toast.makeText(mContext, getString(R.string.no_history_trace), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext,
                            getString(R.string.net_request_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Logger.d(TAG, "getHomeMenuList onReqFailed s = " + errorMsg);
                Toast.makeText(mContext,
                        getString(R.string.net_request_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Redraws the whole trace: clears the map, parses each record's coordinate strings into
     * points, joins two or more points with a 10 px line, puts a dot marker on each point and
     * zooms to their bounds.
     */
    private void initHistoryTrace(ArrayList<BusiMapUserTrace> tracelist) {
        BitmapDescriptor itemMark = BitmapDescriptorFactory.fromResource(R.drawable.trace_point);
        BitmapDescriptor markStart = BitmapDescriptorFactory.fromBitmap(Utils.drawableToBitmap(mContext.getDrawable(R.drawable.trace_start)));

        // Clearing the map also removes the playback marker, which startWire then recreates.
        mBaiduMap.clear();

        if (points != null) {
            points.clear();
        }
        if (mHashMap != null) {
            mHashMap.clear();
        }
        for (BusiMapUserTrace trace : tracelist) {
            // Coordinates arrive as strings; a value that is not a number throws
            // NumberFormatException here.
            double longitude = Double.valueOf(trace.getLongitude());
            double latitude = Double.valueOf(trace.getLatitude());

            com.baidu.mapapi.model.LatLng point = new com.baidu.mapapi.model.LatLng(latitude, longitude);
            points.add(point);
            mHashMap.put(point, trace);
        }
        // A line needs at least two points, so a single-point day shows only its dot marker.
        if (points.size() > 1) {
            OverlayOptions mOverlayOptions = new PolylineOptions().width(10).color(0xFFFFBC97).points(points);
            Polyline polyline = (Polyline) mBaiduMap.addOverlay(mOverlayOptions);
        }
        if (points.size() > 0) {
            for (com.baidu.mapapi.model.LatLng curPoint : points) {
                OverlayOptions option = new MarkerOptions()
                        .icon(itemMark).position(curPoint);
                mBaiduMap.addOverlay(option);
            }
            // Any tapped marker whose position is not in mHashMap, such as the playback marker
            // between trace points, is consumed without showing anything.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker poiMarker) {
                    LatLng ll = poiMarker.getPosition();
                    BusiMapUserTrace trace = mHashMap.get(ll);
                    if (trace == null) {
                        return true;
                    }
                    createInfoWindow(baidumap_infowindow, trace);
                    // The window is built from the shared layout and drawn 47 px above the point;
                    // clicking it hides it again via markerListener.
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory
                            .fromView(baidumap_infowindow), ll, -47,
                            markerListener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    return true;
                }
            });
        }
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        LatLngBounds latlngBounds = boundBuilder.include(points).build();
        // The four padding values keep the trace clear of the screen edges and of the controls at
        // the bottom; if that update throws, the overload taking the MapView's width and height is
        // used instead.
        try {
            MapStatusUpdate us = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, 100, 100, 100, 300);
            mBaiduMap.animateMapStatus(us);
        } catch (Exception e) {
            MapStatusUpdate us = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(), mMapView.getHeight());
            mBaiduMap.animateMapStatus(us);
        }
    }

    private final class MarkerOnInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick() {
            mBaiduMap.hideInfoWindow();
        }
    }

    /**
     * Places the playback marker at playPosition, creating it on first use and otherwise moving it
     * with an animation, and keeps it above the trace dots.
     */
    private void drawMapMarkView() {
        if (playPosition != null) {
            if (marker == null) {
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.trace_start);
                OverlayOptions option = new MarkerOptions().position(playPosition).icon(bitmap);
                marker = (Marker) mBaiduMap.addOverlay(option);
            } else {
                marker.setPosition(playPosition);
                marker.startAnimation();
            }
            // 将标记置于顶层显示
            marker.setToTop();
            marker.setDraggable(false);
            marker.setPerspective(false);
        }
    }

    /**
     * Labels the seven day buttons with their day of month and wires each to a chosen timestamp
     * and its position in mButtonsArray.
     */
    private void initDayBtn() {
        long currentTimeMills = System.currentTimeMillis();
        // Steps back whole 24-hour periods, for example 6 × 86,400,000 = 518,400,000 ms, which
        // still fits in an int before the subtraction is done in long.
        long before6DayTimeMills = System.currentTimeMillis()-1000*3600*24*6;
        long before5DayTimeMills = System.currentTimeMillis()-1000*3600*24*5;
        long before4DayTimeMills = System.currentTimeMillis()-1000*3600*24*4;
        long before3DayTimeMills = System.currentTimeMillis()-1000*3600*24*3;
        long before2DayTimeMills = System.currentTimeMillis()-1000*3600*24*2;
        long before1DayTimeMills = System.currentTimeMillis()-1000*3600*24*1;

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(before6DayTimeMills);
        int before6day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayBefore6Day = (ToggleButton)findViewById(R.id.day_before_6_day);
        mDayBefore6Day.setText(String.valueOf(before6day));
        // Each handler captures its timestamp once, when the screen opens, so after midnight
        // passes the buttons still refer to the days from screen creation.
        mDayBefore6Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBtnBg(mButtonsArray,0);
                mSelectedDayInMills = before6DayTimeMills;
                getTraceSelectDay();
            }
        });

        calendar.setTimeInMillis(before5DayTimeMills);
        int before5day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayBefore5Day = (ToggleButton)findViewById(R.id.day_before_5_day);
        mDayBefore5Day.setText(String.valueOf(before5day));
        Logger.i("[123]","before5day="+before5day+",String.valueOf(before5day)="+String.valueOf(before5day));
        mDayBefore5Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBtnBg(mButtonsArray,1);
                mSelectedDayInMills = before5DayTimeMills;
                getTraceSelectDay();
            }
        });

        calendar.setTimeInMillis(before4DayTimeMills);
        int before4day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayBefore4Day = (ToggleButton)findViewById(R.id.day_before_4_day);
        mDayBefore4Day.setText(String.valueOf(before4day));
        mDayBefore4Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBtnBg(mButtonsArray,2);
                mSelectedDayInMills = before4DayTimeMills;
                getTraceSelectDay();
            }
        });


        calendar.setTimeInMillis(before3DayTimeMills);
        int before3day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayBefore3Day = (ToggleButton)findViewById(R.id.day_before_3_day);
        mDayBefore3Day.setText(String.valueOf(before3day));
        mDayBefore3Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBtnBg(mButtonsArray,3);
                mSelectedDayInMills = before3DayTimeMills;
                getTraceSelectDay();
            }
        });

        calendar.setTimeInMillis(before2DayTimeMills);
        int before2day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayBefore2Day = (ToggleButton)findViewById(R.id.day_before_2_day);
        mDayBefore2Day.setText(String.valueOf(before2day));
        mDayBefore2Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBtnBg(mButtonsArray,4);
                mSelectedDayInMills = before2DayTimeMills;
                getTraceSelectDay();
            }
        });

        calendar.setTimeInMillis(before1DayTimeMills);
        int before1day = calendar.get(Calendar.DAY_OF_MONTH);
        mDayBefore1Day = (ToggleButton)findViewById(R.id.day_before_1_day);
        mDayBefore1Day.setText(String.valueOf(before1day));
        mDayBefore1Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBtnBg(mButtonsArray,5);
                mSelectedDayInMills = before1DayTimeMills;
                getTraceSelectDay();
            }
        });

        calendar.setTimeInMillis(currentTimeMills);
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        mDayToday = (ToggleButton)findViewById(R.id.day_today);
        mDayToday.setText(String.valueOf(today));
        mDayToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBtnBg(mButtonsArray,6);
                mSelectedDayInMills = currentTimeMills;
                getTraceSelectDay();
            }
        });

        // Today starts highlighted, matching the initial value of mSelectedDayInMills.
        mDayToday.setBackground(getDrawable(R.drawable.trace_day_bg_today));
        mDayToday.setTextColor(getColor(android.R.color.white));

        // Button order here must match the indices 0 to 6 passed to refreshBtnBg by the click
        // handlers.
        mButtonsArray.clear();
        mButtonsArray.add(mDayBefore6Day);
        mButtonsArray.add(mDayBefore5Day);
        mButtonsArray.add(mDayBefore4Day);
        mButtonsArray.add(mDayBefore3Day);
        mButtonsArray.add(mDayBefore2Day);
        mButtonsArray.add(mDayBefore1Day);
        mButtonsArray.add(mDayToday);

        // Keeps each button's day-of-month text, because clicking a ToggleButton toggles its
        // checked state and swaps in its on/off label.
        mButtonsTextArray.clear();
        mButtonsTextArray.add(String.valueOf(before6day));
        mButtonsTextArray.add(String.valueOf(before5day));
        mButtonsTextArray.add(String.valueOf(before4day));
        mButtonsTextArray.add(String.valueOf(before3day));
        mButtonsTextArray.add(String.valueOf(before2day));
        mButtonsTextArray.add(String.valueOf(before1day));
        mButtonsTextArray.add(String.valueOf(today));

    }

    /**
     * Highlights the button at selectedBtnNum, clears the others, and puts back each button's
     * stored day number.
     */
    private void refreshBtnBg(ArrayList<ToggleButton> buttonsArray, int selectedBtnNum) {
        for(int i=0;i<buttonsArray.size();i++){
            if(selectedBtnNum == i){
                buttonsArray.get(i).setBackground(getDrawable(R.drawable.trace_day_bg_today));
                buttonsArray.get(i).setTextColor(getColor(android.R.color.white));
            } else {
                buttonsArray.get(i).setBackground(null);
                buttonsArray.get(i).setTextColor(getColor(android.R.color.black));
            }

            buttonsArray.get(i).setText(mButtonsTextArray.get(i));
        }
    }

    /**
     * 点击按钮时，更新查询条件，然后重新查询当天
     */
    private void getTraceSelectDay() {
        // Works from any time inside the chosen day; the stored timestamps keep the clock time of
        // screen creation.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(mSelectedDayInMills);
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(mSelectedDayInMills);
        // Setting the hour to 24 rolls over to midnight of the next day in the lenient Calendar,
        // so a day chosen at 14:30 yields 00:00 that day to 00:00 the next.
        calendarEnd.set(Calendar.HOUR_OF_DAY, 24);
        calendarEnd.set(Calendar.MINUTE, 0);
        calendarEnd.set(Calendar.SECOND, 0);
        calendarEnd.set(Calendar.MILLISECOND, 0);
        getHistoryTrace(calendarStart.getTimeInMillis(),calendarEnd.getTimeInMillis());
        // Resets the seek bar with whatever runPoints holds at this moment; startWire sets the
        // maximum again once the trace response has been processed.
        initSeekBar();
    }


    /**
     * Holds the info window's two text views so they are looked up only once.
     */
    public class InfoWindowHolder {
        public TextView tv_uploadtime;
        public TextView tv_address;
    }

    private void createInfoWindow(LinearLayout baidumap_infowindow, BusiMapUserTrace trace) {
        InfoWindowHolder holder;
        if (baidumap_infowindow.getTag() == null) {
            holder = new InfoWindowHolder();
            holder.tv_uploadtime = (TextView) baidumap_infowindow.findViewById(R.id.upload_time);
            holder.tv_address = (TextView) baidumap_infowindow.findViewById(R.id.upload_address);
            baidumap_infowindow.setTag(holder);
        }
        // reportTime must be an epoch millisecond string; anything else throws
        // NumberFormatException.
        final long time = Long.parseLong(trace.getReportTime());
        String uploadTime = getUpLoadTime(time);
        String formatTime = Utils.formatDateTimeStr(mContext, time);
        holder = (InfoWindowHolder) baidumap_infowindow.getTag();
        // Only the first five characters of the long form are kept, the four-digit year and its
        // suffix, and Utils.formatDateTimeStr supplies the rest of the time text.
        holder.tv_uploadtime.setText(uploadTime.substring(0,5) + formatTime);
        holder.tv_address.setText(trace.getAddress());
        Logger.d(TAG, "uploadtime=" + uploadTime.substring(0,5) + formatTime + "address=" + trace.getAddress());
    }

    private String getUpLoadTime(final long time) {
        // The pattern uses hh, a 12-hour clock, but only the year part of the result is used by
        // createInfoWindow.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 hh:mm:ss");
        return sDateFormat.format(new Date(time));
    }

    /**
     * Puts playback back to its start: play icon, no timer, index and cav_index at 0, seek bar at
     * 0, STATE 1 and an empty runPoints.
     */
    private void initWire() {
        Logger.d(TAG, "initWire start");
        btnStart.setImageResource(R.drawable.btn_play);
        // A cancelled Timer cannot be reused, so cav always creates a new one.
        if (timer != null) {
            timer.cancel();
        }
        index = 0;
        cav_index = 0;
        options = new ArrayList<>();
        progressBar.setProgress(0);
        // Only the reference is dropped; the overlay stays on the map until the next
        // mBaiduMap.clear.
        marker = null;
        STATE = 1;
        list_int = new ArrayList<>();
        runBitmap = new ArrayList<>();
        if(runPoints!=null) {
            runPoints.clear();
        }
    }

    private void startWire() {
        // Needs a non-empty userTraceList: runPoints.get(index) and get(0) below throw when the
        // list is empty, and getHistoryTrace only calls this with at least one point.
        setLatLng();
        int count = runPoints.size();
        Logger.d(TAG, "startWire start->count="+count);
        progressBar.setMax(count);
        // options collects each trace point playback has reached, starting with the point at
        // index.
        options.add(runPoints.get(index));
        if (marker == null) {
            Logger.d(TAG, "startWire start->set init marker");
            marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(runPoints.get(0)).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.trace_start)));
        }
        // The click handler is set again on every load, replacing the previous one.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "[onClick]STATE="+STATE+", STOP_STATE="+STOP_STATE);
                // Playback needs at least two points to form a segment; no points and a single
                // point get different messages.
                if(userTraceList == null || userTraceList.size()<=1){
                    Toast.makeText(mContext, getString(userTraceList == null || userTraceList.size()==0?R.string.no_history_trace:R.string.only_one_history_point), Toast.LENGTH_SHORT).show();
                    return;
                }
                final int traceSize;
                if (userTraceList == null) {
                    traceSize = 0;
                } else {
                    traceSize = userTraceList.size();
                }
                Logger.d(TAG, "btnStart onClick userTraceList size = " + traceSize +", index = "+index);
                // The index can equal the list size only after the list has been replaced, so the
                // click is ignored then.
                if (index >= traceSize)
                    return;
                if (STATE == 1) {
                    if (marker == null) {
                        marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(runPoints.get(0)).icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.trace_start)));
                    }
                    // After a finished replay STOP_STATE is 1, so the click starts over at the
                    // current index, which myHandler has reset to 0.
                    if (STOP_STATE == 1) {
                        STOP_STATE = 0;
                        progressBar.setProgress(0);
                        Logger.d(TAG, "startWire->index="+index);
                        if (index != userTraceList.size() - 1) {
                            cav(addLatLng(userTraceList.get(index), userTraceList.get(index + 1)), 2);
                        }
                        STATE = 2;
                        btnStart.setImageResource(R.drawable.btn_stop);
                    } else {
                        Logger.d(TAG, "startWire else->index="+index);
                        // Resuming starts from segment index; cav_index is not reset on pause and
                        // addLatLng rebuilds the same points for the same pair, so the marker
                        // continues from where it stopped.
                        progressBar.setProgress(index);
                        cav(addLatLng(userTraceList.get(index), userTraceList.get(index + 1)), 2);
                        STATE = 2;
                        btnStart.setImageResource(R.drawable.btn_stop);
                    }
                } else {
                    // Pausing only cancels the timer; index and cav_index are kept for the next
                    // resume.
                    STATE = 1;
                    if(timer != null)
                        timer.cancel();
                    Logger.d(TAG, "startWire->set btn_play");
                    btnStart.setImageResource(R.drawable.btn_play);
                }
            }
        });
    }


    // timer类及其任务
    private Timer timer;
    /**
     * Position inside the current segment's interpolated list; reset to 0 when a segment finishes
     * and by initWire.
     */
    int cav_index = 0;//点集的指针
    List<com.baidu.mapapi.model.LatLng> list_cav = new ArrayList<>();
    private Polyline polyline = null, cav_polyline = null;
    /**
     * Animates one segment: every timeSize ms the task moves the marker to the next interpolated
     * point, and after the last one it advances index and calls cav again for the next pair of
     * trace points.
     */
    private void cav(final List<com.baidu.mapapi.model.LatLng> latLng, int color_index) {
        cav_polyline = null;
        // A new Timer per segment; the previous one has already been cancelled by the task that
        // chains here.
        timer = new Timer();
        List<Integer> list_cav_int = new ArrayList<>();
        list_cav = new ArrayList<>();
        if (latLng.size() != 0) {
            list_cav.add(latLng.get(0));
        }
        list_cav_int.add(color_index);
        // TimerTask行进实时任务
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // An empty list ends the segment on the first tick.
                if (cav_index == latLng.size() || latLng.size() == 0) {
                    timer.cancel();
                    cav_index=0;
                    // When the seek bar has been moved past the current segment, playback
                    // continues from routeIndex instead of the next point.
                    if(routeIndex>index) {
                        index=routeIndex;
                    } else {
                        index++;
                    }
                    options.add(runPoints.get(index));
                    Logger.d(TAG, "cav ->"+index);
                    Logger.d(TAG, "cav->" + options.size()+"runpoints="+runPoints.size());
                    Logger.d(TAG, "cav->" + list_int.size());
                    // Progress is kept equal to the index of the trace point just reached.
                    progressBar.setProgress(index);
                    // Stops chaining once index reaches the last point and lets myHandler reset
                    // playback on the main thread.
                    if (index != userTraceList.size() - 1) {
                        cav(addLatLng(userTraceList.get(index), userTraceList.get(index + 1)), 2);
                    } else {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "2");
                        message.setData(bundle);
                        myHandler.sendMessage(message);
                    }


                } else if(latLng.size() != 0) {
                    list_cav.add(latLng.get(cav_index));
                    // Before moving, checks whether the next point is still on screen:
                    // targetScreen is taken as the screen centre, so twice its coordinates is the
                    // far edge, and with a centre of (540, 960) a point at x = 1200 triggers a
                    // message to recenter the map on that point.
                    if (cav_index < latLng.size() - 1) {
                        Point pt = mBaiduMap.getMapStatus().targetScreen;
                        Point point = mBaiduMap.getProjection().toScreenLocation(latLng.get(cav_index + 1));
                        if (point.x < 0 || point.x > pt.x * 2 || point.y < 0 || point.y > pt.y * 2) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "4");
                            bundle.putDouble("lat", latLng.get(cav_index + 1).latitude);
                            bundle.putDouble("lng", latLng.get(cav_index + 1).longitude);
                            message.setData(bundle);
                            myHandler.sendMessage(message);
                        }
                    }
                    // While a seek jump is pending, the marker stays at the seek position for the
                    // rest of the segment.
                    if(routeIndex>index){
                        marker.setPosition(playPosition);
                        Logger.d(TAG, "11111");
                    } else {
                        marker.setPosition(latLng.get(cav_index));
                    }

                    // Removes the point just added, so list_cav keeps only the segment's first
                    // point.
                    list_cav.remove(1);
                    cav_index++;
                    Logger.d(TAG, "ca_index="+cav_index);
                }
            }
        };

        // First tick runs at once and then every timeSize ms; the period is fixed for the life of
        // this segment's timer.
        timer.schedule(task, 0, timeSize);
    }

    List<Integer> list_int = new ArrayList<>();
    // 在主线程中处理播放结束和地图移动的消息
    Handler myHandler = new Handler() {
        // Messages come from the timer thread: type "2" means the replay reached the last point,
        // type "4" asks to recenter on a coordinate.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle.getString("type").equals("2")) {
                btnStart.setImageResource(R.drawable.btn_play);
                // Sets up a fresh start: the reset state and a rebuilt runPoints let the next play
                // click replay from the first point.
                STOP_STATE = 1;
                index = 0;
                Logger.d(TAG, "myHandler msg2->index="+index);
                initWire();
                startWire();
            } else if (bundle.getString("type").equals("4")) {
                mBaiduMap.hideInfoWindow();
                LatLng latlng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
                Logger.d(TAG, "myHandler msg4");
            }
            super.handleMessage(msg);
        }
    };

    List<com.baidu.mapapi.model.LatLng> options = new ArrayList<>();

    // 确定自定义点的纹理颜色指针
    private BitmapDescriptor getColor(String s) {
        BitmapDescriptor bd;
        // Maps "0" and "2" to the blue arrow, "1" to green, "3" to red and any other number to
        // green; a string that is not a number throws NumberFormatException.
        int x = Integer.parseInt(s);
        switch (x) {
            case 0:
                bd = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
                break;
            case 1:
                bd = BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png");
                break;
            case 2:
                bd = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
                break;
            case 3:
                bd = BitmapDescriptorFactory.fromAsset("icon_road_red_arrow.png");
                break;
            default:
                bd = BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png");
        }
        return bd;
    }

    private int textureIndexs = 0;

    // 将存储点的实体类转化为LatLng类
    private void setLatLng() {
        // Rebuilds runPoints in the same order as userTraceList, so both lists share indices.
        if (runPoints != null) {
            runPoints.clear();
        }
        for (int i = 0; i < userTraceList.size(); i++) {
            runPoints.add(this.getLatLng(userTraceList.get(i)));
        }
    }


    // 实体类转化
    private com.baidu.mapapi.model.LatLng getLatLng(final BusiMapUserTrace trace) {
        // Parses latitude and longitude strings into a LatLng.
        return new com.baidu.mapapi.model.LatLng(Double.parseDouble(trace.getLatitude()), Double.parseDouble(trace.getLongitude()));
    }

    // 在俩个实体类间添加中间实例，使轨迹更平滑
    private List<com.baidu.mapapi.model.LatLng> addLatLng(final BusiMapUserTrace pointA, final BusiMapUserTrace pointB) {
        //根据两点间距离决定插值点的间隔
        Double a_x = Double.parseDouble(pointA.getLatitude());
        // The interpolation treats latitude as x and longitude as y.
        Double a_y = Double.parseDouble(pointA.getLongitude());
        Double b_x = Double.parseDouble(pointB.getLatitude());
        Double b_y = Double.parseDouble(pointB.getLongitude());
        // Distance between A and B in metres; the loop below runs once per whole metre.
        Double distance = DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(a_x, a_y), new com.baidu.mapapi.model.LatLng(b_x, b_y));
        Logger.d(TAG, "distance="+distance);
        // Degrees of latitude and longitude per metre along the straight line; when A equals B the
        // distance is 0, these become NaN, the loop is skipped and only B is returned.
        Double partX = Math.abs(a_x - b_x) / distance, partY = Math.abs(a_y - b_y) / distance;
        List<com.baidu.mapapi.model.LatLng> list = new ArrayList<>();
        // A point is emitted every 20 m below 300 m, every 50 m from 300 to under 1000 m, every
        // 100 m between 3000 and 10000 m, and every 200 m otherwise; for 250 m that gives i = 0,
        // 20, …, 240, 13 points plus B.
        for (int i = 0; i < distance; i++) {
            if(distance>3000&&distance<10000) {
                if (i % 100 == 0) {
                    // Each coordinate moves from A toward B by i metres' worth of degrees, or
                    // stays put when both ends are equal.
                    Double x = a_x < b_x ? (a_x + partX * i) : (a_x > b_x ? (a_x - partX * i) : a_x),
                            y = a_y < b_y ? (a_y + partY * i) : (a_y > b_y ? (a_y - partY * i) : a_y);
                    list.add(new com.baidu.mapapi.model.LatLng(x, y));
                }
            } else if(distance<1000&&distance>=300){
                if (i % 50 == 0) {
                    Double x = a_x < b_x ? (a_x + partX * i) : (a_x > b_x ? (a_x - partX * i) : a_x),
                            y = a_y < b_y ? (a_y + partY * i) : (a_y > b_y ? (a_y - partY * i) : a_y);
                    list.add(new com.baidu.mapapi.model.LatLng(x, y));
                }
            } else if(distance<300){
                if (i % 20 == 0) {
                    Double x = a_x < b_x ? (a_x + partX * i) : (a_x > b_x ? (a_x - partX * i) : a_x),
                            y = a_y < b_y ? (a_y + partY * i) : (a_y > b_y ? (a_y - partY * i) : a_y);
                    list.add(new com.baidu.mapapi.model.LatLng(x, y));
                }
            } else {
                if (i % 200 == 0) {
                    Double x = a_x < b_x ? (a_x + partX * i) : (a_x > b_x ? (a_x - partX * i) : a_x),
                            y = a_y < b_y ? (a_y + partY * i) : (a_y > b_y ? (a_y - partY * i) : a_y);
                    list.add(new com.baidu.mapapi.model.LatLng(x, y));
                }
            }
        }
        // B is always appended, so every segment ends exactly on its trace point and the list is
        // never empty.
        list.add(this.getLatLng(pointB));

        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps its task from touching the map after the map is destroyed.
        if (timer != null)
            timer.cancel();
        mMapView.onDestroy();
        // Unregistered through the same context that registered it in onCreate.
        if (mLocReceiver != null)
            mContext.unregisterReceiver(mLocReceiver);
    }

}
