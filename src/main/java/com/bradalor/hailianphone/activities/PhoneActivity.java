package com.bradalor.hailianphone.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.fragments.FragmentsAvailable;
import com.bradalor.hailianphone.im.VoipMessageNewFragment;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.voip.VoipCallGroupFragment;
import com.bradalor.hailianphone.voip.VoipContactListNewFragment;
import com.bradalor.hailianphone.voip.VoipHomeFragment;
import com.bradalor.hailianphone.voip.VoipMapFragment;
import com.bradalor.hailianphone.voip.VoipMineFragment;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The main screen after login: a tab bar over the home menu, the PTT call group, messages (the IM
 * conversations), contacts, map and "mine" pages. On creation it readies the RTC engine and the
 * MQTT IM service for the logged-in account. A logout broadcast ({@link #sendLogOutBroadcast})
 * closes it.
 */
public class PhoneActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "PhoneActivity";
    private static final String ACTION_LOGOUT = "com.bradalor.hailianphone.ACTION_LOGOUT";
    private static final int RECORD_AUDIO_REQUEST = 202;

    private static PhoneActivity instance;

    private FragmentsAvailable mCurrentFragment = FragmentsAvailable.EMPTY;
    private final int[] mTabIds = {R.id.tab_home, R.id.tab_callgroup, R.id.tab_message,
            R.id.tab_contacts, R.id.tab_map, R.id.tab_mine};
    private final FragmentsAvailable[] mTabFragments = {FragmentsAvailable.VOIP_HOME_LIST,
            FragmentsAvailable.VOIP_CALLGROUP_LIST, FragmentsAvailable.VOIP_MESSAGE_LIST,
            FragmentsAvailable.VOIP_CONTACTS_LIST, FragmentsAvailable.VOIP_MAP_LIST,
            FragmentsAvailable.VOIP_MINE_LIST};
    /** Online state of the FreeSWITCH users (number to state), shared by the contact lists. */
    private ConcurrentMap<String, String> mEslOnlineMap = new ConcurrentHashMap<>();

    private final BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "logout broadcast, finish");
            finish();
        }
    };

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static PhoneActivity instance() {
        return instance;
    }

    public static void sendLogOutBroadcast(Context context) {
        Intent intent = new Intent(ACTION_LOGOUT);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.phone_activity);
        for (int id : mTabIds) {
            findViewById(id).setOnClickListener(this);
        }
        IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLogoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLogoutReceiver, filter);
        }

        JhkManager.instance().firstInitJhk();
        JhkManager.instance().initJhk();
        HelpUtils.startImService(getApplicationContext());

        // A new-message notification (extra "GoToChat") opens on the messages page.
        changeCurrentFragment(getIntent().getBooleanExtra("GoToChat", false)
                ? FragmentsAvailable.VOIP_MESSAGE_LIST : FragmentsAvailable.VOIP_HOME_LIST, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("GoToChat", false)) {
            changeCurrentFragment(FragmentsAvailable.VOIP_MESSAGE_LIST, null);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLogoutReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == v.getId()) {
                changeCurrentFragment(mTabFragments[i], null);
                return;
            }
        }
    }

    public Activity getPhoneActivity() {
        return this;
    }

    public ConcurrentMap<String, String> getEslOnlineMap() {
        return mEslOnlineMap;
    }

    public void setEslOnlineMap(ConcurrentMap<String, String> eslOnlineMap) {
        mEslOnlineMap = eslOnlineMap;
    }

    public void displayCallGroupFragment() {
        changeCurrentFragment(FragmentsAvailable.VOIP_CALLGROUP_LIST, null);
    }

    /** Shows the call group page for groupNum; needCall asks it to call the group at once. */
    public void displayCallGroupFragment(String groupNum, boolean needCall) {
        Bundle extras = new Bundle();
        extras.putString("groupNum", groupNum);
        extras.putBoolean("needCall", needCall);
        changeCurrentFragment(FragmentsAvailable.VOIP_CALLGROUP_LIST, extras);
    }

    public void checkAndRequestRecordAudioPermissionsForMapFragment() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_AUDIO_REQUEST);
        }
    }

    /** Applies a new camera rotation (degrees) to the RTC engine's current camera. */
    public void setDeviceRotaion(int rotation) {
        JhkManager.instance().setCameraRotation("" + SPSettingUtils.getVideoCameraId(this), rotation);
    }

    private void changeCurrentFragment(FragmentsAvailable newFragmentType, Bundle extras) {
        if (newFragmentType == mCurrentFragment && extras == null) {
            return;
        }
        Fragment fragment;
        switch (newFragmentType) {
            case VOIP_CALLGROUP_LIST:
                fragment = new VoipCallGroupFragment();
                break;
            case VOIP_MESSAGE_LIST:
                fragment = new VoipMessageNewFragment();
                break;
            case VOIP_CONTACTS_LIST:
                fragment = new VoipContactListNewFragment();
                break;
            case VOIP_MAP_LIST:
                fragment = new VoipMapFragment();
                break;
            case VOIP_MINE_LIST:
                fragment = new VoipMineFragment();
                break;
            case VOIP_HOME_LIST:
            default:
                fragment = new VoipHomeFragment();
                break;
        }
        if (extras != null) {
            fragment.setArguments(extras);
        }
        mCurrentFragment = newFragmentType;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment, newFragmentType.name())
                .commitAllowingStateLoss();
        for (int i = 0; i < mTabIds.length; i++) {
            findViewById(mTabIds[i]).setSelected(mTabFragments[i] == newFragmentType);
        }
    }

    /** The tab bar at the bottom; the contacts tab opens its dial pad just above it. */
    public View getTabLayout() {
        return findViewById(R.id.tabs);
    }
}
