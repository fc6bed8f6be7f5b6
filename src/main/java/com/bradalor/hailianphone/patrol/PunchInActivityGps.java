/*
 * Lets the user clock in at a patrol point by GPS. A button press requests a single location fix,
 * and PatrolHandle checks that fix for the task given in the launching intent. The location
 * arrives as a broadcast to LocationResultReceiver, which unregisters itself on the first result.
 * A failed fix shows a toast and re-enables the button. A good fix goes to
 * PatrolHandle.punchInByGps, which answers through complete. On success, complete opens
 * PunchInResultActivity with the created record indices; otherwise it speaks a notice.
 */
package com.bradalor.hailianphone.patrol;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.baidu.location.BDLocation;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;

public class PunchInActivityGps extends AppCompatActivity implements PatrolHandle.punchInCallback {
	
	private final static String TAG = "PunchInGps";
	
	private Button mPunchInBtn;

	/**
	 * Filled from the launching intent's "batch", "patrolNo" and "siteId" extras, each defaulting
	 * to -1 or null.
	 */
	private int mBatch;
	private int mTaskNo;
	private String mSiteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VisionUtils.initVisionTheme(this, ActionBar.NAVIGATION_MODE_STANDARD);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_punch_in_activity_gps);

		HmctToolbar mActionbar = initHmctToolbar();
		mActionbar.setNormalModeWithBack(PunchInActivityGps.this,
				getDrawable(R.drawable.actionbar_background_vision), getString(R.string.start_xunluo_clock_in));

		// Created here rather than on click, so onDestroy always has an object to try to
		// unregister.
		mLocReceiver = new LocationResultReceiver();
		
		mPunchInBtn = (Button )findViewById(R.id.gps_punch_in_btn);
		mPunchInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//定位-》打卡 关联上
				mPunchInBtn.setEnabled(false);
				Toast.makeText(PunchInActivityGps.this, R.string.gps_punchin_notice, Toast.LENGTH_SHORT).show();
				IntentFilter locFilter = new IntentFilter();
		        locFilter.addAction("com.android.map.location.receive");
				locFilter.addAction("com.android.map.location.receive.error");
		        // From Android 13 a receiver registered at runtime must state whether it is
		        // exported. These location broadcasts are accepted as not exported.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		            registerReceiver(mLocReceiver, locFilter, Context.RECEIVER_NOT_EXPORTED);
		        else
		            registerReceiver(mLocReceiver, locFilter);
				
				// If the location service is not running, this branch only starts it. Otherwise
				// the running instance is asked to start locating and to request a fix.
				if (LocationService.instance()==null) {
					Logger.d(TAG, " LocationService.instance()==null");
					Intent service = new Intent(PunchInActivityGps.this, LocationService.class);
		            startService(service);
				}else{
					LocationService.instance().startLocation();
					LocationService.instance().requestLocation();
					Logger.d(TAG, "LocationService.instance()!=null");
				}
			}
		});
		
		Intent intent = getIntent();
		mBatch = intent.getIntExtra("batch", -1);
		mTaskNo = intent.getIntExtra("patrolNo", -1);
		mSiteId = intent.getStringExtra("siteId");
		Log.d(TAG, "batch: "+mBatch+", taskno: "+mTaskNo+", siteId: "+mSiteId);

		// A missing "batch" extra leaves the default -1, and the screen closes without showing
		// anything.
		if (mBatch==-1){
			finish();
			return;
		}
		
		
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mLocReceiver);
		} catch (IllegalArgumentException e) {
			// not registered, or already unregistered on receipt
		}
		super.onDestroy();
	}
	
	LocationResultReceiver mLocReceiver;
    public class LocationResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG,"LocationResultReceiver onReceive action = "+action);
            if (action.equals("com.android.map.location.receive")) {
                // Unregistering on the first result limits each tap to one location. This is why
                // onDestroy has to tolerate an already unregistered receiver.
                unregisterReceiver(mLocReceiver);
				BDLocation location = intent.getParcelableExtra("location");
                // A broadcast that carries no location is handled like the error action: a toast,
                // and the button becomes usable again.
                if (location == null) {
					UIThreadDispatcher.dispatch(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PunchInActivityGps.this, "定位失败请到宽阔处重试", Toast.LENGTH_SHORT).show();
							mPunchInBtn.setEnabled(true);
						}
					});
                }else {
                	
                	// This activity is passed as the callback, so PatrolHandle reports the check's
                	// outcome through complete below.
                	PatrolHandle.get().punchInByGps(mTaskNo,location,PunchInActivityGps.this);
                }
            }else  if ("com.android.map.location.receive.error".equals(action)){
            	unregisterReceiver(mLocReceiver);
				UIThreadDispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PunchInActivityGps.this, "定位失败请到宽阔处重试", Toast.LENGTH_SHORT).show();
						mPunchInBtn.setEnabled(true);
					}
				});
				
			}
        }
    }
    


	@Override
	public void complete(boolean success, Object obj) {
		// Re-enables the button on every outcome. The change is posted through UIThreadDispatcher.
		UIThreadDispatcher.dispatch(new Runnable() {
			@Override
			public void run() {
				mPunchInBtn.setEnabled(true);
			}
		});
		// The returned indices are joined with commas and the trailing comma is cut. Example: [12,
		// 15] gives "12,15,", which becomes "12,15".
		if (success && obj!=null){
			String dbidxstr = ""; //打卡result
			ArrayList<Long> dbindexs = (ArrayList)obj;
			for (long l : dbindexs){
				dbidxstr+=l;
				dbidxstr+=",";
			}
			if (dbidxstr.length()>0)
				dbidxstr = dbidxstr.substring(0,dbidxstr.length()-1);
			Intent intent = new Intent(PunchInActivityGps.this, PunchInResultActivity.class);
			// The result screen receives the patrol type, the task number and the joined index
			// string.
			intent.putExtra("patrolType", PatrolHandle.PATROL_TYPE_XUNLUO);
			intent.putExtra("patrolNo", mTaskNo);
			intent.putExtra("dbIndexs", dbidxstr);
			startActivity(intent);
		}else {
			// Reached on failure, and also when success comes back with a null result.
			HelpUtils.speakText(PunchInActivityGps.this, "未到打卡范围内", HelpUtils.TTS_TYPE_CUSTOM);
		}
	}

	private HmctToolbar initHmctToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		return new HmctToolbar(this, toolbar);
	}



}
