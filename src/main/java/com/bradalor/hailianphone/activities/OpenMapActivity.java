/*
 * Shows one named point from the launching intent on a map, with its marker and text label
 * blinking on and off. initContent reads the coordinates and name, stops any running blink,
 * removes the previous overlays and rebuilds the overlay options. updateLocation then centres the
 * map at zoom 18, and initMarker draws the overlays and starts the blink. mHandler keeps the blink
 * going by swapping the shared overlays and overlayOptions lists between added and removed states.
 * onNewIntent runs the same sequence, so a reused instance moves to the new point.
 */
package com.bradalor.hailianphone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.bradalor.hailianphone.R;

import java.util.ArrayList;
import java.util.List;

public class OpenMapActivity extends Activity {
	
	/**
	 * Length in milliseconds of each shown or hidden phase of the blink, so one full on/off cycle
	 * takes 2 seconds.
	 */
	private static final int DELAY_SHOW_SOS = 1000;

    public static final String KEY_EXTRA_LON = "LON";
    public static final String KEY_EXTRA_LAT = "LAT";
    public static final String KEY_EXTRA_USERID = "USERID";
    public static final String KEY_EXTRA_NAME = "NAME";
    MapView mMapView = null ;
    BaiduMap mBaiduMap = null ;
    /**
     * -1 is also the fallback in initContent when LON or LAT is absent, which yields LatLng(-1,
     * -1).
     */
    double mLongitude = -1;
    double mLatitude = -1;
    String mTitle = "";
    LatLng mCurrentPt;
    
    /**
     * What codes for mHandler: SHOW adds the overlays and schedules HIDE, HIDE removes them and
     * schedules SHOW, so each keeps the other alive.
     */
    public static final int KEY_SHOW_MARK_SOS = 1000;
    public static final int KEY_HIDE_MARK_SOS = 1001;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.d("OpenMapActivity", "onCreate");
    	setContentView(R.layout.map_layout);
    	
    	mMapView = (MapView) findViewById(R.id.map_view);
    	mMapView.showZoomControls(false);
    	mBaiduMap = mMapView.getMap();
    	
    	initContent();
    	updateLocation();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Log.d("OpenMapActivity", "onNewIntent");
    	// initContent reads getIntent(), so the new intent must be stored first or the previous
    	// point would be drawn again.
    	setIntent(intent);
    	initContent();
    	updateLocation();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.d("OpenMapActivity", "onStart");
    }
    
    @Override 
    protected void onResume() {
        super .onResume();
        Log.d("OpenMapActivity", "onResume");
        // The map view has its own lifecycle and is forwarded resume, pause and destroy from the
        // matching activity callbacks.
        mMapView.onResume();
    }
    @Override 
    protected void onPause() {
        super .onPause();
        mMapView.onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	// The marker blinks forever through mHandler; a closed screen stops it.
    	mHandler.removeCallbacksAndMessages(null);
    	mMapView.onDestroy();
    	super.onDestroy();
    }
    
    private void initContent() {
    	Intent intent = getIntent();
    	mLongitude = intent.getDoubleExtra(KEY_EXTRA_LON, -1);
    	mLatitude = intent.getDoubleExtra(KEY_EXTRA_LAT, -1);
    	mTitle = intent.getStringExtra(KEY_EXTRA_NAME);
    	mCurrentPt = new LatLng(mLatitude, mLongitude);
    	// Cancelling both pending kinds ends the old point's blink before initMarker starts a new
    	// one, otherwise two cycles would interleave on the same overlays.
    	if (mHandler.hasMessages(KEY_SHOW_MARK_SOS)) {
    		mHandler.removeMessages(KEY_SHOW_MARK_SOS);
    	}
    	if (mHandler.hasMessages(KEY_HIDE_MARK_SOS)) {
    		mHandler.removeMessages(KEY_HIDE_MARK_SOS);
    	}
    	
    	// Rebuilt from empty on every call, so the list holds exactly the label and then the
    	// marker for the current point.
    	overlayOptions.clear();
    	if (mBaiduMap != null && overlays != null) {
    		//清理上一个点
    		mBaiduMap.removeOverLays(overlays);
    	}
    	// The label shares the marker's position, so both blink together as one overlay set.
    	TextOptions textOption = new TextOptions()
    	.fontSize(18)
    	.position(mCurrentPt)
    	.text(mTitle)
    	.align(0, -30);
    	BitmapDescriptor image = BitmapDescriptorFactory.fromResource((R.drawable.map_mark));
    	MarkerOptions option = new MarkerOptions()
    	.position(mCurrentPt)
    	.title(mTitle)
    	.icon(image)
    	.draggable(true);
    	overlayOptions.add(textOption);
    	overlayOptions.add(option);
    }
    
    private void updateLocation() {
    	// Centring and zoom are applied as separate updates: the first moves the camera to the
    	// point, the second sets zoom 18.
    	MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(mCurrentPt);
    	mBaiduMap.animateMapStatus(mapStatusUpdate);
    	MapStatus.Builder builder = new MapStatus.Builder();
    	builder.zoom(18.0f);
    	mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    	
    	initMarker(mCurrentPt);
    }
    
    List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
    List<Overlay> overlays = new ArrayList<Overlay>();
    /**
     * Replaces any shown overlays with fresh ones from overlayOptions and schedules the first
     * hide, so the marker is shown at 0 ms, hidden at 1000 ms, shown again at 2000 ms.
     */
    private void initMarker(LatLng point) {
    	if (overlays != null) {
    		mBaiduMap.removeOverLays(overlays);
    	}
    	overlays = mBaiduMap.addOverlays(overlayOptions);
    	mHandler.sendEmptyMessageDelayed(KEY_HIDE_MARK_SOS, DELAY_SHOW_SOS);
    }
    
    /**
     * Created in a field initializer, so it runs its messages on the thread that builds the
     * activity, where map calls are made.
     */
    Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEY_SHOW_MARK_SOS:
				// overlays is reassigned on each show so the next HIDE removes exactly the
				// overlays just added.
				overlays = mBaiduMap.addOverlays(overlayOptions);
				mHandler.sendEmptyMessageDelayed(KEY_HIDE_MARK_SOS, DELAY_SHOW_SOS);
				break;
			
			case KEY_HIDE_MARK_SOS:
				mBaiduMap.removeOverLays(overlays);
				mHandler.sendEmptyMessageDelayed(KEY_SHOW_MARK_SOS, DELAY_SHOW_SOS);
				break;
			}
		}
    	
    };
}
