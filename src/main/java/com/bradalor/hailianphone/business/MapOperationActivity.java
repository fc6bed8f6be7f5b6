/*
 * Shows contact members as clustered markers on a Baidu map and lets the user pick some of them to
 * call, talk to in a temporary group or message. onCreate loads members that have coordinates from
 * the local database, starts a location client and wires the map, cluster and button listeners.
 * The refresh button, the select-cancel button and long drags or pinches ask the server for the
 * users inside the visible screen rectangle, and GetMapUsersTask turns the answer back into
 * markers. Each marker's Bundle carries the user's id, name, callNo, companyName, location and
 * checked flag. selectedUserCallsAndNames holds the picked users and drives the bottom name panel
 * and the action buttons.
 */
package com.bradalor.hailianphone.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalsanor.skywebrtc.MessUtils;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.message.MsgEditActivity;
import com.bradalor.hailianphone.net.BusiMapUserBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestMapUsersResult;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.util.clusterutil.Cluster;
import com.bradalor.hailianphone.util.clusterutil.ClusterItem;
import com.bradalor.hailianphone.util.clusterutil.ClusterManager;

import hiretrofit2.Response;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.net.ReqCallBack;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapOperationActivity extends Activity {
	private final String TAG = "MapOperationActivity";
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private MapView mMapView;
	/**
	 * Display size in pixels, read in onCreate. getUserListRange projects these values as the
	 * bottom-right screen corner, and the touch listener compares finger distances against
	 * fractions of width.
	 */
	private int width,height;
	/**
	 * Collapsed height of the selection panel and number of name tags per row. Both are set once
	 * in onCreate from the screen width and then used by displayColumns and createLinear when they
	 * rebuild the panel.
	 */
	private int choiceHeight;
	private int columnNum;
	private final String USER_ATATUS_OFF2 = "0";
	private final String USER_ATATUS_OFF = "9";
	private LinearLayout map_change_list,select_title_block;
	private ImageView btn_map_change,btn_map_normal,btn_map_satellite,btn_map_traffic,select_title_Image;
	private ImageView baidu_map_back,baidu_map_refresh, locate_btn, people_select;
	private TextView baidu_map_select_cancel;
	private TextView select_num,select_title_text;
	private LinearLayout divide_line;
	private ImageView voice_call_map,video_call_map,video_monitor_map,message_map;
	private View voice_call_map_block,video_call_map_block,video_monitor_map_block,message_map_block;
	private TextView voice_call_map_text,video_call_map_text,video_monitor_map_text,message_map_text;
	private View baidu_map_control;
	private LinearLayout select_user_names;
	private ScrollView scroll_users;
	/**
	 * Recreated on every onResume. When it finishes it makes the call blocks clickable again,
	 * after onPause made them non-clickable.
	 */
	private TimeCount countTimer = null;
	/**
	 * True when the starting intent asks to centre on one given position (the longitude and
	 * latitude extras) instead of on the device's own first fix. The location listener checks it
	 * only for the first fix.
	 */
	private boolean single = false;
	
	/**
	 * Last device fix, overwritten by every location callback and read by the locate button.
	 */
	private double locateLongitude = 0;
	private double locateLatitude = 0;
	/**
	 * Id of the signed-in user's own entry. getMembersInfoFromDB sets it when it finds that entry
	 * and removes it from the marker list.
	 */
	private String myUserId=null;
	/**
	 * Delay in milliseconds before the call blocks become clickable after onResume. With the 1000
	 * ms tick passed next to it, TimeCount finishes after a single tick.
	 */
	private static final int MAX_WAIT_TIME = 1 * 1000;
	private static MapOperationActivity instance;
	/**
	 * Returns the reference stored in onCreate, or throws RuntimeException when no activity has
	 * stored itself yet. Callers elsewhere must therefore only use it after this activity has been
	 * created.
	 */
	public final static MapOperationActivity instance() {
		if (instance != null) {
			return instance;
		}
		throw new RuntimeException("PhoneActivity not instantiated yet");
	}
	/**
	 * False in browse mode, where a marker tap selects a single user and shows the detail popup.
	 * True in select mode, entered through people_select, where taps toggle users in
	 * selectedUserCallsAndNames and the action bar is shown.
	 */
	private boolean selectPeopleFlag = false;
	
	
    private LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    private MyLocationData locData;
    public MyLocationListenner myListener = new MyLocationListenner();
    private MapReceiver mReceiver;
    /**
     * Broadcast actions that MapReceiver is registered for in onCreate and unregistered from in
     * onDestroy.
     */
    public final static String ACTION_USER_ONLINE = "com.bradalor.dispatchleader.ACTION_USER_ONLINE";
    public final static String ACTION_USER_OFFLINE = "com.bradalor.dispatchleader.ACTION_USER_OFFLINE";
    public final static String ACTION_USER_LOC_CHANGE = "com.bradalor.dispatchleader.ACTION_USER_LOC_CHANGE";
    
    /**
     * Marker icons. The pressed variants mark a checked user and the normal ones an unchecked
     * user; role 3 uses the police pair and role 5 the sheriff pair. They are built as field
     * initialisers, when the activity object is constructed and before onCreate runs.
     */
    BitmapDescriptor policeChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_police_pressed);
    BitmapDescriptor policeUnChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_police_normal);
    BitmapDescriptor sheriffChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_sheriff_pressed);
    BitmapDescriptor sheriffUnChecked = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_sheriff_normal);
	/**
	 * Detail popup views. The layout is inflated once in onCreate, and the four text views are
	 * filled from a marker's Bundle each time a user is checked in browse mode.
	 */
	View root;
	PopupWindow popupWindowUserDetail;	
	TextView user_name;
	TextView user_id;
	TextView user_company_name;
	TextView user_location;
	/**
	 * Scratch list of call numbers, rebuilt on each multi-user voice tap. It holds the selected
	 * numbers minus the user's own FS id.
	 */
	ArrayList<String> mSelectedList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setRequestedOrientation(this);
		setContentView(R.layout.activity_map_operation);
		// Stored before any listener is wired, so instance() works for as long as the activity
		// exists.
		instance = this;
        WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);		
        width = dm.widthPixels;
        height = dm.heightPixels;
		// Panel sizes follow the screen width in pixels. Up to 480 gives a 49 px collapsed bar and
		// 3 names per row; wider screens get 99 px and 4 names.
		if(width<=480) {
			choiceHeight = 49;
			columnNum = 3;
		} else {
			choiceHeight = 99;
			columnNum = 4;
		}
		Logger.i(TAG, "MapOperationActivity width:"+width+"height:"+height);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
		// mContext is the application context, used for database, preference, location and toast
		// calls. thisCtx is the activity itself, used where views are created at runtime and for
		// the map-type toasts.
		mContext = this.getApplicationContext();
		thisCtx = this;
	    root =  getLayoutInflater().inflate(R.layout.popup_map_user_detail, null);
	    // The popup has a fixed size of 1020 by 500 pixels. It does not scale with the screen size
	    // measured above.
	    popupWindowUserDetail = new PopupWindow(root,1020,500);
	    user_name = (TextView) root.findViewById(R.id.user_name);
	    user_id = (TextView) root.findViewById(R.id.user_id);
	    user_company_name = (TextView) root.findViewById(R.id.user_company_name);
	    user_location = (TextView) root.findViewById(R.id.user_location);
		
		mMapView = (MapView) findViewById(R.id.baidu_map);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// Compass, overlook and rotate gestures and the scale bar are turned off.
		mUiSettings.setCompassEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
        mMapView.showScaleControl(false);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_USER_ONLINE);
        iFilter.addAction(ACTION_USER_OFFLINE);
        iFilter.addAction(ACTION_USER_LOC_CHANGE);
        mReceiver = new MapReceiver();
        // Registered here and unregistered in onDestroy. There mReceiver is set to null, so the
        // unregister call runs at most once.
        registerReceiver(mReceiver, iFilter);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);		
		// First cluster manager. The refresh button replaces it with a new one, and refreshSqlDate
		// later attaches listeners to that new one.
		mClusterManager = new ClusterManager<MyItem>(this, mBaiduMap);
		
		baidu_map_refresh = (ImageView) findViewById(R.id.baidu_map_refresh);
		people_select = (ImageView) findViewById(R.id.people_select);
		baidu_map_select_cancel = (TextView) findViewById(R.id.baidu_map_select_cancel);
		baidu_map_select_cancel.setVisibility(View.INVISIBLE);
		locate_btn = (ImageView) findViewById(R.id.locate_btn);
		
		
		map_change_list = (LinearLayout) findViewById(R.id.map_change_list);
		btn_map_change = (ImageView) findViewById(R.id.btn_map_change);
		btn_map_change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isMapChangeListShow mirrors whether map_change_list is visible. Almost every
				// other tap handler in this class hides the list and resets the flag to false, so
				// the list closes as soon as the user does anything else.
				isMapChangeListShow = !isMapChangeListShow;
				if(isMapChangeListShow) {
					map_change_list.setVisibility(View.VISIBLE);
				} else {
					map_change_list.setVisibility(View.GONE);
				}
			}
		});
		btn_map_normal = (ImageView) findViewById(R.id.btn_map_normal);
		// Picking a map type also swaps the change button's icon to match and closes the list.
		btn_map_normal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				btn_map_change.setImageResource(R.drawable.btn_map_normal);
				isMapChangeListShow = false;
				map_change_list.setVisibility(View.GONE);
			}
		});
		btn_map_satellite = (ImageView) findViewById(R.id.btn_map_satellite);
		btn_map_satellite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				btn_map_change.setImageResource(R.drawable.btn_map_satellite);
				isMapChangeListShow = false;
				map_change_list.setVisibility(View.GONE);
			}
		});
		btn_map_traffic = (ImageView) findViewById(R.id.btn_map_traffic);
		btn_map_traffic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMapChangeListShow = false;
				map_change_list.setVisibility(View.GONE);
				// showTrafficMessage starts false, so the first tap turns the traffic layer on and
				// shows the matching toast. The next tap turns it off again and swaps the icon to
				// the hidden variant.
				showTrafficMessage = !showTrafficMessage;
				if(showTrafficMessage) {
					btn_map_traffic.setImageResource(R.drawable.btn_map_traffic);
					mBaiduMap.setTrafficEnabled(true);
					Toast.makeText(thisCtx, R.string.show_traffic_msg, Toast.LENGTH_SHORT).show();
				} else {
					mBaiduMap.setTrafficEnabled(false);
					btn_map_traffic.setImageResource(R.drawable.btn_map_traffic_hide);
					Toast.makeText(thisCtx, R.string.no_traffic_msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The my-location layer uses NORMAL mode with direction enabled and no custom icon.
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, null));
		
		baidu_map_control = findViewById(R.id.baidu_map_control);
		// The action bar (voice, video call, monitor, message) stays hidden until select mode is
		// entered through people_select, and it is hidden again by the cancel button.
		baidu_map_control.setVisibility(View.INVISIBLE);
		voice_call_map_block = findViewById(R.id.voice_call_map_block);
		video_call_map_block = findViewById(R.id.video_call_map_block);
		video_monitor_map_block = findViewById(R.id.video_monitor_map_block);
		message_map_block = findViewById(R.id.message_map_block);
		voice_call_map = (ImageView) findViewById(R.id.voice_call_map);
		video_call_map = (ImageView) findViewById(R.id.video_call_map);
		video_monitor_map = (ImageView) findViewById(R.id.video_monitor_map);
		message_map = (ImageView) findViewById(R.id.message_map);
		voice_call_map_text = (TextView) findViewById(R.id.voice_call_map_text);
		video_call_map_text = (TextView) findViewById(R.id.video_call_map_text);
		video_monitor_map_text = (TextView) findViewById(R.id.video_monitor_map_text);
		message_map_text = (TextView) findViewById(R.id.message_map_text);
		
		// Each action starts with its disabled drawable. The selection handlers swap drawables and
		// text colours whenever the number of selected users changes.
		voice_call_map.setBackgroundResource(R.drawable.talk_dis);
		voice_call_map_block.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // An empty selection does nothing. With one selected user, a direct call goes
                // through PhoneUtils.choiceCloseCalls, but only while PhoneActivity exists. With
                // several, a temporary group call is started with the own user id followed by
                // every selected call number that differs from the stored FS user id.
                if(selectedUserCallsAndNames.size()>0) {
                	if(selectedUserCallsAndNames.size()==1) {  
                		// Each selection entry is a map with a single entry from call number to
                		// name, so its first key is the call number and get(callNo) gives the
                		// name.
                		Iterator iterator = selectedUserCallsAndNames.get(0).keySet().iterator();
						if(iterator.hasNext()) {
							String callNo = (String) iterator.next();
							if(PhoneActivity.isInstanciated()) {
							Logger.i(TAG, "MapOperationActivity voice callNo:"+callNo);
							PhoneUtils.choiceCloseCalls(mContext,
									callNo,
		                			selectedUserCallsAndNames.get(0).get(callNo),
		                			true);
							}
						}	                		
                	} else if (selectedUserCallsAndNames.size() > 1) {                         
                        // Cleared first, so repeated taps do not pile up numbers from earlier
                        // taps.
                        mSelectedList.clear();
                        for (Map<String, String> callNoAndNameMap : selectedUserCallsAndNames) {
                      	  
                      	  for (String callNo : callNoAndNameMap.keySet()) {
	                            if (!callNo.equals(SPUtils.getFsUserID(mContext))) {
	                                mSelectedList.add(callNo);
	                            }
	                      }
                        }
                        if(mSelectedList.size() > 0){
                        	final ArrayList<String> memberList = new ArrayList<>();
                            // The member list starts with MessUtils.UserId and is followed by the
                            // selected numbers. For three selected users other than oneself it
                            // therefore has four entries. It is built only when at least one other
                            // number remains.
                            memberList.add(MessUtils.UserId);
                            memberList.addAll(mSelectedList);
                            PhoneUtils.startTempCall(memberList,"0");
                          if(PhoneActivity.isInstanciated()) {
                          // After the group call has started, the call group fragment is shown,
                          // again only while PhoneActivity exists.
                          PhoneActivity.instance().displayCallGroupFragment();
                          }
                        }
                	}
                }
			}
			
			// Builds a name from the tempt_group_text string plus the current time formatted as a
			// space, HHmmss and a space. At 14:05:09 the suffix is " 140509 ".
			private String getTemporaryName() {
		        String name = null;
		        SimpleDateFormat formatter  =  new SimpleDateFormat (" HHmmss ");
		        Date curDate = new Date(System.currentTimeMillis());
		        String strTime = formatter.format(curDate);
			    name = MapOperationActivity.this.getResources().getString(R.string.tempt_group_text) + strTime;
			    return name;
            }

            // Uses reflection to write closable into the mShowing field declared on the dialog
            // class's direct superclass. If that class has no such field or access fails, the
            // exception is printed and the dialog is left as it was.
            private void setDialogClosable(DialogInterface dialog, boolean closable) {
               try {
                   Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                   field.setAccessible(true);
                   field.set(dialog, closable);
               } catch (Exception e) {
                   e.printStackTrace();
               }
            }
		});
		video_call_map.setBackgroundResource(R.drawable.video_check_dis);
		video_call_map_block.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedUserCallsAndNames.size()==1) {
					Iterator iterator = selectedUserCallsAndNames.get(0).keySet().iterator();
					if(iterator.hasNext()) {
						String callNo = (String) iterator.next();
					}
				}
			}		
		});
		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
		video_monitor_map_block.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedUserCallsAndNames.size()==1) {
					Iterator iterator = selectedUserCallsAndNames.get(0).keySet().iterator();
					if(iterator.hasNext()) {
						String callNo = (String) iterator.next();
					}
				}
			}		
		});
		message_map.setBackgroundResource(R.drawable.notice_dis);
		message_map_block.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the message editor only when at least one user is selected and none of
				// them has role 5. The same role-5 check greys out the message button in the
				// selection handlers.
				ContactUserEntry findedContactUserEntry = null;
                if(selectedUserCallsAndNames.size()>0) {       
                	findedContactUserEntry = findSelectedRoleFiveUser();
                	if(findedContactUserEntry==null) {
                		StringBuffer msgReceiverNameStringBuffer = new StringBuffer("");
                		StringBuffer msgReceiverNumStringBuffer = new StringBuffer("");
                    	for (Map<String, String> callNoAndNameMap : selectedUserCallsAndNames) {							    
                    	    for (String callNo : callNoAndNameMap.keySet()) {
                    	    	// Each call number is looked up in the local database to get the
                    	    	// user id that goes into msgReceiverNum. The names come from the
                    	    	// selection map itself.
                    	    	ContactChildEntry contactChildEntry = SqliteDBOpt.getInstance(thisCtx).getUserNameByCallNo(callNo);
                    	    	msgReceiverNameStringBuffer.append(callNoAndNameMap.get(callNo) + ",");
                    	    	msgReceiverNumStringBuffer.append(contactChildEntry.getId() + ",");                            	
                    	    }
                    	}
                    	// Both buffers end with a comma, which is removed by cutting off the last
                    	// character: names "A,B," become "A,B". The selection is non-empty on this
                    	// path, so each buffer holds at least one entry and its comma.
                    	String msgReceiverName = msgReceiverNameStringBuffer.toString().substring(0, msgReceiverNameStringBuffer.toString().length()-1);
                    	String msgReceiverNum = msgReceiverNumStringBuffer.toString().substring(0, msgReceiverNumStringBuffer.toString().length()-1);
	        			Intent intent = new Intent();
	        			intent.setClass(MapOperationActivity.this, MsgEditActivity.class);
	        			// The editor receives msgEditType 2 together with the comma-separated
	        			// receiver names and ids, in the same order.
	        			intent.putExtra("msgEditType", 2);
	        			intent.putExtra("msgReceiverName", msgReceiverName);
	        			intent.putExtra("msgReceiverNum", msgReceiverNum);
	        			startActivity(intent);
                	}
                }
			}		
		});
		voice_call_map_text.setText(R.string.voice_call);
		// 0x7f565656 is the grey 0x565656 at roughly half alpha, and it is used throughout as the
		// disabled look. 0xff565656 is the same grey fully opaque and marks an enabled action.
		voice_call_map_text.setTextColor(0x7f565656);
		video_call_map_text.setTextColor(0x7f565656);
		video_monitor_map_text.setTextColor(0x7f565656);
		message_map_text.setTextColor(0x7f565656);
		
		baidu_map_user_select_block = (LinearLayout) findViewById(R.id.baidu_map_user_select_block);
		// The panel starts hidden and collapsed at choiceHeight. The same value is stored as the
		// height to restore when the panel is expanded.
		baidu_map_user_select_block.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
		relativeParams.height = choiceHeight;
		baidu_map_user_select_block_height = relativeParams.height;
		baidu_map_user_select_block.setLayoutParams(relativeParams);
		select_title_block = (LinearLayout) findViewById(R.id.select_title_block);
        // Tapping the title collapses or expands the name panel. Collapsing drops it to
        // choiceHeight and hides the list. Expanding restores baidu_map_user_select_block_height,
        // which createLinear and displayColumns keep up to date even while the panel is collapsed.
        select_title_block.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMapChangeListShow = false;
				map_change_list.setVisibility(View.GONE);
				if(isShowUserNames){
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
		// Initial panel state: no arrow, the unselected title, no count, and an empty, hidden name
		// list and scroll view.
		select_title_Image = (ImageView) findViewById(R.id.select_title_Image);
		select_title_Image.setBackgroundResource(R.drawable.ic_arrowdown);
		select_title_Image.setVisibility(View.GONE);
		select_title_text = (TextView) findViewById(R.id.select_title_text);
		select_title_text.setText(R.string.unselect_police);
		select_num = (TextView) findViewById(R.id.select_num);
		select_num.setVisibility(View.GONE);
		
		divide_line = (LinearLayout) findViewById(R.id.divide_line);
		divide_line.setVisibility(View.GONE);
		select_user_names = (LinearLayout) findViewById(R.id.select_user_names);
		select_user_names.setVisibility(View.GONE);
		scroll_users = (ScrollView) findViewById(R.id.scroll_users);
		scroll_users.setVisibility(View.GONE);
		
		baidu_map_back = (ImageView) findViewById(R.id.baidu_map_back);
		items.clear();
		Intent intent = getIntent();
		// When single is true and the longitude or latitude extra is missing, the default of 0 is
		// used for that value.
		single = intent.getBooleanExtra("single", false);
		if(single) {
			singleLongitude = intent.getDoubleExtra("longitude", 0);
			singleLatitude = intent.getDoubleExtra("latitude", 0);
		}
        // The client is asked for a fix every 60000 ms, with GPS enabled and in bd09ll
        // coordinates, and each fix goes to myListener. Any exception while setting privacy
        // consent, creating or starting the client is only logged, which leaves the map without
        // the own position.
        mBaiduMap.setMyLocationEnabled(true);
        try {
            LocationClient.setAgreePrivacy(true);
            mLocClient = new LocationClient(getApplicationContext());
            if (mLocClient != null) {
                mLocClient.registerLocationListener(myListener);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                option.setScanSpan(60000);
                mLocClient.setLocOption(option);
                mLocClient.start();
            }
        } catch (Exception e) {
            Logger.d(TAG, "NEW LocationClient ex = " + e);
        }
        
        // The three call blocks stay non-clickable until TimeCount finishes, one second after
        // onResume. The message block is not included and stays clickable.
        voice_call_map_block.setClickable(false);
		video_call_map_block.setClickable(false);
		video_monitor_map_block.setClickable(false);
		
		// initListener uses the views found above, so it has to run after them.
		initListener();

		// Only users with a positive latitude get a marker. Role 3 gets the police icon, role 5
		// the sheriff icon, and any other role keeps a null icon. Every Bundle starts unchecked.
		List<ContactUserEntry> users = getMembersInfoFromDB();
		if (users.size() > 0) {
			for (ContactUserEntry user : users) {
				if (user.getLatitude() > 0) {
					LatLng latLng = new LatLng(user.getLatitude(),user.getLongitude());
					MyItem myItem =new MyItem(latLng);
					if(user.getRoleNo() == 3) {
				        myItem.putBitmapDescriptor(policeUnChecked);
					} else if(user.getRoleNo() == 5) {
				        myItem.putBitmapDescriptor(sheriffUnChecked);
					}
					Bundle mBundle = new Bundle();
		            mBundle.putString("id", user.getId());
		            mBundle.putString("name", user.getName());
		            mBundle.putString("callNo", user.getCallNo());
		            mBundle.putString("companyName", user.getCompanyName());
		            mBundle.putString("location", user.getAddress());
		            mBundle.putBoolean("checked", false);
		            myItem.putBundle(mBundle);
					items.add(myItem);
				    Logger.i(TAG,  " user.getName()"+ user.getName()+" "+user.getLatitude()+" "+user.getLongitude());
				}
			}
			// The manager is cleared before adding, so it holds exactly the contents of items.
			mClusterManager.clearItems();
			mClusterManager.addItems(items);
		}
		
		// The cluster manager gets map status changes so it can regroup markers, and marker taps
		// so it can pass them on to the cluster and item listeners set in initListener.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
		mBaiduMap.setOnMarkerClickListener(mClusterManager);
		// Detects two gestures that reload the visible users from the server. One is a pinch that
		// starts with the fingers more than half the screen width apart and closes to between 10%
		// and 50% of that spacing. The other is a one-finger drag longer than a third of the
		// screen width. The map still handles the pan or zoom itself.
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			// Distinct marker values for the gesture state; only equality is tested.
			private static final int MODE_NONE = 291;
		    private static final int MODE_DRAG = 801;
		    private static final int MODE_ZOOM = 306;
			private int mode;
			float startX = 0,startY = 0;
			float point1X = 0,Point1Y = 0,downDistacmce = 0;
			float point1UpX = 0,Point1UpY = 0,upDistacmce = 0;
			float preMove = 1f;
		    @Override
		    public void onTouch(MotionEvent motionEvent) {
				Logger.i(TAG,
						"setOnMapTouchListener onTouch");
				int action = motionEvent.getAction();
		        switch (action & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_POINTER_DOWN:
						// preMove is reset whenever a second finger goes down, so the ratio in
						// ACTION_MOVE is measured from this starting spacing.
						float preMoveTemp = calSpacing(motionEvent);
						preMove = preMoveTemp;
						// With width 1080, fingers more than 540 px apart enter zoom mode. Closer
						// fingers leave mode unchanged.
						if (preMoveTemp > width / 2) {
							mode = MODE_ZOOM;
							Logger.i(TAG,
								"pointCount2 ACTION_POINTER_DOWN MODE_ZOOM");
						}
		                break;
		                
		            case MotionEvent.ACTION_DOWN:
                        int pointCount = motionEvent.getPointerCount();
                        if(pointCount == 1){
                        	startX  = motionEvent.getX();
                        	startY  = motionEvent.getY();
    						mode = MODE_DRAG;
    						Logger.i(TAG,
    									"ACTION_DOWN startX:"+startX+" startY:"+startY);
	                    }
		                break;
		                
		            case MotionEvent.ACTION_MOVE:
                        int pointCount2 = motionEvent.getPointerCount();
                        if(mode == MODE_ZOOM&&pointCount2==2) {
							float moveTemp1 = calSpacing(motionEvent);
							// Example: preMove 600 and a current spacing of 240 give 0.4, so the
							// users are reloaded and preMove becomes 240. Pinching further to 60
							// gives 0.25 and reloads again. A ratio of 0.5 or more waits for more
							// movement, and a growing spacing never reloads.
							if (moveTemp1 < preMove) {
								float zoomX = moveTemp1 / preMove;
								if (zoomX > 0.1 && zoomX < 0.5) {
									Logger.i(TAG,
									"pointCount2 ACTION_MOVE getUserListRange");
									getUserListRange(true);
									preMove = moveTemp1;
								}
							}
                        }
		                break;
		                
		            case MotionEvent.ACTION_POINTER_UP:
		                // Lifting either finger ends zoom mode. A later ACTION_UP is then not
		                // treated as a drag, because mode is no longer MODE_DRAG.
		                mode = MODE_NONE;
		                break;
		            case MotionEvent.ACTION_UP:
                        int pointCount4 = motionEvent.getPointerCount();
                        // Straight-line distance between the down and up points. With width 1080
                        // it must exceed 360 px (integer width/3) to reload the users; a 300 by
                        // 200 px drag gives about 361 and reloads.
                        if(mode==MODE_DRAG && pointCount4 == 1){
                        	float endX  = motionEvent.getX();
                        	float endY  = motionEvent.getY();
							Logger.i(TAG,
									"ACTION_UP endX:" + endX + " endY:" + endY);
                        	float moveX = endX - startX;
                        	float moveY = endY - startY;
                        	float currentdistance = (float) Math.sqrt(moveX*moveX+moveY*moveY);
                        	if(currentdistance>width/3) {
							Logger.i(TAG,
									"ACTION_UP getUserListRange");
                        	getUserListRange(true);
                        	}
                        	
	                    }
		                break;
		                
		            default:
		                break;
		        }
			}
		});
	}
	

	private void initListener() {
		// Once the map has loaded, the zoom controls are placed at the fixed pixel position (900,
		// 20).
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mMapView.setZoomControlsPosition(new Point(900, 20));
			}
		}); 
		// In browse mode, tapping empty map unchecks the checked user, if there is one, and hides
		// the detail popup. In select mode only the map-type list is closed, so the selection and
		// its checked icons stay.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			Logger.d(TAG, "mBaiduMap onMapClick");
			map_change_list.setVisibility(View.GONE);
			isMapChangeListShow = false;
			if(!selectPeopleFlag) {
				MyItem recoverItem = null;
			// Only the first checked item found is handled. The browse-mode item handler unchecks
			// any other checked item before it checks a new one.
			for (MyItem myItem : items) {
			if (myItem.getBundle().getBoolean("checked")) {
			recoverItem = myItem;
			break;
			}
			}
			if(recoverItem!=null) {				
				// The marker is replaced rather than edited. It is removed from items and from the
				// cluster manager, and a new MyItem with the same position and the unchecked icon
				// is added to both. The Bundle object is reused, so its checked flag is already
				// false in the copy.
				items.remove(recoverItem);
				mClusterManager.removeItem(recoverItem);
				LatLng position = recoverItem.getPosition();
				MyItem myItem = new MyItem(position);
				Bundle recoverBundle = recoverItem.getBundle();
				recoverBundle.putBoolean("checked", false);
				myItem.putBundle(recoverBundle);
				// The role is read from the local database by user id to choose the unchecked
				// icon. Roles other than 3 and 5 leave the new item without an icon.
				ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(recoverBundle.getString("id"));
				if(userEntry.getRoleNo() == 3) {
					myItem.putBitmapDescriptor(policeUnChecked);
				} else if (userEntry.getRoleNo() == 5) {
					myItem.putBitmapDescriptor(sheriffUnChecked);
				}
				refresBaiduhMap();
				items.add(myItem);
				mClusterManager.addItem(myItem);
				}
			    popupWindowUserDetail.dismiss();	
			}
			}
		@Override
		public void onMapPoiClick(MapPoi mapPoi) {
			Logger.d(TAG, "mBaiduMap onMapPoiClick");
			}
		});
		baidu_map_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // Returns true on every path. Browse mode unchecks any other checked item, then toggles
        // the tapped one and shows or hides the detail popup. Select mode toggles the tapped user
        // in selectedUserCallsAndNames and updates the action bar and name panel to match the new
        // count.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
            @Override
            public boolean onClusterItemClick(MyItem item) {
            	
				map_change_list.setVisibility(View.GONE);
				isMapChangeListShow = false;
				if(!selectPeopleFlag) {

                	MyItem otherMyItemChecked = null;
	                // Items with the same id as the tapped one are skipped. Every unchecked item
	                // met before a checked one calls dismiss on the popup.
	                for(MyItem otherMyItem:items) {
	                	if(otherMyItem.getBundle().getString("id").equals(item.getBundle().getString("id"))) {
	                		continue;
	                	}
	                    if(otherMyItem.getBundle().getBoolean("checked")) {
	                    	otherMyItemChecked = otherMyItem;
	                    	break;
	                    } else {
	    	                popupWindowUserDetail.dismiss();	                    	
	                    }
	                }
	                if(otherMyItemChecked!=null) {
		                items.remove(otherMyItemChecked);
		                mClusterManager.removeItem(otherMyItemChecked);
		                MyItem otherNewItem = new MyItem(otherMyItemChecked.getPosition());
		                Bundle otherCheckedBundle = otherMyItemChecked.getBundle();
		                otherCheckedBundle.putBoolean("checked", false);
		                otherNewItem.putBundle(otherCheckedBundle);
						ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(otherCheckedBundle.getString("id"));
						if(userEntry.getRoleNo() == 3) {
							otherNewItem.putBitmapDescriptor(policeUnChecked);
						} else if (userEntry.getRoleNo() == 5) {
							otherNewItem.putBitmapDescriptor(sheriffUnChecked);
						}
		                refresBaiduhMap();
		                items.add(otherNewItem);
			            mClusterManager.addItem(otherNewItem);
	                }
	                // The tapped item is taken out here, and a copy carrying its final icon and
	                // Bundle is added at the end of this branch.
	                items.remove(item);
	                mClusterManager.removeItem(item);
	                refresBaiduhMap();
					// An already checked item is unchecked by a second tap, which also hides the
					// popup.
					if(item.getBundle().getBoolean("checked")) {
						ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(item.getBundle().getString("id"));
						if(userEntry.getRoleNo() == 3) {
							item.putBitmapDescriptor(policeUnChecked);
						} else if (userEntry.getRoleNo() == 5) {
							item.putBitmapDescriptor(sheriffUnChecked);
						}
		                Bundle mBundle = item.getBundle();
		                mBundle.putBoolean("checked", false);
		                item.putBundle(mBundle);
	                    popupWindowUserDetail.dismiss();	
	                } else {
						
						// An unchecked item switches to the pressed icon for its role. The popup
						// is then filled from the Bundle and shown 160 px up from the bottom of
						// the window.
						ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(item.getBundle().getString("id"));
						if(userEntry.getRoleNo() == 3) {
							item.putBitmapDescriptor(policeChecked);
						} else if (userEntry.getRoleNo() == 5) {
							item.putBitmapDescriptor(sheriffChecked);
						}
		                Bundle mBundle = item.getBundle();
		                
		                mBundle.putBoolean("checked", true);
		                item.putBundle(mBundle);
	                    user_name.setText(mBundle.getString("name"));
	                    user_id.setText(mBundle.getString("id"));
	                    user_company_name.setText(mBundle.getString("companyName"));
	                    user_location.setText(mBundle.getString("location"));
	                    // This freshly inflated layout is used only as the anchor argument of
	                    // showAtLocation.
	                    View view = LayoutInflater.from(MapOperationActivity.this).inflate(R.layout.activity_map_operation, null);
	                   popupWindowUserDetail.showAtLocation(view, Gravity.BOTTOM, 0, 160);
	                }
	                // A new MyItem with the same position, icon and Bundle takes the place of the
	                // removed one in items and in the manager, so the manager receives an item
	                // with the updated icon.
	                MyItem newItem = new MyItem(item.getPosition());
		            newItem.putBitmapDescriptor(item.getBitmapDescriptor());
	                newItem.putBundle(item.getBundle());
	                items.add(newItem);
		            mClusterManager.addItem(newItem);
		            MapStatus.Builder builder = new MapStatus.Builder();
	                // Centres on the item and lowers the zoom by 0.0001, so the map animates and
	                // redraws without a visible change in scale.
	                builder.target(newItem.getPosition()).zoom(mBaiduMap.getMapStatus().zoom - 0.0001f);
		            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

				} else  {
	                // Select mode removes and re-adds the item in the same way, but never shows
	                // the detail popup.
	                items.remove(item);
	                mClusterManager.removeItem(item);
	                refresBaiduhMap();
					if(item.getBundle().getBoolean("checked")) {
		                Bundle mBundle = item.getBundle();
						ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(mBundle.getString("id"));
						if(userEntry.getRoleNo() == 3) {
							item.putBitmapDescriptor(policeUnChecked);
						} else if (userEntry.getRoleNo() == 5) {
							item.putBitmapDescriptor(sheriffUnChecked);
						}
		                mBundle.putBoolean("checked", false);
		                item.putBundle(mBundle);


		    			// The selection entry is found by call number: it is the map that holds a
		    			// non-null name under this call number. If the user was not in the list,
		    			// nothing is removed.
		    			Map<String,String> nowUserCallAndName = null;
		                for(Map<String,String> selectedUserCallAndName: selectedUserCallsAndNames) {
		                	if(selectedUserCallAndName.get(mBundle.getString("callNo"))!=null) {
		                		nowUserCallAndName = selectedUserCallAndName;
		                		break;
		                	}
		                }
		                if(nowUserCallAndName!=null) {
		                	selectedUserCallsAndNames.remove(nowUserCallAndName);
		                }
		                // Looks for a role-5 member among those still selected. If one is found
		                // the message button is greyed out, which matches the message handler
		                // refusing to open the editor.
		                ContactUserEntry findedContactUserEntry = findSelectedRoleFiveUser();
		                
		                // More than one selected: voice switches to the voice_ptt text and stays
		                // enabled, video call and monitor are disabled, and message is enabled
		                // unless a role-5 user is selected. The header shows the count in
		                // brackets, for example (3), and displayColumns rebuilds the name tags.
		                if(selectedUserCallsAndNames.size()>1) {
		                voice_call_map.setBackgroundResource(R.drawable.talk);
		                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
		        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
		        		message_map.setBackgroundResource(R.drawable.notice);
		                
		                voice_call_map_text.setText(R.string.voice_ptt);
		                voice_call_map_text.setTextColor(0xff565656);
		                video_call_map_text.setTextColor(0x7f565656);
		        		video_monitor_map_text.setTextColor(0x7f565656);
		        		message_map_text.setTextColor(0xff565656);
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                displayColumns(selectedUserCallsAndNames); 	                
		                } else if(selectedUserCallsAndNames.size()==1) {		                	
			                voice_call_map.setBackgroundResource(R.drawable.talk);
			                video_call_map.setBackgroundResource(R.drawable.video_check);
			        		video_monitor_map.setBackgroundResource(R.drawable.video);
			        		message_map.setBackgroundResource(R.drawable.notice);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0xff565656);
			                video_call_map_text.setTextColor(0xff565656);
			        		video_monitor_map_text.setTextColor(0xff565656);
			        		message_map_text.setTextColor(0xff565656);
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}		        			        		
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                 displayColumns(selectedUserCallsAndNames);
		                } else {
			                voice_call_map.setBackgroundResource(R.drawable.talk_dis);
			                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
			        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
			        		message_map.setBackgroundResource(R.drawable.notice_dis);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0x7f565656);
			                video_call_map_text.setTextColor(0x7f565656);
			        		video_monitor_map_text.setTextColor(0x7f565656);
			        		message_map_text.setTextColor(0x7f565656);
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
		                popupWindowUserDetail.dismiss();
	                } else {
		                Bundle mBundle = item.getBundle();
						ContactUserEntry userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(mBundle.getString("id"));
						if(userEntry.getRoleNo() == 3) {
							item.putBitmapDescriptor(policeChecked);
						} else if (userEntry.getRoleNo() == 5) {
							item.putBitmapDescriptor(sheriffChecked);
						}
		                mBundle.putBoolean("checked", true);
		                item.putBundle(mBundle);

		    			Map<String,String> nowUserCallAndName = null;
		                for(Map<String,String> selectedUserCallAndName: selectedUserCallsAndNames) {
		                	if(selectedUserCallAndName.get(mBundle.getString("callNo"))!=null) {
		                		nowUserCallAndName = selectedUserCallAndName;
		                		break;
		                	}
		                }
		                // A new entry is added only when this call number is not already selected,
		                // so each user appears at most once and in the order they were tapped.
		                if(nowUserCallAndName==null) {
		                	Map<String,String> temptNowSelectedUserCallAndName = new HashMap<String,String>();
		                	temptNowSelectedUserCallAndName.put(mBundle.getString("callNo"), mBundle.getString("name"));
		                	selectedUserCallsAndNames.add(temptNowSelectedUserCallAndName);
		                }
		                // The role-5 check runs after the add, so a newly tapped role-5 user
		                // disables messaging at once.
		                ContactUserEntry findedContactUserEntry = findSelectedRoleFiveUser();

		                if(selectedUserCallsAndNames.size()>1) {
		                voice_call_map.setBackgroundResource(R.drawable.talk);
		                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
		        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
		        		message_map.setBackgroundResource(R.drawable.notice);
		                
		                voice_call_map_text.setText(R.string.voice_ptt);
		                voice_call_map_text.setTextColor(0xff565656);
		                video_call_map_text.setTextColor(0x7f565656);
		        		video_monitor_map_text.setTextColor(0x7f565656);
		        		message_map_text.setTextColor(0xff565656);
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                displayColumns(selectedUserCallsAndNames);
		                } else if(selectedUserCallsAndNames.size()==1) {
			                voice_call_map.setBackgroundResource(R.drawable.talk);
			                video_call_map.setBackgroundResource(R.drawable.video_check);
			        		video_monitor_map.setBackgroundResource(R.drawable.video);
			        		message_map.setBackgroundResource(R.drawable.notice);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0xff565656);
			                video_call_map_text.setTextColor(0xff565656);
			        		video_monitor_map_text.setTextColor(0xff565656);
			        		message_map_text.setTextColor(0xff565656);
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                 displayColumns(selectedUserCallsAndNames);
		                } else {
			                voice_call_map.setBackgroundResource(R.drawable.talk_dis);
			                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
			        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
			        		message_map.setBackgroundResource(R.drawable.notice_dis);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0x7f565656);
			                video_call_map_text.setTextColor(0x7f565656);
			        		video_monitor_map_text.setTextColor(0x7f565656);
			        		message_map_text.setTextColor(0x7f565656);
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
		                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
							layoutParams.height = 0;
							select_user_names.setLayoutParams(layoutParams);
		        			ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
		        			vlp.height = 0;
		        			scroll_users.setLayoutParams(vlp);
		        			scroll_users.setVisibility(View.GONE);

        					selectedUserCallsAndNames.clear();
		                }
	                }
	                // As in browse mode, a copy with the final icon and Bundle replaces the
	                // removed item. In this mode the camera is not centred on the item.
	                MyItem newItem = new MyItem(item.getPosition());
		            newItem.putBitmapDescriptor(item.getBitmapDescriptor());
	                newItem.putBundle(item.getBundle());
	                items.add(newItem);
		            mClusterManager.addItem(newItem);
				}
                return true;
            }
        });
        // Returns false on every path.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>(){

			@Override
			public boolean onClusterClick(Cluster<MyItem> cluster) {
				List<MyItem> clusterItems = cluster.getItems();
				// A cluster of exactly two items closer than 10, in the units
				// DistanceUtil.getDistance returns, is treated as two users at nearly the same
				// spot. The first is shifted by 0.0001 in both latitude and longitude, the camera
				// moves to zoom 23 on the cluster, and the manager is refilled from items so the
				// two can be drawn apart. All other clusters zoom in one level around the cluster
				// centre.
				if(clusterItems!=null&&clusterItems.size()==2) {
					// The first cluster item has to be in items, because the shifted copy is
					// written back with items.set at this index.
					int index = items.indexOf(clusterItems.get(0));
					double dist = DistanceUtil.getDistance(clusterItems.get(0).getPosition(), clusterItems.get(1).getPosition());
					Logger.i(TAG,
							"mClusterManager onClusterClick cluster:"+clusterItems.get(0).getPosition().toString()+" :"+clusterItems.get(1).getPosition().toString());
					Logger.i(TAG,
							"mClusterManager onClusterClick dist:"+dist+" index:"+index);
					if(dist<10) {
			            // Example: a user at 36.0000, 120.0000 moves to 36.0001, 120.0001. The
			            // copy keeps the same Bundle and icon.
			            LatLng latLng = new LatLng(Double.valueOf(clusterItems.get(0).getPosition().latitude + 0.0001),
			                	Double.valueOf(clusterItems.get(0).getPosition().longitude + 0.0001));
			            MyItem myItem =new MyItem(latLng);
	                    Bundle newBundle = clusterItems.get(0).getBundle();
			            myItem.putBundle(newBundle);
			            myItem.putBitmapDescriptor(clusterItems.get(0).getBitmapDescriptor());
					    
						map_change_list.setVisibility(View.GONE);
						isMapChangeListShow = false;
        				MapStatus.Builder builder = new MapStatus.Builder();
		                builder.target(cluster.getPosition()).zoom(23.0f);
		                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	                    items.set(index, myItem);
			            mClusterManager.clearItems();
						mClusterManager.addItems(items);
					} else {
						map_change_list.setVisibility(View.GONE);
						isMapChangeListShow = false;
						Logger.i(TAG,
						        "mClusterManager onClusterClick else dis>10 zoom:"+mBaiduMap.getMapStatus().zoom);
						MapStatus.Builder builder = new MapStatus.Builder();
		                builder.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom+1.0f);
		                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}

				} else {
					map_change_list.setVisibility(View.GONE);
						isMapChangeListShow = false;
					Logger.i(TAG,
					        "mClusterManager onClusterClick zoom:"+mBaiduMap.getMapStatus().zoom);
					MapStatus.Builder builder = new MapStatus.Builder();
	                builder.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom+1.0f);
	                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				}
				return false;
			}
        	
        });
		// Removes all map overlays and markers, replaces the cluster manager and asks the server
		// for the users in the visible area. The answer is handled with isRefresh true, so the
		// markers are rebuilt by refreshSqlDate.
		baidu_map_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map_change_list.setVisibility(View.GONE);
				isMapChangeListShow = false;
				mBaiduMap.clear();
				items.clear();
	        	mClusterManager.clearItems();
				refresBaiduhMap();
	        	// The old manager is emptied before it is replaced. The new one gets click
	        	// listeners and becomes the map's status and marker listener only in
	        	// refreshSqlDate, after the server returns at least one user. Until then the map
	        	// shows no markers.
	        	mClusterManager = new ClusterManager<MyItem>(thisCtx, mBaiduMap);
				popupWindowUserDetail.dismiss();
				getUserListRange(true);				
			}
		});
		// Enters select mode. The browse buttons are hidden, and the cancel button, action bar and
		// name panel are shown.
		people_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map_change_list.setVisibility(View.GONE);
				isMapChangeListShow = false;
				selectPeopleFlag = true;
		        people_select.setVisibility(View.INVISIBLE);
		        baidu_map_back.setVisibility(View.INVISIBLE);
		        baidu_map_refresh.setVisibility(View.INVISIBLE);
		        baidu_map_select_cancel.setVisibility(View.VISIBLE);
		        baidu_map_control.setVisibility(View.VISIBLE);
				baidu_map_user_select_block.setVisibility(View.VISIBLE);
			}
		});
        
		locate_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map_change_list.setVisibility(View.GONE);
				isMapChangeListShow = false;
				// Centres on the last recorded fix at zoom 16. Before the first fix both values
				// are still 0.
				LatLng lls = new LatLng(locateLatitude, locateLongitude); 
				MapStatus.Builder builder = new MapStatus.Builder();
		               builder.target(lls).zoom(16.0f);
		                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
		});
		// Leaves select mode. It restores the browse buttons, resets every action and the name
		// panel to the collapsed, empty state, clears the selection, and then runs the refresh
		// button's handler, which reloads the markers from the server.
		baidu_map_select_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map_change_list.setVisibility(View.GONE);
				isMapChangeListShow = false;
				selectPeopleFlag = false;
				// isShowUserNames goes back to true, so the next selection opens with the name
				// list expanded.
				isShowUserNames = true;
				
				voice_call_map.setBackgroundResource(R.drawable.talk_dis);
				video_call_map.setBackgroundResource(R.drawable.video_check_dis);
				video_monitor_map.setBackgroundResource(R.drawable.video_dis);
				message_map.setBackgroundResource(R.drawable.notice_dis);
				
        		voice_call_map_text.setTextColor(0x7f565656);
        		video_call_map_text.setTextColor(0x7f565656);
        		video_monitor_map_text.setTextColor(0x7f565656);
        		message_map_text.setTextColor(0x7f565656);

				voice_call_map_text.setText(R.string.voice_call);

	        	people_select.setVisibility(View.VISIBLE);
	        	baidu_map_back.setVisibility(View.VISIBLE);
	        		baidu_map_control.setVisibility(View.INVISIBLE);
	        		baidu_map_user_select_block.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
				relativeParams.height = choiceHeight;
				baidu_map_user_select_block_height = relativeParams.height;
				baidu_map_user_select_block.setLayoutParams(relativeParams);
	            select_title_Image.setVisibility(View.GONE);
		        select_title_text.setText(R.string.unselect_police);
	            divide_line.setVisibility(View.GONE);
	            select_num.setText("");
	            select_num.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
				layoutParams.height = 0;
				select_user_names.setLayoutParams(layoutParams);
	            select_user_names.removeAllViews();
	            select_user_names.setVisibility(View.GONE);
    			ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
    			vlp.height = 0;
    			scroll_users.setLayoutParams(vlp);
    			scroll_users.setVisibility(View.GONE);

				// Clearing before callOnClick matters, because refreshSqlDate marks as checked
				// every user still listed here. After this clear, every reloaded marker is
				// unchecked.
				selectedUserCallsAndNames.clear();
	        	baidu_map_select_cancel.setVisibility(View.INVISIBLE);
	        	baidu_map_refresh.setVisibility(View.VISIBLE);
				baidu_map_refresh.callOnClick();

			}					
		});
		refresBaiduhMap();
	}
	
	@Override
	protected void onPause() {
		// The call blocks are made non-clickable on every pause. The TimeCount started in onResume
		// makes them clickable again.
		mMapView.onPause();
        voice_call_map_block.setClickable(false);
    	video_call_map_block.setClickable(false);
    	video_monitor_map_block.setClickable(false);
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
        // A new timer is started on every resume, and after 1000 ms its onFinish makes the three
        // call blocks clickable again.
        countTimer = new TimeCount(MAX_WAIT_TIME, 1000);
        countTimer.start();
		super.onResume();
	}
	

    @Override
	protected void onStop() {
		super.onStop();
	}


	@Override
    protected void onDestroy() {
        // The popup is dismissed first, then the receiver is unregistered, location updates stop,
        // and the map references are dropped. mClusterManager is set to null, which
        // GetMapUsersTask checks before it touches the markers, so a server answer arriving after
        // destroy is ignored.
        popupWindowUserDetail.dismiss();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if(mLocClient != null) {
        	mLocClient.stop();
        	mBaiduMap.setMyLocationEnabled(false);
        }
        mBaiduMap = null;
        mMapView.onDestroy();
        mMapView = null;       
        mClusterManager = null;
        super.onDestroy();
        
    }
    

	/**
	 * Returns a role-5 member among the selected ones, or null when there is none. The message
	 * editor refuses to open for such a selection.
	 */
	private ContactUserEntry findSelectedRoleFiveUser() {
		// Each selected call number costs one local database lookup, and the search stops at the
		// first role-5 user found.
		for (Map<String, String> selectedUserCallAndName : selectedUserCallsAndNames) {
			for (String callNo : selectedUserCallAndName.keySet()) {
				ContactUserEntry contactUserEntry = SqliteDBOpt.getInstance(mContext).findUserByCallNo(callNo);
				if (contactUserEntry.getRoleNo() == 5) {
					return contactUserEntry;
				}
			}
		}
		return null;
	}

	/**
	 * Reads all map users from the local database and removes the entry whose call number equals
	 * the stored FS user id, keeping its id in myUserId. When no id is stored or no entry matches,
	 * the list is returned whole and myUserId stays null.
	 */
	private List<ContactUserEntry> getMembersInfoFromDB() {
		ContactUserEntry selfItem = null;
		List<ContactUserEntry> memberList = SqliteDBOpt.getInstance(MapOperationActivity.this).findMapAllUser();
		for (ContactUserEntry item : memberList) {
			if (SPUtils.getFsUserID(MapOperationActivity.this) != null
					&& SPUtils.getFsUserID(MapOperationActivity.this)
							.equals(item.getCallNo())) {
				selfItem = item;
				break;
			}
			if (SPUtils.getFsUserID(MapOperationActivity.this) != null
					&& SPUtils.getFsUserID(MapOperationActivity.this)
							.equals(item.getCallNo())) {
				selfItem = item;
				break;
			}
		}
		if (selfItem != null) {
			myUserId = selfItem.getId();
			memberList.remove(selfItem);
		}
		return memberList;
	}
	/**
	 * Marker items mirrored in the cluster manager. Every handler removes and adds the same
	 * objects in both, so the two stay in step.
	 */
	List<MyItem> items = new ArrayList<MyItem>();
	
	// Nudges the zoom slightly so the map redraws its markers.
	private void refresBaiduhMap() {
		MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(mBaiduMap.getMapStatus().target).zoom(mBaiduMap.getMapStatus().zoom - 0.0001f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	}
	/**
	 * Replaced by the refresh button and set to null in onDestroy.
	 */
	private ClusterManager<MyItem> mClusterManager;

	/**
	 * Height to restore when the name panel is expanded. onCreate overwrites it with choiceHeight,
	 * and createLinear and displayColumns grow it as rows are added.
	 */
	private int baidu_map_user_select_block_height = 99;
	
	/**
	 * Rebuilds the name tags from scratch. It resets the panel to choiceHeight and the name list
	 * and scroll view to zero height, then adds one row per columnNum names and a final shorter
	 * row for any remainder. Example with columnNum 4 and 5 names: rows is 1, giving one full row
	 * from index 0 and one row of 1 from index 4.
	 */
	private void displayColumns(
			List<Map<String, String>> selectedUserCallsAndNames){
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
		// An empty selection stops here, after the reset, leaving no rows.
		if(selectedUserCallsAndNames.size()<=0){
			return;
		}
		int rows = selectedUserCallsAndNames.size()/column;
		boolean boo;
		if(selectedUserCallsAndNames.size()%column==0){
			boo = true;
		}else{
			boo = false;
		}
		if(boo){
			for(int i=0;i<rows;i++){
				createLinear(selectedUserCallsAndNames,i*column,column);				
			}
		}else{
			for(int i=0;i<rows;i++){
				createLinear(selectedUserCallsAndNames,i*column,column);				
			}
			rows = (selectedUserCallsAndNames.size()%column);		
			createLinear(selectedUserCallsAndNames,(selectedUserCallsAndNames.size()/column)*column,rows);
		}
		// Once the rows are built, 21 px is added unless the height is already at or above
		// choiceHeight + 304.5, which is 403.5 when choiceHeight is 99. Three rows from 99 reach
		// 342 in createLinear and end at 363. While the panel is collapsed, only the remembered
		// height grows.
		if(isShowUserNames) {			
			RelativeLayout.LayoutParams relativeParas = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
			if(relativeParams.height<choiceHeight+283.5+21) {
				relativeParas.height = relativeParas.height+21;
			}
			baidu_map_user_select_block_height = relativeParas.height;
			baidu_map_user_select_block.setLayoutParams(relativeParas);
		} else {
			if(baidu_map_user_select_block_height<choiceHeight+283.5+21) {
				baidu_map_user_select_block_height = baidu_map_user_select_block_height+21;
			}
		}
	}
	
	/**
	 * Appends one horizontal row of col name tags, starting at index startNumber. Each row adds 81
	 * px to the panel while it is below choiceHeight + 223.5. With choiceHeight 99 the panel grows
	 * 99, 180, 261, 342 and then stops, so at most three rows enlarge it.
	 */
	private void createLinear(List<Map<String, String>> selectedUserCallsAndNames,int startNumber,int col){
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
		if(isShowUserNames) {
			if(relativeParams.height<choiceHeight+202.5+21) {
				relativeParams.height = relativeParams.height+81;
			}
			baidu_map_user_select_block_height = relativeParams.height;
			baidu_map_user_select_block.setLayoutParams(relativeParams);
		} else {
			if(baidu_map_user_select_block_height<choiceHeight+202.5+21) {
				baidu_map_user_select_block_height = baidu_map_user_select_block_height+81;
			}
		}
		select_user_names.setVisibility(View.VISIBLE);
		if(isShowUserNames) {
			scroll_users.setVisibility(View.VISIBLE);
		}
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) select_user_names.getLayoutParams();
		// The name list itself grows by 81 for every row, with no cap. The scroll view stops at
		// 243 (0, 81, 162, 243), so further rows scroll inside it.
		layoutParams.height =layoutParams.height+81;
		select_user_names.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams vlp = scroll_users.getLayoutParams();
		if(vlp.height<202.5) {
			vlp.height = vlp.height+81;
		}
		scroll_users.setLayoutParams(vlp);
	    LinearLayout layout  = new LinearLayout(thisCtx);
	    // Every row is 81 px tall with 14 px side margins, matching the 81 px added per row above.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,81);  
	    lp.setMargins(14, 0, 14, 0);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.LEFT);
		layout.setLayoutParams(lp);  
		
		for(int j=0;j<col;j++){
		    LinearLayout layoutText  = new LinearLayout(thisCtx);
		    LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
		    lpp.setMargins(10, 21, 0, 0);
		    layoutText.setLayoutParams(lpp);  
		    LinearLayout.LayoutParams vml = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
			TextView selectedUser = new TextView(thisCtx);
		    selectedUser.setLayoutParams(vml);
		    
		    // startNumber + j must be a valid index. displayColumns chooses startNumber and col so
		    // that the last tag is the last selected user.
		    Iterator iterator = selectedUserCallsAndNames.get(startNumber+j).keySet().iterator();
			if(iterator.hasNext()) {
				String key = (String) iterator.next();
				// Names longer than four characters show their first three characters plus "..",
				// so a nine-letter name shows as three letters and two dots. A name of exactly
				// four characters is shown in full.
				if(selectedUserCallsAndNames.get(startNumber+j).get(key).length()>4) {
					String userName = selectedUserCallsAndNames.get(startNumber+j).get(key).substring(0, 3);
					userName+=("..");
					selectedUser.setText(userName);
				} else {
				    selectedUser.setText(selectedUserCallsAndNames.get(startNumber+j).get(key));
				}
			}
		    selectedUser.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    selectedUser.setBackgroundResource(R.drawable.bg_nametag);
		    selectedUser.setTextColor(0xff343434);
		    selectedUser.setGravity(Gravity.CENTER);
		    layoutText.addView(selectedUser);
		    layout.addView(layoutText);
		    selectedUser.setVisibility(View.VISIBLE);
		}
		select_user_names.addView(layout); 		
	}
	/**
	 * Registered in onCreate for the online, offline and location-change actions.
	 */
	public class MapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
		}
	}
	/**
	 * Rebuilds all markers from a server user list, with role-based icons and every user
	 * unchecked. GetMapUsersTask calls it when isRefresh is false. An empty list keeps the current
	 * markers, and in either case the current manager is attached to the map.
	 */
	private void initSqlDate(ArrayList<ContactUserEntry> users) {
		if (users.size() > 0) {
			items.clear();
        	mClusterManager.clearItems();
			for (ContactUserEntry user : users) {
				if (user.getLatitude() > 0) {
					LatLng latLng = new LatLng(user.getLatitude(),user.getLongitude());
					MyItem myItem =new MyItem(latLng);
					if(user.getRoleNo() == 3) {
				        myItem.putBitmapDescriptor(policeUnChecked);
					} else if(user.getRoleNo() == 5) {
				        myItem.putBitmapDescriptor(sheriffUnChecked);
					}
					Bundle mBundle = new Bundle();
		            mBundle.putString("id", user.getId());
		            mBundle.putString("name", user.getName());
		            mBundle.putString("callNo", user.getCallNo());
		            mBundle.putString("companyName", user.getCompanyName());
		            mBundle.putString("location", user.getAddress());
		            mBundle.putBoolean("checked", false);
		            myItem.putBundle(mBundle);
					items.add(myItem);
				}
			}
			mClusterManager.clearItems();
			mClusterManager.addItems(items);
		}
		
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
		mBaiduMap.setOnMarkerClickListener(mClusterManager);
	}
	/**
	 * Rebuilds the markers after a refresh. Every marker uses the police icon pair whatever the
	 * role, and it is checked when its call number is in selectedUserCallsAndNames. The method
	 * also sets both cluster listeners, because the refresh button creates a ClusterManager
	 * without them. An empty list changes nothing.
	 */
	private void refreshSqlDate(ArrayList<ContactUserEntry> users) {
		if (users.size() > 0) {
			items.clear();
        	mClusterManager.clearItems();
			for (ContactUserEntry user : users) {
				if (user.getLatitude() > 0) {
					LatLng latLng = new LatLng(user.getLatitude(),user.getLongitude());
					MyItem myItem =new MyItem(latLng);
					myItem.putBitmapDescriptor(policeUnChecked);
					Bundle mBundle = new Bundle();
		            mBundle.putString("id", user.getId());
		            mBundle.putString("name", user.getName());
		            mBundle.putString("callNo", user.getCallNo());
		            mBundle.putString("companyName", user.getCompanyName());
		            mBundle.putString("location", user.getAddress());
		            mBundle.putBoolean("checked", false);
		            for(Map<String,String> selectedUserCallAndName: selectedUserCallsAndNames) {
		                if(selectedUserCallAndName.containsKey(user.getCallNo())) {
	                    	Logger.i("MapOperation", "selectedUserCallAndName"+selectedUserCallAndName.toString()+" "+user.getCallNo());
		            		mBundle.putBoolean("checked", true);
					        myItem.putBitmapDescriptor(policeChecked);
		            		break;
		            	}
		            }
		            myItem.putBundle(mBundle);
					items.add(myItem);
					// Items are added one by one after the clearItems above, so the manager ends
					// up holding exactly the rebuilt list.
					mClusterManager.addItem(myItem);
				}
			}
	        // Same cluster-click behaviour as the listener set in initListener.
	        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>(){

				@Override
				public boolean onClusterClick(Cluster<MyItem> cluster) {
					List<MyItem> clusterItems = cluster.getItems();
					if(clusterItems!=null&&clusterItems.size()==2) {
						int index = items.indexOf(clusterItems.get(0));
						double dist = DistanceUtil.getDistance(clusterItems.get(0).getPosition(), clusterItems.get(1).getPosition());
						Logger.i(TAG,
								"mClusterManager onClusterClick cluster:"+clusterItems.get(0).getPosition().toString()+" :"+clusterItems.get(1).getPosition().toString());
						Logger.i(TAG,
								"mClusterManager onClusterClick dist:"+dist+" index:"+index);
						if(dist<10) {
				            LatLng latLng = new LatLng(Double.valueOf(clusterItems.get(0).getPosition().latitude + 0.0001),
				                	Double.valueOf(clusterItems.get(0).getPosition().longitude + 0.0001));
				            MyItem myItem =new MyItem(latLng);
		                    Bundle newBundle = clusterItems.get(0).getBundle();
				            myItem.putBundle(newBundle);
				            myItem.putBitmapDescriptor(clusterItems.get(0).getBitmapDescriptor());
						    
							map_change_list.setVisibility(View.GONE);
							isMapChangeListShow = false;
	        				MapStatus.Builder builder = new MapStatus.Builder();
			                builder.target(cluster.getPosition()).zoom(23.0f);
			                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		                    items.set(index, myItem);
				            mClusterManager.clearItems();
							mClusterManager.addItems(items);
	                    } else {
							map_change_list.setVisibility(View.GONE);
							isMapChangeListShow = false;
							Logger.i(TAG,
							        "mClusterManager onClusterClick else dis>10 zoom:"+mBaiduMap.getMapStatus().zoom);
							MapStatus.Builder builder = new MapStatus.Builder();
			                builder.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom+1.0f);
			                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
						}

                    } else {
						map_change_list.setVisibility(View.GONE);
						isMapChangeListShow = false;
						Logger.i(TAG,
						        "mClusterManager onClusterClick zoom:"+mBaiduMap.getMapStatus().zoom);
						MapStatus.Builder builder = new MapStatus.Builder();
		                builder.target(cluster.getPosition()).zoom(mBaiduMap.getMapStatus().zoom+1.0f);
		                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					return false;
				}
				
	        }); 
	        // Same toggling as the item listener in initListener, with three visible differences.
	        // Icons are always the police pair. On check or uncheck the Bundle's name is rewritten
	        // from item.getName(), which reads that same Bundle. An emptied selection resets the
	        // panel to 99 px rather than to choiceHeight.
	        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
                @Override
                public boolean onClusterItemClick(MyItem item) {
                	
    				map_change_list.setVisibility(View.GONE);
    				isMapChangeListShow = false;
    				Logger.i(TAG,
							"mClusterManager onClusterItemClick ");
                	if(!selectPeopleFlag) {
                		
        				MyItem otherMyItemChecked = null;
	                    for(MyItem otherMyItem:items) {
		                	if(otherMyItem.getBundle().getString("id").equals(item.getBundle().getString("id"))) {
		                		continue;
		                	}
		                    if(otherMyItem.getBundle().getBoolean("checked")) {
		                    	otherMyItemChecked = otherMyItem;
		                    	break;
	    	                } else {
	    	                    popupWindowUserDetail.dismiss();	                    	
		                    }
		                }
	                    if(otherMyItemChecked!=null) {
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
	                    if(item.getBundle().getBoolean("checked")) {
	    				    item.putBitmapDescriptor(policeUnChecked);
	                        Bundle mBundle = item.getBundle();
		                    mBundle.putString("name", item.getName());
		                    mBundle.putBoolean("checked", false);
		                    item.putBundle(mBundle);
		                    popupWindowUserDetail.dismiss();	
	                    } else {
						    item.putBitmapDescriptor(policeChecked);
	                        Bundle mBundle = item.getBundle();
	                        mBundle.putBoolean("checked", true);
		                    mBundle.putString("name", item.getName());
		                    item.putBundle(mBundle);
		                    user_name.setText(mBundle.getString("name"));
		                    user_id.setText(mBundle.getString("id"));
		                    user_company_name.setText(mBundle.getString("companyName"));
		                    user_location.setText(mBundle.getString("location"));
		                    View view = LayoutInflater.from(MapOperationActivity.this).inflate(R.layout.activity_map_operation, null);
		                   popupWindowUserDetail.showAtLocation(view, Gravity.BOTTOM, 0, 160);
		                }
		                MyItem newItem = new MyItem(item.getPosition());
		                newItem.putBitmapDescriptor(item.getBitmapDescriptor());
		                newItem.putBundle(item.getBundle());
		                items.add(newItem);
			            mClusterManager.addItem(newItem);
			            MapStatus.Builder builder = new MapStatus.Builder();
		                builder.target(newItem.getPosition()).zoom(mBaiduMap.getMapStatus().zoom - 0.0001f);
			            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	
						// Browse mode ends here, after adding the copy and centring the camera on
						// it. Select mode continues below.
						return true;
					}
                    items.remove(item);
	                mClusterManager.removeItem(item);
	                refresBaiduhMap();
					if(item.getBundle().getBoolean("checked")) {
					    item.putBitmapDescriptor(policeUnChecked);
		                Bundle mBundle = item.getBundle();
		                mBundle.putBoolean("checked", false);
		                item.putBundle(mBundle);


		    			Map<String,String> nowUserCallAndName = null;
		                for(Map<String,String> selectedUserCallAndName: selectedUserCallsAndNames) {
		                	if(selectedUserCallAndName.get(mBundle.getString("callNo"))!=null) {
		                		nowUserCallAndName = selectedUserCallAndName;
		                		break;
		                	}
		                }
		                if(nowUserCallAndName!=null) {
		                	selectedUserCallsAndNames.remove(nowUserCallAndName);
		                }
		                ContactUserEntry findedContactUserEntry = findSelectedRoleFiveUser();
		            	
		                if(selectedUserCallsAndNames.size()>1) {
		        
		                voice_call_map.setBackgroundResource(R.drawable.talk);
		                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
		        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
		        		message_map.setBackgroundResource(R.drawable.notice);
		                
		                voice_call_map_text.setText(R.string.voice_ptt);
		                voice_call_map_text.setTextColor(0xff565656);
		                video_call_map_text.setTextColor(0x7f565656);
		        		video_monitor_map_text.setTextColor(0x7f565656);
		        		message_map_text.setTextColor(0xff565656);
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}	                
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                displayColumns(selectedUserCallsAndNames); 	                
		                } else if(selectedUserCallsAndNames.size()==1) {
			                voice_call_map.setBackgroundResource(R.drawable.talk);
			                video_call_map.setBackgroundResource(R.drawable.video_check);
			        		video_monitor_map.setBackgroundResource(R.drawable.video);
			        		message_map.setBackgroundResource(R.drawable.notice);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0xff565656);
			                video_call_map_text.setTextColor(0xff565656);
			        		video_monitor_map_text.setTextColor(0xff565656);
			        		message_map_text.setTextColor(0xff565656);
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}		                
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                 displayColumns(selectedUserCallsAndNames);
		                } else {
			                voice_call_map.setBackgroundResource(R.drawable.talk_dis);
			                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
			        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
			        		message_map.setBackgroundResource(R.drawable.notice_dis);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0x7f565656);
			                video_call_map_text.setTextColor(0x7f565656);
			        		video_monitor_map_text.setTextColor(0x7f565656);
			        		message_map_text.setTextColor(0x7f565656);
			                
			                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
							relativeParams.height = 99;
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
						popupWindowUserDetail.dismiss();
                    
	                } else {

		                    item.putBitmapDescriptor(policeChecked);
		                    Bundle mBundle = item.getBundle();
		                    mBundle.putBoolean("checked", true);
		                    item.putBundle(mBundle);
		                    

			    			Map<String,String> nowUserCallAndName = null;
			                for(Map<String,String> selectedUserCallAndName: selectedUserCallsAndNames) {
			                	if(selectedUserCallAndName.get(mBundle.getString("callNo"))!=null) {
			                		nowUserCallAndName = selectedUserCallAndName;
			                		break;
			                	}
			                }
			                if(nowUserCallAndName==null) {
			                	Map<String,String> temptNowSelectedUserCallAndName = new HashMap<String,String>();
			                	temptNowSelectedUserCallAndName.put(mBundle.getString("callNo"), mBundle.getString("name"));
			                	selectedUserCallsAndNames.add(temptNowSelectedUserCallAndName);
			                }		                

			                ContactUserEntry findedContactUserEntry = findSelectedRoleFiveUser();
		                if(selectedUserCallsAndNames.size()>1) {
		                voice_call_map.setBackgroundResource(R.drawable.talk);
		                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
		        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
		        		message_map.setBackgroundResource(R.drawable.notice);
		                
		                voice_call_map_text.setText(R.string.voice_ptt);
		                voice_call_map_text.setTextColor(0xff565656);
		                video_call_map_text.setTextColor(0x7f565656);
		        		video_monitor_map_text.setTextColor(0x7f565656);
		        		message_map_text.setTextColor(0xff565656);
		        		
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}
		                
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                displayColumns(selectedUserCallsAndNames); 	                
		                } else if(selectedUserCallsAndNames.size()==1) {
			                voice_call_map.setBackgroundResource(R.drawable.talk);
			                video_call_map.setBackgroundResource(R.drawable.video_check);
			        		video_monitor_map.setBackgroundResource(R.drawable.video);
			        		message_map.setBackgroundResource(R.drawable.notice);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0xff565656);
			                video_call_map_text.setTextColor(0xff565656);
			        		video_monitor_map_text.setTextColor(0xff565656);
			        		message_map_text.setTextColor(0xff565656);
		        		
		        		if(findedContactUserEntry!=null) {
			                message_map.setBackgroundResource(R.drawable.notice_dis);
			        		message_map_text.setTextColor(0x7f565656);
		        		}
		                select_title_Image.setVisibility(View.VISIBLE);
		        		select_title_text.setText(R.string.selected_police);
						if(isShowUserNames) {
						    divide_line.setVisibility(View.VISIBLE);
						} else {
						    divide_line.setVisibility(View.GONE);
						}
				        select_num.setText("("+selectedUserCallsAndNames.size()+")");
			    		select_num.setVisibility(View.VISIBLE);
		                 displayColumns(selectedUserCallsAndNames);
		                } else {
			                voice_call_map.setBackgroundResource(R.drawable.talk_dis);
			                video_call_map.setBackgroundResource(R.drawable.video_check_dis);
			        		video_monitor_map.setBackgroundResource(R.drawable.video_dis);
			        		message_map.setBackgroundResource(R.drawable.notice_dis);
			                
			                voice_call_map_text.setText(R.string.voice_call);
			                voice_call_map_text.setTextColor(0x7f565656);
			                video_call_map_text.setTextColor(0x7f565656);
			        		video_monitor_map_text.setTextColor(0x7f565656);
			        		message_map_text.setTextColor(0x7f565656);
			                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) baidu_map_user_select_block.getLayoutParams();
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
	                    MyItem newItem = new MyItem(item.getPosition());
			            newItem.putBitmapDescriptor(item.getBitmapDescriptor());
		                newItem.putBundle(item.getBundle());
		                items.add(newItem);
			            mClusterManager.addItem(newItem);

                    return true;
                }
            });
            refresBaiduhMap();
			mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
			mBaiduMap.setOnMarkerClickListener(mClusterManager);
		}
	}
	private Context thisCtx;
	private Context mContext = null;

	private void getRectByTmlScreen(){
	        Rect rect = new Rect(); 
	        mMapView.getLocalVisibleRect(rect);
	        LatLng leftTop = mBaiduMap.getProjection()
	                        .fromScreenLocation(new Point(0, 0));
	        LatLng rightBottom = mBaiduMap.getProjection()
	                        .fromScreenLocation(new Point(rect.width(), rect.height()));
	}
	
	/**
	 * Uses the same 480 px width threshold as the panel sizing in onCreate.
	 */
	public boolean checkScreenIsSmall(){
		if(width <= 480){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Only the first location fix moves the camera. Later fixes just update the saved position.
	 */
	boolean isFirstLoc = true;
	boolean isMapChangeListShow = false;
	boolean showTrafficMessage = false;
	private double singleLongitude;
	private double singleLatitude;
	/**
	 * Asks the server for the users inside the rectangle whose corners are the map points under
	 * screen pixels (0,0) and (width,height), using the full display size from onCreate. The
	 * request carries the stored user id, token and company id as groupId. isRefresh is passed
	 * through to GetMapUsersTask to choose between initSqlDate and refreshSqlDate.
	 */
	private void getUserListRange(boolean isRefresh) {		
		LatLng leftTop = mBaiduMap.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng rightBottom = mBaiduMap.getProjection().fromScreenLocation(new Point(width, height));
		Logger.i(TAG,
						"leftTop"+leftTop);
		Map<String, String> params = new HashMap<>();
		params.put("userId", SPUtils.getUserId(mContext));
		params.put("token", SPUtils.getToken(mContext));
		params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put(
				"longitude1", String.valueOf(leftTop.longitude));
		params.put(
				"latitude1", String.valueOf(leftTop.latitude));
		params.put(
				"longitude2", String.valueOf(rightBottom.longitude));
		params.put(
				"latitude2", String.valueOf(rightBottom.latitude));
        NetManager.getInstance(mContext).getUserListRange(params, new ReqCallBack<RequestMapUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestMapUsersResult> result) {
				// Only an HTTP 200 with a body whose result is "000" starts GetMapUsersTask. Any
				// other result, a non-200 code or a request failure is shown as a toast instead.
				if (result.code() == 200 && result.body() != null) {
					if ("000".equals(result.body().getResult())) {
						ArrayList<BusiMapUserBean> mapUsers = result.body().getUserList();
						new GetMapUsersTask(mapUsers,isRefresh).execute();
					} else {
						// The toast shows the server message followed by its result code in
						// brackets, and the HTTP error toast below uses the same format.
						Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
					}
                } else {
					Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
				}
            }
            @Override
            public void onReqFailed(String errorMsg) {
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
	}

	/**
	 * Converts the server's BusiMapUserBean list into ContactUserEntry objects on a background
	 * thread and stores them as allMapUsers. Back on the main thread it rebuilds the markers
	 * through initSqlDate or refreshSqlDate, depending on isRefresh.
	 */
	public class GetMapUsersTask extends AsyncTask<String, Void, String>{
	     ArrayList<ContactUserEntry> contactUserEntries = new ArrayList<>();
	     ArrayList<BusiMapUserBean> busiMapUserBeans = new ArrayList<>();
         boolean isRefresh = false;
	    public GetMapUsersTask(ArrayList<BusiMapUserBean> busiMapUserBeans,boolean isRefresh){
	        this.busiMapUserBeans = busiMapUserBeans;
	        this.isRefresh = isRefresh;
	    }
	    @Override
        protected void onPreExecute() {
	        super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... arg0) {
	        // A null or empty list returns "fail" before allMapUsers is touched, so the previous
	        // user list and the markers stay as they were.
	        if(busiMapUserBeans==null||busiMapUserBeans.size()<=0) { 
	        	return "fail";
	        }
	        allMapUsers.clear();
	        for (int i=0;i<busiMapUserBeans.size();i++) {
	             ContactUserEntry contactUserEntry = new ContactUserEntry();
	             contactUserEntry.setId(busiMapUserBeans.get(i).getId());
	             contactUserEntry.setName(busiMapUserBeans.get(i).getName());
	             contactUserEntry.setCallNo(busiMapUserBeans.get(i).getCallNo());
		         // roleNo, status, longitude and latitude arrive as strings. A null or non-numeric
		         // value makes Integer.parseInt or Double.parseDouble throw, and that exception is
		         // not caught in this method.
		         contactUserEntry.setRoleNo(Integer.parseInt(busiMapUserBeans.get(i).getRoleNo()));
				 contactUserEntry.setStatus(Integer.parseInt(busiMapUserBeans.get(i).getStatus()));
		         contactUserEntry.setLongitude(Double.parseDouble(busiMapUserBeans.get(i).getLongitude()));
		         contactUserEntry.setLatitude(Double.parseDouble(busiMapUserBeans.get(i).getLatitude()));
		         contactUserEntry.setAddress(busiMapUserBeans.get(i).getAddress());
		         contactUserEntry.setCompanyName(busiMapUserBeans.get(i).getCompanyName());
		         contactUserEntries.add(contactUserEntry);
             }
	        // allMapUsers now points at the task's own list, so later lookups and the marker
	        // rebuild in onPostExecute see the same entries.
	        allMapUsers = contactUserEntries;
	        return "ok";	        
        }
        @Override
        protected void onPostExecute(String result) {
	        // mClusterManager is null after onDestroy, so a result that arrives late is dropped.
	        if(result!=null&&result.equals("ok")&&mClusterManager!=null){ 
	            if(!isRefresh) {
	               initSqlDate(contactUserEntries);
	            } else {
		           refreshSqlDate(contactUserEntries);
	            }
	        }
        }
    }
	/**
	 * Whether the name list is expanded. createLinear and displayColumns resize the live panel
	 * only while it is true and otherwise only update the remembered height.
	 */
	private boolean isShowUserNames = true;
	/**
	 * Selected users in tap order, each stored as a map with one entry from call number to name.
	 * The check before adding keeps out duplicates.
	 */
	ArrayList<Map<String,String>> selectedUserCallsAndNames = new ArrayList<Map<String,String>>();
	private LinearLayout baidu_map_user_select_block;

	/**
	 * Linear search over the last server user list. Returns null when that list is empty or no
	 * call number matches.
	 */
	private ContactUserEntry findUserByCallNo(String callNo) {
		ContactUserEntry userEntry = null;
		if(allMapUsers!=null&&allMapUsers.size()>0) {
			for (int i = 0; i < allMapUsers.size(); i++) {
				if(allMapUsers.get(i).getCallNo().equals(callNo)) {
					return allMapUsers.get(i);
				}
			}
		}
		return userEntry;
	}
	/**
	 * Same linear search as findUserByCallNo, but matching the user id.
	 */
	private ContactUserEntry findUserById(String id) {
		ContactUserEntry userEntry = null;
		if(allMapUsers!=null&&allMapUsers.size()>0) {
			for (int i = 0; i < allMapUsers.size(); i++) {
				if(allMapUsers.get(i).getId().equals(id)) {
					return allMapUsers.get(i);
				}
			}
		}
		return userEntry;
	}
	/**
	 * Returns the live list itself, or null instead of an empty list.
	 */
	public ArrayList<ContactUserEntry> getAllMapUsers() {
		if(allMapUsers!=null&&allMapUsers.size()>0) {
			return allMapUsers;
		}
		return null;
	}
	/**
	 * Collects the ids in list order. Returns null, not an empty list, when there are no users.
	 */
	public List<String> getAllUserIds() {
		List<String> userIds = new ArrayList<String>();
		if(allMapUsers!=null&&allMapUsers.size()>0) {
			for (ContactUserEntry contactUserEntry : allMapUsers) {
				userIds.add(contactUserEntry.getId());
			}
			return userIds;
		}
		return null;
    }
	/**
	 * Last user list received from the server. It starts empty and is replaced by each successful
	 * GetMapUsersTask.
	 */
	ArrayList<ContactUserEntry> allMapUsers = new ArrayList<ContactUserEntry>();
	/**
	 * For each fix, stores it in preferences through SPUtils and CommonUtils, shows it as the
	 * own-location dot and records it for the locate button. Only the first fix moves the camera.
	 */
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive after onDestroy, when mMapView is null, are ignored.
            if (location == null || mMapView == null) {
                return;
            }
            // Saving the fix is best effort. Any exception is swallowed so the fix still reaches
            // the map below.
            try {
				Logger.d("Location", "MapOperation [BDLocation] " +
						location.getLocationDescribe() );
				SPUtils.setLocationLongitude(mContext, String.valueOf(location.getLongitude()));
				SPUtils.setLocationLatitude(mContext, String.valueOf(location.getLatitude()));
				SPUtils.setLocationRadius(mContext, String.valueOf(location.getRadius()));
                String mAddress = location.getAddrStr();
                if (mAddress != null) {
                    // Removes every occurrence of a fixed Unicode string from the address before
                    // storing it. A null address is stored as null.
                    mAddress = mAddress.replace("\u4e2d\u56fd","");
                }
				SPUtils.setLocationAddress(mContext, mAddress);
				SPUtils.setLocationTime(mContext, System.currentTimeMillis());
				SPUtils.setLocationCountry(mContext, location.getCountry());
				SPUtils.setLocationProvince(mContext, location.getProvince());
				SPUtils.setLocationCity(mContext, location.getCity());
				SPUtils.setLocationDistrict(mContext, location.getDistrict());
				SPUtils.setLocationDescribe(mContext, location.getLocationDescribe());

	             CommonUtils.setLocationLongitude(mContext, String.valueOf(location.getLongitude()));
	             CommonUtils.setLocationLatitude(mContext, String.valueOf(location.getLatitude()));
	             CommonUtils.setLocationDescribe(mContext, location.getLocationDescribe());	 
	             CommonUtils.setLocationDistrict(mContext, location.getDistrict());	

            } catch (Exception e) {
			}

            // The dot's accuracy circle uses the fix radius.
            locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            locateLongitude = location.getLongitude();
            locateLatitude =  location.getLatitude();
			if(single) {
				// The first fix in single mode centres on the intent's position at zoom 17. A
				// second animation, started from a new thread, then targets the same point at zoom
				// 16. The device's own fix does not move the camera in this mode.
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng lls = new LatLng(singleLatitude, singleLongitude);
					MapStatus.Builder builders = new MapStatus.Builder();
					builders.target(lls).zoom(17.0f);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
					new Thread(new Runnable() {
												
												@Override
												public void run() {
													LatLng lls = new LatLng(singleLatitude, singleLongitude);
													MapStatus.Builder builders = new MapStatus.Builder();
													builders.target(lls).zoom(16.0f);
													mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
												}
					}).start();
				}
			} else {

	            // The first fix outside single mode is copied into singleLatitude and
	            // singleLongitude, so the thread below animates to the device's position at zoom
	            // 16.
	            if (isFirstLoc) {	            	
	                isFirstLoc = false;
	                LatLng ll = new LatLng(location.getLatitude(),
	                        location.getLongitude());
	    				singleLatitude = location.getLatitude();
	    				singleLongitude =  location.getLongitude();
	                MapStatus.Builder builder = new MapStatus.Builder();
	                builder.target(ll).zoom(17.0f);
	                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					new Thread(new Runnable() {
												
												@Override
												public void run() {
													LatLng lls = new LatLng(singleLatitude, singleLongitude);
													MapStatus.Builder builders = new MapStatus.Builder();
													builders.target(lls).zoom(16.0f);
													mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builders.build()));
												}
					}).start();
	            } else {
					// Later fixes only record the position for the locate button, and the camera
					// stays where the user left it. Every fix also records it above.
					locateLongitude = location.getLongitude();
					locateLatitude =  location.getLatitude();
	            }
			}
        }
    }
	/**
	 * Marker item for the cluster manager: a fixed position plus an icon and a Bundle that can be
	 * changed. It does not override equals, so remove and indexOf on items match only the exact
	 * object.
	 */
	class MyItem implements ClusterItem{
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
	    private Bundle getBundle(){
	        return mBundle;
	    }
	    private void putBundle(Bundle bundle){
	        mBundle = bundle;
	    }
	    public void putBitmapDescriptor(BitmapDescriptor icon){
	        mIcon = icon;
	    }
	    @Override
	    public BitmapDescriptor getBitmapDescriptor() {
	        return mIcon;
	    }
		/**
		 * Both read the Bundle, so putBundle must have been called first. getUserNum returns the
		 * id entry.
		 */
		public String getName() {
			return mBundle.getString("name");
		}
		public String getUserNum(){
			return mBundle.getString("id");
		}
	}
    /**
     * onTick does nothing. Only onFinish matters, and it makes the three call blocks clickable.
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
	 * Distance in pixels between the first two pointers, so the event must carry at least two.
	 * Pointers at (100,100) and (400,500) give differences of -300 and -400 and a spacing of 500.
	 */
	private float calSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
