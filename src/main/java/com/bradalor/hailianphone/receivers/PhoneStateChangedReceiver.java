/*
 * Reacts to SIM call state so that cellular calls take priority over the app's own calls. Nothing
 * happens until PhoneManager is instantiated, and a missing or unknown state matches no branch.
 * Off-hook and ringing both go through opClose. It marks a GSM call as active, ends every app
 * call, sets an audio parameter to 0, stops both video recording services, and broadcasts
 * conference-end and call-state actions. Idle clears the GSM flag, reloads the push-to-talk group
 * number from preferences, and broadcasts a SIM-idle action.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;

public class PhoneStateChangedReceiver extends BroadcastReceiver {
    private final String TAG = "PhoneStateChangedReceiver";

    public PhoneStateChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (!PhoneManager.isInstanciated()) return;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            opClose(context);
            Logger.i(TAG, "PhoneStateChanged pttcall press EXTRA_STATE_OFFHOOK pauseAllCalls");
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Reloaded from preferences so the saved group number is in effect again once the SIM
            // call ends.
            Utils.pttGroupNum = SPUtils.getPTTCallNumber(context);
            PhoneManager.getInstance().setCallGsmON(false);
            Logger.i(TAG, "PhoneStateChanged setCallGsmON(false) Utils.pttGroupNum:" + Utils.pttGroupNum);

            Intent idleIntent = new Intent();
            idleIntent.setAction("hisense.phone.voipcall.sim_idle");
            context.sendBroadcast(idleIntent);

        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            opClose(context);
            Logger.i(TAG, "PhoneStateChanged EXTRA_STATE_RINGING");
        }
    }

    private void opClose(Context context) {
        PhoneManager.getInstance().setCallGsmON(true);
        PhoneManager.getInstance().terminateAllCall();
        AudioManager localAudioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
        // The parameter is passed as a key=value string, here with the value 0.
        localAudioManager.setParameters("duijiang_incall_active=" + 0);

        // Each recording service is stopped only if its instance exists. An operation log entry is
        // written for each stopped service, but only when the stored account online status is 1.
        if (BgVideoService.instance() != null) {

            BgVideoService.instance().stopBgVideoService();

            int status = SPUtils.getAccountOnlineStatus(context);
            if (status == 1)
                DataUtils.recordOptLog(ContextUtil.get(), "异常处理",
                        "电话卡通话", "在" + Utils.getDateTimeString()
                                + "电话卡通话关闭监控录像服务");
        }

        if (UvcCameraService.instance() != null) {

            UvcCameraService.instance().stopBgVideoService();
            int status = SPUtils.getAccountOnlineStatus(context);
            if (status == 1)
                DataUtils.recordOptLog(ContextUtil.get(), "异常处理",
                        "电话卡通话", "在" + Utils.getDateTimeString()
                                + "电话卡通话关闭监控录像服务");
        }

        // Both broadcasts go out every time opClose runs, even when no service was stopped.
        Intent confIntent = new Intent();
        confIntent.setAction("hisense.phone.conferance.end");
        context.sendBroadcast(confIntent);

        Intent intent = new Intent();
        intent.setAction("hisense.phone.voipcall.state");
        context.sendBroadcast(intent);

    }
}
