/*
 * Shows a full-screen remote video and audio feed from the device named by the dstID intent extra,
 * using the shared HiCloud RTC engine. onCreate checks the extra and wires optional stop and
 * record buttons plus an exit button. It then registers an ISocketMessage listener with
 * SocketManager and, depending on JhkManager's room status, either enters the RTC room or only
 * moves MONITOR to MONITOR_DISTRIBUTE. Engine callbacks then start remote audio and attach a
 * surface view once the target's streams appear, and the isAudio and isVideo flags stop repeated
 * starts. onDestroy leaves the room, unregisters the listener and clears the static instance.
 */
package com.bradalor.hailianphone.monitorplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class webrtcPlayerActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy. Other code reaches the open player through
     * isInstancated and instance(), and the delayed restart in onUserOffline reads it to decide
     * whether a player is still open.
     */
    private static webrtcPlayerActivity instance;
    private Context context;
    private String   dstID;
    private         RelativeLayout        fullscreenRenderer;
    private         ISocketMessage        iSocketMessage;
    private         boolean               isEnterRoom;
    public          BusiIMInfoBean        busiIMInfoBean;
    /**
     * Local toggle for the record button: it flips on each press after the matching command is
     * sent and does not reflect any reply from the remote side.
     */
    private         boolean               isRecord      = false;
    /**
     * Bound to the main looper so engine and socket callbacks can post toasts and view changes
     * onto the UI thread.
     */
    private final   Handler               handler       = new Handler(Looper.getMainLooper());
    /**
     * Created lazily on the first video track and reused afterwards, so a later track re-binds the
     * same view instead of creating a new one.
     */
    private         HiCloudSurfaceView    remoteSurfaceView;
    /**
     * Together with isVideo, this makes remote audio start and the video view attach at most once
     * per appearance of the stream; onUserOffline and onDestroy reset both flags to false.
     */
    private         boolean               isAudio       = false;
    private         boolean               isVideo       = false;

    public static final boolean isInstancated() {
        return null != instance;
    }

    public static final webrtcPlayerActivity instance() {
        return null != instance ? instance : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webrtc_player);
        Log.i("appdemo", "webrtcPlayerActivity onCreate");
        instance = this;
        // The application context is what opHeadset, enterRoom and the delayed startClientRTMP
        // receive.
        this.context = getApplicationContext();
        // FLAG_FULLSCREEN hides the status bar while the video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toast.makeText(this.context, "请等待正在加载视频", Toast.LENGTH_SHORT).show();
        // A missing or empty dstID extra ends the activity before any listener is registered or
        // room entered; with no intent at all, dstID stays null and setup continues.
        if (getIntent() != null) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("dstID"))) {
                Toast.makeText(this, getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                this.dstID = getIntent().getStringExtra("dstID");
                Log.i("appdemo", "webrtcPlayerActivity dstID:" + this.dstID);
            }
        }
        this.fullscreenRenderer = (RelativeLayout) findViewById(R.id.video_view);
        // Shown only when HelpUtils.isPlayerMonitor() is true; a press sends the close command for
        // dstID and then finishes the player.
        if (HelpUtils.isPlayerMonitor()) {
            ImageButton closeRemoteIB = (ImageButton) findViewById(R.id.btn_stop);
            closeRemoteIB.setVisibility(View.VISIBLE);
            closeRemoteIB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TextUtils.isEmpty(webrtcPlayerActivity.this.dstID)) {
                        Toast.makeText(webrtcPlayerActivity.this, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
                        return;
                    }
                    HelpUtils.speakText(webrtcPlayerActivity.this, "发送关闭监控指令", HelpUtils.TTS_TYPE_CUSTOM);
                    HelpUtils.closeClientRTMP(webrtcPlayerActivity.this, webrtcPlayerActivity.this.dstID);
                    webrtcPlayerActivity.this.finish();
                }
            });
        }
        // Each press alternates between the two remote-control commands: with isRecord false it
        // sends "DaVideoS" and sets the flag, otherwise it sends "DaVideoE" and clears it.
        if (HelpUtils.isPlayerRecord()) {
            ImageButton recordIB = (ImageButton) findViewById(R.id.btn_record);
            recordIB.setVisibility(View.VISIBLE);
            recordIB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TextUtils.isEmpty(webrtcPlayerActivity.this.dstID)) {
                        Toast.makeText(webrtcPlayerActivity.this, "没有获取相关数据不能执行指令", Toast.LENGTH_LONG).show();
                    } else if (!webrtcPlayerActivity.this.isRecord) {
                        HelpUtils.speakText(webrtcPlayerActivity.this, "发送开启录像指令", HelpUtils.TTS_TYPE_CUSTOM);
                        HelpUtils.remoteControl(webrtcPlayerActivity.this, webrtcPlayerActivity.this.dstID, "DaVideoS");
                        webrtcPlayerActivity.this.isRecord = true;
                    } else {
                        HelpUtils.speakText(webrtcPlayerActivity.this, "发送结束录像指令", HelpUtils.TTS_TYPE_CUSTOM);
                        HelpUtils.remoteControl(webrtcPlayerActivity.this, webrtcPlayerActivity.this.dstID, "DaVideoE");
                        webrtcPlayerActivity.this.isRecord = false;
                    }
                }
            });
        }
        ((ImageButton) findViewById(R.id.btn_exit)).setOnClickListener(new View.OnClickListener() {
            // The close command is sent only when dstID is known, but the exit button always
            // speaks, shows the toast and finishes.
            public void onClick(View v) {
                if (!TextUtils.isEmpty(webrtcPlayerActivity.this.dstID)) {
                    HelpUtils.closeClientRTMP(webrtcPlayerActivity.this, webrtcPlayerActivity.this.dstID);
                }
                HelpUtils.speakText(webrtcPlayerActivity.this, "已关闭监控画面", HelpUtils.TTS_TYPE_CUSTOM);
                Toast.makeText(webrtcPlayerActivity.this, "已关闭监控画面", Toast.LENGTH_SHORT).show();
                webrtcPlayerActivity.this.finish();
            }
        });
        HelpUtils.opHeadset(this.context);
        // Receives both signalling messages and RTC engine events. Most callbacks only log, and
        // the ones that act compare the event's user id with dstID.
        this.iSocketMessage = new ISocketMessage() {
            public void didSig(BusiIMInfoBean data) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity didSig ");
                // A monitorack reply with code "000000" starts local audio; any other code is
                // shown with its result message, posted through handler onto the main looper.
                if ("monitorack".equals(data.getSig())) {
                    if ("000000".equals(data.getCode())) {
                        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startLocalAudio();
                    } else {

                        webrtcPlayerActivity.this.handler.post(() -> Toast.makeText(ContextUtil.get(), data.getResultmsg() + " 错误码：" + data.getCode(), Toast.LENGTH_SHORT).show());
                    }
                }
            }

            public void didMessageAck(BusiIMInfoBean data) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity  didMessageAck");
            }

            public void onError(HiCloudRTCCode.HiCloudRTCErrorCode code, String msg) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity  onError code:" + code + " msg:" + msg);
                // finish follows the post straight away, and the toast uses the application
                // context, so it does not depend on the closing activity.
                webrtcPlayerActivity.this.handler.post(() -> Toast.makeText(ContextUtil.get(), "发起监控错误请重试", Toast.LENGTH_SHORT).show());
                webrtcPlayerActivity.this.finish();
            }

            public void didLocalConnect(String event, String code) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity  didLocalConnect");
            }

            public void onEnterRoom(long elapsed) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity onEnterRoom ");
            }

            public void onExitRoom(int reason) {
            }

            public void onRTCStatistics(HiCloudRTCStats stats) {
            }

            public void onUserJoin(final String UserId) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity onUserJoin userId:" + UserId);
            }

            public void onUserOffline(final String UserId, int reason) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity onUserOffline userId:" + UserId + " reason:" + reason);
                // A one-thread scheduler created per offline event carries the 5000 ms delay.
                ScheduledExecutorService ste = Executors.newScheduledThreadPool(1);
                // Clearing both flags lets the next availability callbacks start audio and
                // re-attach video when the target comes back.
                webrtcPlayerActivity.this.isVideo = false;
                webrtcPlayerActivity.this.isAudio =false;
                // Ask the remote side to restart its stream if the player is still open
                ste.schedule(new Runnable() {
                    public void run() {
                        // The restart is requested only if a player instance exists at that moment
                        // and the user who dropped equals dstID exactly, e.g. dstID "cam1"
                        // restarts for "cam1" but not for "cam1-b".
                        if (null != webrtcPlayerActivity.instance && UserId.equals(webrtcPlayerActivity.this.dstID)) {
                            HelpUtils.startClientRTMP(webrtcPlayerActivity.this.context, UserId, "webrtc");
                        }
                    }
                }, 5000, TimeUnit.MILLISECONDS);
                // The delayed task still runs after shutdown; the thread then ends.
                ste.shutdown();
            }

            public void onUserVideoAvailable(final String UserId, final boolean available, int streamType) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity onUserVideoAvailable userId:" + UserId + " available:" + available);
                webrtcPlayerActivity.this.handler.post(() -> {
                    // Video matching uses startsWith, unlike the exact match for audio: with dstID
                    // "cam1", the user "cam1-b" passes here. isVideo is checked and set on the
                    // main thread, so only the first available track for the target is shown, and
                    // available=false does not detach the view.
                    if (available && webrtcPlayerActivity.this.dstID != null && UserId.startsWith(webrtcPlayerActivity.this.dstID)  && !webrtcPlayerActivity.this.isVideo) {
                        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).setRemoteViewFillMode(UserId, HiCloudRTCBase.VideoFillMode.Fit);
                        Log.i("appdemo", "jdoe webrtcPlayerActivity onUserVideoAvailable didReceiveRemoteVideoTrack");
                        webrtcPlayerActivity.this.isVideo = true;
                        webrtcPlayerActivity.this.didReceiveRemoteVideoTrack(UserId);
                    }
                });
            }

            public void onLocalVideoAvailable(boolean available) {
            }

            public void onUserAudioAvailable(String UserId, boolean available) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity onUserAudioAvailable userId:" + UserId + " available:" + available);
                // Runs on the callback's own thread. isAudio is set before startRemoteAudio, so a
                // repeated true for the same user is ignored.
                if (available && UserId.equals(webrtcPlayerActivity.this.dstID)  && !webrtcPlayerActivity.this.isAudio) {
                    Log.i("appdemo", "jdoe webrtcPlayerActivity onUserAudioAvailable startRemoteAudio");
                    webrtcPlayerActivity.this.isAudio = true;
                    IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteAudio(UserId);
                }
            }

            public void onConnectionLost() {
            }

            public void onConnectionRecovery() {
            }

            @Override
            public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> userAudioVolumeInfoList, int totalVolume, String curVolumeUserId) {

            }

            @Override
            public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> userStreamStatusList) {
                Log.i("appdemo", "jdoe webrtcPlayerActivity onUserStreamsStatus");
                // Only the first entry whose trimmed user id starts with the trimmed dstID is
                // handled; the break skips later entries even if they also match.
                for(int i =0;i<userStreamStatusList.size();i++){

                    HiCloudRTCBase.UserStreamStatus userStreamStatus = userStreamStatusList.get(i);
                    Log.i("appdemo", "jdoe webrtcPlayerActivity userStreamStatus.userId:" + userStreamStatus.userId+ " dstID:"  + webrtcPlayerActivity.this.dstID);
                    if(userStreamStatus.userId.trim().startsWith(webrtcPlayerActivity.this.dstID.trim())){

                        if(userStreamStatus.audioStatus && !webrtcPlayerActivity.this.isAudio){
                            Log.i("appdemo", "jdoe webrtcPlayerActivity startRemoteAudio");
                            webrtcPlayerActivity.this.isAudio = true;
                            // Audio is started for dstID itself, not for the matching entry's user
                            // id.
                            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteAudio(dstID);
                        }
                        if(userStreamStatus.videoStatus){
                            if (!webrtcPlayerActivity.this.isVideo) {
                                // isVideo is set before posting, so a second status list that
                                // arrives before the posted task runs does not queue another
                                // attach.
                                webrtcPlayerActivity.this.isVideo = true;
                                webrtcPlayerActivity.this.handler.post(() -> {
                                    webrtcPlayerActivity.this.didReceiveRemoteVideoTrack(webrtcPlayerActivity.this.dstID);
                                });
                            }
                        }
                        break;
                    }
                }
            }
        };
        // onDestroy removes this same listener object.
        SocketManager.getInstance().addSocketMessageListener(this.iSocketMessage);

        Log.i("appdemo", "webrtcPlayerActivity JhkManager.instance().getRoomStatus():" + JhkManager.instance().getRoomStatus());

        // From IDLE the engine enters the room and the status becomes DISTRIBUTE. From MONITOR
        // there is no enterRoom call and only the status changes, to MONITOR_DISTRIBUTE. Any other
        // status leaves both alone.
        if (JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.IDLE) {
            Log.i("appdemo", "webrtcPlayerActivity RoomStatus.IDLE:" + MessUtils.UserId);
            IHiCloudRTCEngine.sharedInstance(this.context).enterRoom(MessUtils.serviceId, MessUtils.jhk_roomId, MessUtils.UserId, MessUtils.serviceKey);
            JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.DISTRIBUTE);

        } else if (JhkManager.instance().getRoomStatus() == JhkManager.RoomStatus.MONITOR) {
            JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.MONITOR_DISTRIBUTE);
            Log.i("appdemo", "webrtcPlayerActivity RoomStatus.MONITOR");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i("appdemo", "webrtcPlayerActivity onDestroy");
        // The room is left through JhkManager on every destroy, whatever status onCreate found.
        JhkManager.instance().exitJhkRoom();
        SocketManager.getInstance().removeSocketMessageListener(this.iSocketMessage);
        // Clearing the static reference makes isInstancated false and makes a pending
        // onUserOffline restart skip, unless another player has set instance again by then.
        instance = null;
        isVideo = false;
        isAudio = false;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.i("appdemo", "webrtcPlayerActivity KeyEvent:" + keyCode);
        // The back key is swallowed; the player is closed through its buttons
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Lets other code close the player through instance(); unlike the exit button, it sends no
     * close command.
     */
    public void closeMonitorPlayer() {
        finish();
    }

    /**
     * Touches views, so it runs on the main thread; both callers post it through handler.
     */
    private void didReceiveRemoteVideoTrack(String userId) {
        Log.i("appdemo", "jdoe webrtcPlayerActivity didReceiveRemoteVideoTrack");
        // Reuse path: the existing view is re-bound to userId and then moved back into the
        // renderer.
        if (this.remoteSurfaceView != null) {
            Log.i("appdemo", "jdoe webrtcPlayerActivity didReceiveRemoteVideoTrack surfaceView != null");
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteView(userId, this.remoteSurfaceView, 0);
            this.fullscreenRenderer.removeAllViews();
            // A View can have only one parent, so detaching it first keeps addView from throwing
            // if it still sits in another ViewGroup.
            if (this.remoteSurfaceView.getParent() != null) {
                ((ViewGroup) this.remoteSurfaceView.getParent()).removeView(this.remoteSurfaceView);
            }
            this.fullscreenRenderer.addView(this.remoteSurfaceView);
        } else {
            Log.i("appdemo", "jdoe webrtcPlayerActivity didReceiveRemoteVideoTrack surfaceView first null");
            // First track: the view is created with the application context, and the renderer is
            // made visible before the view is added.
            this.remoteSurfaceView = new HiCloudSurfaceView(ContextUtil.get());
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteView(userId, this.remoteSurfaceView, 0);
            this.fullscreenRenderer.setVisibility(View.VISIBLE);
            this.fullscreenRenderer.removeAllViews();
            if (this.remoteSurfaceView.getParent() != null) {
                ((ViewGroup) this.remoteSurfaceView.getParent()).removeView(this.remoteSurfaceView);
            }
            this.fullscreenRenderer.addView(this.remoteSurfaceView);
        }
    }


}
