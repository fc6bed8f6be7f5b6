/*
 * Hosts the settings screen: on creation it applies the vision theme, inflates the settings
 * layout, places a new SettingsFragment in the content_prefs container, and then builds a toolbar
 * with a back button titled with the settings string.
 */
package com.bradalor.hailianphone.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";
    private SettingsFragment mSettingsFragment;
    private HmctToolbar mHmctToolBar;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme is applied before super.onCreate so it is already in effect when the window
	    // and views are created.
	    VisionUtils.initVisionTheme(this, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
        Logger.d(TAG, "onCreate...");
        mSettingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_prefs, mSettingsFragment).commit();
        
	    initActionBar();
	}


    @Override
        public void onResume() {
                super.onResume();
        }

    private void initActionBar() {
        mHmctToolBar = new HmctToolbar(this);
        mHmctToolBar.setNormalModeWithBack(this, (getDrawable(R.drawable.actionbar_background_vision)),
            getResources().getString(R.string.settings));
    }
}
