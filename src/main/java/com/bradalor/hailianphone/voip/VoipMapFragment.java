/*
 * Shows nearby users as clustered markers on a Baidu map, opens a detail popup with call, video,
 * monitor, message and profile actions for a tapped user, and keeps a multi-user selection once
 * selection mode is on. Location fixes arrive through MyReceiver, and MyLocationListenner repeats
 * its first-fix logic. The first fix centres the map and leads to getUserListRange, which sends
 * the visible corner coordinates through NetManager. The reply runs GetMapUsersTask, whose
 * onPostExecute rebuilds the markers through initSqlDate or refreshSqlDate. The items list and
 * mClusterManager are changed together, and each marker's checked state lives in its Bundle under
 * "checked".
 */
package com.bradalor.hailianphone.voip;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.except.NotInitializedException;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.ContactDetailActivity;
import com.bradalor.hailianphone.business.ContactUserEntry;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.im.ListViewChatActivity;
import com.bradalor.hailianphone.net.BusiMapUserBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestMapUsersResult;
import com.bradalor.hailianphone.net.ResultOnline;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.util.clusterutil.Cluster;
import com.bradalor.hailianphone.util.clusterutil.ClusterItem;
import com.bradalor.hailianphone.util.clusterutil.ClusterManager;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fields below hold three kinds of state: view handles found in onCreateView, map objects
 * released in onDestroy, and selection state shared by the tap handlers. The listeners set in
 * initListener and in refreshSqlDate read and write the same lists, so a change made through one
 * is seen by the other.
 */
public class VoipMapFragment extends Fragment {
    public static final String ACTION_USER_LOC_CHANGE = "com.bradalor.dispatchleader.ACTION_USER_LOC_CHANGE";
    public static final String ACTION_USER_OFFLINE = "com.bradalor.dispatchleader.ACTION_USER_OFFLINE";
    public static final String ACTION_USER_ONLINE = "com.bradalor.dispatchleader.ACTION_USER_ONLINE";
    public static final String mapChangeUploadUserMap = "com.bradalor.hailianphone.voip.VoipMapFragment.MapChange";

    private final String TAG = "VoipMapFragment";

    /**
     * Application context taken in onCreateView. MyReceiver is registered on it there and
     * unregistered on it in onDestroy, and it also backs the toasts, preferences and database
     * lookups. thisCtx holds the activity itself and is used where views, the popup layout or the
     * ClusterManager are built.
     */
    private Context mContext;
    private Context thisCtx;
    /**
     * Both statics are set in onCreateView and cleared in onDestroy, so instance() returns null
     * before the first view is created and after destruction. Only the most recently created
     * fragment is reachable through them.
     */
    private static VoipMapFragment instance;
    private static VoipMapFragment voipMapFragmentThis;
    /**
     * Screen size in pixels from the default display. onCreateView uses width to pick the layout
     * tier, and the touch listener uses it for the drag and pinch thresholds. getUserListRange
     * uses width and height as the bottom-right corner of the area it queries.
     */
    private int width;
    private int height;
    /**
     * Collapsed height in pixels of the selection block, and the number of name tags per row.
     * onCreateView picks 49 and 3 for screens 480 px wide or less, and 99 and 4 otherwise.
     * displayColumns and createLinear grow the block starting from choiceHeight.
     */
    private int choiceHeight;
    private int columnNum;
    private LinearLayout select_title_block;
    private ImageView select_title_Image;
    private TextView select_title_text;
    private TextView select_num;
    private LinearLayout divide_line;
    private LinearLayout select_user_names;
    private LinearLayout baidu_map_user_select_block;
    private final String USER_ATATUS_OFF2 = "0";
    private final String USER_ATATUS_OFF = "9";
    /**
     * When true, the first location fix centres on singleLatitude and singleLongitude instead of
     * on the fix itself. It starts false, so the first fix normally seeds those two fields.
     */
    private boolean single = false;
    TextView user_name;
    TextView user_id;
    TextView user_id_info;
    TextView user_company_name;
    TextView user_location;
    /**
     * Latest fix coordinates, starting at 0.0. updateMapCurrentLocation ignores points within 0.01
     * degrees of (0,0), so no current-position marker appears until a real fix is stored. The
     * refresh and locate buttons centre the camera on these values.
     */
    private double locateLongitude = 0.0;
    private double locateLatitude = 0.0;
    private double singleLatitude;
    private double singleLongitude;
    private String myUserId = null;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    /**
     * Set by the people_select button. While it is true, marker taps add a user to or remove one
     * from selectedUserCallsAndNames instead of opening the detail popup, and map taps no longer
     * clear the checked marker.
     */
    private boolean selectPeopleFlag = false;
    private View baidu_map_control;
    private ImageView baidu_map_refresh;
    /**
     * Gate for MyReceiver: location broadcasts are dropped while this is false. onCreateView sets
     * it true; onHiddenChanged sets it false while the fragment is hidden and true again when it
     * is shown.
     */
    private boolean isRefresh = false;

    /**
     * Marker icons reused by every MyItem. Role 3 users get the police pair and role 5 users the
     * sheriff pair, and the pressed variant marks a checked item. initSqlDate and the initListener
     * handlers choose by role, while refreshSqlDate and its item listener use the police pair for
     * every user.
     */
    BitmapDescriptor policeChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_police_pressed);
    BitmapDescriptor policeUnChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_police_normal);
    BitmapDescriptor sheriffChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_sheriff_pressed);
    BitmapDescriptor sheriffUnChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_sheriff_normal);

    /**
     * Last expanded height of the selection block, kept apart from its layout params so that
     * collapsing to choiceHeight from the title bar can be undone. The initial 99 is replaced with
     * choiceHeight in onCreateView.
     */
    private int baidu_map_user_select_block_height = 99;
    private View message_map_block;
    private View voice_call_map_block;
    private View video_call_map_block;
    private static final int MAX_WAIT_TIME = 1000;
    private View video_monitor_map_block;
    private ImageView message_map;
    private ImageView voice_call_map;
    private ImageView video_call_map;
    private ImageView video_monitor_map;
    private TextView message_map_text;
    private TextView voice_call_map_text;
    private TextView video_call_map_text;
    private TextView video_monitor_map_text;
    private ImageView baidu_map_back;
    /**
     * Recreated and started in each onResume; TimeCount.onFinish is what makes the call blocks
     * clickable.
     */
    private TimeCount countTimer;
    BitmapDescriptor mCurrentMarker;
    private ImageView people_select;
    private ImageView right_callscreen;
    private LinearLayout right_callscreen_layout;

    private ImageView btn_map_change;
    private ImageView btn_map_normal;
    private ImageView btn_map_satellite;
    private ImageView btn_map_traffic;

    private ImageView locate_btn;
    private LinearLayout map_change_list;

    public MyLocationListenner myListener = new MyLocationListenner();
    private MyReceiver myReceiver;
    private LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private MyLocationData locData;

    boolean isMapChangeListShow = false;
    boolean showTrafficMessage = false;

    private ClusterManager<MyItem> mClusterManager;
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Marker models that mClusterManager also holds. Every change removes an item from both,
     * builds a replacement and adds it to both, so the drawn clusters match this list. The tap
     * handlers scan this list to find the checked item.
     */
    List<MyItem> items = new ArrayList<>();

    private Boolean isBack = false;
    ArrayList<Map<String, String>> selectedUserCallsAndNames = new ArrayList<>();  //存放当前已选择的警察的列表
    /**
     * Holds one single-entry map of callNo to name for each user in the last range reply other
     * than the current user. getUserListRange clears and refills it, and screenCall calls everyone
     * in it.
     */
    ArrayList<Map<String, String>> selectedZ2UserCallsAndNames = new ArrayList<>();

    /**
     * Whether the selected-name rows are expanded. It is toggled by tapping the selection title.
     * displayColumns and createLinear read it to decide whether a height increase goes onto the
     * block at once or is only remembered for the next expand.
     */
    private boolean isShowUserNames = true;

    private ScrollView scroll_users;
    private TextView requireing_members;

    /**
     * Replaced in GetMapUsersTask.onPostExecute by the task's own list, which is not copied;
     * getAllMapUsers hands out this same list.
     */
    ArrayList<ContactUserEntry> allMapUsers = new ArrayList<>();                   //存放所有地图上的人

    ArrayList<String> mSelectedList = new ArrayList<>();

    /**
     * The item whose details fill the popup, set when a marker is checked. hidePopWindow uses it
     * to put back the unchecked icon and then clears it.
     */
    private MyItem popwindowMyItem;
    PopupWindow popupWindowUserDetail;

    /**
     * Popup height in pixels. The default of 168 stays only on screens 480 px wide or less,
     * because onCreateView sets 504 on wider ones. popLocation is the y offset from the bottom
     * used when the popup is shown.
     */
    private int popHeight = 168;
    private int popLocation = 0;
    /**
     * Details of the user shown in the popup. usedId is their id, onLine holds the latest reply of
     * getCheckUserOnline (null until it arrives), and authNo is the level read by
     * hideMonitorByLevel.
     */
    private String usedId = null;
    private String onLine;
    private String authNo = null;

    /**
     * Monitor button of the popup. It is found in opPopWindow so that hideMonitorByLevel can show
     * or hide it for each tapped user.
     */
    RelativeLayout contact_bottom_video_monitor;
    /**
     * Created together with the fragment on the main thread, so runnables posted through it run
     * there. Only the refresh button posts to it, and handleMessage adds nothing to the default
     * behaviour.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    /**
     * 在View 里面 实例化view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // instance is assigned before the PhoneManager check, so instance() is non-null even when
        // this method returns no view.
        instance = this;
        Logger.i(TAG, "VoipMapFragment onCreateView");

        // Without a PhoneManager no view is returned and nothing below runs: no map, receiver or
        // listeners are set up. mMapView stays null, and onResume and onPause skip it.
        if (PhoneManager.getInstance() == null) {
            Logger.i(TAG, "VoipMapFragment onCreateView is null");
            return null;
        }
        // The layout is inflated without attaching it to the container; the fragment framework
        // adds the returned view itself.
        view = inflater.inflate(R.layout.voip_map_fragment, container, false);
        voipMapFragmentThis = this;
        WindowManager manager = getActivity().getWindowManager();

        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        // Picks the layout tier by pixel width. Example: a 720 px screen takes the middle branch
        // and gets choiceHeight 99, columnNum 4 and popHeight 504, the same as screens 1080 px and
        // wider. Only screens 480 px or narrower get 49, 3 and the default popHeight of 168.
        if (width <= 480) {
            choiceHeight = 49;
            columnNum = 3;
        } else if (width >= 1080) {
            popHeight = 504;
            choiceHeight = 99;
            columnNum = 4;
        } else {
            choiceHeight = 99;
            columnNum = 4;
            popHeight = 504;
        }

        Logger.i(TAG, "VoipMapFragment width:" + width + "height:" + height);
        mContext = getActivity().getApplicationContext();
        thisCtx = getActivity();
        // One popup is built here and reused for every tapped user, sized
        // GlobalVariable.SCREEN_WIDTH wide by popHeight high. The item-click handlers refill the
        // text views below before showing it.
        root = getActivity().getLayoutInflater().inflate(R.layout.popup_map_user_detail_fag, null);
        popupWindowUserDetail = new PopupWindow(root, GlobalVariable.SCREEN_WIDTH, popHeight);
        user_name = root.findViewById(R.id.user_name);
        user_id = root.findViewById(R.id.user_id);
        user_id_info = root.findViewById(R.id.user_id_info);
        user_company_name = root.findViewById(R.id.user_company_name);
        user_location = root.findViewById(R.id.user_location);

        mMapView = view.findViewById(R.id.baidu_map);
        mBaiduMap = mMapView.getMap();
        // Limits the zoom range to levels 4 through 21.
        mBaiduMap.setMaxAndMinZoomLevel(4, 21);
        mUiSettings = mBaiduMap.getUiSettings();
        // Compass, overlook and rotate gestures are switched off, so the map stays flat and
        // north-up. The screen corners then map directly onto the latitude and longitude bounds
        // that getUserListRange sends.
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mMapView.showScaleControl(false);// 设置是否显示比例尺控件
        // MapView children are reached by position. Child 1 is hidden only when it is an ImageView
        // or ZoomControls. Child 2 gets a bottom padding of height minus 400, e.g. 1520 px on a
        // 1920 px tall screen. Any exception is swallowed, so a different child order only skips
        // these tweaks.
        try {
            View child = mMapView.getChildAt(1);
            if ((child != null) && ((child instanceof ImageView) || ((child instanceof ZoomControls)))) {
                child.setVisibility(View.INVISIBLE);
            }
            View child2 = mMapView.getChildAt(2);  //设置logo控件距离底部的高度
            child2.setPadding(0, 0, 0, height - 400);
        } catch (Exception e) {

        }
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // This ClusterManager receives the map status and marker events wired at the end of this
        // method, plus the click listeners set in initListener. The refresh button later replaces
        // it, and refreshSqlDate then attaches the new one.
        mClusterManager = new ClusterManager<>(thisCtx, mBaiduMap);

        //控件初始化

        baidu_map_refresh = view.findViewById(R.id.baidu_map_refresh);

        people_select = view.findViewById(R.id.people_select);
        requireing_members = view.findViewById(R.id.requireing_members);
        right_callscreen = view.findViewById(R.id.right_callscreen);
        right_callscreen_layout = view.findViewById(R.id.right_callscreen_layout);

        locate_btn = view.findViewById(R.id.locate_btn);
        map_change_list = view.findViewById(R.id.map_change_list);
        btn_map_change = view.findViewById(R.id.btn_map_change);
        // Toggles the map-type list. Each type button, and most other taps, close the list again
        // and reset isMapChangeListShow, so the next tap here reopens it.
        btn_map_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapChangeListShow = !isMapChangeListShow;
                if (isMapChangeListShow) {
                    map_change_list.setVisibility(View.VISIBLE);
                } else {
                    map_change_list.setVisibility(View.GONE);
                }
            }
        });
        btn_map_normal = view.findViewById(R.id.btn_map_normal);
        // The normal and satellite buttons set the map type and copy their own icon onto
        // btn_map_change, so the toggle shows the current type.
        btn_map_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                btn_map_change.setImageResource(R.drawable.btn_map_normal);
                isMapChangeListShow = false;
                map_change_list.setVisibility(View.GONE);
            }
        });
        btn_map_satellite = view.findViewById(R.id.btn_map_satellite);
        btn_map_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                btn_map_change.setImageResource(R.drawable.btn_map_satellite);
                isMapChangeListShow = false;
                map_change_list.setVisibility(View.GONE);
            }
        });
        btn_map_traffic = view.findViewById(R.id.btn_map_traffic);
        // Traffic is a separate layer toggled by its own flag, shown on top of whichever map type
        // is set. The icon and the toast follow the new state.
        btn_map_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapChangeListShow = false;
                map_change_list.setVisibility(View.GONE);
                showTrafficMessage = !showTrafficMessage;
                if (showTrafficMessage) {
                    btn_map_traffic.setImageResource(R.drawable.btn_map_traffic);
                    mBaiduMap.setTrafficEnabled(true);
                    Toast.makeText(thisCtx, R.string.show_traffic_msg, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    mBaiduMap.setTrafficEnabled(false);
                    btn_map_traffic.setImageResource(R.drawable.btn_map_traffic_hide);
                    Toast.makeText(thisCtx, R.string.no_traffic_msg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        baidu_map_control = view.findViewById(R.id.baidu_map_control);
        // Stays hidden until people_select enters selection mode.
        baidu_map_control.setVisibility(View.INVISIBLE);

        voice_call_map_block = view.findViewById(R.id.voice_call_map_block);
        video_call_map_block = view.findViewById(R.id.video_call_map_block);
        video_monitor_map_block = view.findViewById(R.id.video_monitor_map_block);
        message_map_block = view.findViewById(R.id.message_map_block);

        voice_call_map = view.findViewById(R.id.voice_call_map);
        video_call_map = view.findViewById(R.id.video_call_map);
        video_monitor_map = view.findViewById(R.id.video_monitor_map);
        message_map = view.findViewById(R.id.message_map);

        voice_call_map_text = view.findViewById(R.id.voice_call_map_text);
        video_call_map_text = view.findViewById(R.id.video_call_map_text);
        video_monitor_map_text = view.findViewById(R.id.video_monitor_map_text);
        message_map_text = view.findViewById(R.id.message_map_text);
        // All four action labels start at 0x7F565656. That is the same grey as 0xFF565656 but with
        // alpha 0x7F, so it is about half transparent. The handlers use it for disabled actions
        // and the opaque form for enabled ones.
        voice_call_map_text.setText(R.string.voice_call);
        voice_call_map_text.setTextColor(0x7F565656);
        video_call_map_text.setTextColor(0x7F565656);
        video_monitor_map_text.setTextColor(0x7F565656);
        message_map_text.setTextColor(0x7F565656);

        baidu_map_user_select_block = view.findViewById(R.id.baidu_map_user_select_block);
        // The selection block starts hidden at choiceHeight. That height is remembered as the
        // expanded height until displayColumns grows it.
        baidu_map_user_select_block.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
        relativeParams.height = choiceHeight;
        baidu_map_user_select_block_height = relativeParams.height;
        baidu_map_user_select_block.setLayoutParams(relativeParams);
        select_title_block = view.findViewById(R.id.select_title_block);
        // Collapsing sets the block to choiceHeight but leaves baidu_map_user_select_block_height
        // unchanged, so expanding restores the height it had before. The name rows are hidden or
        // shown together with the scroll view.
        select_title_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapChangeListShow = false;
                map_change_list.setVisibility(View.GONE);
                if (isShowUserNames) {
                    select_title_Image.setBackgroundResource(R.drawable.ic_arrowup);
                    divide_line.setVisibility(View.GONE);


                    scroll_users.setVisibility(View.GONE);
                    isShowUserNames = false;
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
                    relativeParams.height = choiceHeight;
                    baidu_map_user_select_block.setLayoutParams(relativeParams);

                } else {
                    select_title_Image.setBackgroundResource(R.drawable.ic_arrowdown);
                    divide_line.setVisibility(View.VISIBLE);
                    isShowUserNames = true;
                    scroll_users.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
                    relativeParams.height = baidu_map_user_select_block_height;
                    baidu_map_user_select_block.setLayoutParams(relativeParams);
                }

            }
        });

        // The title arrow, the count and the name rows start hidden; the tap handlers show them
        // once at least one user is selected.
        select_title_Image = view.findViewById(R.id.select_title_Image);
        select_title_Image.setBackgroundResource(R.drawable.ic_arrowdown);
        select_title_Image.setVisibility(View.GONE);

        select_title_text = view.findViewById(R.id.select_title_text);
        select_title_text.setText(R.string.unselect_police);

        select_num = view.findViewById(R.id.select_num);
        select_num.setVisibility(View.GONE);

        divide_line = view.findViewById(R.id.divide_line);
        divide_line.setVisibility(View.GONE);

        select_user_names = view.findViewById(R.id.select_user_names);
        select_user_names.setVisibility(View.GONE);

        scroll_users = view.findViewById(R.id.scroll_users);
        scroll_users.setVisibility(View.GONE);

        baidu_map_back = view.findViewById(R.id.baidu_map_back);
        baidu_map_back.setVisibility(View.VISIBLE);

        // items is emptied so a newly created view starts with no markers.
        items.clear();
        isRefresh = true; //初始化后，地图页面进入前台时，开始刷新
        // If LocationService has no instance, the service is started; otherwise it is asked to
        // start locating and request a fix. Either way, this fragment reads fixes only through the
        // broadcast receiver registered below.
        if (LocationService.instance() == null) {
            Logger.i(TAG, "Location VoipMapFragment LocationService.instance()==null");
            Intent locIntent = new Intent(thisCtx, LocationService.class);
            thisCtx.startService(locIntent);
        }else{
            LocationService.instance().startLocation();
            LocationService.instance().requestLocation();
            Logger.i(TAG, "VoipMapFragment Location LocationService.instance()!=null");
        }

        // Receives "com.android.map.location.receive" broadcasts carrying a BDLocation. It is
        // registered on mContext, and onDestroy unregisters it on that same context.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.map.location.receive");
        mContext.registerReceiver(myReceiver, intentFilter);
        // initListener uses the popup root and the views found above, so it must run after them.
        initListener();
        // The ClusterManager takes the map's status and marker events. It re-clusters on camera
        // changes and routes marker taps to the item and cluster listeners set in initListener.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);

        // 地图拖动、缩放时重新获取范围内人员
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            private static final int MODE_DRAG = 0x321;
            private static final int MODE_ZOOM = 0x132;
            private static final int MODE_NONE = 0x123;
            private int mode;
            float startX = 0f;
            float startY = 0f;
            float point1X = 0f;
            float Point1Y = 0f;
            float downDistacmce = 0f;
            float point1UpX = 0f;
            float Point1UpY = 0f;
            float upDistacmce = 0f;
            // Finger spacing used as the pinch reference. It is set on ACTION_POINTER_DOWN and
            // lowered after each reload.
            float preMove = 1f;

            @Override
            public void onTouch(MotionEvent motionEvent) {
                Logger.i("VoipMapFragment", "setOnMapTouchListener onTouch");
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A drag is armed only by a one-finger press; the press point is kept for
                        // the distance check on ACTION_UP.
                        if (motionEvent.getPointerCount() == 1) {
                            this.startX = motionEvent.getX();
                            this.startY = motionEvent.getY();
                            mode = MODE_DRAG;
                            Logger.i(TAG, "ACTION_DOWN startX:" + this.startX + " startY:" + this.startY);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A pinch counts only when the fingers start more than half the screen
                        // width apart, using integer division. For example, at width 1080 the
                        // spacing must exceed 540 px; otherwise mode stays DRAG or unset.
                        preMove = calSpacing(motionEvent);
                        if (preMove > width / 2) {
                            mode = MODE_ZOOM;
                            Logger.i(TAG, "pointCount2 ACTION_POINTER_DOWN MODE_ZOOM");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Reloads only when the spacing shrinks to between 10% and 50% of the
                        // reference. Example: with a reference of 600, a spacing of 240 gives 0.4
                        // and reloads. preMove then becomes 240, so another reload needs the
                        // spacing to fall below 120 while staying above 24.
                        if (mode == MODE_ZOOM && motionEvent.getPointerCount() == 2) {
                            float endMove = calSpacing(motionEvent);
                            if (endMove < preMove) {
                                float offset = endMove / preMove;
                                if (offset > 0.1 && offset < 0.5) {
                                    Logger.i(TAG, "pointCount2 ACTION_MOVE getUserListRange");
                                    mBaiduMap.clear();
                                    items.clear();
                                    mClusterManager.clearItems();

                                    // Scroll and zoom stay disabled until getUserListRange's
                                    // success or failure callback re-enables them, so gestures
                                    // cannot move the area while its users load.
                                    mUiSettings.setScrollGesturesEnabled(false);
                                    mUiSettings.setZoomGesturesEnabled(false);
                                    getUserListRange(true);

                                    preMove = endMove;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A one-finger release farther than a third of the screen width from the
                        // press point reloads. Example at width 1080: a drag of 300 px across and
                        // 250 px down is about 390 px, above 360, so it reloads; a drag of 200 by
                        // 150 is 250 px and does not.
                        if (mode == MODE_DRAG && motionEvent.getPointerCount() == 1) {
                            float endX = motionEvent.getX();
                            float endY = motionEvent.getY();
                            Logger.i(TAG, "ACTION_UP endX:" + endX + " endY:" + endY);
                            float dX = endX - startX;
                            float dY = endY - startY;
                            float currentdistance = (float) Math.sqrt(dX * dX + dY * dY);    //求平方根
                            if (currentdistance > width / 3) {
                                Logger.i(TAG, "ACTION_UP getUserListRange");
                                mBaiduMap.clear();
                                items.clear();
                                mClusterManager.clearItems();

                                mUiSettings.setScrollGesturesEnabled(false);
                                mUiSettings.setZoomGesturesEnabled(false);
                                getUserListRange(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any extra finger ends the gesture, so the last finger's
                        // ACTION_UP after a pinch does not count as a drag.
                        mode = MODE_NONE;
                        break;
                }
            }
        });
        return view;
    }

    private float calSpacing(MotionEvent event) {
        // Distance between the first two pointers; it is called only on a second-pointer press or
        // while two pointers are counted.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * view is the inflated fragment layout; root is the popup content, which opPopWindow receives
     * to wire its buttons.
     */
    private View view;
    View root;

    /**
     * 初始化
     */
    private void initListener() {
        Logger.d("VoipMapFragment", "initListener" + " SCREEN_WIDTH:" + GlobalVariable.SCREEN_WIDTH);
        // Zoom controls are hidden on screens narrower than 450 px.
        if (GlobalVariable.SCREEN_WIDTH < 450) {
            mMapView.showZoomControls(false); // 设置地图缩放控件是否显示
        }
        // Popup buttons are wired only when GlobalVariable.SCREEN_HEIGHT is 750 or more. On
        // shorter screens opPopWindow is not called here, so the popup's buttons get no listeners
        // and contact_bottom_video_monitor is not looked up.
        if (GlobalVariable.SCREEN_HEIGHT>= 750){
            opPopWindow(root);
        }
        // Called before any fix, with the initial 0.0 values, which updateMapCurrentLocation
        // treats as the (0,0) point and skips.
        updateMapCurrentLocation(locateLatitude, locateLongitude);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                Logger.d(TAG, "mBaiduMap onMapClick");
                map_change_list.setVisibility(View.GONE);
                isMapChangeListShow = false;
                // Outside selection mode, a map tap unchecks the first checked marker. The marker
                // is removed from items and the cluster manager and replaced by a new MyItem at
                // the same position, sharing its Bundle, with checked set to false and the
                // unchecked icon for its role. The popup is dismissed whether or not a checked
                // marker was found.
                if (!selectPeopleFlag) {
                    MyItem recoverItem = null;
                    for (MyItem myItem : items) {
                        if (myItem.getBundle().getBoolean("checked")) {
                            recoverItem = myItem;
                            break;
                        }
                    }
                    if (recoverItem != null) {
                        items.remove(recoverItem);
                        mClusterManager.removeItem(recoverItem);
                        MyItem myItem = new MyItem(recoverItem.getPosition());
                        Bundle recoverBundle = recoverItem.getBundle();
                        recoverBundle.putBoolean("checked", false);
                        myItem.putBundle(recoverBundle);
                        // The role comes from the local database by user id; a role other than 3
                        // or 5 leaves the new item with no icon.
                        ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(recoverBundle.getString("id"));
                        if (userEntry.getRoleNo() == 3)
                            myItem.putBitmapDescriptor(policeUnChecked);
                        else if (userEntry.getRoleNo() == 5)
                            myItem.putBitmapDescriptor(sheriffUnChecked);


                        refresBaiduhMap();
                        items.add(myItem);
                        mClusterManager.addItem(myItem);
                    }
                    popupWindowUserDetail.dismiss();
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                Logger.d("VoipMapFragment", "mBaiduMap onMapPoiClick");
            }
        });

        // This item-click listener is set only when HelpUtils.isMapFragment() is false. For
        // appType "2" the method returns here. That also skips the cluster-click, refresh,
        // people-select, back and locate listeners and the final refresh below.
        if (!HelpUtils.isMapFragment()){
            if (GlobalVariable.appType.equals("2")){
                return;
            }
            // Has two modes. Outside selection mode, a tap moves the single checked marker to this
            // user and opens the popup, or unchecks it and closes the popup. In selection mode, it
            // toggles the user in selectedUserCallsAndNames and updates the bottom action icons.
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
                @Override
                public boolean onClusterItemClick(MyItem item) {
                    isMapChangeListShow = false;
                    map_change_list.setVisibility(View.GONE);
                    MyItem otherMyItemChecked = null;
                    if (!selectPeopleFlag) {
                        // Looks for another user's checked marker and stops at the first one
                        // found. The popup is dismissed for each unchecked other marker passed on
                        // the way.
                        for (MyItem otherMyItem : items) {
                            if (!otherMyItem.getBundle().getString("id").equals(item.getBundle().getString("id"))) {
                                if (otherMyItem.getBundle().getBoolean("checked")) {
                                    otherMyItemChecked = otherMyItem;
                                    break;
                                }
                                popupWindowUserDetail.dismiss();
                            }
                        }
                        // The previously checked user is unchecked by replacing its item, so the
                        // earlier choice loses its checked icon before the tapped user gains one.
                        if (otherMyItemChecked != null) {
                            items.remove(otherMyItemChecked);
                            mClusterManager.removeItem(otherMyItemChecked);
                            MyItem otherNewItem = new MyItem(otherMyItemChecked.getPosition());
                            Bundle otherCheckedBundle = otherMyItemChecked.getBundle();
                            otherCheckedBundle.putBoolean("checked", false);
                            otherNewItem.putBundle(otherCheckedBundle);

                            ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(otherCheckedBundle.getString("id"));
                            if (userEntry.getRoleNo() == 3)
                                otherNewItem.putBitmapDescriptor(policeUnChecked);
                            else if (userEntry.getRoleNo() == 5)
                                otherNewItem.putBitmapDescriptor(sheriffUnChecked);

                            refresBaiduhMap();
                            items.add(otherNewItem);
                            mClusterManager.addItem(otherNewItem);
                        }

                        // The tapped item is taken out of both collections before its icon and
                        // flag change; it is put back below as newItem.
                        items.remove(item);
                        mClusterManager.removeItem(item);
                        refresBaiduhMap();
                        // A second tap on the checked user unchecks it and hides the popup.
                        if (item.getBundle().getBoolean("checked")) {
                            ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(item.getBundle().getString("id"));
                            if (userEntry.getRoleNo() == 3)
                                item.putBitmapDescriptor(policeUnChecked);
                            else if (userEntry.getRoleNo() == 5)
                                item.putBitmapDescriptor(sheriffUnChecked);
                            Bundle mBundle = item.getBundle();
                            mBundle.putBoolean("checked", false);
                            item.putBundle(mBundle);

                            popupWindowUserDetail.dismiss();//隐藏
                        } else {
                            // Checking the user fills the popup from the Bundle: name, the id
                            // twice (plain and in brackets), company and location.
                            ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(item.getBundle().getString("id"));
                            if (userEntry.getRoleNo() == 3)
                                item.putBitmapDescriptor(policeChecked);
                            else if (userEntry.getRoleNo() == 5)
                                item.putBitmapDescriptor(sheriffChecked);
                            Bundle mBundle = item.getBundle();
                            mBundle.putBoolean("checked", true);
                            item.putBundle(mBundle);
                            user_name.setText(mBundle.getString("name"));
                            user_id.setText(mBundle.getString("id"));
                            user_id_info.setText("(" + mBundle.getString("id") + ")");
                            user_company_name.setText(mBundle.getString("companyName"));
                            user_location.setText(mBundle.getString("location"));
                            // Appends the distance from the location stored in SPUtils to the
                            // user's database coordinates, using DecimalFormat "#.00". For
                            // example, 812.456 m shows as 812.46m and 1534.2 m as 1.53km; values
                            // under 1 lose the leading zero, as in .50m. A missing stored value
                            // throws NullPointerException and a non-numeric one throws
                            // NumberFormatException; both are caught and leave the plain location
                            // text.
                            try {
                                Logger.i("VoipMapFragment", "VoipMapFragment distance");
                                double oldLongitude = Double.valueOf(SPUtils.getLocationLongitude(thisCtx));
                                double oldLatitude = Double.valueOf(SPUtils.getLocationLatitude(thisCtx));
                                LatLng newLatLng = new LatLng(userEntry.getLatitude(), userEntry.getLongitude());
                                LatLng oldLatLng = new LatLng(oldLatitude, oldLongitude);
                                double distance = DistanceUtil.getDistance(newLatLng, oldLatLng);
                                if (distance <= 1000.00) {
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    String dis = df.format(distance);
                                    user_location.setText(mBundle.getString("location") + ",距您" + dis + "m");
                                } else {
                                    distance = distance / 1000;
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    String dis = df.format(distance);
                                    user_location.setText(mBundle.getString("location") + ",距您" + dis + "km");
                                }
                            } catch (NullPointerException e) {
                                Logger.i("VoipMapFragment", "VoipMapFragment NumberFormatException");
                            } catch (NumberFormatException e) {

                            }

                            // This freshly inflated layout serves only as the parent argument for
                            // showAtLocation; the popup's content is root.
                            View view = LayoutInflater.from(thisCtx).inflate(R.layout.activity_map_operation, null);

                            popwindowMyItem = item;
                            usedId = mBundle.getString("id");
                            // The database value overwrites the Bundle's authNo, so
                            // hideMonitorByLevel works from the database record.
                            authNo = mBundle.getString("authNo");
                            authNo = userEntry.getAuthNo();
                            // Runs before the popup is shown, so the monitor button's visibility
                            // already matches this user when the popup appears.
                            hideMonitorByLevel();
                            Logger.i(TAG, "VoipMapFragment mClusterManager onClusterClick authNo:" + authNo);
                            popupWindowUserDetail.showAtLocation(view, Gravity.BOTTOM, 0, popLocation);
                        }
                        // The tapped user returns as a new MyItem with the updated icon and the
                        // same Bundle. The camera then centres on it at the current zoom minus
                        // 0.0001, which moves it there with no visible zoom change. Returning true
                        // marks the tap as handled.
                        MyItem newItem = new MyItem(item.getPosition());
                        newItem.putBitmapDescriptor(item.getBitmapDescriptor());
                        newItem.putBundle(item.getBundle());
                        items.add(newItem);
                        mClusterManager.addItem(newItem);
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(newItem.getPosition()).zoom(mBaiduMap.getMapStatus().zoom - 0.0001f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        return true;
                    } else {
                        // In selection mode the popup is not opened; the tap toggles membership in
                        // selectedUserCallsAndNames, keyed by the Bundle's callNo.
                        items.remove(item);
                        mClusterManager.removeItem(item);
                        refresBaiduhMap();
                        if (item.getBundle().getBoolean("checked")) {
                            Bundle mBundle = item.getBundle();
                            ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(mBundle.getString("id"));
                            if (userEntry.getRoleNo() == 3)
                                item.putBitmapDescriptor(policeUnChecked);
                            else if (userEntry.getRoleNo() == 5)
                                item.putBitmapDescriptor(sheriffUnChecked);
                            mBundle.putBoolean("checked", false);
                            item.putBundle(mBundle);
                            // Removes this user's entry, found by looking up the callNo key in
                            // each single-entry map; a user who is not in the list leaves it
                            // unchanged.
                            Map<String, String> nowUserCallAndName = null;
                            for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
                                if (selectedUserCallAndName.get(mBundle.getString("callNo")) != null) {
                                    nowUserCallAndName = selectedUserCallAndName;
                                    break;
                                }
                            }
                            if (nowUserCallAndName != null) {
                                selectedUserCallsAndNames.remove(nowUserCallAndName);
                            }
                            // sheriffUserEntry ends up non-null if any remaining selected user has
                            // role 5 in the database. The inner break leaves only the current
                            // map's key loop, and each map holds one key.
                            ContactUserEntry sheriffUserEntry = null;
                            for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
                                for (String callNo : selectedUserCallAndName.keySet()) {
                                    ContactUserEntry contactUserEntry = SqliteDBOpt.getInstance(mContext).findUserByCallNo(callNo);
                                    if (contactUserEntry.getRoleNo() == 5) {
                                        sheriffUserEntry = contactUserEntry;
                                        break;
                                    }
                                }
                            }

                            // Icon rules by selection size. Two or more: the voice button shows
                            // the voice_ptt label, video call and monitor are greyed, and message
                            // is enabled unless a role-5 user is selected. Exactly one: all four
                            // are enabled, again with message greyed for a role-5 user. None: all
                            // four are greyed and the block collapses.
                            if (selectedUserCallsAndNames.size() > 1) {
                                voice_call_map.setBackgroundResource(R.drawable.talk);
                                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                message_map.setBackgroundResource(R.drawable.notice);

                                voice_call_map_text.setText(R.string.voice_ptt);
                                voice_call_map_text.setTextColor(0xFF565656);
                                video_call_map_text.setTextColor(0x7F565656);
                                video_monitor_map_text.setTextColor(0x7F565656);
                                message_map_text.setTextColor(0xFF565656);

                                if (sheriffUserEntry != null) {
                                    message_map.setBackgroundResource(R.drawable.notice_dis);
                                    message_map_text.setTextColor(0x7F565656);
                                }

                                select_title_Image.setVisibility(View.VISIBLE);
                                select_title_text.setText(R.string.selected_police);
                                if (isShowUserNames) {
                                    divide_line.setVisibility(View.VISIBLE);
                                } else {
                                    divide_line.setVisibility(View.GONE);
                                }

                                // The count is shown in brackets, e.g. (3), and displayColumns
                                // rebuilds the name rows from the list.
                                select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                select_num.setVisibility(View.VISIBLE);
                                displayColumns(selectedUserCallsAndNames);
                            } else if (selectedUserCallsAndNames.size() == 1) {
                                voice_call_map.setBackgroundResource(R.drawable.talk);
                                video_call_map.setBackgroundResource(R.drawable.video_check);
                                video_monitor_map.setBackgroundResource(R.drawable.video);
                                message_map.setBackgroundResource(R.drawable.notice);

                                voice_call_map_text.setText(R.string.voice_call);
                                voice_call_map_text.setTextColor(0xFF565656);
                                video_call_map_text.setTextColor(0xFF565656);
                                video_monitor_map_text.setTextColor(0xFF565656);
                                message_map_text.setTextColor(0xFF565656);

                                if (sheriffUserEntry != null) {
                                    message_map.setBackgroundResource(R.drawable.notice_dis);
                                    message_map_text.setTextColor(0x7F565656);
                                }

                                select_title_Image.setVisibility(View.VISIBLE);
                                select_title_text.setText(R.string.selected_police);
                                if (isShowUserNames) {
                                    divide_line.setVisibility(View.VISIBLE);
                                } else {
                                    divide_line.setVisibility(View.GONE);
                                }

                                select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                select_num.setVisibility(View.VISIBLE);
                                displayColumns(selectedUserCallsAndNames);
                            } else {
                                // With nothing left selected, the block returns to choiceHeight,
                                // the name rows are emptied and hidden at zero height, and the
                                // list is cleared.
                                voice_call_map.setBackgroundResource(R.drawable.talk_dis);
                                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                message_map.setBackgroundResource(R.drawable.notice_dis);

                                voice_call_map_text.setText(R.string.voice_call);
                                voice_call_map_text.setTextColor(0x7F565656);
                                video_call_map_text.setTextColor(0x7F565656);
                                video_monitor_map_text.setTextColor(0x7F565656);
                                message_map_text.setTextColor(0x7F565656);

                                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
                                relativeParams.height = choiceHeight;
                                baidu_map_user_select_block_height = relativeParams.height;
                                baidu_map_user_select_block.setLayoutParams(relativeParams);

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
                                layoutParams.height = 0;
                                select_user_names.setLayoutParams(layoutParams);

                                select_title_Image.setVisibility(View.GONE);
                                select_title_text.setText(R.string.unselect_police);

                                divide_line.setVisibility(View.GONE);
                                select_num.setText("");
                                select_num.setVisibility(View.GONE);
                                select_user_names.removeAllViews();
                                select_user_names.setVisibility(View.GONE);

                                ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
                                vlp.height = 0;
                                scroll_users.setLayoutParams(vlp);
                                scroll_users.setVisibility(View.GONE);
                                selectedUserCallsAndNames.clear();
                            }
                            popupWindowUserDetail.dismiss();//隐藏
                        } else {
                            // Checking adds a callNo-to-name entry only if that callNo is not
                            // already listed, so checking the same user again adds no duplicate.
                            Bundle mBundle = item.getBundle();

                            ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(mBundle.getString("id"));
                            if (userEntry.getRoleNo() == 3)
                                item.putBitmapDescriptor(policeChecked);
                            else if (userEntry.getRoleNo() == 5)
                                item.putBitmapDescriptor(sheriffChecked);

                            mBundle.putBoolean("checked", true);
                            item.putBundle(mBundle);

                            Map<String, String> nowUserCallAndName = null;
                            for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
                                if (selectedUserCallAndName.get(mBundle.getString("callNo")) != null) {
                                    nowUserCallAndName = selectedUserCallAndName;
                                    break;
                                }
                            }
                            if (nowUserCallAndName == null) {
                                Map<String, String> temptNowSelectedUserCallAndName = new HashMap<>();
                                temptNowSelectedUserCallAndName.put(mBundle.getString("callNo"), mBundle.getString("name"));
                                selectedUserCallsAndNames.add(temptNowSelectedUserCallAndName);
                            }
                            ContactUserEntry sheriffUserEntry = null;
                            for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
                                for (String callNo : selectedUserCallAndName.keySet()) {
                                    ContactUserEntry contactUserEntry = SqliteDBOpt.getInstance(mContext).findUserByCallNo(callNo);
                                    if (contactUserEntry.getRoleNo() == 5) {
                                        sheriffUserEntry = contactUserEntry;
                                        break;
                                    }
                                }
                            }
                            // Applies the same icon rules as the uncheck path above, now to the
                            // enlarged list.
                            if (selectedUserCallsAndNames.size() > 1) {
                                voice_call_map.setBackgroundResource(R.drawable.talk);
                                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                message_map.setBackgroundResource(R.drawable.notice);

                                voice_call_map_text.setText(R.string.voice_ptt);
                                voice_call_map_text.setTextColor(0xFF565656);
                                video_call_map_text.setTextColor(0x7F565656);
                                video_monitor_map_text.setTextColor(0x7F565656);
                                message_map_text.setTextColor(0xFF565656);

                                if (sheriffUserEntry != null) {
                                    message_map.setBackgroundResource(R.drawable.notice_dis);
                                    message_map_text.setTextColor(0x7F565656);
                                }

                                select_title_Image.setVisibility(View.VISIBLE);
                                select_title_text.setText(R.string.selected_police);
                                if (isShowUserNames) {
                                    divide_line.setVisibility(View.VISIBLE);
                                } else {
                                    divide_line.setVisibility(View.GONE);
                                }
                                select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                select_num.setVisibility(View.VISIBLE);
                                displayColumns(selectedUserCallsAndNames);
                            } else if (selectedUserCallsAndNames.size() == 1) {
                                voice_call_map.setBackgroundResource(R.drawable.talk);
                                video_call_map.setBackgroundResource(R.drawable.video_check);
                                video_monitor_map.setBackgroundResource(R.drawable.video);
                                message_map.setBackgroundResource(R.drawable.notice);

                                voice_call_map_text.setText(R.string.voice_call);
                                voice_call_map_text.setTextColor(0xFF565656);
                                video_call_map_text.setTextColor(0xFF565656);
                                video_monitor_map_text.setTextColor(0xFF565656);
                                message_map_text.setTextColor(0xFF565656);

                                if (sheriffUserEntry != null) {
                                    message_map.setBackgroundResource(R.drawable.notice_dis);
                                    message_map_text.setTextColor(0x7F565656);
                                }

                                select_title_Image.setVisibility(View.VISIBLE);
                                select_title_text.setText(R.string.selected_police);
                                if (isShowUserNames) {
                                    divide_line.setVisibility(View.VISIBLE);
                                } else {
                                    divide_line.setVisibility(View.GONE);
                                }
                                select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                select_num.setVisibility(View.VISIBLE);
                                displayColumns(selectedUserCallsAndNames);
                            } else {
                                voice_call_map.setBackgroundResource(R.drawable.talk_dis);
                                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                message_map.setBackgroundResource(R.drawable.notice_dis);

                                voice_call_map_text.setText(R.string.voice_call);
                                voice_call_map_text.setTextColor(0x7F565656);
                                video_call_map_text.setTextColor(0x7F565656);
                                video_monitor_map_text.setTextColor(0x7F565656);
                                message_map_text.setTextColor(0x7F565656);


                                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
                                relativeParams.height = choiceHeight;
                                baidu_map_user_select_block_height = relativeParams.height;
                                baidu_map_user_select_block.setLayoutParams(relativeParams);
                                select_title_Image.setVisibility(View.GONE);
                                select_title_text.setText(R.string.unselect_police);

                                divide_line.setVisibility(View.GONE);
                                select_num.setText("");
                                select_num.setVisibility(View.GONE);
                                select_user_names.removeAllViews();
                                select_user_names.setVisibility(View.GONE);
                                ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
                                vlp.height = 0;
                                scroll_users.setLayoutParams(vlp);
                                scroll_users.setVisibility(View.GONE);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
                                layoutParams.height = 0;
                                select_user_names.setLayoutParams(layoutParams);
                                selectedUserCallsAndNames.clear();
                            }
                        }
                        // The item is re-added with its new state; in selection mode the camera
                        // does not move.
                        MyItem newItem = new MyItem(item.getPosition());
                        newItem.putBitmapDescriptor(item.getBitmapDescriptor());
                        newItem.putBundle(item.getBundle());
                        items.add(newItem);
                        mClusterManager.addItem(newItem);
                        return true;
                    }

                }
            });

        }

        // A cluster tap zooms in one level on the cluster centre. The exception is a two-item
        // cluster whose items are under 10 m apart. There the first item is shifted 0.0001 degrees
        // north and east (about 11 m north) and the camera asks for zoom 23 so the two can be told
        // apart. Returning false leaves the event unconsumed.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                ArrayList<MyItem> clusterItems = cluster.getItems();
                if (clusterItems != null && clusterItems.size() == 2) {
                    // The first item must be in items for the shift to replace it; otherwise the
                    // tap is ignored without zooming.
                    int index = items.indexOf(clusterItems.get(0));
                    if (index < 0) {
                        return false;
                    }
                    double dist = DistanceUtil.getDistance(clusterItems.get(0).getPosition(), clusterItems.get(1).getPosition());

                    Logger.i(TAG, "mClusterManager onClusterClick cluster:" + clusterItems.get(0).getPosition().toString() + " :" + clusterItems.get(1).getPosition().toString());
                    Logger.i(TAG, "mClusterManager onClusterClick dist:" + dist + " index:" + index);
                    if (dist < 10) {//处理两个聚合点的情况
                        LatLng latLng = new LatLng(Double.valueOf(clusterItems.get(0).getPosition().latitude + 0.0001), Double.valueOf(clusterItems.get(0).getPosition().longitude + 0.0001));
                        MyItem myItem = new MyItem(latLng);
                        Bundle newBundle = clusterItems.get(0).getBundle();
                        myItem.putBundle(newBundle);
                        myItem.putBitmapDescriptor(clusterItems.get(0).getBitmapDescriptor());
                        map_change_list.setVisibility(View.GONE);
                        isMapChangeListShow = false;
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(cluster.getPosition()).zoom(23);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        // items.set drops the original first item, and the cluster manager is
                        // reloaded from the whole of items. The new item shares the old one's
                        // Bundle and icon.
                        items.set(index, myItem);
                        mClusterManager.clearItems();
                        mClusterManager.addItems(items);
                    } else {
                        map_change_list.setVisibility(View.GONE);
                        isMapChangeListShow = false;
                        Logger.i(TAG, "mClusterManager onClusterClick else dis>10 zoom:" + mBaiduMap.getMapStatus().zoom);
                        MapStatus.Builder builder2 = new MapStatus.Builder();
                        builder2.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom + 1f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
                    }
                } else {
                    map_change_list.setVisibility(View.GONE);
                    isMapChangeListShow = false;
                    Logger.i(TAG, "mClusterManager onClusterClick zoom:" + mBaiduMap.getMapStatus().zoom);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom + 1f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                return false;
            }


        });

        // Refresh clears every marker and item and asks LocationService for a fresh fix. It then
        // centres on the last stored fix at zoom 19, replaces the cluster manager, closes the
        // popup, and reloads users 2000 ms later.
        baidu_map_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//清空已有信息
                map_change_list.setVisibility(View.GONE);
                isMapChangeListShow = false;
                mBaiduMap.clear();
                items.clear();
                mClusterManager.clearItems();

                long time = System.currentTimeMillis();
                // Taps within 3000 ms of the previous one only add a toast; the refresh still
                // runs. oldtime starts at 0, so the first tap never shows the toast.
                if (time - oldtime < 3000) {
                    Toast.makeText(mContext, "请勿频繁操作", Toast.LENGTH_SHORT).show();
                }
                oldtime = time;

                if (LocationService.instance() != null){
                    Logger.d("dev1", "11111");
                    LocationService.instance().startLocation();
                    LocationService.instance().requestLocation();
                }

                LatLng lls = new LatLng(locateLatitude, locateLongitude);
                MapStatus.Builder builders = new MapStatus.Builder();
                builders.target(lls).zoom(19);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));

                Logger.i(TAG, "Location VoipMapFragment single isFirstLoc()");
                refresBaiduhMap(); //重新刷新地图定位
                // The new cluster manager has no listeners and is not yet the map's status or
                // marker listener. refreshSqlDate attaches both when the delayed reload returns
                // users.
                mClusterManager = new ClusterManager<>(thisCtx, mBaiduMap);
                if (popupWindowUserDetail != null && popupWindowUserDetail.isShowing())
                    popupWindowUserDetail.dismiss();

                // The reload runs with isRefresh true, so its result goes through refreshSqlDate.
                // It reads the screen corners as they stand 2000 ms after the camera animation
                // started.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("VoipMapFragment", "getuser -----");
                        getUserListRange(true);
                    }
                }, 2000);
            }
        });

        // Entering selection mode swaps the refresh and select buttons for the action bar and the
        // selection block. From then on, marker taps use the selection branch.
        people_select.setOnClickListener(new View.OnClickListener() { //选择警员
            @Override
            public void onClick(View v) {
                map_change_list.setVisibility(View.GONE);
                isMapChangeListShow = false;
                selectPeopleFlag = true;
                people_select.setVisibility(View.INVISIBLE);
                baidu_map_refresh.setVisibility(View.INVISIBLE);
                baidu_map_control.setVisibility(View.VISIBLE);
                baidu_map_user_select_block.setVisibility(View.VISIBLE);
            }
        });

        // isBack stops getUserListRange and getCheckUserOnline from starting requests once the
        // activity begins finishing.
        baidu_map_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("VoipMapFragment", "baidu map back");
                isBack = true;
                getActivity().finish();
            }
        });

        // Centres on the last stored fix at zoom 19 without reloading users.
        locate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 回到当前定位位置
                map_change_list.setVisibility(View.GONE);
                isMapChangeListShow = false;
                LatLng lls = new LatLng(locateLatitude, locateLongitude);
                MapStatus.Builder builders = new MapStatus.Builder();
                builders.target(lls).zoom(19);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
            }
        });
        // A final zoom nudge so the cluster manager draws whatever items exist.
        refresBaiduhMap();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public VoipMapFragment() {

    }

    /**
     * 获取当前实例
     */
    public static VoipMapFragment instance() {
        return instance;
    }

    @Override
    public void onResume() {
        // The map view is resumed only when onCreateView built it. A new one-second TimeCount
        // starts on every resume, so the voice call, video call and video monitor blocks become
        // clickable about a second later.
        if (mMapView != null)
            mMapView.onResume();
        countTimer = new TimeCount(1000, 1000);
        countTimer.start();
        super.onResume();
        Logger.i("VoipMapFragment", "Location VoipMapFragment onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "Location VoipMapFragment onPause()");
        if (mMapView != null)
            mMapView.onPause();
        // Hiding the popup here also restores the checked marker's unchecked icon through
        // hidePopWindow.
        hidePopWindow();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hid) {
        super.onHiddenChanged(hid);
        // While the fragment is hidden, the popup is closed and location broadcasts are ignored.
        // When it is shown again a new fix is requested, which MyReceiver handles because
        // isRefresh is true again.
        if (hid) {
            hidePopWindow();
            isRefresh = false;
        } else{
            isRefresh = true;
            if (LocationService.instance() != null){
                LocationService.instance().startLocation();
                LocationService.instance().requestLocation();
            }
        }
        Logger.i(TAG, "Location VoipMapFragment onHiddenChanged isRefresh:" + isRefresh);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered on the same application context it was registered on. The
        // map, the cluster manager and both statics are released, so later callbacks find mMapView
        // or mBaiduMap null.
        super.onDestroy();
        //释放receiver
        if (myReceiver != null)
            mContext.unregisterReceiver(myReceiver);
        if (mLocClient != null)
            mLocClient.stop();
        // 关闭图层定位
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }
        if (mMapView != null) {
            mMapView.setEnabled(false);
            mMapView.onDestroy();
            mMapView = null;
        }
        mClusterManager = null;
        Logger.i(TAG, "VoipMapFragment onDestroy()");
        instance = null;
        voipMapFragmentThis = null;
    }

    /**
     * 关闭定位
     */
    public void colseMapLocation() {
        // Stops mLocClient and drops it when set; a second call does nothing.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    /**
     * 这里用来延迟初始化
     */
    private void delayGetRectByTmlScreen() {
        // When the map exists but has no projection yet, a worker thread waits one second and
        // re-runs this method on the main thread. This repeats until the projection appears or
        // mBaiduMap becomes null. Once the projection is ready, users load with isRefresh false,
        // so the result goes through initSqlDate.
        if (mBaiduMap != null && mBaiduMap.getProjection() == null) {
            // 每隔1秒轮询，直到地图投影可用
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            delayGetRectByTmlScreen();
                        }
                    });

                }
            }.start();
        } else if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
            getUserListRange(false);
        }
    }

    /**
     * A BDLocationListener with the same first-fix rules as MyReceiver, but without the isRefresh
     * gate and the current-position marker. It feeds the map's my-location layer and stores the
     * fix on every call.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Logger.i("VoipMapFragment", "location" + " VoipMapFragment onReceiveLocation");
            if (location == null || mMapView == null) {
                Logger.i("VoipMapFragment", "location MyLocationListenner is null");
                return;
            }
            // The accuracy radius and coordinates feed the map's own my-location layer. The fix is
            // stored before branching, so the locate and refresh buttons use this fix.
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude()).longitude(location.getLongitude())
                    .build();

            mBaiduMap.setMyLocationData(locData);
            locateLongitude = location.getLongitude();
            locateLatitude = location.getLatitude();
            // With single set, only the first fix moves the camera, to the single coordinates at
            // zoom 19; later fixes only update the stored location above.
            if (single) {
                if (isFirstLoc) {   //首次定位后移动到页面中心
                    isFirstLoc = false;
                    LatLng lls = new LatLng(singleLatitude, singleLongitude);
                    MapStatus.Builder builders = new MapStatus.Builder();
                    builders.target(lls).zoom(19);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
                    Logger.i(TAG, "single isFirstLoc()");
                    // On a new thread it issues a camera update built from an empty
                    // MapStatus.Builder, then either polls for the projection or loads users with
                    // isRefresh false.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LatLng lls = new LatLng(singleLatitude, singleLongitude);
                            MapStatus.Builder builders = new MapStatus.Builder();
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
                            if (mBaiduMap.getProjection() == null) {
                                delayGetRectByTmlScreen();
                            } else {
                                getUserListRange(false);
                            }
                        }
                    }).start();
                }
            } else {
                // The first fix becomes singleLatitude and singleLongitude and the camera zooms to
                // 19 on it. 1200 ms later, delayGetRectByTmlScreen loads users once the projection
                // is available.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    singleLatitude = location.getLatitude();
                    singleLongitude = location.getLongitude();
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(19);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delayGetRectByTmlScreen();
                        }
                    }, 1200);

                } else {
                    locateLongitude = location.getLongitude();
                    locateLatitude = location.getLatitude();
                }
            }
        }
    }

    /**
     * 默认定位参数
     */
    public LocationClientOption getDefaultLocationClientOption(Context context) {
        // The location mode follows the stored type: "GPSGRID" gives high accuracy, "GRID" battery
        // saving and "GPS" device sensors; any other value leaves the library default. The scan
        // span is the stored server time in seconds times 1000, e.g. "30" gives 30000 ms. Null or
        // non-numeric text falls back to 60000 ms.
        LocationClientOption mOption = new LocationClientOption();

        if ("GPSGRID".equals(SPSettingUtils.getLocationType(context))) { //混合
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        } else if ("GRID".equals(SPSettingUtils.getLocationType(context))) { //网络
            mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        } else if ("GPS".equals(SPSettingUtils.getLocationType(context))) { //GPS
            mOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        }
        mOption.setCoorType("bd09ll");//设置坐标类型，bd09ll:百度经纬度坐标系

        Logger.i("Location", "LocationUtils: getSerLocationTime : " + SPUtils.getSerLocationTime(context));

        try {
            mOption.setScanSpan(Integer.parseInt(SPUtils.getSerLocationTime(context))*1000);
        } catch (NumberFormatException e) {
            mOption.setScanSpan(60000); // 设置定时定位的时间间隔。单位毫秒
        }
        mOption.setIsNeedAddress(true); //可选，返回的定位结果包含地址信息
        mOption.setIsNeedLocationDescribe(true);//可选，返回的定位结果包含位置描述

        mOption.setNeedDeviceDirect(false); //可选，返回的定位结果包含手机机头的方向
        mOption.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S1次频率输出GPS
        mOption.setIgnoreKillProcess(true);//可选，定位SDK内部是一个SERVICE，设置为true后，在SDK内部消除了SERVICE进程的KILL

        mOption.setIsNeedLocationDescribe(true);//可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        mOption.setIsNeedLocationPoiList(true);//可选，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.SetIgnoreCacheException(false);//可选，设置是否收集CRASH信息

        mOption.setIsNeedAltitude(false); // 设置是否需要海拔高度信息
        mOption.setOpenGps(true);

        return mOption;
    }

    /**
     * 获取地图上人员信息的任务
     */

    public class GetMapUsersTask extends AsyncTask<String, Void, String> {
        /**
         * Filled on a background thread by doInBackground and handed to the main thread in
         * onPostExecute, where it becomes allMapUsers.
         */
        ArrayList<ContactUserEntry> contactUserEntries = new ArrayList<ContactUserEntry>();
        ArrayList<BusiMapUserBean> busiMapUserBeans = new ArrayList<>();
        /**
         * The task's own flag, shadowing the fragment's isRefresh: false sends the result to
         * initSqlDate and true sends it to refreshSqlDate.
         */
        boolean isRefresh = false;

        public GetMapUsersTask(ArrayList<BusiMapUserBean> busiMapUserBeans, boolean isRefresh) {
            this.busiMapUserBeans = busiMapUserBeans;
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns "ok" for any non-empty input, even when every bean is skipped, and "fail"
            // for null or empty input. With a null fs user id every bean is skipped, so the result
            // is "ok" with an empty list.
            if (busiMapUserBeans != null && busiMapUserBeans.size() > 0) {
                String freeSwitchID = SPUtils.getFsUserID(thisCtx);
                for (int i = 0; i < busiMapUserBeans.size(); i++) {
                    if (freeSwitchID == null || freeSwitchID.equals(busiMapUserBeans.get(i).getCallNo())) {
                        continue;
                    }
                    // Role, status and coordinates are parsed from strings; a null or non-numeric
                    // field throws out of doInBackground.
                    ContactUserEntry contactUserEntry = new ContactUserEntry();
                    contactUserEntry.setId(busiMapUserBeans.get(i).getId());
                    contactUserEntry.setName(busiMapUserBeans.get(i).getName());
                    contactUserEntry.setCallNo(busiMapUserBeans.get(i).getCallNo());
                    contactUserEntry.setRoleNo(Integer.parseInt(busiMapUserBeans.get(i).getRoleNo()));
                    contactUserEntry.setStatus(Integer.parseInt(busiMapUserBeans.get(i).getStatus()));
                    contactUserEntry.setLongitude(Double.parseDouble(busiMapUserBeans.get(i).getLongitude()));
                    contactUserEntry.setLatitude(Double.parseDouble(busiMapUserBeans.get(i).getLatitude()));
                    contactUserEntry.setAddress(busiMapUserBeans.get(i).getAddress());
                    contactUserEntry.setCompanyName(busiMapUserBeans.get(i).getCompanyName());
                    contactUserEntry.setAuthNo(busiMapUserBeans.get(i).getAuthNo());
                    contactUserEntries.add(contactUserEntry);
                }
                return "ok";
            } else {
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On "ok", markers are rebuilt and the right call button is enabled or disabled. On
            // "fail", allMapUsers and the marker lists are left as they were.
            if (result != null && result.equals("ok")) {
                // The previous list object is emptied before being replaced, so a caller still
                // holding it from getAllMapUsers sees it empty.
                allMapUsers.clear();
                if (mClusterManager != null)
                    mClusterManager.clearItems();
                allMapUsers = contactUserEntries;
                Logger.d("VoipMapFragment", "allMapUser=" + allMapUsers.size());
                if (!isRefresh){
                    initSqlDate(contactUserEntries);
                }else{
                    refreshSqlDate(contactUserEntries);
                }

                refreshTextView(contactUserEntries);
            }
            Logger.d("VoipMapFragment", "GetMapUsersTask onPostExecute updateMapCurrentLocation");
            // Runs for both results, so each reload re-adds the current-position marker and
            // animates to zoom 17, unless the stored fix is still (0,0).
            updateMapCurrentLocation(locateLatitude, locateLongitude);
        }
    }


    /**
     * 定义MyItem类继承ClusterItem接口,模拟聚合点的实体类
     */
    class MyItem implements ClusterItem {
        /**
         * The position is final, so changing a marker means building a new MyItem. The Bundle is
         * stored by reference, and the tap handlers pass the same Bundle from the old item to the
         * new one, so a flag written through one item is seen through both.
         */
        private final LatLng mPosition;
        private Bundle mBundle;
        private BitmapDescriptor mIcon;

        public MyItem(LatLng latLng) {
            mPosition = latLng;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        private Bundle getBundle() {
            return mBundle;
        }

        private void putBundle(Bundle bundle) {
            mBundle = bundle;
        }

        public void putBitmapDescriptor(BitmapDescriptor icon) {
            mIcon = icon;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            return mIcon;
        }

        /**
         * Name and user number are read from the Bundle, so putBundle has to be called before the
         * cluster manager asks for them.
         */
        @Override
        public String getName() {
            return mBundle.getString("name");
        }

        @Override
        public String getUserNum() {
            return mBundle.getString("id");
        }
    }


    /**
     * 从数据库读取地图人员，并去掉自己
     */
    private List<ContactUserEntry> getMembersInfoFromDB() {
        // Loads every map user from the database and removes the first one whose callNo equals
        // SPUtils.getFsUserID, recording that entry's id in myUserId. With a null fs id nothing is
        // removed.
        List<ContactUserEntry> memberList = SqliteDBOpt.getInstance(thisCtx).findMapAllUser();
        ContactUserEntry tempItem = null;
        for (ContactUserEntry entity : memberList) {
            String freeSwitchID = SPUtils.getFsUserID(thisCtx);
            if (freeSwitchID != null && freeSwitchID.equals(entity.getCallNo())) {
                tempItem = entity;
                break;
            }
            if (freeSwitchID != null && freeSwitchID.equals(entity.getCallNo())) {
                tempItem = entity;
                break;
            }
        }
        if (tempItem != null) {
            myUserId = tempItem.getId();
            memberList.remove(tempItem);
        }
        return memberList;
    }

    /**
     * One-shot timer: onFinish makes the voice call, video call and video monitor blocks clickable
     * again, and onTick does nothing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            voice_call_map_block.setClickable(true);
            video_call_map_block.setClickable(true);
            video_monitor_map_block.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Time in milliseconds of the last refresh tap, used for the 3000 ms toast check.
     */
    long oldtime;

    // 布局文件布署列表
    private void displayColumns(List<Map<String, String>> selectedUserCallsAndNames) {
        // Rebuilds the name grid from scratch. The block goes back to choiceHeight, the name area
        // and the scroll view to zero, and old rows are removed. createLinear then adds one row
        // per full group of columnNum names plus one for the remainder. Example with 4 columns and
        // 10 names: rows start at positions 0 and 4, then a 2-name row starts at 8.
        int column = columnNum;
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
        relativeParams.height = choiceHeight;
        baidu_map_user_select_block_height = relativeParams.height;
        baidu_map_user_select_block.setLayoutParams(relativeParams);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
        layoutParams.height = 0;
        select_user_names.setLayoutParams(layoutParams);
        select_user_names.removeAllViews();

        ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
        vlp.height = 0;
        scroll_users.setLayoutParams(vlp);

        // An empty list leaves the block collapsed with no rows.
        if (selectedUserCallsAndNames.size() <= 0) {
            return;
        }
        int rows = selectedUserCallsAndNames.size() / column;
        boolean boo;
        if (selectedUserCallsAndNames.size() % column == 0) {
            boo = true;
        } else {
            boo = false;
        }
        if (boo) {
            for (int i = 0; i < rows; i++) {
                // 动态布署
                createLinear(selectedUserCallsAndNames, i * column, column);
            }
        } else {
            for (int i = 0; i < rows; i++) {
                // 动态布署
                createLinear(selectedUserCallsAndNames, i * column, column);
            }
            // 添加剩余部分
            rows = selectedUserCallsAndNames.size() % column;
            createLinear(selectedUserCallsAndNames, (selectedUserCallsAndNames.size() / column) * column, rows);
        }
        // After the rows, 21 px more is added once if the height is below choiceHeight + 304.5.
        // Example with choiceHeight 99 and names shown: three rows grow the block 99, 180, 261,
        // 342; the 403.5 cap allows +21 for 363, and a fourth row adds nothing. With names hidden,
        // the same growth goes only into baidu_map_user_select_block_height.
        if (isShowUserNames) {
            RelativeLayout.LayoutParams relativeParas = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
            if (relativeParams.height < choiceHeight + 283.5 + 21) {
                relativeParas.height += 21;
            }
            baidu_map_user_select_block_height = relativeParas.height;
            baidu_map_user_select_block.setLayoutParams(relativeParas);
        } else if (baidu_map_user_select_block_height < choiceHeight + 283.5 + 21) {
            baidu_map_user_select_block_height += 21;
        }
    }

    private void createLinear(List<Map<String, String>> selectedUserCallsAndNames, int Row, int col) {
        // 动态修改baidu_map_user_select_block的高度
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
        // Each row adds 81 px to the block while it is under choiceHeight + 223.5, which is 322.5
        // with choiceHeight 99. The increase is applied now when names are shown, or only
        // remembered while they are collapsed.
        if (isShowUserNames) {

            if (relativeParams.height < choiceHeight + 202.5 + 21) {
                relativeParams.height += 81;
            }
            baidu_map_user_select_block_height = relativeParams.height;
            baidu_map_user_select_block.setLayoutParams(relativeParams);
        } else if (baidu_map_user_select_block_height < choiceHeight + 202.5 + 21) {
            baidu_map_user_select_block_height += 81;
        }

        select_user_names.setVisibility(View.VISIBLE);
        if (isShowUserNames)
            scroll_users.setVisibility(View.VISIBLE);

        // The name area grows 81 px per row with no cap, while the scroll view stops growing at
        // 243 px. From the fourth row on, the names scroll.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
        layoutParams.height += 81;
        select_user_names.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
        if (vlp.height < 202.5) {
            vlp.height += 81;
        }
        scroll_users.setLayoutParams(vlp);
        // Row container 81 px high with 14 px side margins, holding col name tags from left to
        // right.
        LinearLayout layout = new LinearLayout(thisCtx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        81);
        lp.setMargins(14, 0, 14, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.LEFT);
        layout.setLayoutParams(lp);

        // Row is the list index of this row's first name, not a row number. The tags read entries
        // Row through Row + col - 1, so the caller must keep that range inside the list.
        for (int j = 0; j < col; j++) {
            LinearLayout layoutText = new LinearLayout(thisCtx);
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            lpp.setMargins(10, 21, 0, 0);
            layoutText.setLayoutParams(lpp);

            LinearLayout.LayoutParams vml = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView selectedUser = new TextView(thisCtx);
            selectedUser.setLayoutParams(vml);
            // 名字超过4个字时截断显示
            Iterator<String> it = selectedUserCallsAndNames.get(Row + j).keySet().iterator();
            if (it.hasNext()) {
                String key = it.next();
                // A name over 4 characters keeps its first 3 followed by two dots, so a
                // 6-character name shows as 5 characters; a 4-character name shows whole.
                if (selectedUserCallsAndNames.get(Row + j).get(key).length() > 4) {
                    String userName = selectedUserCallsAndNames.get(Row + j).get(key).substring(0, 3);
                    userName += "..";
                    selectedUser.setText(userName);
                } else {
                    selectedUser.setText(selectedUserCallsAndNames.get(Row + j).get(key));
                }
            }

            selectedUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            selectedUser.setBackgroundResource(R.drawable.bg_nametag);
            selectedUser.setTextColor(0xFF343434);
            selectedUser.setGravity(Gravity.CENTER);
            layoutText.addView(selectedUser);
            layout.addView(layoutText);
            selectedUser.setVisibility(View.VISIBLE);
        }
        // The finished row goes at the bottom of select_user_names.
        select_user_names.addView(layout);
    }

    private void screenCall() {
        // Calls the users from the last range reply, not the manual selection. A single user gets
        // a direct call through PhoneUtils.choiceCloseCalls, but only when PhoneActivity is
        // instantiated. Several users go to startTempCall with every callNo except the current
        // user's; an empty list does nothing.
        if (selectedZ2UserCallsAndNames.size() == 1) {
            for (String callNo : selectedZ2UserCallsAndNames.get(0).keySet()) {
                if (PhoneActivity.isInstanciated()) {
                    Logger.i(TAG, "MapOperationActivity voice callNo:" + callNo);
                    PhoneUtils.choiceCloseCalls(mContext, callNo, selectedZ2UserCallsAndNames.get(0).get(callNo), true);
                }
                break;
            }
        } else if (selectedZ2UserCallsAndNames.size() > 1) {
            // mSelectedList is rebuilt from scratch on each call.
            mSelectedList.clear();
            for (Map<String, String> callNoAndNameMap : selectedZ2UserCallsAndNames) {
                for (String callNo : callNoAndNameMap.keySet()) {
                    if (!callNo.equals(SPUtils.getFsUserID(mContext))) {
                        mSelectedList.add(callNo);
                    }
                }
            }
            if (mSelectedList.size() > 0) {
                startTempCall(mSelectedList, "0");
            }
        }
    }

    private void showScreenCallDlg() {
        // A bottom-aligned, full-width confirmation dialog that the back button cannot cancel. The
        // positive button runs screenCall; the negative one only closes the dialog.
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(getActivity(), R.style.DialogTheme);
        View viewPrompt = getActivity().getLayoutInflater().inflate(R.layout.screen_call_dialog, null);
        if (viewPrompt == null) {
            Logger.d("Location", "[showEntryPromptDlg] view is null");
            return;
        }
        dialog.setView(viewPrompt);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.map_call_screen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                screenCall();
            }
        });
        dialog.setNegativeButton(R.string.update_file_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        HmctAlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.show();
    }

    public void hidePopWindow() {
        // Acts only while the popup is showing: it closes the popup and, if popwindowMyItem is
        // set, puts a checked marker back to its unchecked icon. If another user's marker is found
        // checked first, that one is restored instead. A user missing from the database gets the
        // police icon.
        if (popupWindowUserDetail != null && popupWindowUserDetail.isShowing()) {
            popupWindowUserDetail.dismiss();
            // 恢复选中人员的图标
            if (popwindowMyItem != null) {

                for (MyItem otherMyItem : items) {
                    if (!otherMyItem.getBundle().getString("id").equals(popwindowMyItem.getBundle().getString("id"))) {
                        if (otherMyItem.getBundle().getBoolean("checked")) {
                            popwindowMyItem = otherMyItem;
                            break;
                        }
                        popupWindowUserDetail.dismiss();
                    }
                }
                items.remove(popwindowMyItem);
                mClusterManager.removeItem(popwindowMyItem);
                MyItem myItem = new MyItem(popwindowMyItem.getPosition());
                Bundle recoverBundle = popwindowMyItem.getBundle();
                recoverBundle.putBoolean("checked", false);
                myItem.putBundle(recoverBundle);
                ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(recoverBundle.getString("id"));
                if (userEntry == null)
                    myItem.putBitmapDescriptor(policeUnChecked);
                else if (userEntry.getRoleNo() == 3)
                    myItem.putBitmapDescriptor(policeUnChecked);
                else if (userEntry.getRoleNo() == 5)
                    myItem.putBitmapDescriptor(sheriffUnChecked);
                items.add(myItem);
                mClusterManager.addItem(myItem);
                refresBaiduhMap();
                // Cleared, so a later call restores nothing until another marker is checked.
                popwindowMyItem = null;
            }
        }
    }

    private void getRectByTmlScreen() {
        Rect rect = new Rect();
        mMapView.getLocalVisibleRect(rect);
        LatLng leftTop = mBaiduMap.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng rightBottom = mBaiduMap.getProjection().fromScreenLocation(new Point(rect.width(), rect.height()));
    }


    public boolean checkScreenIsSmall() {
        // Uses the same 480 px limit that onCreateView uses for the small layout.
        return width <= 480;
    }


    private void getCheckUserOnline() {
        // Asks the server whether the popup's user is online and stores the answer in onLine.
        // onLine is reset to null first, and a reply is kept only if user_id still shows the same
        // user. Switching markers before the reply arrives therefore leaves onLine null. isBack
        // stops the request once the activity is finishing.
        Logger.d(TAG, "isBack=" + isBack);
        if (isBack) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        final String checkedUser = user_id.getText().toString();
        params.put("users", checkedUser);
        onLine = null;
        NetManager.getInstance(mContext).getUserOnLine(params, new ReqCallBack<ResultOnline>() {
            @Override
            public void onReqSuccess(Response<ResultOnline> result) {
                // Only status 200 with a body and result "000" yields an answer; any other result
                // shows the server message with its code as a toast.
                if (result.code() == 200 && null != result.body()) {
                    if ("000".equals(result.body().getResult())) {
                        String checkUsers = result.body().getObj();
                        if (checkedUser.equals(user_id.getText().toString()))
                            onLine = checkUsers;
                        Logger.d(TAG, "checkUser=" + checkUsers + "onLine=" + onLine);
                    } else {
                        Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-200 reply also hides the loading text shared with the range request.
                    requireing_members.setVisibility(View.GONE);
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A network failure only shows the error text; onLine stays null, so the delayed
                // check in the popup treats the user as offline.
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getUserListRange(boolean isRefresh) {
        // Queries users inside the screen rectangle: the corners (0,0) and (width,height) from the
        // display metrics are turned into coordinates by the map projection, which must already
        // exist. It clears selectedZ2UserCallsAndNames first, shows the loading text, and passes
        // isRefresh on to GetMapUsersTask. On the first-fix path, delayGetRectByTmlScreen checks
        // for the projection before calling this.
        Logger.d(TAG, "isBack=" + isBack);
        if (mBaiduMap == null || isBack){
            return;
        }
        requireing_members.setVisibility(View.VISIBLE);
        selectedZ2UserCallsAndNames.clear();
        LatLng leftTop = mBaiduMap.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng rightBottom = mBaiduMap.getProjection().fromScreenLocation(new Point(width, height));
        Logger.i(TAG, "getUserListRange leftTop : " + leftTop + "rightBottom : " + rightBottom);

        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("longitude1", String.valueOf(leftTop.longitude));
        params.put("latitude1", String.valueOf(leftTop.latitude));
        params.put("longitude2", String.valueOf(rightBottom.longitude));
        params.put("latitude2", String.valueOf(rightBottom.latitude));
        NetManager.getInstance(mContext).getUserListRange(params, new ReqCallBack<RequestMapUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestMapUsersResult> result) {
                // Gestures come back on for any reply, success or failure, undoing the touch
                // listener's lock.
                mUiSettings.setScrollGesturesEnabled(true);
                mUiSettings.setZoomGesturesEnabled(true);
                if (result.code() == 200 && null != result.body()) {
                    requireing_members.setVisibility(View.GONE);
                    if ("000".equals(result.body().getResult())) {
                        ArrayList<BusiMapUserBean> mapUsers = result.body().getUserList();
                        // An empty or null user list starts no task, so the cleared markers stay
                        // empty and allMapUsers keeps the previous list.
                        if (mapUsers != null && mapUsers.size() != 0) {
                            String freeSwitchID = SPUtils.getFsUserID(thisCtx);
                            for (BusiMapUserBean busiMapUserBean : mapUsers) {
                                // Everyone except the current user goes into
                                // selectedZ2UserCallsAndNames; with a null fs user id nobody is
                                // added.
                                if (freeSwitchID != null && !freeSwitchID.equals(busiMapUserBean.getCallNo())) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put(busiMapUserBean.getCallNo(), busiMapUserBean.getName());
                                    selectedZ2UserCallsAndNames.add(map);
                                }
                            }
                            new GetMapUsersTask(mapUsers, isRefresh).execute();
                        }
                    } else {
                        Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requireing_members.setVisibility(View.GONE);
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mUiSettings.setScrollGesturesEnabled(true);
                mUiSettings.setZoomGesturesEnabled(true);
                requireing_members.setVisibility(View.GONE);
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }


    // 根据地图人员刷新右侧呼叫按钮
    private void refreshTextView(ArrayList<ContactUserEntry> getMapUsersList) {
        // With at least one user, the right-side button opens VoipMapRightCallActivity with
        // allMapUsers as read at tap time; with none it is disabled and gets the unclickable
        // background. FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application
        // context, not an activity.
        if ( getMapUsersList.size() > 0) {
            right_callscreen_layout.setBackgroundResource(R.drawable.ic_image_backgroud);
            right_callscreen_layout.setEnabled(true);//设置是否可用
            right_callscreen_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, VoipMapRightCallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mapUsers", allMapUsers);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        } else {
            right_callscreen_layout.setEnabled(false);
            right_callscreen_layout.setBackgroundResource(R.drawable.ic_image_backgroud_unclick);
        }
    }

    private ContactUserEntry findUserByCallNo(String callNo) {
        // Linear search of allMapUsers by callNo. It returns the first match, or null when nothing
        // matches or the list is empty.
        ContactUserEntry userEntry = null;
        if (allMapUsers != null && allMapUsers.size() > 0) {
            for (int i = 0; i < allMapUsers.size(); i++) {
                if (allMapUsers.get(i).getCallNo().equals(callNo)) {
                    userEntry = allMapUsers.get(i);
                    return allMapUsers.get(i);
                }
            }
        }
        return userEntry;
    }

    private ContactUserEntry findUserById(String id) {
        // Linear search of allMapUsers by id. It returns the first match, or null when nothing
        // matches or the list is empty.
        ContactUserEntry userEntry = null;
        if (allMapUsers != null && allMapUsers.size() > 0) {
            for (int i = 0; i < allMapUsers.size(); i++) {
                if (allMapUsers.get(i).getId().equals(id)) {
                    userEntry = allMapUsers.get(i);
                    return allMapUsers.get(i);
                }
            }
        }
        return userEntry;
    }

    public ArrayList<ContactUserEntry> getAllMapUsers() {//提供给外部类访问
        // Returns the live list, not a copy, and null rather than an empty list when there are no
        // users.
        if (allMapUsers != null && allMapUsers.size() > 0) {
            return allMapUsers;
        } else {
            return null;
        }
    }

    public List<String> getAllUserIds() {//提供给外部类访问
        // Collects ids in list order into a new list, and returns null rather than an empty list
        // when there are no users.
        List<String> userIds = new ArrayList<>();
        if (allMapUsers != null && allMapUsers.size() > 0) {
            for (ContactUserEntry contactUserEntry : allMapUsers) {
                userIds.add(contactUserEntry.getId());
            }
            return userIds;
        } else {
            return null;
        }
    }


    private boolean isEqualToZero(double value) {
        // Treats anything within 0.01 degrees of zero as zero: 0.005 counts as zero and 0.02 does
        // not.
        return Math.abs(value - 0.0) < 0.01;
    }

    /**
     * 判断经纬度是否为(0，0)点
     */
    private boolean isZeroPoint(double latitude, double longitude) {
        // Both coordinates must be near zero; for example, (0.005, 120.1) is not the zero point.
        return isEqualToZero(latitude) && isEqualToZero(longitude);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles location broadcasts. A broadcast is dropped while isRefresh is false, or
            // when the extra is missing or the map is gone. Only the first accepted fix centres
            // the map and starts loading users. In the non-single path later fixes only update the
            // stored coordinates; in the single path they are ignored.
            if (intent.getAction().equals("com.android.map.location.receive")) {
                if (!isRefresh){
                    return;
                }
                // The fix travels as a Parcelable extra named "location".
                BDLocation location = intent.getParcelableExtra("location");
                Logger.i("VoipMapFragment", "location" + " VoipMapFragment MyReceiver onReceive Location:" + (location != null ? location.getLongitude() : null));
                if (location == null || mMapView == null) {
                    Logger.i("VoipMapFragment", "location onReceive is null");
                    return;
                }
                Logger.i(TAG, "VoipMapFragment location onReceive is single:" + single + " isFirstLoc:" + isFirstLoc);
                // Single path: the first fix re-centres on the stored single coordinates at zoom
                // 19, loads users from a new thread, and marks that point.
                if (single) {
                    if (isFirstLoc){ //首次定位后移动到页面中心
                        isFirstLoc = false;
                        LatLng lls = new LatLng(singleLatitude, singleLongitude);
                        MapStatus.Builder builders = new MapStatus.Builder();
                        builders.target(lls).zoom(19);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
                        Logger.i(TAG, "Location VoipMapFragment single isFirstLoc()");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LatLng lls = new LatLng(singleLatitude, singleLongitude);
                                MapStatus.Builder builders = new MapStatus.Builder();
                                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
                                if (mBaiduMap.getProjection() == null) {
                                    delayGetRectByTmlScreen();
                                } else {
                                    getUserListRange(false);
                                }
                            }
                        }).start();
                        // Marks the single coordinates, not the received fix, and animates the
                        // camera to zoom 17 there.
                        updateMapCurrentLocation(singleLatitude, singleLongitude);
                    }
                }else{
                    // The first fix is also saved as the single coordinates. 1200 ms later,
                    // delayGetRectByTmlScreen loads users once the projection exists.
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                        singleLatitude = location.getLatitude();
                        singleLongitude = location.getLongitude();
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(ll).zoom(19);
                        Logger.i(TAG, "VoipMapFragment isFirstLoc()");
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                delayGetRectByTmlScreen();
                            }
                        }, 1200);
                        // Only the first fix adds the position marker and moves the camera to zoom
                        // 17; later fixes are only stored.
                        updateMapCurrentLocation(location.getLatitude(), location.getLongitude());
                    } else {
                        Logger.i(TAG, "VoipMapFragment isFirstLoc() else");
                        locateLongitude = location.getLongitude();
                        locateLatitude = location.getLatitude();
                    }
                }
            }
        }
    }

    private void hideMonitorByLevel() {
        // Applies only when monitor authorisation is enabled and the user has an authNo. The
        // monitor button is hidden when the user's level is at or below the current user's, e.g.
        // own 3 and target 2 or 3. Above it, e.g. 5, the button is shown unless HelpUtils.checkNVR
        // is true. With the setting off, the button keeps its previous visibility; both values
        // must parse as integers.
        if (SPSettingUtils.getMonitorAuthEnable(mContext) && !TextUtils.isEmpty(authNo)) {
            String OwnAuthNo = SPUtils.getUserAuthNo(mContext);
            Logger.i(TAG, "VoipMapFragment authNo:" + authNo + "OwnAuthNo:" + OwnAuthNo);
            if (Integer.parseInt(authNo) <= Integer.parseInt(OwnAuthNo))
                contact_bottom_video_monitor.setVisibility(View.GONE);
            else if (!HelpUtils.checkNVR(mContext))
                contact_bottom_video_monitor.setVisibility(View.VISIBLE);
        }
    }

    private void opPopWindow(View view) {
        // Wires the popup's buttons once. Each button reads usedId and user_name at tap time, so
        // it acts on whoever the popup last showed.
        RelativeLayout contact_bottom_audio_call = view.findViewById(R.id.contact_bottom_audio_call);
        RelativeLayout contact_bottom_video_call = view.findViewById(R.id.contact_bottom_video_call);
        contact_bottom_video_monitor = view.findViewById(R.id.contact_bottom_video_monitor);
        RelativeLayout contact_bottom_msg = view.findViewById(R.id.contact_bottom_msg);
        RelativeLayout people_info = view.findViewById(R.id.people_info);

        Logger.i(TAG, "VoipMapFragment opPopWindow authNo:" + authNo);
        // When checkNVR is true, video call and monitor are hidden, and hideMonitorByLevel never
        // shows the monitor again while it stays true.
        if (HelpUtils.checkNVR(mContext)) {
            contact_bottom_video_call.setVisibility(View.GONE);
            contact_bottom_video_monitor.setVisibility(View.GONE);
        }

        TextView videoMoText = view.findViewById(R.id.contact_audio);
        HelpUtils.setCallAndVoice(mContext, videoMoText);
        contact_bottom_audio_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online request and the decision below are 1200 ms apart. The decision reads
                // onLine as it stands then, so a reply arriving later counts as offline.
                getCheckUserOnline();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "online1=" + onLine);
                        if (!TextUtils.isEmpty(onLine) && onLine.equals("1")) {
                            // Calls only when usedId is set and differs from the current user's
                            // trimmed id. With calling enabled, it starts a temporary call of the
                            // current user and the target. Otherwise it turns video initiation off
                            // and dials the company id followed by usedId; for example, company 10
                            // and user 25 give 1025.
                            if (!(usedId != null && SPUtils.getUserId(mContext).trim().equals(usedId))) {
                                if (null != usedId) {
                                    // Without the record-audio permission, the request goes to
                                    // PhoneActivity when it is instantiated; otherwise the tap has
                                    // no effect.
                                    int record = mContext.getPackageManager().checkPermission(
                                            Manifest.permission.RECORD_AUDIO, mContext.getPackageName());
                                    if (record == PackageManager.PERMISSION_GRANTED) {
                                        if (SPSettingUtils.getCallEnable(mContext)) {
                                            ArrayList<String> memberList = new ArrayList<>();
                                            memberList.add(SPUtils.getUserId(mContext));
                                            memberList.add(usedId);
                                            PhoneUtils.startTempCall(memberList, "0");
                                        } else {
                                            PhonePreferences.instance();
                                            SPUtils.setCallInitiateVideo(mContext, false);
                                            PhoneUtils.choiceCloseCalls(getActivity(), SPUtils.getCompanyId(mContext) + usedId, user_name.getText().toString(), true);
                                        }
                                    } else {
                                        if (PhoneActivity.isInstanciated()) {
                                            PhoneActivity.instance().checkAndRequestRecordAudioPermissionsForMapFragment();
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "对方已离线", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1200);
            }
        });
        contact_bottom_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNVR, given the tapped view, can stop the tap before any online check.
                if (HelpUtils.checkNVR(mContext, v))
                    return;
                getCheckUserOnline();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "online2=" + onLine);
                        if (!TextUtils.isEmpty(onLine) && onLine.equals("1")) {
                            if (!(usedId != null && SPUtils.getUserId(mContext).trim().equals(usedId))) {
                                if (null != usedId) {
                                    int record = mContext.getPackageManager().checkPermission(
                                            Manifest.permission.RECORD_AUDIO, mContext.getPackageName());
                                    if (record == PackageManager.PERMISSION_GRANTED) {
                                        // When CheckTypeUtil.checkCamTakeUp() is false, a
                                        // stop-camera broadcast is sent and the video call is
                                        // dialled. When it is true, all calls are ended first if
                                        // GlobalVariable.CALL_VIDEO is set; otherwise
                                        // CheckTypeUtil shows its video-call dialog.
                                        if (!CheckTypeUtil.checkCamTakeUp()) {
                                            Intent closeIntent = new Intent();
                                            closeIntent.setAction("com.bradalor.policedispatchapp.action.STOP_CAMERA");
                                            mContext.sendBroadcast(closeIntent);
                                            PhonePreferences.instance();
                                            SPUtils.setCallInitiateVideo(mContext, true);
                                            PhoneUtils.choiceCloseCalls(getActivity(), SPUtils.getCompanyId(mContext) + usedId, user_name.getText().toString(), false);
                                        } else {
                                            if (GlobalVariable.CALL_VIDEO) {
                                                PhoneManager.getInstance().terminateAllCall();
                                                PhoneUtils.choiceCloseCalls(getActivity(), SPUtils.getCompanyId(mContext) + usedId, user_name.getText().toString(), false);
                                            } else {
                                                CheckTypeUtil.showVideoCallDlg(getActivity(), SPUtils.getCompanyId(mContext) + usedId, user_name.getText().toString());
                                            }
                                        }
                                    } else {
                                        if (PhoneActivity.isInstanciated()) {
                                            PhoneActivity.instance().checkAndRequestRecordAudioPermissionsForMapFragment();
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "对方已离线", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1200);

            }
        });

        contact_bottom_video_monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Monitoring skips both the online check and the permission check. It still
                // refuses the current user's own id and a null usedId.
                if (!(usedId != null && SPUtils.getUserId(mContext).trim().equals(usedId))) {
                    if (null != usedId) {
                        if (HelpUtils.checkNVR(mContext, v))
                            return;
                        Logger.i(TAG, "ContactDetailActivity userEntry.getId():" + SPUtils.getCompanyId(mContext) + usedId);
                        // The target is the company id plus usedId, passed with the type "webrtc".
                        HelpUtils.startClientRTMP(mContext, SPUtils.getCompanyId(mContext) + usedId, "webrtc");
                    }
                }
            }
        });

        contact_bottom_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the fragment, so the activity context is used and no new-task
                // flag is needed.
                Intent intent = new Intent(mContext, ListViewChatActivity.class);
                intent.putExtra("contactsId", usedId);
                intent.putExtra("contactsName", user_name.getText().toString());
                intent.putExtra("contactsType", "个人");
                startActivity(intent);
            }
        });

        people_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the application context, hence FLAG_ACTIVITY_NEW_TASK. The profile
                // screen receives the shown name, and usedId as the number.
                Intent intent = new Intent(mContext, ContactDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("name", user_name.getText().toString());
                bundle.putString("number", usedId);
                Logger.d(TAG, "people_info onClick number:" + usedId + ", name:" + user_name.getText());
                bundle.putBoolean("fromSearch", false);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void updateMapCurrentLocation(double latitude, double longitude) { //在地图上标出当前位置
        // Skips the (0,0) point. Otherwise, each call adds another marker overlay at the point and
        // animates the camera there at zoom 17. The reload paths clear the map, which removes the
        // earlier overlays.
        if (!isZeroPoint(latitude, longitude)) {
            Logger.d(TAG, "updateMapCurrentLocation latitude = " + latitude + ", longitude = " + longitude);
            BitmapDescriptor customMark = BitmapDescriptorFactory.fromBitmap(Utils.drawableToBitmap(mContext.getDrawable(R.drawable.ic_current_location)));
            LatLng currentPoint = new LatLng(latitude, longitude);
            OverlayOptions currentOptions = new MarkerOptions().position(currentPoint).icon(customMark);
            mBaiduMap.addOverlay(currentOptions);

            LatLng ll = new LatLng(latitude, longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(17);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        }
    }

    private void initSqlDate(ArrayList <ContactUserEntry> users) {
        // Rebuilds markers from users with a latitude above 0; entries at 0 or below are skipped.
        // Each marker gets its role icon and a Bundle with id, name, callNo, companyName,
        // location, checked false and authNo. An empty list leaves items and markers as they were,
        // but the map's listeners are still pointed at the current cluster manager unless the map
        // is gone.
        if (users.size() > 0) {
            items.clear();
            if(mClusterManager != null){
                mClusterManager.clearItems();
            }
            for (ContactUserEntry contactUserEntry : users) {
                if (contactUserEntry.getLatitude() <= 0)
                    continue;
                LatLng latLng = new LatLng(contactUserEntry.getLatitude(), contactUserEntry.getLongitude());
                final MyItem myItem = new MyItem(latLng);
                // Roles other than 3 and 5 leave the item with no icon.
                if (contactUserEntry.getRoleNo() == 3)
                    myItem.putBitmapDescriptor(policeUnChecked);
                else if (contactUserEntry.getRoleNo() == 5)
                    myItem.putBitmapDescriptor(sheriffUnChecked);
                final Bundle mBundle = new Bundle();
                mBundle.putString("id", contactUserEntry.getId());

                mBundle.putString("name", contactUserEntry.getName());

                mBundle.putString("callNo", contactUserEntry.getCallNo());
                mBundle.putString("companyName", contactUserEntry.getCompanyName());
                mBundle.putString("location", contactUserEntry.getAddress());
                mBundle.putBoolean("checked", false);
                mBundle.putString("authNo", contactUserEntry.getAuthNo());

                myItem.putBundle(mBundle);
                items.add(myItem);
            }

            // The manager is reloaded from the whole list in one step after the loop.
            if(mClusterManager != null){
                mClusterManager.clearItems();
                mClusterManager.addItems(items);
            }
        }
        if (mBaiduMap == null)
            return;
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
    }

    private void refreshSqlDate(ArrayList <ContactUserEntry> users) {
        // Works like initSqlDate, with four differences: every user gets the police icon, and the
        // checked state is restored from selectedUserCallsAndNames. Items also go into the cluster
        // manager one by one, and fresh cluster and item listeners are set on the current manager.
        // An empty list changes nothing, not even the listeners.
        if (users.size() > 0) {
            if (this.items != null) {
                this.items.clear();
            }
            if(mClusterManager != null){
                mClusterManager.clearItems();
            }
            for (final ContactUserEntry contactUserEntry : users) {
                if (contactUserEntry.getLatitude() <= 0)
                    continue;
                LatLng latLng = new LatLng(contactUserEntry.getLatitude(), contactUserEntry.getLongitude());
                final MyItem myItem = new MyItem(latLng);
                myItem.putBitmapDescriptor(policeUnChecked);

                final Bundle mBundle = new Bundle();
                mBundle.putString("id", contactUserEntry.getId());
                mBundle.putString("name", contactUserEntry.getName());
                mBundle.putString("callNo", contactUserEntry.getCallNo());
                mBundle.putString("companyName", contactUserEntry.getCompanyName());
                mBundle.putString("location", contactUserEntry.getAddress());
                mBundle.putString("authNo", contactUserEntry.getAuthNo());
                mBundle.putBoolean("checked", false);
                // A user whose callNo is a key in the manual selection comes back checked with the
                // pressed police icon, so the selection survives a reload.
                for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
                    if (selectedUserCallAndName.containsKey(contactUserEntry.getCallNo())) {
                        Logger.i("MapOperation", "selectedUserCallAndName" + selectedUserCallAndName.toString() + " " + contactUserEntry.getCallNo());
                        mBundle.putBoolean("checked", true);
                        myItem.putBitmapDescriptor(policeChecked);
                        break;
                    }
                }
                myItem.putBundle(mBundle);
                this.items.add(myItem);
                mClusterManager.addItem(myItem);
            }

            // Same rules as the cluster listener in initListener, registered again because the
            // refresh button replaces the cluster manager.
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
                @Override
                public boolean onClusterClick(Cluster<MyItem> cluster) {
                    ArrayList<MyItem> clusterItems = cluster.getItems();
                    if (clusterItems != null && clusterItems.size() == 2) {
                        int index = items.indexOf(clusterItems.get(0));
                        if(index < 0){
                            return false;
                        }
                        double dist = DistanceUtil.getDistance(clusterItems.get(0).getPosition(), clusterItems.get(1).getPosition());

                        Logger.i(TAG, "mClusterManager onClusterClick cluster:" + clusterItems.get(0).getPosition().toString() + " :" + clusterItems.get(1).getPosition().toString());
                        Logger.i(TAG, "mClusterManager onClusterClick dist:" + dist + " index:" + index);
                        if (dist < 10) {//处理两个聚合点的情况
                            LatLng latLng = new LatLng(Double.valueOf(clusterItems.get(0).getPosition().latitude + 0.0001), Double.valueOf(clusterItems.get(0).getPosition().longitude + 0.0001));
                            MyItem myItem = new MyItem(latLng);
                            Bundle newBundle = clusterItems.get(0).getBundle();
                            myItem.putBundle(newBundle);
                            myItem.putBitmapDescriptor(clusterItems.get(0).getBitmapDescriptor());
                            map_change_list.setVisibility(View.GONE);
                            isMapChangeListShow = false;
                            MapStatus.Builder builder = new MapStatus.Builder();
                            builder.target(cluster.getPosition()).zoom(23);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                            items.set(index, myItem);
                            mClusterManager.clearItems();
                            mClusterManager.addItems(items);
                        } else {
                            map_change_list.setVisibility(View.GONE);
                            isMapChangeListShow = false;
                            Logger.i(TAG, "mClusterManager onClusterClick else dis>10 zoom:" + mBaiduMap.getMapStatus().zoom);
                            MapStatus.Builder builder2 = new MapStatus.Builder();
                            builder2.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom + 1f);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
                        }
                    } else {
                        map_change_list.setVisibility(View.GONE);
                        isMapChangeListShow = false;
                        Logger.i(TAG, "mClusterManager onClusterClick zoom:" + mBaiduMap.getMapStatus().zoom);
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom + 1f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                    return false;
                }
            });
            if (!HelpUtils.isMapFragment()){
                // Same two modes as the item listener in initListener, with three differences. The
                // icons are always the police pair, and there is no appType check. The selection
                // branch also does not look up role-5 users, so there the message button follows
                // the count alone.
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
                    @Override
                    public boolean onClusterItemClick(MyItem item) {
                        map_change_list.setVisibility(View.GONE);
                        isMapChangeListShow = false;
                        Logger.i(TAG, "mClusterManager onClusterItemClick ");
                        MyItem otherMyItemChecked = null;
                        if (!selectPeopleFlag) {
                            for (MyItem otherMyItem : items) {
                                if (!otherMyItem.getBundle().getString("id").equals(item.getBundle().getString("id"))) {
                                    if (otherMyItem.getBundle().getBoolean("checked")) {
                                        otherMyItemChecked = otherMyItem;
                                        break;
                                    }
                                    popupWindowUserDetail.dismiss();
                                }
                            }
                            if (otherMyItemChecked != null) {
                                items.remove(otherMyItemChecked);
                                mClusterManager.removeItem(otherMyItemChecked);
                                MyItem otherNewItem = new MyItem(otherMyItemChecked.getPosition());
                                Bundle otherCheckedBundle = otherMyItemChecked.getBundle();
                                otherCheckedBundle.putBoolean("checked", false);
                                otherNewItem.putBundle(otherCheckedBundle);
                                otherNewItem.putBitmapDescriptor(policeUnChecked);
                                refresBaiduhMap();
                                items.add(otherNewItem);
                                mClusterManager.addItem(otherNewItem);
                            }

                            items.remove(item);
                            mClusterManager.removeItem(item);
                            refresBaiduhMap();
                            if (item.getBundle().getBoolean("checked")) {
                                item.putBitmapDescriptor(policeUnChecked);
                                Bundle mBundle = item.getBundle();
                                mBundle.putString("name", item.getName());
                                mBundle.putBoolean("checked", false);
                                item.putBundle(mBundle);

                                popupWindowUserDetail.dismiss();//隐藏
                            } else {
                                item.putBitmapDescriptor(policeChecked);
                                Bundle mBundle = item.getBundle();
                                mBundle.putBoolean("checked", true);
                                mBundle.putString("name", item.getName());
                                item.putBundle(mBundle);

                                user_name.setText(mBundle.getString("name"));
                                user_id.setText(mBundle.getString("id"));
                                user_id_info.setText("(" + mBundle.getString("id") + ")");
                                user_company_name.setText(mBundle.getString("companyName"));
                                user_location.setText(mBundle.getString("location"));
                                try {
                                    Logger.i(TAG, "VoipMapFragment distance2");
                                    // Distance here is measured from the marker's own position
                                    // rather than from database coordinates. The formatting
                                    // matches the initListener version, e.g. 1534.2 m shows as
                                    // 1.53km.
                                    double oldLongitude = Double.valueOf(SPUtils.getLocationLongitude(thisCtx));
                                    double oldLatitude = Double.valueOf(SPUtils.getLocationLatitude(thisCtx));
                                    LatLng newLatLng = item.getPosition();
                                    LatLng oldLatLng = new LatLng(oldLatitude, oldLongitude);
                                    double distance = DistanceUtil.getDistance(newLatLng, oldLatLng);
                                    if (distance <= 1000.00) {
                                        DecimalFormat df = new DecimalFormat("#.00");
                                        String dis = df.format(distance);
                                        user_location.setText(mBundle.getString("location") + ",距您" + dis + "m");
                                    } else {
                                        distance = distance / 1000;
                                        DecimalFormat df = new DecimalFormat("#.00");
                                        String dis = df.format(distance);
                                        user_location.setText(mBundle.getString("location") + ",距您" + dis + "km");
                                    }
                                } catch (NullPointerException e) {
                                    Logger.i(TAG, "VoipMapFragment NumberFormatException");
                                } catch (NumberFormatException e) {

                                }

                                View view = LayoutInflater.from(thisCtx).inflate(R.layout.activity_map_operation, null);
                                popwindowMyItem = item;
                                usedId = mBundle.getString("id");
                                // Here authNo comes from the Bundle only.
                                authNo = mBundle.getString("authNo");
                                Logger.i(TAG, "VoipMapFragment authNo:" + authNo);
                                hideMonitorByLevel();
                                popupWindowUserDetail.showAtLocation(view, Gravity.BOTTOM, 0, popLocation);
                            }

                            // As in initListener, the camera centres on the user at nearly the
                            // same zoom, whether the tap checked or unchecked them.
                            MyItem newItem = new MyItem(item.getPosition());
                            newItem.putBitmapDescriptor(item.getBitmapDescriptor());
                            newItem.putBundle(item.getBundle());
                            items.add(newItem);
                            mClusterManager.addItem(newItem);
                            MapStatus.Builder builder = new MapStatus.Builder();
                            builder.target(newItem.getPosition()).zoom(mBaiduMap.getMapStatus().zoom - 0.0001f);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        } else {
                            items.remove(item);
                            mClusterManager.removeItem(item);
                            refresBaiduhMap();
                            if (item.getBundle().getBoolean("checked")) {
                                item.putBitmapDescriptor(policeUnChecked);
                                Bundle mBundle = item.getBundle();
                                mBundle.putBoolean("checked", false);
                                item.putBundle(mBundle);

                                Map<String, String> nowUserCallAndName = null;
                                for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
                                    if (selectedUserCallAndName.get(mBundle.getString("callNo")) != null) {
                                        nowUserCallAndName = selectedUserCallAndName;
                                        break;
                                    }
                                }
                                if (nowUserCallAndName != null) {
                                    selectedUserCallsAndNames.remove(nowUserCallAndName);
                                }
                                ContactUserEntry sheriffUserEntry = null;
                                if (selectedUserCallsAndNames.size() > 1) {
                                    voice_call_map.setBackgroundResource(R.drawable.talk);
                                    video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                    video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                    message_map.setBackgroundResource(R.drawable.notice);

                                    voice_call_map_text.setText(R.string.voice_ptt);
                                    voice_call_map_text.setTextColor(0xFF565656);
                                    video_call_map_text.setTextColor(0x7F565656);
                                    video_monitor_map_text.setTextColor(0x7F565656);
                                    message_map_text.setTextColor(0xFF565656);

                                    if (sheriffUserEntry != null) {
                                        message_map.setBackgroundResource(R.drawable.notice_dis);
                                        message_map_text.setTextColor(0x7F565656);
                                    }

                                    select_title_Image.setVisibility(View.VISIBLE);
                                    select_title_text.setText(R.string.selected_police);
                                    if (isShowUserNames) {
                                        divide_line.setVisibility(View.VISIBLE);
                                    } else {
                                        divide_line.setVisibility(View.GONE);
                                    }

                                    select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                    select_num.setVisibility(View.VISIBLE);
                                    displayColumns(selectedUserCallsAndNames);
                                } else if (selectedUserCallsAndNames.size() == 1) {
                                    voice_call_map.setBackgroundResource(R.drawable.talk);
                                    video_call_map.setBackgroundResource(R.drawable.video_check);
                                    video_monitor_map.setBackgroundResource(R.drawable.video);
                                    message_map.setBackgroundResource(R.drawable.notice);

                                    voice_call_map_text.setText(R.string.voice_call);
                                    voice_call_map_text.setTextColor(0xFF565656);
                                    video_call_map_text.setTextColor(0xFF565656);
                                    video_monitor_map_text.setTextColor(0xFF565656);
                                    message_map_text.setTextColor(0xFF565656);

                                    if (sheriffUserEntry != null) {
                                        message_map.setBackgroundResource(R.drawable.notice_dis);
                                        message_map_text.setTextColor(0x7F565656);
                                    }

                                    select_title_Image.setVisibility(View.VISIBLE);
                                    select_title_text.setText(R.string.selected_police);
                                    if (isShowUserNames) {
                                        divide_line.setVisibility(View.VISIBLE);
                                    } else {
                                        divide_line.setVisibility(View.GONE);
                                    }

                                    select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                    select_num.setVisibility(View.VISIBLE);
                                    displayColumns(selectedUserCallsAndNames);
                                } else {
                                    voice_call_map.setBackgroundResource(R.drawable.talk_dis);
                                    video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                    video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                    message_map.setBackgroundResource(R.drawable.notice_dis);

                                    voice_call_map_text.setText(R.string.voice_call);
                                    voice_call_map_text.setTextColor(0x7F565656);
                                    video_call_map_text.setTextColor(0x7F565656);
                                    video_monitor_map_text.setTextColor(0x7F565656);
                                    message_map_text.setTextColor(0x7F565656);

                                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
                                    relativeParams.height = choiceHeight;
                                    baidu_map_user_select_block_height = relativeParams.height;
                                    baidu_map_user_select_block.setLayoutParams(relativeParams);
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
                                    layoutParams.height = 0;
                                    select_user_names.setLayoutParams(layoutParams);
                                    select_title_Image.setVisibility(View.GONE);
                                    select_title_text.setText(R.string.unselect_police);

                                    divide_line.setVisibility(View.GONE);
                                    select_num.setText("");
                                    select_num.setVisibility(View.GONE);
                                    select_user_names.removeAllViews();
                                    select_user_names.setVisibility(View.GONE);

                                    ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
                                    vlp.height = 0;
                                    scroll_users.setLayoutParams(vlp);
                                    scroll_users.setVisibility(View.GONE);
                                    selectedUserCallsAndNames.clear();
                                }
                                popupWindowUserDetail.dismiss();//隐藏
                            } else {
                                item.putBitmapDescriptor(policeChecked);
                                Bundle mBundle = item.getBundle();
                                mBundle.putBoolean("checked", true);
                                item.putBundle(mBundle);

                                Map<String, String> nowUserCallAndName = null;
                                for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
                                    if (selectedUserCallAndName.get(mBundle.getString("callNo")) != null) {
                                        nowUserCallAndName = selectedUserCallAndName;
                                        break;
                                    }
                                }
                                if (nowUserCallAndName == null) {
                                    Map<String, String> temptNowSelectedUserCallAndName = new HashMap<>();
                                    temptNowSelectedUserCallAndName.put(mBundle.getString("callNo"), mBundle.getString("name"));
                                    selectedUserCallsAndNames.add(temptNowSelectedUserCallAndName);
                                }
                                ContactUserEntry sheriffUserEntry = null;
                                if (selectedUserCallsAndNames.size() > 1) {
                                    voice_call_map.setBackgroundResource(R.drawable.talk);
                                    video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                    video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                    message_map.setBackgroundResource(R.drawable.notice);

                                    voice_call_map_text.setText(R.string.voice_ptt);
                                    voice_call_map_text.setTextColor(0xFF565656);
                                    video_call_map_text.setTextColor(0x7F565656);
                                    video_monitor_map_text.setTextColor(0x7F565656);
                                    message_map_text.setTextColor(0xFF565656);

                                    if (sheriffUserEntry != null) {
                                        message_map.setBackgroundResource(R.drawable.notice_dis);
                                        message_map_text.setTextColor(0x7F565656);
                                    }

                                    select_title_Image.setVisibility(View.VISIBLE);
                                    select_title_text.setText(R.string.selected_police);
                                    if (isShowUserNames) {
                                        divide_line.setVisibility(View.VISIBLE);
                                    } else {
                                        divide_line.setVisibility(View.GONE);
                                    }

                                    select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                    select_num.setVisibility(View.VISIBLE);
                                    displayColumns(selectedUserCallsAndNames);
                                } else if (selectedUserCallsAndNames.size() == 1) {
                                    voice_call_map.setBackgroundResource(R.drawable.talk);
                                    video_call_map.setBackgroundResource(R.drawable.video_check);
                                    video_monitor_map.setBackgroundResource(R.drawable.video);
                                    message_map.setBackgroundResource(R.drawable.notice);

                                    voice_call_map_text.setText(R.string.voice_call);
                                    voice_call_map_text.setTextColor(0xFF565656);
                                    video_call_map_text.setTextColor(0xFF565656);
                                    video_monitor_map_text.setTextColor(0xFF565656);
                                    message_map_text.setTextColor(0xFF565656);

                                    if (sheriffUserEntry != null) {
                                        message_map.setBackgroundResource(R.drawable.notice_dis);
                                        message_map_text.setTextColor(0x7F565656);
                                    }

                                    select_title_Image.setVisibility(View.VISIBLE);
                                    select_title_text.setText(R.string.selected_police);
                                    if (isShowUserNames) {
                                        divide_line.setVisibility(View.VISIBLE);
                                    } else {
                                        divide_line.setVisibility(View.GONE);
                                    }

                                    select_num.setText("(" + selectedUserCallsAndNames.size() + ")");
                                    select_num.setVisibility(View.VISIBLE);
                                    displayColumns(selectedUserCallsAndNames);
                                } else {
                                    voice_call_map.setBackgroundResource(R.drawable.talk_dis);
                                    video_call_map.setBackgroundResource(R.drawable.video_check_dis);
                                    video_monitor_map.setBackgroundResource(R.drawable.video_dis);
                                    message_map.setBackgroundResource(R.drawable.notice_dis);

                                    voice_call_map_text.setText(R.string.voice_call);
                                    voice_call_map_text.setTextColor(0x7F565656);
                                    video_call_map_text.setTextColor(0x7F565656);
                                    video_monitor_map_text.setTextColor(0x7F565656);
                                    message_map_text.setTextColor(0x7F565656);

                                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
                                    // Resets the block to a fixed 99 px, which equals choiceHeight
                                    // except on screens 480 px wide or less.
                                    relativeParams.height = 99;
                                    baidu_map_user_select_block_height = relativeParams.height;
                                    baidu_map_user_select_block.setLayoutParams(relativeParams);
                                    select_title_Image.setVisibility(View.GONE);
                                    select_title_text.setText(R.string.unselect_police);

                                    divide_line.setVisibility(View.GONE);
                                    select_num.setText("");
                                    select_num.setVisibility(View.GONE);
                                    select_user_names.removeAllViews();
                                    select_user_names.setVisibility(View.GONE);
                                    ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
                                    vlp.height = 0;
                                    scroll_users.setLayoutParams(vlp);
                                    scroll_users.setVisibility(View.GONE);
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
                                    layoutParams.height = 0;
                                    select_user_names.setLayoutParams(layoutParams);
                                    selectedUserCallsAndNames.clear();
                                }
                            }
                            // In selection mode the item is re-added without moving the camera,
                            // and the listener returns true in both modes.
                            MyItem newItem = new MyItem(item.getPosition());
                            newItem.putBitmapDescriptor(item.getBitmapDescriptor());
                            newItem.putBundle(item.getBundle());
                            items.add(newItem);
                            mClusterManager.addItem(newItem);
                        }
                        return true;
                    }
                });
            }
            // The nudge and the two map listeners let the rebuilt cluster manager draw its items
            // and receive camera changes and marker taps.
            refresBaiduhMap();
            mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
            mBaiduMap.setOnMarkerClickListener(mClusterManager);
        }
    }



    // 重新刷新地图
    private void refresBaiduhMap() {
        // Re-targets the camera on its own centre at the current zoom minus 0.0001. The change is
        // too small to see but still produces a map status change, which the cluster manager
        // receives when it is the map's status listener and uses to redraw added or removed items.
        // The decrements add up: 100 calls lower the zoom by 0.01.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(mBaiduMap.getMapStatus().target).zoom(mBaiduMap.getMapStatus().zoom - 0.0001f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private void startTempCall(ArrayList<String> memberList, String audioRecord) {
        // Shows a toast and stops when the network is down or the signalling websocket is
        // disconnected; a null engine stops it without a message. If the current session is not
        // idle, every call is ended and the temporary call starts after PhoneUtils.CallDelayTime
        // on the UI dispatcher; otherwise it starts at once. The call group screen opens in both
        // cases, and NotInitializedException is only logged.
        if (!Utils.isNetworkAvailable(ContextUtil.get())) {
            Toast.makeText(ContextUtil.get(), "网络不可用，进入对讲组失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!SocketManager.getInstance().isWebsocketConnected()) {
            Toast.makeText(ContextUtil.get(), "信令服务器不通不能进行呼叫", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            SkyEngineKit gEngineKit = SkyEngineKit.Instance();
            if (gEngineKit == null) {
                return;
            }
            CallSession session = gEngineKit.getCurrentSession();
            if (session != null && session.getState() != EnumType.CallState.Idle) {
                if (PhoneManager.getInstance() != null)
                    PhoneManager.getInstance().terminateAllCall();
                UIThreadDispatcher.dispatchDelayed(() -> {
                    gEngineKit.startTempOutCall(memberList, audioRecord);
                }, PhoneUtils.CallDelayTime);
            } else
                gEngineKit.startTempOutCall(memberList, audioRecord);
            PhoneActivity.instance().displayCallGroupFragment();

        } catch (NotInitializedException e1) {
            Logger.i("appdemo","devuser PhoneUtils NotInitializedException");
        }
    }

}
