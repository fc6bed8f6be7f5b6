package com.bradalor.hailianphone.assistant;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.fragments.StatusFragment;
import com.bradalor.hailianphone.socket.IUserState;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.dalsanor.skywebrtc.MessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The login host: shows {@link WelcomeFragment}, asks for the runtime permissions, and after the
 * REST login opens the signalling socket. The socket's "connectack" with code "000000" marks the
 * account online and opens {@link PhoneActivity}; any other answer, or a socket that closes before
 * it, leaves the user on the login form with a toast.
 * Left in the background without logging in, the app quits after BATTERY_EXIT_DELAY to save
 * battery; screens opened from here call {@link #stopBatteryExit()} to keep it running.
 */
public class AssistantActivity extends Activity implements IUserState {
    private static final String TAG = "AssistantActivity";
    private static final String LOGIN_OK = "000000";
    private static final long BATTERY_EXIT_DELAY = 60 * 1000;
    private static final int PERMISSIONS_REQUEST = 201;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static AssistantActivity instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mBatteryExit = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "login screen left idle, quit");
            quit();
        }
    };
    private StatusFragment mStatusFragment;
    private boolean mLoggedIn;

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static AssistantActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // On the login screen the account is offline until the socket accepts the new login, so
        // the socket's connectack comes here rather than to the call screens.
        SPUtils.setAccountOnlineStatus(this, 0);
        setContentView(R.layout.assistant);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new WelcomeFragment());
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopBatteryExit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing() && !mLoggedIn) {
            mHandler.postDelayed(mBatteryExit, BATTERY_EXIT_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        stopBatteryExit();
        SocketManager.getInstance().setUserStateCallback(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void stopBatteryExit() {
        mHandler.removeCallbacks(mBatteryExit);
    }

    public void updateStatusFragment(StatusFragment fragment) {
        mStatusFragment = fragment;
    }

    /** Asks for the runtime permissions the app's jobs need that are not granted yet. */
    public void initPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    /** Opens the signalling socket for the user the REST login returned. */
    public void genericLogInSocket() {
        String wsUrl = MessUtils.isWSS ? MessUtils.CUSTOM_WSS : MessUtils.CUSTOM_WS;
        Logger.i(TAG, "genericLogInSocket url:" + wsUrl + " user:" + MessUtils.UserId);
        SocketManager.getInstance().setUserStateCallback(this);
        SocketManager.getInstance().connect(wsUrl, MessUtils.UserId, Integer.parseInt(GlobalVariable.appType));
    }

    @Override
    public void userLogin(final String userId, final String event, final String extern) {
        Logger.i(TAG, "userLogin userId:" + userId + " event:" + event + " code:" + extern);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("connectack".equalsIgnoreCase(event) && LOGIN_OK.equals(extern)) {
                    mLoggedIn = true;
                    SPUtils.setAccountOnlineStatus(AssistantActivity.this, 1);
                    startActivity(new Intent(AssistantActivity.this, PhoneActivity.class));
                    finish();
                } else {
                    SPUtils.setAccountOnlineStatus(AssistantActivity.this, 0);
                    Toast.makeText(AssistantActivity.this, getString(R.string.login_server_connect_err)
                            + (TextUtils.isEmpty(extern) ? "" : "(" + extern + ")"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void loginStatus(final String stats, final String error) {
        Logger.i(TAG, "loginStatus " + stats + " code:" + error);
        if (mLoggedIn) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPUtils.setAccountOnlineStatus(AssistantActivity.this, 0);
                Toast.makeText(AssistantActivity.this, R.string.login_server_connect_err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Leaves the app: stops its services and ends the process. */
    public void quit() {
        finish();
        DataUtils.quit(this);
    }
}
