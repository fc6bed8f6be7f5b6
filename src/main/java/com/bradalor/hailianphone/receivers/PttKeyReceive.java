/*
 * Turns hardware key broadcasts into talk-group, video, photo, file-mark and SOS-call actions.
 * These include push-to-talk, SOS, channel switch, record, snapshot, important-file and SOS-call
 * keys. onReceive first splits on Build.MODEL: one model sends a single PTT action whose "state"
 * extra carries long_press or up, while every other model gets separate down and up actions plus
 * the camera and SOS actions. Most branches check a settings switch or a global flag, then act
 * through PhoneManager and PhoneUtils for talk rights, or through whichever of BgVideoService and
 * UvcCameraService is running. State is shared through static fields in Utils and GlobalVariable,
 * so the order in which LocalIsRun, ONLY_RECORD, SEND_AND_RECORD, ONLY_MONITOR and ONLY_PREVIEW
 * are read and written decides what later keys do; when the app is not in a usable state it is
 * torn down with killApp and relaunched, sometimes with a "startType" extra.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.LauncherActivity;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.RtmpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.SoundPlayUtils;
import com.bradalor.hailianphone.util.TipHelp;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hailianphone.video.TakePicUtil;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;

/**
 * The instance fields are written during a broadcast before they are read, so they only carry
 * values within one intent's handling and the delayed work it schedules.
 */
public class PttKeyReceive extends BroadcastReceiver {

    private final String TAG = "PttKeyReceive";
    /**
     * Copy of Utils.pttGroupNum taken when a PTT key arrives; the grab and release checks read
     * this copy, not the live static.
     */
    private String choiceGroupNum;
    /**
     * Account ID read from SPUtils; a null value sends the key to the login or group prompt
     * instead of the talk-rights path.
     */
    private String userNum;
    /**
     * Context of the current broadcast, kept so the private helpers and the runnables they post
     * later can speak, show toasts and send broadcasts.
     */
    private Context mContext;
    /**
     * Build.MODEL, read again on every broadcast; it picks the branch in onReceive and decides
     * whether an SOS long press records locally or runs the SOS flow.
     */
    private String model;

    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;
        model = Build.MODEL;
        Logger.i(TAG, "PttKeyReceive curCallNum: model "+intent.getAction()+" "+model);
        if (model.equals("Hisense D5")) {
            Logger.i(TAG, "PttKeyReceive action receive model:" + model);
            // This model reports press and release through one action; the "state" extra tells
            // them apart, and only the values long_press and up lead to any work below.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_PTTKEY_PRESS")) {
                // PTT按键被按下
                if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
                    // The PTT switch in settings is checked before anything else, so with it off
                    // not even the login prompt is given.
                    return;
                }
                String state = intent.getStringExtra("state");
                Logger.i(TAG, "PttKeyReceive action receive:" + state);
                choiceGroupNum = Utils.pttGroupNum;
                userNum = SPUtils.getFsUserID(context);
                // The sound player is initialised on every press so that play(4) below has
                // something to play on.
                SoundPlayUtils.init(context);
                //播放按下声音并抢话权
                if (userNum != null && choiceGroupNum != null && state != null) {
                    // Without a PhoneManager instance the key is dropped with no prompt; the
                    // prompts below are reached only when one of the three checked values is null.
                    if (!PhoneManager.isInstanciated()) {
                        return;
                    }
                    Logger.i(TAG, "PttKeyReceive curCallNum: " + choiceGroupNum);
                    //群组为88或者77开头
                    if (choiceGroupNum.startsWith("88") || choiceGroupNum.startsWith("77")) {
                        if (state != null && state.equals("long_press")) {
                            // On long_press the press-down broadcast is sent first, then sound 4
                            // is played, then talk rights are grabbed.
                            Intent pressDownIntent = new Intent();
                            pressDownIntent.setAction("hisense.phone.press.down");
                            mContext.sendBroadcast(pressDownIntent);//发广播
                            SoundPlayUtils.play(4);
                            PhoneUtils.grabPTT();
                        }
                        // On up, talk rights are released with no broadcast and no sound, unlike
                        // the up action for other models.
                        if (state != null && state.equals("up")) {
                            PhoneUtils.freePTT();
                        }
                    }
                } else if (Utils.pttGroupNum == null) {
                    if (!PhoneActivity.isInstanciated()) {
                        // PhoneActivity not running means the main screen is gone, so the app is
                        // torn down, relaunched through its own launch intent and a login prompt
                        // is spoken; otherwise the user is only told to pick a talk group.
                        killApp();
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(launchIntent);
                        HelpUtils.directSpeakText("请先登录海联");
                    } else {
                        HelpUtils.speakText(context, "请先选择要进入的对讲组", HelpUtils.TTS_TYPE_CUSTOM);

                    }
                }

            }
        }else {

            // Group and account are refreshed for every action in this branch, so the up handler
            // below checks values read in this same call, not ones left from the earlier down
            // press.
            choiceGroupNum = Utils.pttGroupNum;
            userNum = SPUtils.getFsUserID(context);
            SoundPlayUtils.init(context);
            // Hardware and floating on-screen PTT down actions share one path.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_PTTKEY_DOWN")
                    || intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_FLOAT_PTTKEY_DOWN")) {
                //播放按下声音并抢话权
                if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
                    return;
                }
                if (userNum != null && choiceGroupNum != null) {
                    if (!PhoneManager.isInstanciated()) {
                        return;
                    }
                    // While PhoneManager reports getCallGsmON as true the press is ignored; the up
                    // handler makes the same check, so the matching release is ignored too.
                    if (PhoneManager.getInstance() != null) {
                        boolean isGSM = PhoneManager.getInstance().getCallGsmON();
                        Logger.i(TAG, "PttKeyReceive isGSM: " + isGSM);
                        if (isGSM) {
                            return;
                        }
                    }

                    // Headset handling is wrapped so that an exception there is printed and the
                    // grab below still happens.
                    try {
                        HelpUtils.opHeadsetWithTime(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.i(TAG, "PttKeyReceive curCallNum: " + choiceGroupNum);
                    //群组为88或者77开头并且是12位数
                    if (choiceGroupNum.length() == 12 && (choiceGroupNum.startsWith("88") || choiceGroupNum.startsWith("77"))) {
                        Logger.i(TAG, "PttKeyReceive press talkImageView play");
                        Intent pressDownIntent = new Intent();
                        pressDownIntent.setAction("hisense.phone.press.down");
                        mContext.sendBroadcast(pressDownIntent);//发广播
                        SoundPlayUtils.play(4);
                        PhoneUtils.grabPTT();
                    }
                } else if (Utils.pttGroupNum == null) {
                    // Same login or group prompt as the other model, with an added toast when the
                    // main screen is running.
                    if (!PhoneActivity.isInstanciated()) {
                        killApp();
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(launchIntent);
                        HelpUtils.directSpeakText("请登录海联");
                    } else {
                        HelpUtils.speakText(context, "请先选择要进入的对讲组", HelpUtils.TTS_TYPE_CUSTOM);
                        Toast.makeText(context, context.getString(R.string.voip_toast_para), Toast.LENGTH_SHORT).show();

                    }
                }

            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_PTTKEY_UP")
                    || intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_FLOAT_PTTKEY_UP")) {
                // The up handler repeats the settings, PhoneManager and getCallGsmON checks of the
                // down path, so a release is dropped under the same conditions as a press.
                if (!SPSettingUtils.getPTTKeyEnable(mContext)) {
                    return;
                }
                if (!PhoneManager.isInstanciated()) {
                    return;
                }
                if (PhoneManager.getInstance() != null) {
                    boolean isGSM = PhoneManager.getInstance().getCallGsmON();
                    Logger.i(TAG, "PttKeyReceive isGSM: " + isGSM);
                    if (isGSM) {
                        return;
                    }
                }
                // Release needs the account and group read at the top of this branch; the press-up
                // broadcast, sound 5 and freePTT then follow in that order.
                if (mContext != null && userNum != null && choiceGroupNum != null) {
                    Intent stopTalk = new Intent();
                    stopTalk.setAction("hisense.phone.press.up");
                    mContext.sendBroadcast(stopTalk);//发广播

                    Logger.i(TAG, "PttKeyReceive press ACTION_PTTKEY_UP");
                    SoundPlayUtils.play(5);
                    PhoneUtils.freePTT();
                }
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_SOS_LONG_PRESS")) {
                Logger.i(TAG, "PttKeyReceive press ACTION_SOS_LONG_PRESS:" + model);
                // A model name containing HELMETZ2 treats SOS long press as the local-video key;
                // every other model runs keySos.
                if (model.trim().contains("HELMETZ2")) {
                    Logger.i(TAG, "PttKeyReceive press ACTION_SOS_LONG_PRESS HELMETZ2");
                    keyLocalVideo(mContext);
                } else {
                    keySos(context);
                }

            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_SWITCH_PTT_CHANNEL")) {
                Logger.i(TAG, "PttKeyReceive pressACTION_SWITCH_PTT_CHANNEL");
                // With the main screen not running, channel switch only relaunches the app and no
                // group changes; with the auto-enter setting off the user is told to set it and no
                // group changes either.
                if (!PhoneActivity.isInstanciated()) {
                    killApp();
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(launchIntent);
                } else if (SPSettingUtils.getPTTGroupAutoEnter(mContext)) {
                    Logger.i(TAG, "PhoneActivity  PttKeyReceive groupAutoEnter:" + SPUtils.getPTTCallNumber(mContext));
                    if (Utils.groupOfMemberList != null && !Utils.groupOfMemberList.isEmpty()) {
                        // The saved PTT call number becomes the current group; if none is saved,
                        // the first group in Utils.groupOfMemberList is chosen, saved, spoken and
                        // announced with the change-group broadcast.
                        Utils.pttGroupNum = SPUtils.getPTTCallNumber(mContext);
                        if (Utils.pttGroupNum == null) {
                            Logger.i(TAG, "PhoneActivity Utils.pttGroupNum==null");
                            Utils.pttGroupNum = Utils.groupOfMemberList.get(0).getGroupNum();
                            SPUtils.setPTTCallNumber(mContext, Utils.pttGroupNum);
                            HelpUtils.speakText(context, "进入对讲组" + Utils.pttGroupNum, HelpUtils.TTS_TYPE_CUSTOM);

                            Intent intentChGroup = new Intent();
                            intentChGroup.setAction("hisense.phone.key.changegroup");
                            mContext.sendBroadcast(intentChGroup);//发广播
                        } else {
                            // 切换到当前对讲组的下一个，末尾时回到第一个
                            for (int i = 0; i < Utils.groupOfMemberList.size(); i++) {
                                if (Utils.pttGroupNum.contains(Utils.groupOfMemberList.get(i).getGroupNum())) {
                                    if (i + 1 == Utils.groupOfMemberList.size()) {
                                        Utils.pttGroupNum = Utils.groupOfMemberList.get(0).getGroupNum();
                                    } else {
                                        Utils.pttGroupNum = Utils.groupOfMemberList.get(i + 1).getGroupNum();
                                    }
                                    break;
                                }
                            }
                            Logger.i(TAG, "PhoneActivity PttKeyReceive Utils.pttGroupNum:::" + Utils.pttGroupNum);
                            SPUtils.setPTTCallNumber(mContext, Utils.pttGroupNum);
                            HelpUtils.speakText(context, "进入对讲组" + Utils.pttGroupNum, HelpUtils.TTS_TYPE_CUSTOM);

                            Intent intentChGroup = new Intent();
                            intentChGroup.setAction("hisense.phone.key.changegroup");
                            mContext.sendBroadcast(intentChGroup);//发广播
                        }
                    } else {
                        // With an absent or empty group list this only logs, and Utils.pttGroupNum
                        // is left untouched.
                        Logger.i(TAG, "PhoneActivity Utils.pttGroupNum all is null");
                    }
                } else {
                    HelpUtils.speakText(context, "请先设置进入对讲组", HelpUtils.TTS_TYPE_CUSTOM);
                    Toast.makeText(context, context.getString(R.string.voip_toast_not_inter), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_LOCAL_VIDEO_RECORD")) {
                Logger.i(TAG, "PttKeyReceiveandroid.intent.action.ACTION_LOCAL_VIDEO_RECORD " + GlobalVariable.SCREEN_LOCK);
                // Local-video key; the actual decision is made one second later inside
                // keyLocalVideo.
                keyLocalVideo(mContext);

            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_QUIT_VIDEO_RECORD")) {
                Logger.i(TAG, "PttKeyReceiveandroid.intent.action.ACTION_QUIT_VIDEO_RECORD " + GlobalVariable.SCREEN_LOCK);
                // Quit-record key stops whichever camera services run and resets LocalIsRun.
                stopRecord();
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_PAUSE_VIDEO_RECORD")) {
                Logger.i(TAG, "PttKeyReceiveandroid.intent.action.ACTION_PAUSE_VIDEO_RECORD " + GlobalVariable.SCREEN_LOCK);
                // Pause key toggles local recording on and off based on LocalIsRun.
                dealLocalRecord(0);
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_LOCAL_SNAP_PIC")) {
                Logger.i(TAG, "PttKeyReceiveandroid.intent.action.ACTION_LOCAL_SNAP_PIC " + GlobalVariable.SCREEN_LOCK);
                // Preview-picture key may start a preview and then waits for a camera service
                // before shooting.
                startTakePreviewPic(mContext);
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_TAKE_SNAP_PIC")) {
                Logger.i(TAG, "PttKeyReceiveandroid.intent.action.ACTION_TAKE_SNAP_PIC " + GlobalVariable.SCREEN_LOCK);
                // Snap key only shoots if a camera service already runs; it never starts one.
                onlySnapPic(mContext);
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_QUIT_SNAP_PIC")) {
                Logger.i(TAG, "PttKeyReceiveandroid.intent.action.ACTION_QUIT_SNAP_PIC " + GlobalVariable.SCREEN_LOCK);
                stopSnapPic();
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_FILE_IMP")) {
                Logger.i(TAG, "PttKeyReceiveandroid.intent.action.ACTION_FILE_IMP");
                // The important-file mark is set only while ONLY_RECORD or SEND_AND_RECORD is on;
                // dealLocalRecord clears it again when it starts recording through BgVideoService.
                if (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD){
                    CommonUtils.setImpMark(ContextUtil.get(),true);
                    HelpUtils.speakText(context,"重点文件标记",HelpUtils.TTS_TYPE_CUSTOM);
                }
            } else if (intent.getAction().equalsIgnoreCase("com.bradalor.ACTION_SOS_CALL")) {
                // Online means getAccountOnlineStatus returns exactly 1; any other value counts as
                // offline and opens LauncherActivity instead of monitoring.
                boolean isOnLine = (1 == SPUtils.getAccountOnlineStatus(mContext));
                Logger.i(TAG, "PttKeyReceive ACTION_SOS_CALL, isOnLine = " + isOnLine);

                try {
                    if (isOnLine) {
                        // SHOW_MINTOR is set before startRemoteMonitorOp inside the same runnable,
                        // so it is already true when that call runs on the UI thread.
                        UIThreadDispatcher.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                GlobalVariable.SHOW_MINTOR = true;
                                CheckTypeUtil.startRemoteMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_MONITOR);
                            }
                        });
                    } else {
                        Intent launcherIntent = new Intent(mContext, LauncherActivity.class);
                        // NEW_TASK is required because a receiver's Context is not an Activity,
                        // and Android refuses startActivity from such a context without it.
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(launcherIntent);
                    }
                } catch (Exception ex) {
                    // An exception while dispatching the monitor start or opening the launcher is
                    // logged at debug level and not rethrown.
                    Logger.d(TAG, "onReceive start service ex = " + ex);
                }
            }

        }

    }

    /**
     * Raises the SOS recording flow when the SOS key is enabled in settings. It either relaunches
     * the app with startType "sos", or marks SOS and moves the running camera state toward
     * recording or streaming.
     */
    private void keySos(Context context) {
        if (!SPSettingUtils.getEnableSosKey(mContext)) {
            return;
        }
        // A Takepic_Dianli value of 1 blocks the key with a spoken message; every camera helper
        // below opens with the same guard.
        if (GlobalVariable.Takepic_Dianli == 1) {
            HelpUtils.speakText(context, "转折系统正在取证暂时无法使用", HelpUtils.TTS_TYPE_LOCAL_SOS);
            Logger.i(TAG, "keySos Takepic_Dianli==1");
            return;
        }
        if (!PhoneActivity.isInstanciated()) {
            // Main screen not running: StartupType 1 or 2 makes the key do nothing, any other
            // value relaunches the app so the launch path handles the SOS.
            if (GlobalVariable.StartupType == 1 || GlobalVariable.StartupType == 2) {
                return;
            }
            killApp();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtra("startType", "sos");
            context.startActivity(launchIntent);
        } else {
            // isSOS is set and the SOS record fetched before any video step, so those run even
            // when the flag ladder below does nothing.
            GlobalVariable.isSOS = true;
            DataUtils.getSOSRecord(context);
            HelpUtils.speakText(context, "已开启实时录像取证", HelpUtils.TTS_TYPE_LOCAL_SOS);
            // With neither service running, adjustVideoStart is called. With either one, the flags
            // are tried in a fixed order and the first true one wins: ONLY_MONITOR adds local
            // recording, SEND_AND_RECORD is left alone, ONLY_RECORD switches to RTMP, and none of
            // them falls back to adjustVideoStart.
            if (BgVideoService.instance() == null) {
                if (UvcCameraService.instance() != null) {
                    if (GlobalVariable.ONLY_MONITOR) {
                        CheckTypeUtil.startDynamicLocalRecord();
                    } else if (GlobalVariable.SEND_AND_RECORD) {
                        //转播录影中，不做处理
                    } else if (GlobalVariable.ONLY_RECORD) {//当前状态为录影时，转自动RTMP转播
                        RtmpUtils.switchStartRtmp();
                    } else {//无摄像头预览状态开启请求状态视频
                        Logger.i(TAG, "PttKeyReceive press ACTION_SOS_LONG_PRESS else");
                        HelpUtils.adjustVideoStart();
                    }
                } else {
                    HelpUtils.adjustVideoStart();
                }


            } else {
                if (GlobalVariable.ONLY_MONITOR) {
                    CheckTypeUtil.startDynamicLocalRecord();
                } else if (GlobalVariable.SEND_AND_RECORD) {
                    //转播录影中，不做处理
                } else if (GlobalVariable.ONLY_RECORD) {//当前状态为录影时，转自动RTMP转播
                    RtmpUtils.switchStartRtmp();
                } else {//无摄像头预览状态开启请求状态视频
                    Logger.i(TAG, "PttKeyReceive BgVideoService press ACTION_SOS_LONG_PRESS 22 else");
                    HelpUtils.adjustVideoStart();
                }
            }
        }
    }

    /**
     * Brings the local video view forward or starts local recording, depending on login state and
     * on which camera service exists. Screen lock and Takepic_Dianli block it first.
     */
    private void keyLocalVideo(Context context) {
        if (GlobalVariable.SCREEN_LOCK == 1) return;
        if (GlobalVariable.Takepic_Dianli == 1) {
            HelpUtils.speakText(context, "转折系统正在取证暂时无法使用", HelpUtils.TTS_TYPE_LOCAL_SOS);
            Logger.i(TAG, "keyLocalVideo Takepic_Dianli==1");
            return;
        }
        // With StartupType 2 the monitor is closed first; the decision below runs 1000 ms later
        // through HelpUtils.handlerDelay and reads the service instances as they are then, not
        // now.
        if (GlobalVariable.StartupType == 2) {//正在远程监控就关闭监控
            CheckTypeUtil.closeMonitorOp(context);
        }
        HelpUtils.handlerDelay(new Runnable() {
            @Override
            public void run() {
                // Not logged in: if a camera service is already up, it is brought to the front
                // when its float view is small, and the speech tells whether local recording runs
                // (LocalIsRun 1) or only preview; without any service the app is relaunched with
                // startType "record".
                if (!PhoneActivity.isInstanciated()) {//未登陆，APP应该是挂在后台
                    Logger.i(TAG, "PttKeyReceive BgVideoService.instance():" + BgVideoService.instance());
                    if (BgVideoService.instance() == null) {
                        if (UvcCameraService.instance() != null) {
                            if (UvcCameraService.instance().isFloatViewSmall()) {
                                CheckTypeUtil.startBackPassActivity(context);
                                Logger.i(TAG, "UvcCameraService no login keyLocalVideo is small 1");
                            } else {
                                Logger.i(TAG, "UvcCameraService no login keyLocalVideo is not small 2");
                            }
                            if (GlobalVariable.LocalIsRun == 1) {
                                HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
                            } else {
                                HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
                            }

                            return;
                        }

                        Logger.i(TAG, "PttKeyReceive BgVideoService restart -1");
                        killApp();
                        Logger.i(TAG, "PttKeyReceive BgVideoService restart 0");
                        // The app-wide context from ContextUtil is used here rather than the
                        // receiver's, because this code runs a second after onReceive has
                        // returned.
                        Intent launchIntent = ContextUtil.get().getPackageManager().getLaunchIntentForPackage(ContextUtil.get().getPackageName());
                        // CLEAR_TOP makes Android remove any activities above the launched one if
                        // it is already in the task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchIntent.putExtra("startType", "record");
                        ContextUtil.get().startActivity(launchIntent);
                        Logger.i(TAG, "PttKeyReceive BgVideoService restart");
                    } else {
                        if (BgVideoService.instance().isFloatViewSmall()) {
                            CheckTypeUtil.startBackPassActivity(context);
                            Logger.i(TAG, "PttKeyReceive BgVideoService else no login keyLocalVideo is small 3");
                        } else {
                            Logger.i(TAG, "PttKeyReceive BgVideoService else no login keyLocalVideo is not small 4");
                        }
                        if (GlobalVariable.LocalIsRun == 1) {
                            HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
                        } else {
                            HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
                        }
                    }
                } else {//已登陆
                    // Logged in with no camera service at all: a monitor op in TYPE_ONLY_RECORD
                    // mode is started; with a service running, the same bring-to-front and speech
                    // as above apply.
                    if (BgVideoService.instance() == null) {
                        if (UvcCameraService.instance() != null) {
                            if (UvcCameraService.instance().isFloatViewSmall()) {
                                CheckTypeUtil.startBackPassActivity(context);
                                Logger.i(TAG, "PttKeyReceive login keyLocalVideo is small 5");
                            } else {
                                Logger.i(TAG, "PttKeyReceive login keyLocalVideo is not small 6");
                            }
                            if (GlobalVariable.LocalIsRun == 1) {
                                HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
                            } else {
                                HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
                            }
                            return;
                        }
                        CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_RECORD);
                    } else {
                        if (BgVideoService.instance().isFloatViewSmall()) {
                            CheckTypeUtil.startBackPassActivity(context);
                            Logger.i(TAG, "PttKeyReceive login keyLocalVideo is small 7 ");
                        } else {
                            Logger.i(TAG, "PttKeyReceive login keyLocalVideo is not small 8");
                        }
                        if (GlobalVariable.LocalIsRun == 1) {
                            HelpUtils.speakText(mContext, "本地录像已运行", HelpUtils.TTS_TYPE_CUSTOM);
                        } else {
                            HelpUtils.speakText(mContext, "预览中，请短按操作", HelpUtils.TTS_TYPE_CUSTOM);
                        }
                    }
                }
            }
        }, 1000);


    }

    /**
     * Toggles local recording on each running camera service, keyed on LocalIsRun, where 1 is
     * running and 0 is not; any other value changes nothing.
     */
    private void dealLocalRecord(int type) {
        if (GlobalVariable.SCREEN_LOCK == 1) return;
        if (GlobalVariable.Takepic_Dianli == 1) {
            HelpUtils.speakText(mContext, "转折系统正在取证暂时无法使用", HelpUtils.TTS_TYPE_LOCAL_SOS);
            Logger.i(TAG, "dealLocalRecord Takepic_Dianli==1");
            return;
        }


        if (BgVideoService.instance() != null) {
            if (GlobalVariable.LocalIsRun == 1) {//本地录像运行中，则结束本地录像
                Logger.i(TAG, "PttKeyReceive dealLocalRecord LocalIsRun==1");
                // LocalIsRun is cleared before the flag ladder, so with ONLY_MONITOR or
                // ONLY_PREVIEW set the flag resets although nothing is stopped.
                GlobalVariable.LocalIsRun = 0;
                //录像状态中：录像并监控运行、录像并预览中、录像并发送预览
                if (GlobalVariable.SEND_AND_RECORD) {//如果处于录影发送状态
                    GlobalVariable.SEND_AND_RECORD = false;
                    TakePicUtil.getInstance(mContext).removeMonitorNotification();
                    HelpUtils.speakText(mContext, "结束本地录像,监控运行中", HelpUtils.TTS_TYPE_CUSTOM);
                    GlobalVariable.ONLY_MONITOR = true;
                    if (BgVideoService.instance() != null) {
                        BgVideoService.instance().stopLocalRecord();
                    }
                } else if (GlobalVariable.ONLY_RECORD) {//本地录像
                    GlobalVariable.ONLY_RECORD = false;
                    GlobalVariable.ONLY_PREVIEW = true;
                    HelpUtils.speakText(mContext, "结束本地录像,预览中", HelpUtils.TTS_TYPE_CUSTOM);
                    if (BgVideoService.instance() != null) {
                        BgVideoService.instance().stopLocalRecord();
                    }
                } else if (GlobalVariable.ONLY_MONITOR) {//监控状态中：监控预览中、监控运行中

                } else if (GlobalVariable.ONLY_PREVIEW) {//预览状态：退出预览或者退出发送预览

                }

            } else if (GlobalVariable.LocalIsRun == 0) {//未在本地录像，则开启本地录像
                Logger.i(TAG, "PttKeyReceive dealLocalRecord LocalIsRun==0");
                // Starting clears the important-file mark and sets LocalIsRun to 1 before the
                // ladder; with SEND_AND_RECORD or ONLY_RECORD already on, only LocalIsRun changes.
                CommonUtils.setImpMark(ContextUtil.get(),false);
                GlobalVariable.LocalIsRun = 1;

                if (GlobalVariable.SEND_AND_RECORD) {

                } else if (GlobalVariable.ONLY_RECORD) {//录像状态中：

                } else if (GlobalVariable.ONLY_MONITOR) {//监控状态中：监控预览中、监控运行中
                    HelpUtils.speakText(mContext, "开启本地录像,监控录像运行中", HelpUtils.TTS_TYPE_CUSTOM);
                    CheckTypeUtil.startDynamicLocalRecord();

                    Logger.i(TAG, "PttKeyReceive dealLocalRecord GlobalVariable.ONLY_MONITOR");
                } else if (GlobalVariable.ONLY_PREVIEW) {//预览状态：退出预览或者退出发送预览
                    Logger.i(TAG, "PttKeyReceive dealLocalRecord GlobalVariable.ONLY_PREVIEW");
                    HelpUtils.speakText(mContext, "开启本地录像", HelpUtils.TTS_TYPE_CUSTOM);
                    // Preview turns into recording: ONLY_PREVIEW is cleared and ONLY_RECORD set
                    // before the service starts its dynamic recording.
                    GlobalVariable.ONLY_PREVIEW = false;
                    GlobalVariable.ONLY_RECORD = true;
                    BgVideoService.instance().startMp4FlvDynamicLocalRecord();
                }

            }
        }


        // This block reads LocalIsRun after the BgVideoService block above may have changed it, so
        // with both services present it sees the new value.
        if (UvcCameraService.instance() != null) {
            if (GlobalVariable.LocalIsRun == 1) {//本地录像运行中，则结束本地录像
                GlobalVariable.LocalIsRun = 0;
                //录像状态中：录像并监控运行中、录像并预览中、录像并发送预览
                if (GlobalVariable.SEND_AND_RECORD) {//如果处于录影发送状态
                    // Unlike the BgVideoService path, the mode flags are not changed here; the
                    // switch goes through switchMonitorAndRecord with 4 when stopping and 2 when
                    // starting.
                    TakePicUtil.getInstance(mContext).removeMonitorNotification();
                    HelpUtils.speakText(mContext, "结束本地录像,监控运行中", HelpUtils.TTS_TYPE_CUSTOM);
                    if (UvcCameraService.instance() != null) {
                        UvcCameraService.instance().switchMonitorAndRecord(4);
                    }
                } else if (GlobalVariable.ONLY_RECORD) {//本地录像
                    HelpUtils.speakText(mContext, "结束本地录像,预览中", HelpUtils.TTS_TYPE_CUSTOM);
                    UvcCameraService.instance().pttStopLocalRecord();
                } else if (GlobalVariable.ONLY_MONITOR) {//监控状态中：监控预览中、监控运行中


                } else if (GlobalVariable.ONLY_PREVIEW) {//预览状态：退出预览或者退出发送预览


                }

            } else if (GlobalVariable.LocalIsRun == 0) {//未在本地录像，则开启本地录像
                GlobalVariable.LocalIsRun = 1;
                if (GlobalVariable.SEND_AND_RECORD) {

                } else if (GlobalVariable.ONLY_RECORD) {//录像状态中：

                } else if (GlobalVariable.ONLY_MONITOR) {//监控状态中：监控预览中、监控运行中
                    HelpUtils.speakText(mContext, "开启本地录像,监控录像运行中", HelpUtils.TTS_TYPE_CUSTOM);
                    UvcCameraService.instance().switchMonitorAndRecord(2);
                } else if (GlobalVariable.ONLY_PREVIEW) {//预览状态：退出预览或者退出发送预览
                    HelpUtils.speakText(mContext, "开启本地录像", HelpUtils.TTS_TYPE_CUSTOM);
                    UvcCameraService.instance().switchMonitorAndRecord(2);
                }

            }
        }
    }

    /**
     * Takes a preview photo, first starting a camera service or relaunching the app when none
     * runs.
     */
    private void startTakePreviewPic(Context context) {
        if (GlobalVariable.SCREEN_LOCK == 1) return;
        if (GlobalVariable.Takepic_Dianli == 1) {
            HelpUtils.speakText(mContext, "转折系统正在取证暂时无法使用", HelpUtils.TTS_TYPE_LOCAL_SOS);
            Logger.i(TAG, "startTakePreviewPic Takepic_Dianli==1");
            return;
        }
        if (!PhoneActivity.isInstanciated()) {//未登陆，APP应该是挂在后台
            // Not logged in with no camera service: the app is relaunched with startType
            // "previewpic"; with a service running, only the log line follows and no photo is
            // taken.
            if (BgVideoService.instance() == null && UvcCameraService.instance() == null) {//没有预览服务运行，重启APP自动拍照
                killApp();
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchIntent.putExtra("startType", "previewpic");
                context.startActivity(launchIntent);
            }
            Logger.i(TAG, "PttKeyReceive startTakePreviewPic not login");
        } else {//已登陆

            if (BgVideoService.instance() == null && UvcCameraService.instance() == null) {
                // Logged in: a preview op is started only when neither service exists.
                // delayTakePic then always runs, and when a service already exists its wait loop
                // ends at once.
                CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_PREVIEW);
                HelpUtils.speakText(mContext, "启动拍照", HelpUtils.TTS_TYPE_CUSTOM);
            }
            //等待预览服务启动后延时拍照
            delayTakePic();
            Logger.i(TAG, "PttKeyReceive startTakePreviewPic login");
        }
    }

    /**
     * Shoots one preview photo on each camera service that exists, so with both running two photos
     * are taken; a location request comes before each shot, and with neither running nothing
     * happens.
     */
    private void onlySnapPic(Context context) {
        if (GlobalVariable.SCREEN_LOCK == 1) return;
        if (GlobalVariable.Takepic_Dianli == 1) {
            HelpUtils.speakText(mContext, "转折系统正在取证暂时无法使用", HelpUtils.TTS_TYPE_LOCAL_SOS);
            Logger.i(TAG, "onlySnapPic Takepic_Dianli==1");
            return;
        }
        if (BgVideoService.instance() != null) {
            if (BgVideoService.instance().isFloatViewSmall()) {
                CheckTypeUtil.startBackPassActivity(context);
                Logger.i(TAG, "PttKeyReceive keyTakePreviewPic is small");
            } else {
                Logger.i(TAG, "PttKeyReceive keyTakePreviewPic is not small");
            }
            if (LocationService.instance() != null) {
                LocationService.instance().requestLocation();
            }
            BgVideoService.instance().takeOneShotPreviewPic();
        }
        if (UvcCameraService.instance() != null) {
            if (UvcCameraService.instance().isFloatViewSmall()) {
                CheckTypeUtil.startBackPassActivity(context);
                Logger.i(TAG, "login keyTakePreviewPic is small");
            } else {
                Logger.i(TAG, "login keyTakePreviewPic is not small");
            }
            if (LocationService.instance() != null) {
                LocationService.instance().requestLocation();
            }
            UvcCameraService.instance().takeOneShotPreviewPic();
        }
    }

    /**
     * Stops each running camera service with speech and the same vibration pattern; no mode flag
     * is changed.
     */
    private void stopSnapPic() {
        if (GlobalVariable.SCREEN_LOCK == 1) return;
        if (GlobalVariable.Takepic_Dianli == 1) {
            HelpUtils.speakText(mContext, "转折系统正在取证暂时无法使用", HelpUtils.TTS_TYPE_LOCAL_SOS);
            Logger.i(TAG, "stopSnapPic Takepic_Dianli==1");
            return;
        }
        if (BgVideoService.instance() != null) {
            HelpUtils.speakText(mContext, "结束拍照", HelpUtils.TTS_TYPE_CUSTOM);
            TipHelp.Vibrate(mContext, new long[]{100, 300, 100, 300}, false);
            BgVideoService.instance().stopBgVideoService();
        }
        if (UvcCameraService.instance() != null) {
            HelpUtils.speakText(mContext, "结束拍照", HelpUtils.TTS_TYPE_CUSTOM);
            TipHelp.Vibrate(mContext, new long[]{100, 300, 100, 300}, false);
            UvcCameraService.instance().stopBgVideoService();
        }
    }

    /**
     * Same as stopSnapPic with a different spoken text, and LocalIsRun is reset to 0 after each
     * service is stopped.
     */
    private void stopRecord() {
        if (GlobalVariable.SCREEN_LOCK == 1) return;
        if (GlobalVariable.Takepic_Dianli == 1) {
            HelpUtils.speakText(mContext, "转折系统正在取证暂时无法使用", HelpUtils.TTS_TYPE_LOCAL_SOS);
            Logger.i(TAG, "keySos stopRecord==1");
            return;
        }
        if (BgVideoService.instance() != null) {
            HelpUtils.speakText(mContext, "结束录像", HelpUtils.TTS_TYPE_CUSTOM);
            TipHelp.Vibrate(mContext, new long[]{100, 300, 100, 300}, false);
            BgVideoService.instance().stopBgVideoService();
            GlobalVariable.LocalIsRun = 0;
        }
        if (UvcCameraService.instance() != null) {
            HelpUtils.speakText(mContext, "结束录像", HelpUtils.TTS_TYPE_CUSTOM);
            TipHelp.Vibrate(mContext, new long[]{100, 300, 100, 300}, false);
            UvcCameraService.instance().stopBgVideoService();
            GlobalVariable.LocalIsRun = 0;
        }

    }

    /**
     * Polls on a new thread every 100 ms until either service instance exists, with no time limit;
     * an interrupt is only logged and polling goes on. Then it posts to the UI thread, waits 800
     * ms more and shoots once, preferring BgVideoService. If a service appears after 300 ms, the
     * photo is taken about 1.1 s after the call.
     */
    private void delayTakePic() {
        Thread waitingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (BgVideoService.instance() == null && UvcCameraService.instance() == null) {
                        try {
                            Thread.sleep(100);//每次休眠100毫秒
                        } catch (InterruptedException ex) {
                            Logger.i(TAG, "PttKeyReceive keyTakePreviewPic waiting thread sleep() has been interrupted");
                        }
                    } else {
                        break;
                    }

                }

                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        HelpUtils.handlerDelay(new Runnable() {

                            @Override
                            public void run() {
                                //条件满足执行拍照
                                if (BgVideoService.instance() != null) {
                                    Logger.i(TAG, "PttKeyReceive startTakePreviewPic takeOneShotPreviewPic");
                                    BgVideoService.instance().takeOneShotPreviewPic();
                                } else {

                                    if (UvcCameraService.instance() != null) {
                                        UvcCameraService.instance().takeOneShotPreviewPic();
                                    }
                                }
                            }
                        }, 800);
                    }
                });

            }
        });
        waitingThread.start();//启动线程
    }

    /**
     * Acts only while AssistantActivity is instantiated: it finishes that activity, closes
     * PhoneManager and stops PhoneService. Callers start the launch intent either way, so without
     * the assistant the app is launched with no teardown.
     */
    private void killApp() {
        if (AssistantActivity.isInstanciated()) {
            AssistantActivity.instance().finish();
            PhoneManager.closeManager();
            Logger.i(TAG, "PttKeyReceive killApp");
            ContextUtil.get().stopService(new Intent("android.intent.action.MAIN").setClass(ContextUtil.get(), PhoneService.class));
        } else {
            Logger.i(TAG, "PttKeyReceive killApp else");
        }
    }
}
