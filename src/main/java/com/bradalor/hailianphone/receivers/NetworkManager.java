/*
 * Turns Wi-Fi and connectivity broadcasts into app actions: it stops or starts uploads, tells
 * other components whether the network is up, and announces when the network is lost or back. On
 * each connectivity change it reads the active network and takes the connected or the disconnected
 * path. It then resets the request client, and either replays stored offline records or ends
 * push-to-talk style calls. Announcements go through mHandler, which shares mNoConnectTime with
 * onReceive. A drop schedules a delayed "not connected" message; a reconnect cancels it and
 * announces only when the gap exceeded WAIT_CONNECT_TIMEOUT.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.UpdateService;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.net.BluRecordTaskEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.upload.UploadService;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hisense.phone.net.RequestManager;

import java.util.List;

public class NetworkManager extends BroadcastReceiver {
    private final String TAG = "HL-NetworkManager";

    private Context mContext;
    /**
     * Time in milliseconds of the last drop seen by this instance. It stays -1 until a drop is
     * seen, which makes the first reconnect gap huge, so that reconnect counts as a timeout.
     */
    private long mNoConnectTime = -1;
    String callinNumber = null;
    /**
     * Milliseconds before a drop is announced, and also the gap a reconnect must exceed before it
     * is announced. Both tests use the same 10 seconds, so short flickers produce no speech.
     */
    private final long WAIT_CONNECT_TIMEOUT = 10000;
    /**
     * Message codes handled by mHandler.
     */
    private final int NO_CONNECT_SPEAK = 1;
    private final int CONNECT_SPEAK = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        // Boxed flag set by whichever connectivity branch runs. It picks the follow-up branch near
        // the end of onReceive.
        Boolean lNoConnectivity = false;

        Logger.i(TAG, "onReceive action:" + action);

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                && (intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            // Only the disabling transition acts. Enabled, disabled and unknown states fall
            // through to the connectivity check, which does not match this action.
            if (newState == WifiManager.WIFI_STATE_DISABLING) {

                // When no upload is running, other components are told to stop uploading. When one
                // is running, the user only sees an upload-failure toast and nothing is stopped
                // here.
                if (!UploadService.uploadingFlag) {
                    Intent broadcastCloseUpload = new Intent();
                    broadcastCloseUpload
                            .setAction("com.bradalor.hailianphone.STOP_UPLOAD");
                    broadcastCloseUpload.setPackage(context.getPackageName());
                    context.sendBroadcast(broadcastCloseUpload);
                } else {
                    Toast.makeText(context, R.string.uploading_fail,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.d(TAG, "onReceive CONNECTIVITY_ACTION");

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network counts as disconnected, the same as a network that exists but
            // is not connected.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                lNoConnectivity = false;
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Either the Wi-Fi upload setting or the force-upload setting is enough, and
                    // the start request is sent only while PhoneActivity is instantiated.
                    if (SPSettingUtils.getWifiEdibleUpload(context) || SPSettingUtils.getForceUpload(context)) {
                        if (PhoneActivity.isInstanciated()) {
                            Logger.i(TAG, "NetworkManager lNoConnectivity 1 ");
                            Intent broadcastOpenUpload = new Intent();
                            broadcastOpenUpload.setAction("com.bradalor.hailianphone.START_UPLOAD");
                            broadcastOpenUpload.putExtra("uploadType", "all");
                            // From API 26 the broadcast is limited to this app's package; older
                            // versions send it with no package set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                broadcastOpenUpload.setPackage(context.getPackageName());
                            context.sendBroadcast(broadcastOpenUpload);
                        }
                    }
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Logger.i(TAG, "NetworkManager lNoConnectivity 1 ");
                }

                // Sent on every connected event whatever the network type, with isConnect true.
                // The disconnected branch sends the same action with false.
                Intent pttIntend = new Intent();
                pttIntend.setAction("com.voip.connected.status");
                pttIntend.putExtra("isConnect", true);
                context.sendBroadcast(pttIntend);

                if (PhoneActivity.isInstanciated()) {

                    // All the reconnect handling below runs only when GlobalVariable.XinDa is 0.
                    if (GlobalVariable.XinDa == 0) {
                        int status = SPUtils.getAccountOnlineStatus(context);
                        if (status == 1)
                            DataUtils.recordOptLog(
                                    ContextUtil.get(),
                                    "网络连接",
                                    "网络波动",
                                    "在" + Utils.getDateTimeString() + "网络进行了连接");

                        Intent pressIntent = new Intent();
                        pressIntent.setAction("hisense.phone.press.up");
                        context.sendBroadcast(pressIntent);

                        Logger.i(TAG, "PttKeyReceive press ACTION_PTTKEY_UP internet connected");
                        // Example: a drop at t=1000 ms and a reconnect at t=4000 ms give 3000,
                        // which is not above 10000, so the pending drop message is removed and
                        // nothing is spoken. A reconnect at t=15000 gives 14000; the drop message
                        // has already fired at 11000, and the connected message follows.
                        long timeSub = System.currentTimeMillis() - mNoConnectTime;
                        boolean waitTimeOut = timeSub > WAIT_CONNECT_TIMEOUT;
                        Log.d(TAG, "CONNECTIVITY_ACTION connect waitTimeOut:" + waitTimeOut);
                        // Removing the delayed drop message is what keeps a brief outage silent.
                        // It runs whether or not the gap timed out.
                        mHandler.removeMessages(NO_CONNECT_SPEAK);
                        if (waitTimeOut) {
                            mHandler.sendEmptyMessage(CONNECT_SPEAK);
                        }
                    }
                }

            } else {
                lNoConnectivity = true;
                // Records the drop time and schedules the announcement. Each disconnected
                // broadcast queues another delayed message, and a later reconnect removes all
                // pending ones.
                mNoConnectTime = System.currentTimeMillis();
                mHandler.sendEmptyMessageDelayed(NO_CONNECT_SPEAK, WAIT_CONNECT_TIMEOUT);

                Intent pttIntend = new Intent();
                pttIntend.setAction("com.voip.connected.status");
                pttIntend.putExtra("isConnect", false);
                context.sendBroadcast(pttIntend);

                Logger.i(TAG, "PttKeyReceive press ACTION_PTTKEY_UP not internet connected");

                // An app package download in progress is abandoned on disconnect: the flag is
                // cleared, and the update service is stopped if an instance exists.
                if (Utils.getIsAppPkgDownloading()) {
                    Utils.setIsAppPkgDownloading(false);
                    if (UpdateService.instance() != null) {
                        UpdateService.instance().stopUpdateService();
                    }
                }
            }

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Runs for both connected and disconnected events whenever PhoneManager is
            // instantiated.
            if (PhoneManager.isInstanciated()) {
                Logger.i(TAG, "NetworkManager lNoConnectivity ConnectivityManager");
                RequestManager.resetInstance(3, 4, false);
            }

            Logger.i(TAG, "NetworkManager lNoConnectivity: " + lNoConnectivity);

            // On reconnect with PhoneActivity up, filtered offline patrol records and all stored
            // gate records are sent on. The gate step is skipped when the list is null or empty.
            if (!lNoConnectivity) {
                if (PhoneActivity.isInstanciated()) {
                    HelpUtils.recordJobBatch(ContextUtil.get(),
                            HelpUtils.filterOffinePatrol(ContextUtil.get()));

                    List<BluRecordTaskEntity> bluRecordTaskEntityList;
                    bluRecordTaskEntityList = ObjectBoxManager.getInstance().getAllData(BluRecordTaskEntity.class);
                    if (bluRecordTaskEntityList != null && bluRecordTaskEntityList.size() > 0) {
                        DataUtils.saveGateRecord(ContextUtil.get(), bluRecordTaskEntityList, false);
                    }
                }
            } else {
                // On loss, any active call of type ptt, tempptt or shout ends all calls, not only
                // those types. With none of them present, other calls keep running.
                if (PhoneManager.getInstance() != null) {
                    if (PhoneUtils.isCallTypeCallExist("ptt")
                            || PhoneUtils.isCallTypeCallExist("tempptt")
                            || PhoneUtils.isCallTypeCallExist("shout")) {
                        PhoneManager.getInstance().terminateAllCall();
                    }
                }
            }

        }

    }

    /**
     * Built with the no-argument Handler, so it is tied to the looper of the thread that creates
     * the receiver. Messages run there and use the context stored by the latest onReceive. Each
     * case speaks and toasts only when Utils.hasCommonLogin returns true.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case NO_CONNECT_SPEAK:
                    if (Utils.hasCommonLogin(mContext)) {
                        HelpUtils.speakText(mContext, "网络没有连接", HelpUtils.TTS_TYPE_CUSTOM);
                        Toast.makeText(mContext, "网络没有连接", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CONNECT_SPEAK:
                    if (Utils.hasCommonLogin(mContext)) {
                        HelpUtils.speakText(mContext, "网络已连接", HelpUtils.TTS_TYPE_CUSTOM);
                        Toast.makeText(mContext, "网络已连接", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
