/*
 * Gates screens on startup state. If PhoneService is not ready, the activity closes and starts the
 * service with its own intent. If PhoneManager is not instantiated, it reroutes to
 * LauncherActivity instead.
 */
package com.bradalor.hailianphone.activities;

import android.app.Activity;
import android.os.Bundle;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneService;

public class GenericActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!PhoneService.isReady()) {
			finish();
			
            // Retargets the incoming intent, so its extras reach the service.
            startService(getIntent().setClass(this, PhoneService.class));
			return;
		}

		if (!PhoneManager.isInstanciated()) {
			finish();
            startActivity(getIntent().setClass(this, LauncherActivity.class));
			return;
		}

	}
	
}
