/*
 * Shows one device on a Baidu map with its name, id, company name and location text, taking the
 * device from a serialized DeviceMemberBean passed in the launching Intent under "devicebean".
 * onCreate fills the text views, parses the bean's string coordinates, centres the map on them at
 * zoom 16, and adds a marker with a name label. Then initListener wires the back and refresh
 * controls. The parsed longitude and latitude are kept in fields so the refresh click can pass
 * them on to MapOperationActivity. The map view's lifecycle is forwarded from onPause, onResume
 * and onDestroy.
 */
package com.bradalor.hailianphone.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.DeviceMemberBean;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

public class MapDeviceDetailActivity extends Activity {
	private final String TAG = "MapDeviceDetailActivity";
	private MapView mMapView;// 地图控件
	private BaiduMap mBaiduMap;// 百度地图对象
	private TextView baidu_map_refresh;
	private ImageView baidu_map_back;

	private DeviceMemberBean deviceMemberBean;

	TextView user_name;
	TextView user_id;
	TextView user_company_name;
	TextView user_location;
	// 地图控制对象
	private UiSettings mUiSettings;

	// 地图标记对象
	private Marker mMarker;

	private String userId;
	private Context thisCtx;
	private Context mContext = null;
	/**
	 * These stay 0.0 unless parsing in onCreate succeeds, and the refresh click reads them again.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;
	/**
	 * Marker icons are built from drawables when the activity instance is constructed, before
	 * onCreate runs.
	 */
	BitmapDescriptor policeChecked = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_loc_police_pressed);
	BitmapDescriptor sheriffChecked = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_loc_sheriff_pressed);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setRequestedOrientation(this);
		setContentView(R.layout.activity_map_user_detail);
		StatusBarUtils.setWindowStatusBarColor(this,
				R.color.actionbar_background_color);
		mContext = getApplicationContext();
		thisCtx = this;
		user_name = (TextView) findViewById(R.id.user_name);
		user_id = (TextView) findViewById(R.id.user_id);
		user_company_name = (TextView) findViewById(R.id.user_company_name);
		user_location = (TextView) findViewById(R.id.user_location);

		mMapView = (MapView) findViewById(R.id.baidu_map);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 禁止指南针
		mUiSettings.setCompassEnabled(false);
		// 禁止俯视手势
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 禁止旋转手势
		mUiSettings.setRotateGesturesEnabled(false);
		// 关闭map控件上的那个标尺
		mMapView.showScaleControl(false);
		// 地图MAP选择，正常模式
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		baidu_map_back = (ImageView) findViewById(R.id.baidu_map_back);
		baidu_map_refresh = (TextView) findViewById(R.id.baidu_map_refresh);

		if (getIntent() != null) {
			deviceMemberBean = (DeviceMemberBean) getIntent()
					.getSerializableExtra("devicebean");
			Logger.i(TAG, "MapDeviceDetailActivity longitude busiMemberBean:"
					+ deviceMemberBean);
		}

		user_name.setText(deviceMemberBean.getName());
		user_id.setText(deviceMemberBean.getId());
		user_company_name.setText(deviceMemberBean.getCompanyName());
		user_location.setText(deviceMemberBean.getLocDescribe());
		// Coordinates arrive as strings, so a null or non-numeric value makes parseDouble throw;
		// the exception is only logged and the fields keep their earlier values. The two parses
		// run in sequence, so "120.1" with "abc" leaves longitude 120.1 and latitude 0.0.
		try {
			longitude = Double.parseDouble(deviceMemberBean.getLongitude());
			latitude = Double.parseDouble(deviceMemberBean.getLatitude());
		} catch (Exception e) {
			Logger.i(TAG,
					"MapDeviceDetailActivity Exception loc" + e.getMessage());
		}
		Logger.i(TAG, "MapDeviceDetailActivity " + "longitude:" + longitude
				+ "latitude:" + latitude);

		// 定义地图状态
		LatLng ll = new LatLng(latitude, longitude);

		MapStatus.Builder builder = new MapStatus.Builder();
		// The zoom level is fixed at 16, and animateMapStatus moves the camera there with an
		// animation rather than a jump.
		builder.target(ll).zoom(16.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));

		// 定义MarkerOption，用于在地图上添加Marker
		MarkerOptions mMOptions = new MarkerOptions();
		// Every device gets the policeChecked icon; zIndex 9 keeps the marker beneath the name
		// label at zIndex 11.
		mMOptions.position(ll).icon(policeChecked).zIndex(9).draggable(true);

		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int wid = dm.widthPixels;
		// The label font size steps with screen width in pixels: 240 or less gives 10, 241 to 480
		// gives 14, and anything wider keeps 36. For example, a 1080-pixel-wide screen uses 36.
		int txSize = 36;
		if (wid <= 240) {
			txSize = 10;
		} else if (wid <= 480) {
			txSize = 14;
		}
		// 在地图上添加Marker，并显示
		mMarker = (Marker) mBaiduMap.addOverlay(mMOptions);
		// The variable ll is reused for a point 0.00002 degrees of latitude south of the marker,
		// so the name text sits just under the icon.
		ll = new LatLng(latitude - 0.00002, longitude);
		OverlayOptions textOption = new TextOptions().fontSize(txSize)
				.fontColor(Color.BLACK).text(deviceMemberBean.getName())
				.position(ll).zIndex(11);
		mBaiduMap.addOverlay(textOption);
		// Listeners are attached last, once the map, marker and label already exist.
		initListener();
	}

	private void initListener() {
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// Once the map reports it has loaded, the zoom buttons move to the fixed pixel
				// point (900, 20), which is not scaled to the display width.
				mMapView.setZoomControlsPosition(new Point(900, 20));
			}
		});
		baidu_map_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapDeviceDetailActivity.this.finish();
			}
		});
		baidu_map_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This passes the current coordinates and single=true to MapOperationActivity, and
				// this activity stays underneath it on the back stack.
				Intent baiduMapIntent = new Intent(thisCtx,
						MapOperationActivity.class);
				final Bundle baiduMapExtras = new Bundle();
				baiduMapExtras.putDouble("longitude", longitude);
				baiduMapExtras.putDouble("latitude", latitude);
				baiduMapExtras.putBoolean("single", true);
				baiduMapIntent.putExtras(baiduMapExtras);
				startActivity(baiduMapIntent);

			}
		});

	}

	@Override
	protected void onPause() {
		// The MapView is paused and resumed along with its host activity, as the Baidu map SDK
		// requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The map reference is dropped, and then the MapView's own onDestroy releases its
		// resources. After this neither field may be touched.
		mBaiduMap = null;
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
