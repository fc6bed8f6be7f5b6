package com.bradalor.hailianphone.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.uvccam.UvcCameraService;

/**
 * The camera screen: while it is open the overlay of the running camera service (BgVideoService
 * or UvcCameraService) fills the screen and this activity takes the keys. It closes when the
 * overlay shrinks or the service stops ("com.bgVideoService.stop").
 */
public class BackPassActivity extends Activity {
    private static BackPassActivity instance;

    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    public static BackPassActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        IntentFilter filter = new IntentFilter("com.bgVideoService.stop");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mStopReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mStopReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (BgVideoService.instance() != null) {
            if (BgVideoService.instance().isViewExist() && BgVideoService.instance().isFloatViewSmall()) {
                BgVideoService.instance().updateFloatView(this, dm.widthPixels, dm.heightPixels);
            }
        } else if (UvcCameraService.instance() != null) {
            if (UvcCameraService.instance().isViewExit() && UvcCameraService.instance().isFloatViewSmall()) {
                UvcCameraService.instance().updateFloatView(this, dm.widthPixels, dm.heightPixels);
            }
        }
    }

    /** Like the overlay's back button: a preview ends, any other operation goes on in the background. */
    @Override
    public void onBackPressed() {
        if (BgVideoService.instance() != null) {
            if (GlobalVariable.ONLY_PREVIEW) {
                finish();
                BgVideoService.instance().stopBgVideoService();
            } else {
                BgVideoService.instance().antiBlackChangeSmall();
            }
        } else if (UvcCameraService.instance() != null) {
            if (GlobalVariable.ONLY_PREVIEW) {
                finish();
                UvcCameraService.instance().stopUvcCameraService();
            } else {
                UvcCameraService.instance().antiBlackChangeSmall();
            }
        } else {
            finish();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mStopReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
