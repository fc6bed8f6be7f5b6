/*
 * Shows one contact user on a Baidu map, looking the user up in the local SQLite store by the
 * "userId" string extra of the launching Intent. onCreate fills the name, id, company and address
 * views from the returned ContactUserEntry and centres the map on its numeric coordinates at zoom
 * 16. It then picks a marker icon from the user's role number and adds a name label below it.
 * initListener wires the back and refresh controls, and refresh passes the stored longitude and
 * latitude to MapOperationActivity. The map view's lifecycle is forwarded from onPause, onResume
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
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

public class MapUserDetailActivity extends Activity {
	private final String TAG = "MapUserDetailActivity";
	private MapView mMapView;// 地图控件
	private BaiduMap mBaiduMap;// 百度地图对象
	private TextView baidu_map_refresh;
	private ImageView baidu_map_back;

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
	 * These are copied from the database entry in onCreate and read again when refresh is clicked.
	 */
	private double longitude;
	private double latitude;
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

		// The user id is the only input taken from the Intent; every displayed field comes from
		// getMapDetailByUserId.
		userId = getIntent().getStringExtra("userId");
		ContactUserEntry busiMemberBean = SqliteDBOpt
				.getInstance(MapUserDetailActivity.this).getMapDetailByUserId(
						userId);
		user_name.setText(busiMemberBean.getName());
		user_id.setText(busiMemberBean.getId());
		user_company_name.setText(busiMemberBean.getCompanyName());
		user_location.setText(busiMemberBean.getAddress());

		// The entry already holds the coordinates as numbers, so unlike a string source no parsing
		// or fallback step is needed.
		longitude = busiMemberBean.getLongitude();
		latitude = busiMemberBean.getLatitude();

		Logger.i(TAG, "MapUserDetailActivity longitude:" + longitude
				+ "latitude:" + latitude);

		// 定义地图状态
		LatLng ll = new LatLng(latitude, longitude);

		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(16.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));

		// 定义MarkerOption，用于在地图上添加Marker
		MarkerOptions mMOptions = new MarkerOptions();

		int roleNo = busiMemberBean.getRoleNo();

		// A role number of 3 selects the policeChecked icon, and every other value, 0 included,
		// falls to sheriffChecked. Both get zIndex 9, so the label at 11 draws above the marker.
		if (roleNo == 3) {// p
			mMOptions.position(ll).icon(policeChecked).zIndex(9)
					.draggable(true);
		} else {// s
			mMOptions.position(ll).icon(sheriffChecked).zIndex(9)
					.draggable(true);
		}

		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int wid = dm.widthPixels;
		// The font size follows screen width: up to 240 px gives 10, up to 480 gives 14, and wider
		// screens keep 36. For example, exactly 480 gives 14 and 481 gives 36.
		int txSize = 36;
		if (wid <= 240) {
			txSize = 10;
		} else if (wid <= 480) {
			txSize = 14;
		}

		// 在地图上添加Marker，并显示
		mMarker = (Marker) mBaiduMap.addOverlay(mMOptions);

		// The label is shifted 0.00002 degrees south of the marker so the name appears just under
		// the icon.
		ll = new LatLng(latitude - 0.00002, longitude);
		OverlayOptions textOption = new TextOptions().fontSize(txSize)
				.fontColor(Color.BLACK).text(busiMemberBean.getName())
				.position(ll).zIndex(11);
		mBaiduMap.addOverlay(textOption);

		// Listeners are attached only after the map and both overlays are set up.
		initListener();
	}

	private void initListener() {
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// After the map loads, the zoom buttons go to the fixed pixel point (900, 20).
				mMapView.setZoomControlsPosition(new Point(900, 20));
			}
		});
		baidu_map_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapUserDetailActivity.this.finish();
			}
		});
		baidu_map_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This hands the current coordinates and single=true to MapOperationActivity,
				// leaving this screen on the back stack.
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
		// The MapView is paused and resumed with the activity, as the Baidu map SDK requires.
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
		// The map reference is cleared before the MapView is destroyed. Neither field can be used
		// afterwards.
		mBaiduMap = null;
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
