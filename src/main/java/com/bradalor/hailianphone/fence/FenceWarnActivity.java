/*
 * Shows one geofence's warning history for a chosen day, next to a map of that fence. onCreate
 * rebuilds a FenceBean from the intent extras, asks the server for that day's warnings and draws
 * the fence shape on the map. MyReceiver reacts to location broadcasts by moving the map so that
 * the user, and the fence center where the fence type has a shape, are in view. A month-calendar
 * dialog picks another day; confirming it empties the list and asks for that date again. The
 * network callback replaces mFenceWarnArrayList wholesale, and the adapter and time-line drawables
 * read that shared field directly, so a refresh is enough to show new data.
 */
package com.bradalor.hailianphone.fence;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import androidx.appcompat.app.AppCompatActivity;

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
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.net.FenceBean;
import com.bradalor.hailianphone.net.FenceWarnBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestFenceWarnListResult;
import com.bradalor.hailianphone.ui.MonthAdapter;
import com.bradalor.hailianphone.ui.MonthView;
import com.bradalor.hailianphone.ui.PullUpLoadMoreListView;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenceWarnActivity extends AppCompatActivity {
    private Context mCtx = null;
    private String TAG = "[Fence]";
    /**
     * Replaced by a fresh instance whenever initView runs with isAdapter true; otherwise only
     * notified of changes.
     */
    private FenceWarnAdapter mFenceWarnAdapter = new FenceWarnAdapter();
    /**
     * The network callback reassigns this reference rather than filling it, so every reader must
     * go through the field and never keep a copy of the list.
     */
    private ArrayList<FenceWarnBean> mFenceWarnArrayList = new ArrayList<FenceWarnBean>();
    private TextView mFenceNameTextView = null;
    private TextView mTimePeriodTextView = null;
    private TextView mFenceTypeTextView = null;
    private TextView mDateTextView = null;
    private LinearLayout mDateLayout = null;
    private LinearLayout mEmptyLayout = null;
    private ListView mFenceWarnAllListView = null;
    /**
     * Looked up but kept GONE by every call to refreshListViewLayout; only mFenceWarnAllListView
     * ever shows rows.
     */
    private PullUpLoadMoreListView mFenceWarnLoadListView = null;

    /**
     * Both the builder and the dialog are rebuilt on each call to showDateSelectDlg, and a dialog
     * already showing is cancelled first.
     */
    private HmctAlertDialog.Builder mDateSelectDlgBuilder;
    private HmctAlertDialog mDateSelectDlg;

    private ImageView mBackView;
    private ImageView mNextView;
    private TextView mDateDlgTextView;
    private MonthView mMonthView;

    private MapView mMapView = null;
    private MyReceiver myReceiver;
    private BaiduMap mBaiduMap = null;
    private UiSettings mUiSettings;

    /**
     * Filled once from the intent extras in onCreate; the map overlay, MyReceiver and the
     * request's fenceNo all read it afterwards.
     */
    FenceBean mFenceBean = new FenceBean();

    /**
     * mSelectedCalendar holds the confirmed day, and mSelectedCalendarTemp the day tapped in the
     * open dialog; the temp is null until a day is tapped and only replaces the confirmed day when
     * OK is pressed.
     */
    private Calendar mSelectedCalendar = Calendar.getInstance();
    private Calendar mSelectedCalendarTemp = Calendar.getInstance();
    String mCurrentDate = null;
    /**
     * Month cursor of the date dialog. Only the month is incremented or decremented and the year
     * stays fixed, relying on lenient Calendar normalisation: with year 2024 and month 0, one Back
     * gives month -1, which resolves to December 2023.
     */
    int mYearDlgStart = 0;// 起始年份
    int mMonthDlgStart = 0;// 起始月份

    private static final boolean ALL_LOAD = true;
    /**
     * Both sizes are sent as the "length" parameter; the two shown requests both use ALL_LENGTH
     * with start "0", so a day's warnings come back in a single page.
     */
    private static final String ALL_LENGTH = "10000" ;
    private static final String PART_LENGTH = "50" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, ahead of any view inflation.
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        print("onCreate");
        StatusBarUtils.setWindowStatusBarColor(this, android.R.color.transparent);
        // Both layouts must declare the same view IDs, because every lookup below uses one set of
        // IDs whichever layout is chosen.
        int layoutResId = Utils.isD8Device() ? R.layout.activity_fence_warn_list_d8 : R.layout.activity_fence_warn_list;
        setContentView(layoutResId);
        // ORs into the existing flags so none already set are lost; the content draws under the
        // transparent status bar, and the bar uses dark icons.
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        mCtx = this;
        Intent intent = getIntent();
        // Expects the starting intent to carry extras; each missing key falls back to an empty
        // string.
        Bundle data = intent.getExtras();
        String alarmType = data.getString("alarmType", "");
        String alarmTypeName = data.getString("alarmTypeName", "");
        String fenceName = data.getString("fenceName", "");
        String fenceType = data.getString("fenceType", "");
        String no = data.getString("no", "");
        String circlePointLat = data.getString("circlePointLat", "");
        String circlePointLng = data.getString("circlePointLng", "");
        String circleRadius = data.getString("circleRadius", "");
        String rectPoints = data.getString("rectPoints", "");
        String plygonPoints = data.getString("plygonPoints", "");
        String startTime = data.getString("startTime", "");
        String endTime = data.getString("endTime", "");

        mFenceBean.setAlarmType(alarmType);
        mFenceBean.setAlarmTypeName(alarmTypeName);
        mFenceBean.setFenceName(fenceName);
        mFenceBean.setFenceType(fenceType);
        mFenceBean.setNo(no);
        mFenceBean.setCirclePointLat(circlePointLat);
        mFenceBean.setCirclePointLng(circlePointLng);
        mFenceBean.setCircleRadius(circleRadius);
        mFenceBean.setRectPoints(rectPoints);
        mFenceBean.setPlygonPoints(plygonPoints);
        mFenceBean.setStartTime(startTime);
        mFenceBean.setEndTime(endTime);

        mCurrentDate = DateUtils.getCurrentDate();
        print("mCurrentDate="+mCurrentDate);
        // Issued before initView; the response path calls initView or refreshListViewLayout, which
        // look views up themselves.
        getFenceWarnList(mCurrentDate, "0", ALL_LENGTH);
        // Seeds the dialog with the current month and today as the selected day.
        mSelectedCalendar.setTimeInMillis(System.currentTimeMillis());

        // isAdapter true binds a new adapter to the list; initMapView must run before onResume,
        // which uses mMapView.
        initView(mCurrentDate, true);
        initMapView(mFenceBean);

    }

    @Override
    protected void onResume() {
        print("[onResume]");
        super.onResume();
        // The MapView has to be told about each lifecycle change of its host activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        print("[onPause]");
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        print("[onDestroy]");
        // Undoes the registration made in initMapView before the map itself is torn down.
        unregisterReceiver(myReceiver);
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Picks the segment image so that the rows join into one vertical time line. With three
     * warnings, positions 0, 1 and 2 get the start, middle and end images; a single warning gets
     * the stand-alone image, and an empty list or a missing view leaves things unchanged.
     */
    private void refreshTimeLineView(ImageView timeLineView, int position) {
        if (mFenceWarnArrayList == null || mFenceWarnArrayList.size() == 0) {
            return;
        }
        if (timeLineView == null) {
            return;
        }
        if (mFenceWarnArrayList.size() == 1) {
            timeLineView.setImageDrawable(getDrawable(R.drawable.ic_fence_time_line_onlyone));
        } else if (position == 0) {
            timeLineView.setImageDrawable(getDrawable(R.drawable.ic_fence_time_line_start));
        } else {
            if ((mFenceWarnArrayList.size() - 1) == position) {
                timeLineView.setImageDrawable(getDrawable(R.drawable.ic_fence_time_line_end));
            } else {
                timeLineView.setImageDrawable(getDrawable(R.drawable.ic_fence_time_line_middle));
            }
        }
    }

    /**
     * Binds the header from mFenceBean and the given date, then either attaches a new adapter
     * (isAdapter true, from onCreate) or just notifies the current one (from a successful
     * response).
     */
    private void initView(String date, boolean isAdapter) {
        ImageView finishView = (ImageView) findViewById(R.id.finish);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFenceNameTextView = (TextView) findViewById(R.id.fence_name);
        mFenceNameTextView.setText(mFenceBean.getFenceName());

        mTimePeriodTextView = (TextView) findViewById(R.id.fence_time_period);
        // Joins the fence's start and end times as "start - end" and formats them into the period
        // string resource.
        mTimePeriodTextView.setText(getString(R.string.fence_time_period, mFenceBean.getStartTime() + " - " + mFenceBean.getEndTime()));

        mFenceTypeTextView = (TextView) findViewById(R.id.fence_warn_type);
        // Shows the alarm type name followed by " : ", which prefixes the clickable date next to
        // it.
        mFenceTypeTextView.setText(getFenceTypeName(mFenceBean.getAlarmType()) + " : ");

        mDateTextView = (TextView) findViewById(R.id.fence_warn_date);
        mDateTextView.setText(DateUtils.getDateZHStr(mCtx, date));
        mDateLayout = (LinearLayout) findViewById(R.id.fence_warn_date_layout);
        mDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSelectDlg();
            }
        });

        // Must run before the adapter code below, since it is what assigns mFenceWarnAllListView.
        refreshListViewLayout();
        if (isAdapter) {
            mFenceWarnAdapter = new FenceWarnAdapter();
            mFenceWarnAllListView.setAdapter(mFenceWarnAdapter);
        } else {
            if (mFenceWarnAdapter != null) {
                mFenceWarnAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Configures the map widget, registers the location receiver, starts or pokes the location
     * service and draws the fence overlay for the fence type.
     */
    private void initMapView(FenceBean fenceBean) {
        print("[initMapView]");
        mMapView = (MapView) findViewById(R.id.baidu_map);
        mBaiduMap = mMapView.getMap();

        // Turns on the my-location layer that MyReceiver later feeds through setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);
        // Depends on child positions inside the MapView: child 1 is hidden only when it is an
        // image or zoom control, and child 2 gets bottom padding. Any exception here, such as a
        // null child at index 2, is swallowed so that map setup continues.
        try {
            View child = mMapView.getChildAt(1);
            if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
                child.setVisibility(View.INVISIBLE);
            }
            mMapView.getChildAt(2).setPadding(0, 0, 0, 100);
        } catch (Exception e) {
        }

        // Disables the compass, tilt and rotation gestures and the scale bar, so the map stays
        // flat and north-up.
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mMapView.showScaleControl(false);

        // 实例化广播接收器
        myReceiver = new MyReceiver();

        // 实例化意图过滤器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.map.location.receive");
        // RECEIVER_NOT_EXPORTED and the three-argument registerReceiver exist only from API 33, so
        // older versions fall back to the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(myReceiver, intentFilter);

        // If no service instance exists, it is started by intent; otherwise the running instance
        // is told to start locating and asked for a fix. MyReceiver handles broadcasts with the
        // location action registered above.
        if (LocationService.instance() == null) {
            print(" LocationService.instance()==null");
            Intent locIntent = new Intent(mCtx, LocationService.class);
            startService(locIntent);
        } else {
            LocationService.instance().startLocation();
            LocationService.instance().requestLocation();
            print("LocationService.instance()!=null");
        }

        String fenceType = mFenceBean.getFenceType();
        print("[initMapView]fenceType=" + fenceType);
        // Type "0" draws no overlay; MyReceiver then just centers on the user.
        if ("0".equals(fenceType)) { // 1 圆 2矩形 3多边形

        } else if ("1".equals(fenceType)) { // 1 圆
            // Parses the stored strings; an empty or non-numeric value makes Double.valueOf throw
            // NumberFormatException, which is not caught here.
            LatLng center = new LatLng(Double.valueOf(mFenceBean.getCirclePointLat()), Double.valueOf(mFenceBean.getCirclePointLng()));
            double r = Double.valueOf(mFenceBean.getCircleRadius());
            // Drops the fraction from the radius, so "150.9" becomes 150.
            int rInt = new Double(r).intValue();
            // 定制覆盖物
            CircleOptions circleOptions = new CircleOptions().center(center).radius(rInt).fillColor(0x45ff0000)
                    .stroke(new Stroke(2, 0xaafd1515));
            // 添加覆盖物
            mBaiduMap.addOverlay(circleOptions);

        } else { // 2矩形 3多边形
            String point;
            // "2" reads the rectangle points; any other value, "3" included, reads the polygon
            // points.
            if ("2".equals(fenceType)) {
                point = mFenceBean.getRectPoints();// 2矩形
            } else {// 3多边形
                point = mFenceBean.getPlygonPoints();
            }
            print("[initMapView]point=" + point);
            if (TextUtils.isEmpty(point)) {
                return;
            }
            // The string holds comma-separated longitude,latitude pairs, and only even indexes
            // start a pair. "116.3,39.9,116.4,39.9,116.4,40.0" yields three points. A trailing odd
            // value is ignored, because the loop stops before the last index.
            String[] pointArray = point.split(",");
            if (pointArray == null) {
                return;
            }

            List<LatLng> points = new ArrayList<LatLng>();
            for (int i = 0; i < pointArray.length - 1; i++) {
                try {
                    if (i % 2 == 0) {
                        // Longitude comes first in the string but LatLng takes latitude first,
                        // hence the swap; a pair that fails to parse is logged and skipped.
                        double longitude = Double.valueOf(pointArray[i]);
                        double latitude = Double.valueOf(pointArray[i + 1]);
                        LatLng latlng = new LatLng(latitude, longitude);
                        points.add(latlng);
                    }
                } catch (Exception e) {
                    print("[initMapView]Exception=" + e);
                }
            }

            // Same fill as the circle, but with a 5-pixel outline.
            PolygonOptions mPolygonOptions = new PolygonOptions().points(points).fillColor(0x45ff0000)
                    .stroke(new Stroke(5, 0xaafd1515));

            // 在地图上添加多边形Option，用于显示
            mBaiduMap.addOverlay(mPolygonOptions);
        }
    }

    /**
     * 实现实位回调监听
     */
    public class MyReceiver extends BroadcastReceiver {
        /**
         * Each broadcast carries a location fix; the handler updates the my-location layer and
         * frames the user together with the fence center.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.android.map.location.receive")) {
                BDLocation location = intent.getParcelableExtra("location");

                // map view 销毁后不在处理新接收的位置
                if (location == null || mMapView == null) {
                    print("location onReceive is null");
                    return;
                }
                print("location onReceiveLocation:" + location.getLongitude());
                print("location onReceiveLocation:" + location.getLatitude());

                LatLng latLngCurrent = null;
                LatLng latLngCirclePoint = null;
                String fenceType = mFenceBean.getFenceType();
                print("[initMapView]fenceType=" + fenceType);
                // With fence type "0" there is no shape to frame: the map just centers on the user
                // at zoom 17 and returns before the my-location data is set.
                if ("0".equals(fenceType)) {
                    latLngCurrent = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLngCurrent).zoom(17.0f);
                    // 改变地图状态
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    return;
                } else {
                    latLngCurrent = new LatLng(0, 0);
                }

                if ("1".equals(fenceType)) { // 1 圆
                    // Like initMapView, this parses the center strings without catching bad input.
                    latLngCirclePoint = new LatLng(Double.valueOf(mFenceBean.getCirclePointLat()),
                            Double.valueOf(mFenceBean.getCirclePointLng()));
                } else { // 2矩形 3多边形
                    String point;
                    if ("2".equals(fenceType)) {
                        point = mFenceBean.getRectPoints();// 2矩形
                    } else {// 3多边形
                        point = mFenceBean.getPlygonPoints();
                    }
                    print("[initMapView]point=" + point);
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
                            print("[initMapView]Exception=" + e);
                        }
                    }
                    // Takes the center of the bounding box, not the polygon's centroid; for a
                    // rectangle the two coincide.
                    LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
                    LatLngBounds latlngBounds = boundBuilder.include(points).build();
                    latLngCirclePoint = latlngBounds.getCenter(); // 多边形或矩形中心点
                }

                // Passes the fix and its accuracy radius to the my-location layer.
                MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);

                // Builds bounds that cover just two points, the user and the fence center, so the
                // map can zoom to show both.
                LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
                List<LatLng> locList = new ArrayList<LatLng>();
                
                latLngCurrent = new LatLng(location.getLatitude(), location.getLongitude());
                locList.add(latLngCurrent);
                locList.add(latLngCirclePoint);
                boundBuilder = boundBuilder.include(locList);
                LatLngBounds latlngBounds = boundBuilder.build();
                try {
                    // Fits the bounds with 100-pixel padding on the left, top and right and 300 at
                    // the bottom; if that throws, it instead fits the bounds into the map view's
                    // own width and height.
                    MapStatusUpdate us = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, 100, 100, 100, 300);
                    mBaiduMap.animateMapStatus(us);
                } catch (Exception e) {
                    MapStatusUpdate us = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(), mMapView.getHeight());
                    mBaiduMap.animateMapStatus(us);
                }

                // Distance in meters between the user and the fence center. Between 0 and 10000
                // (both excluded) the framing above is replaced by a zoom-17 view on the user: at
                // 2500 m the map centers on the user, while at 12000 m or exactly 0 the fitted
                // bounds remain.
                double meter = DistanceUtil.getDistance(latLngCurrent, latLngCirclePoint);
                print("meter=" + meter);
                if (meter < 0) {
                    return;
                }
                if (meter < 10000 && meter > 0) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLngCurrent).zoom(17.0f);
                    // 改变地图状态
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                print("mBaiduMap.animateMapStatus");
            }
        }
    }

    /**
     * Shows the empty layout or the list depending on mFenceWarnArrayList, and reassigns both
     * list-view fields on every call, which initView relies on.
     */
    private void refreshListViewLayout() {
        boolean isEmpty = (mFenceWarnArrayList == null || mFenceWarnArrayList.size() == 0);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mEmptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mFenceWarnAllListView = (ListView) findViewById(R.id.list);
        mFenceWarnLoadListView = (PullUpLoadMoreListView) findViewById(R.id.load_list);
        mFenceWarnAllListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mFenceWarnLoadListView.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh month-picker dialog that opens on the confirmed month. Back and Next move the
     * month cursor, tapping a day stores it in mSelectedCalendarTemp, and OK commits it and
     * reloads the list.
     */
    private void showDateSelectDlg() {
        if (mDateSelectDlg != null && mDateSelectDlg.isShowing()) {
            mDateSelectDlg.cancel();
            mDateSelectDlgBuilder = null;
            mDateSelectDlg = null;
        }
        mDateSelectDlgBuilder = new HmctAlertDialog.Builder(mCtx);
        View view = LayoutInflater.from(mCtx).inflate(R.layout.fence_warn_date_select_dialog, null);
        mDateSelectDlgBuilder.setView(view);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mNextView = (ImageView) view.findViewById(R.id.next);

        mDateDlgTextView = (TextView) view.findViewById(R.id.date);
        // The dialog title shows the year and month of the confirmed date.
        mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mCtx, mSelectedCalendar.getTimeInMillis()));

        mMonthView = (MonthView) view.findViewById(R.id.monthview);
        // true highlights the confirmed day, because the dialog opens on its month.
        initMonthView(mMonthView, mSelectedCalendar, true);

        // Starts the month cursor at the confirmed month; the Back and Next handlers shift it from
        // there.
        mYearDlgStart = mSelectedCalendar.get(Calendar.YEAR);
        mMonthDlgStart = mSelectedCalendar.get(Calendar.MONTH);
        // Disables Next when the dialog opens on the current month, so no future month can be
        // reached.
        enableDisableNextBtn(mSelectedCalendar, mNextView);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print("[mBackView]onClick");
                mMonthDlgStart--;
                Calendar showCalendar = Calendar.getInstance();
                // Day 1 is set before the month so a long current day cannot overflow: a current
                // day of 31 set to a 30-day month would otherwise resolve into the following
                // month.
                showCalendar.set(Calendar.DAY_OF_MONTH, 1);
                showCalendar.set(Calendar.YEAR, mYearDlgStart);
                showCalendar.set(Calendar.MONTH, mMonthDlgStart);
                boolean isShowSelectedDay = false;

                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int showYear = showCalendar.get(Calendar.YEAR);
                int showMonth = showCalendar.get(Calendar.MONTH);

                print("[mBackView]onClick, selectYear=" + selectYear + ",selectMonth=" + selectMonth + ",showYear=" + showYear + ",showMonth="
                        + showMonth);
                // The confirmed day is highlighted only when the shown month is the confirmed
                // month.
                if (selectYear == showYear && selectMonth == showMonth) {
                    showCalendar.set(Calendar.DAY_OF_MONTH, mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                    isShowSelectedDay = true;
                }

                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mCtx, showCalendar.getTimeInMillis()));
                initMonthView(mMonthView, showCalendar, isShowSelectedDay);
                // After stepping back, the shown month is earlier than the current one, so Next is
                // re-enabled.
                mNextView.setEnabled(true);
                mNextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next));
            }
        });

        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print("[mNextView]onClick");
                // Mirrors Back; enableDisableNextBtn below disables Next again once the cursor
                // reaches the current month.
                mMonthDlgStart++;
                Calendar showCalendar = Calendar.getInstance();
                showCalendar.set(Calendar.DAY_OF_MONTH, 1);
                showCalendar.set(Calendar.YEAR, mYearDlgStart);
                showCalendar.set(Calendar.MONTH, mMonthDlgStart);
                boolean isShowSelectedDay = false;

                int selectYear = mSelectedCalendar.get(Calendar.YEAR);
                int selectMonth = mSelectedCalendar.get(Calendar.MONTH);
                int showYear = showCalendar.get(Calendar.YEAR);
                int showMonth = showCalendar.get(Calendar.MONTH);

                print("[mBackView]onClick, selectYear=" + selectYear + ",selectMonth=" + selectMonth + ",showYear=" + showYear + ",showMonth="
                        + showMonth);
                if (selectYear == showYear && selectMonth == showMonth) {
                    showCalendar.set(Calendar.DAY_OF_MONTH, mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                    isShowSelectedDay = true;
                }
                mDateDlgTextView.setText(DateUtils.getDateYearMonthZHStr(mCtx, showCalendar.getTimeInMillis()));
                initMonthView(mMonthView, showCalendar, isShowSelectedDay);
                enableDisableNextBtn(showCalendar, mNextView);
            }
        });
        // Commits the tapped day, or keeps the previous selection if no day was tapped. It then
        // updates the header date, empties the list so old rows vanish while the new request runs,
        // and asks for that date from start "0".
        mDateSelectDlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                print("[PositiveButton]onClick, mSelectedCalendarTemp=" + mSelectedCalendarTemp);
                if (mSelectedCalendarTemp != null) {
                    mSelectedCalendar = mSelectedCalendarTemp;
                }
                long selectedMills = mSelectedCalendar.getTimeInMillis();
                String date = DateUtils.getDate(selectedMills);
                mDateTextView.setText(DateUtils.getDateZHStr(mCtx, date));

                if (mFenceWarnArrayList != null) {
                    mFenceWarnArrayList.clear();
                    mFenceWarnAdapter.notifyDataSetChanged();
                }
                getFenceWarnList(date, "0", ALL_LENGTH);

            }
        });
        // Cancel only closes the dialog; a tapped day is discarded when the dialog is next built.
        mDateSelectDlgBuilder.setNegativeButton(android.R.string.cancel, null);
        mDateSelectDlg = mDateSelectDlgBuilder.create();
        if (!mDateSelectDlg.isShowing()) {
            mDateSelectDlg.show();
        }
        // Runs right after the dialog is shown, before any tap, so a tap from an earlier opening
        // cannot be committed by this dialog's OK.
        mSelectedCalendarTemp = null;
    }

    /**
     * Compares only the year and month with the current time; the day is ignored.
     */
    private void enableDisableNextBtn(Calendar calendar, ImageView nextView) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && (calendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH))) {
            nextView.setEnabled(false);
            nextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next_disable));
            print("[enableDisableNextBtn]setEnabled false");
        } else {
            nextView.setEnabled(true);
            nextView.setImageDrawable(getDrawable(R.drawable.ic_fence_date_next));
            print("[enableDisableNextBtn]setEnabled true");
        }
    }

    /**
     * Passes the year, the zero-based Calendar month and, when isShow is true, the day to
     * highlight to MonthView as map entries, then redraws. The day listener is re-attached each
     * time.
     */
    private void initMonthView(MonthView monthView, Calendar calendar, boolean isShow) {
        monthView.setOnDayClickListener(mOnDayClickListener);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        print("[initMonthView]year=" + year + ", month=" + month + ", day=" + day + ", isShow=" + isShow);

        HashMap<String, Integer> configureParams = new HashMap<String, Integer>();
        configureParams.put("year", year);
        configureParams.put("month", month);
        if (isShow) {// 当isShow==true时才显示
            configureParams.put("selected_day", day);
        }

        monthView.setMonthParams(configureParams);
        monthView.invalidate();
    }

    /**
     * A tapped day is stored in a new Calendar and the month is redrawn with that day highlighted;
     * nothing is committed until the dialog's OK button.
     */
    MonthView.OnDayClickListener mOnDayClickListener = new MonthView.OnDayClickListener() {

        @Override
        public void onDayClick(MonthAdapter.CalendarDay calendarDay) {
            int year = calendarDay.getYear();
            int month = calendarDay.getMonth();
            int day = calendarDay.getDay();
            print("[onDayClick]year=" + year + ", month=" + month + ", day=" + day);

            mSelectedCalendarTemp = Calendar.getInstance();
            if (mSelectedCalendarTemp != null) {
                mSelectedCalendarTemp.set(Calendar.YEAR, year);
                mSelectedCalendarTemp.set(Calendar.MONTH, month);
                mSelectedCalendarTemp.set(Calendar.DAY_OF_MONTH, day);
                initMonthView(mMonthView, mSelectedCalendarTemp, true);
            }
        }
    };

    /**
     * Serves rows straight from the shared mFenceWarnArrayList field, so after the field is
     * reassigned, notifyDataSetChanged shows the new data.
     */
    private class FenceWarnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFenceWarnArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFenceWarnArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layout = LayoutInflater.from(mCtx);
            int layoutResId = Utils.isD8Device() ? R.layout.fence_warn_item_d8 : R.layout.fence_warn_item;
            // Inflates a new row for every call; convertView is not reused.
            View view = layout.inflate(layoutResId, null);
            String alarmTime = mFenceWarnArrayList.get(position).getAlarmTime();
            String userName = mFenceWarnArrayList.get(position).getUserName();
            String userId = mFenceWarnArrayList.get(position).getUserId();
            String alarmType = mFenceWarnArrayList.get(position).getAlarmType();
            // Row text is the formatted alarm time, then "userName(userId)", then the in/out
            // summary. alarmTime must be a numeric string, because Long.valueOf throws on anything
            // else.
            String str = DateUtils.StrToDate3(Long.valueOf(alarmTime)) + "  " + userName + "(" + userId + ")"
                    + getFenceTypeSummary(alarmType);
            TextView warnTextView = (TextView) view.findViewById(R.id.fence_warn_text);
            warnTextView.setText(str);

            // ***************时间轴view
            ImageView timeLineView = (ImageView) view.findViewById(R.id.time_line_view);
            // Uses the row position to pick the start, middle, end or single segment of the time
            // line.
            refreshTimeLineView(timeLineView, position);
            return view;
        }

    }

    /**
     * "0" maps to the leave text, "1" to the enter text, and any other value, including empty, to
     * the combined in/out text.
     */
    private String getFenceTypeName(String alarmType) {
        String fenceTypeName;
        if ("0".equals(alarmType)) {// 0 离开范围
            fenceTypeName = getString(R.string.fence_warn_out);
        } else if ("1".equals(alarmType)) {// 1 进入范围
            fenceTypeName = getString(R.string.fence_warn_into);
        } else {
            fenceTypeName = getString(R.string.fence_warn_inout);
        }
        print("[getFenceTypeName]fenceTypeName=" + fenceTypeName);
        return fenceTypeName;
    }

    /**
     * Only "0" gives the leave summary; every other value gives the enter summary.
     */
    private String getFenceTypeSummary(String alarmType) {
        String fenceTypeName;
        if ("0".equals(alarmType)) {// 0 离开范围
            fenceTypeName = getString(R.string.fence_warn_out_summary);
        } else {// 1 进入范围
            fenceTypeName = getString(R.string.fence_warn_into_summary);
        }
        print("[getFenceTypeSummary]fenceTypeName=" + fenceTypeName);
        return fenceTypeName;
    }

    /**
     * Sends the stored user ID, token and company ID with the date, fence number and paging
     * values, then updates the list on the response.
     */
    private void getFenceWarnList(String date, String startNum, String length) {
        print("[getFenceWarnList]date=" + date);
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mCtx));
        params.put("token", SPUtils.getToken(mCtx));
        params.put("groupId", SPUtils.getCompanyId(mCtx));
        params.put("date", date);
        params.put("fenceNo", mFenceBean.getNo());
        params.put("start", startNum);
        params.put("length", length);
        params.put("draw", "0");
        NetManager.getInstance(mCtx).getFenceWarnList(params, new ReqCallBack<RequestFenceWarnListResult>() {
            @Override
            public void onReqSuccess(Response<RequestFenceWarnListResult> response) {
                print("getFenceWarnList onReqSuccess response = " + response);
                // A usable reply needs HTTP 200, a non-null body and result "000"; every other
                // outcome shows the empty-or-list layout and a toast.
                if (response != null && response.code() == 200 && response.body() != null) {
                    RequestFenceWarnListResult result = response.body();
                    if ("000".equals(result.getResult())) {
                        // Replaces the list reference, possibly with null, which the empty check
                        // below treats as no warnings.
                        mFenceWarnArrayList = result.getFenceWarnList().getData();
                        if (mFenceWarnArrayList == null || mFenceWarnArrayList.size() == 0) {
                            refreshListViewLayout();
                        } else {
                            // initView with false updates the header date and notifies the
                            // existing adapter instead of creating a new one.
                            initView(date, false);
                        }
                    } else {
                        refreshListViewLayout();
                        // Shows the server's own message when the result code is not "000".
                        Toast.makeText(mCtx, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    refreshListViewLayout();
                    Toast.makeText(mCtx, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                print("getFenceWarnList onReqFailed s = " + s);
                refreshListViewLayout();
                Toast.makeText(mCtx, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Tags every log line with the activity name after the shared "[Fence]" tag.
     */
    private void print(String str) {
        Logger.i(TAG, "[FenceWarnActivity]" + str);
    }

}
