/*
 * Reacts to the secure gateway's connect and disconnect broadcasts by announcing the state with
 * speech and a toast, steering uploads and calling RequestManager.resetInstance. On connect it
 * checks the active network: when one is connected and PhoneActivity exists, Wi-Fi with Wi-Fi or
 * forced upload enabled triggers a full upload through the START_UPLOAD broadcast handled by
 * uploadServiceReceiver, and a press-up broadcast, a sound and a delayed user-ID read follow. On
 * disconnect it publishes a disconnected status and, unless an upload is running, sends
 * STOP_UPLOAD to the same receiver.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.upload.UploadService;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.SoundPlayUtils;

import hisense.phone.net.RequestManager;

public class XDJANetReceiver extends BroadcastReceiver {
    private final String TAG = "DisplayImageActivity";


    public XDJANetReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        if (intent.getAction().equals( "com.xdja.safeclient.GATEWAY_CONNECTED" )) {

            // The gateway broadcast alone is not taken as connectivity: the active network is
            // checked, and a null or unconnected one counts as no connectivity.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            boolean lNoConnectivity;

            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                Logger.i(TAG, "XDJANetReceiver lNoConnectivity 1 ");
                lNoConnectivity = false;
                // The success notice is given only while PhoneActivity exists, whereas the failure
                // notice in the else branch is given unconditionally.
                if (PhoneActivity.isInstanciated()) {
                    HelpUtils.speakText(context, "安全接入网络已连接", HelpUtils.TTS_TYPE_CUSTOM);
                    Toast.makeText(context, "安全接入网络已连接", Toast.LENGTH_SHORT).show();
                }
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Either setting is enough, but PhoneActivity must also exist for the upload
                    // to start.
                    if ((SPSettingUtils.getWifiEdibleUpload(context)
                            || SPSettingUtils.getForceUpload(context)) && PhoneActivity.isInstanciated()) {
                        Logger.i(TAG, "XDJANetReceiver lNoConnectivity 1 ");
                        Intent intent_service = new Intent();
                        intent_service.setAction("com.bradalor.hailianphone.START_UPLOAD");
                        intent_service.putExtra("uploadType", "all");
                        // setPackage limits delivery to this app, where uploadServiceReceiver
                        // starts UploadService with uploadType "all" unless an upload is already
                        // running.
                        intent_service.setPackage(context.getPackageName());
                        context.sendBroadcast(intent_service);// 发送广播
                    }
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Logger.i(TAG, "XDJANetReceiver lNoConnectivity 1 ");
                }
            } else {
                lNoConnectivity = true;
                HelpUtils.speakText(context, "安全接入网络没连网", HelpUtils.TTS_TYPE_CUSTOM);
                Toast.makeText(context, "安全接入网络没连网", Toast.LENGTH_SHORT).show();
            }
            // Runs for both outcomes whenever PhoneManager exists.
            if (PhoneManager.isInstanciated()) {
                Logger.i(TAG, "XDJANetReceiver lNoConnectivity ConnectivityManager");
                RequestManager.resetInstance(3, 4, false);
            }
            Logger.i(TAG, "XDJANetReceiver lNoConnectivity: " + lNoConnectivity);
            // The press-up broadcast, sound 5 and delayed read happen only when connected and
            // PhoneActivity exists.
            if (!lNoConnectivity) {
                if (PhoneActivity.isInstanciated()) {
                    Intent pressIntend = new Intent();
                    pressIntend.setAction("hisense.phone.press.up");
                    context.sendBroadcast(pressIntend);
                    Logger.i(TAG, "XDJANetReceiver press ACTION_PTTKEY_UP");
                    // 满足条件则提示用户
                    SoundPlayUtils.play(5);
                    // Handler() binds to the looper of the thread running onReceive; the runnable
                    // reads the stored user ID after 1000 ms.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SPUtils.getFsUserID(ContextUtil.get());
                        }
                    }, 1000);
                }
            }
        } else if (intent.getAction().equals( "com.xdja.safeclient.GATEWAY_DISCONNECTED" )) {
            HelpUtils.speakText(context, "安全接入网络已断开", HelpUtils.TTS_TYPE_CUSTOM);
            Toast.makeText(context, "安全接入网络已断开", Toast.LENGTH_SHORT).show();
            Logger.i(TAG, "XDJANetReceiver xinda_disconn");

            //断开UI显示
            Intent xDJAIntend = new Intent();
            xDJAIntend.setAction("com.voip.connected.status");
            xDJAIntend.putExtra("isConnect", false);
            context.sendBroadcast(xDJAIntend);

            // STOP_UPLOAD is sent only when no upload is in progress, so a running upload is not
            // stopped by this disconnect.
            if (!UploadService.uploadingFlag) {

                Intent intent_service = new Intent();
                intent_service.setAction("com.bradalor.hailianphone.STOP_UPLOAD");
                intent_service.setPackage(context.getPackageName());
                context.sendBroadcast(intent_service);// 发送广播
            }
            PhoneManager.isInstanciated();
        }
    }

}
