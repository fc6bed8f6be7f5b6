/*
 * Shows up to four live video streams at once in a landscape, full-screen activity, with one slot
 * per suffix ("", 1, 2, 3). Each launching or new intent fills the first free slot from its
 * extras: URL, type, destination ID or ssrc. It records the stripped ID in the shared
 * SPUtils.mRuningList and starts that slot's FloatingPlayer texture view, whose listeners start,
 * reload or end playback. Each slot has its own exit, mute, rotate, enlarge and voice-call
 * buttons, and a touch shows that slot's controls until mHandler hides them 3 s later. Exiting a
 * type "1" slot posts a stop request to the configured server, while other slots send a close
 * command to the remote end. When no slot is running the activity finishes, and onDestroy releases
 * all four players and clears the shared selection state.
 */
package com.bradalor.hailianphone.player.video.daniu;

import com.bradalor.hailianphone.monitorplayer.daniu.FloatingPlayer;
import com.bradalor.hailianphone.monitorplayer.daniu.FloatingPlayer1;
import com.bradalor.hailianphone.monitorplayer.daniu.FloatingPlayer2;
import com.bradalor.hailianphone.monitorplayer.daniu.FloatingPlayer3;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.net.CommonOnlineUser;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.RequestGBResult;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.VideoMonitorTabActivity;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SmartPlayerActivity extends Activity {
    /**
     * Set in onCreate and read through isInstanciated() and instance(), so other components can
     * reach the running screen.
     */
    private static SmartPlayerActivity instance;
    private final String TAG = "SmartPlayerActivity";
    ImageView backImage;
    ImageView addImage;
    View line;
    View videoMian;
    LinearLayout roateLayout;
    LinearLayout roateLayout1;
    LinearLayout roateLayout2;
    LinearLayout roateLayout3;
    LinearLayout bnLayout;
    LinearLayout bnLayout1;
    LinearLayout bnLayout2;
    LinearLayout bnLayout3;
    TextView nameId;
    TextView fullScreenText;
    View videoMian1;
    View line1;
    TextView nameId1;
    TextView fullScreenText1;
    View videoMian2;
    TextView nameId2;
    TextView fullScreenText2;
    View videoMian3;
    TextView nameId3;
    TextView fullScreenText3;
    ImageButton exitBn;
    ImageButton fullScreenBn;
    ImageButton voiceCallBn;
    ImageButton roateBn;
    ImageButton exitBn1;
    ImageButton fullScreenBn1;
    ImageButton voiceCallBn1;
    ImageButton roateBn1;
    ImageButton exitBn2;
    ImageButton fullScreenBn2;
    ImageButton voiceCallBn2;
    ImageButton roateBn2;
    ImageButton exitBn3;
    ImageButton fullScreenBn3;
    ImageButton voiceCallBn3;
    ImageButton roateBn3;
    /**
     * Slot occupancy flags. The first false flag decides which slot the next intent fills; the
     * flags also decide which exits the close dialog fires, when the activity finishes, and which
     * rotate control is shown.
     */
    boolean isRuning = false;
    /**
     * Per-slot mute state toggled by the volume buttons; only startToPlay resets it (slot 0) to
     * match the full volume it sets.
     */
    boolean isSilent = false;
    boolean isRuning1 = false;
    boolean isSilent1 = false;
    boolean isRuning2 = false;
    boolean isSilent2 = false;
    boolean isRuning3 = false;
    boolean isSilent3 = false;
    /**
     * Set when a slot's call button starts a call; decline() clears every set flag together and
     * restores each button's icon.
     */
    boolean voiceCall = false;
    boolean voiceCall1 = false;
    boolean voiceCall2 = false;
    boolean voiceCall3 = false;
    /**
     * Per-slot enlarge toggle; true means the other containers are hidden and the button shows the
     * min-screen icon and text.
     */
    boolean videoFullScreen = false;
    boolean videoFullScreen1 = false;
    boolean videoFullScreen2 = false;
    boolean videoFullScreen3 = false;
    /**
     * Containers into which each slot's player texture view is added; they are looked up at the
     * end of onCreate, before startToPlay needs them.
     */
    private RelativeLayout video;
    private RelativeLayout video1;
    private RelativeLayout video2;
    private RelativeLayout video3;
    private Context context;
    /**
     * Stream URL per slot, used for setDataSource and for every reload after an error or a stall.
     */
    private String playbackUrl;
    private String playbackUrl1;
    private String playbackUrl2;
    private String playbackUrl3;
    /**
     * Per-slot stream kind. An empty value means the stream is addressed by destination ID. "1"
     * means it is addressed by ssrc and stopped over HTTP. Any other value leaves both destID and
     * ssrc null.
     */
    private String type = null;
    private String ssrc = null;
    private String name = null;
    /**
     * Destination IDs may carry the company ID; getUserRealId strips it before the value is shown
     * or stored in mRuningList.
     */
    private String destID;
    private String destID1;
    private String destID2;
    private String destID3;
    private String type1 = null;
    private String ssrc1 = null;
    private String name1 = null;
    private String type2 = null;
    private String ssrc2 = null;
    private String name2 = null;
    private String type3 = null;
    private String ssrc3 = null;
    private String name3 = null;
    /**
     * Reload counters per slot: reconnectCount counts reloads after the retryable error codes, and
     * bufferReconnectCount counts reloads when a buffering update arrives while nothing plays
     * (mobile only).
     */
    private int reconnectCount = 0;
    private int bufferReconnectCount = 0;
    private int reconnectCount1 = 0;
    private int bufferReconnectCount1 = 0;
    private int reconnectCount2 = 0;
    private int bufferReconnectCount2 = 0;
    private int reconnectCount3 = 0;
    private int bufferReconnectCount3 = 0;
    /**
     * Retry counters for the per-slot stop request. They are never reset, so retries are counted
     * across all exit presses of this activity instance.
     */
    private int gbExitCount = 0;
    private int gbExitCount1 = 0;
    private int gbExitCount2 = 0;
    private int gbExitCount3 = 0;
    /**
     * Tracks which record command was sent last; it flips as soon as the command is sent, without
     * waiting for any reply.
     */
    private boolean isRecord = false;
    /**
     * Message 0 hides all four button bars and name labels. Touch listeners remove any pending
     * message 0 and post a new one 3000 ms later, so the controls vanish 3 s after the most recent
     * touch.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                bnLayout.setVisibility(View.GONE);
                bnLayout1.setVisibility(View.GONE);
                bnLayout2.setVisibility(View.GONE);
                bnLayout3.setVisibility(View.GONE);
                nameId.setVisibility(View.GONE);
                nameId1.setVisibility(View.GONE);
                nameId2.setVisibility(View.GONE);
                nameId3.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "SmartPlayerActivity onCreate");
        // Orientation, full-screen and keep-screen-on are set before setContentView so the first
        // layout pass already uses them.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_smart_player);
        Logger.i(TAG, "SmartPlayerActivity onCreate");
        // Published before any view lookup, so instance() returns this activity even if onCreate
        // later returns early on a bad URL.
        instance = this;
        // The application context is used for toasts and helper calls, including those made from
        // the network and player callbacks below.
        context = getApplicationContext();
        Toast.makeText(context, "请等待正在加载视频", Toast.LENGTH_SHORT).show();

        // Views grouped per slot: the videoMian containers and their separators (line is shown by
        // startToPlay and startToPlay1, line1 by startToPlay2 and startToPlay3) are hidden and
        // shown by the exit and enlarge handlers.
        line = findViewById(R.id.line);
        line1 = findViewById(R.id.line1);
        videoMian = findViewById(R.id.vedio_main);
        videoMian1 = findViewById(R.id.vedio_main1);
        videoMian2 = findViewById(R.id.vedio_main2);
        videoMian3 = findViewById(R.id.vedio_main3);

        backImage = (ImageView) findViewById(R.id.back);
        addImage = (ImageView) findViewById(R.id.add);
        roateLayout = (LinearLayout) findViewById(R.id.rotate_layout);
        roateLayout1 = (LinearLayout) findViewById(R.id.rotate_layout1);
        roateLayout2 = (LinearLayout) findViewById(R.id.rotate_layout2);
        roateLayout3 = (LinearLayout) findViewById(R.id.rotate_layout3);
        bnLayout = (LinearLayout) findViewById(R.id.button_layout);
        bnLayout1 = (LinearLayout) findViewById(R.id.button_layout1);
        bnLayout2 = (LinearLayout) findViewById(R.id.button_layout2);
        bnLayout3 = (LinearLayout) findViewById(R.id.button_layout3);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The add button opens the selection screen for another stream. Its enabled state is
        // refreshed in onResume from the number of selected entries.
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent monitorIntent = new Intent(SmartPlayerActivity.this, VideoMonitorTabActivity.class);
                startActivity(monitorIntent);
            }
        });

        nameId = (TextView) findViewById(R.id.id_name);
        nameId1 = (TextView) findViewById(R.id.id_name1);
        nameId2 = (TextView) findViewById(R.id.id_name2);
        nameId3 = (TextView) findViewById(R.id.id_name3);
        fullScreenText = (TextView) findViewById(R.id.btn_full_screen_text);
        fullScreenText1 = (TextView) findViewById(R.id.btn_full_screen_text1);
        fullScreenText2 = (TextView) findViewById(R.id.btn_full_screen_text2);
        fullScreenText3 = (TextView) findViewById(R.id.btn_full_screen_text3);

        // Slot selection takes the first slot whose running flag is false. In onCreate all four
        // flags are still false, so this branch always fills slot 0 and the other branches matter
        // only in onNewIntent.
        if (getIntent() != null) {
            if (!isRuning){
                type = getIntent().getStringExtra("type");

                // Without a URL the method toasts and returns, so none of the listeners, buttons
                // or players below are set up.
                if (TextUtils.isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(this, getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl = getIntent().getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl:" + playbackUrl);
                // With an empty type the stream is identified by "dstID"; with type "1" by "ssrc".
                // Only one of destID and ssrc is filled, and a type "1" slot gets no destID.
                if (TextUtils.isEmpty(type)) {
                    destID = getIntent().getStringExtra("dstID");
                }else{
                    if ("1".equals(type)){
                        ssrc = getIntent().getStringExtra("ssrc");
                    }
                }
                // The label text is the looked-up user name followed by the ID with the company
                // prefix removed. Both helpers return null for a null ID.
                name = getUserNameById(destID);
                nameId.setText(name + " "+getUserRealId(destID));
                Logger.i(TAG, "SmartPlayerActivity destID:" + destID);
                Logger.i(TAG, "SmartPlayerActivity ssrc:" + ssrc);
                isRuning = true;
                // mRuningList holds stripped IDs of streams on screen; the contains check keeps
                // each ID at most once.
                if (!SPUtils.mRuningList.contains(getUserRealId(destID))){
                    SPUtils.mRuningList.add(getUserRealId(destID));
                }
            }else if (!isRuning1){
                type1 = getIntent().getStringExtra("type");

                if (TextUtils.isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(this,getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl1 = getIntent().getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl1:" + playbackUrl1);
                if (TextUtils.isEmpty(type1)) {
                    destID1 = getIntent().getStringExtra("dstID");
                }else{
                    if ("1".equals(type1)){
                        ssrc1 = getIntent().getStringExtra("ssrc");
                    }
                }
                name1 = getUserNameById(destID1);
                nameId1.setText(name1 + " "+getUserRealId(destID1));
                isRuning1 = true;
                if (!SPUtils.mRuningList.contains(getUserRealId(destID1))){
                    SPUtils.mRuningList.add(getUserRealId(destID1));
                }
            }else if (!isRuning2){
                type2 = getIntent().getStringExtra("type");

                if (TextUtils.isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(this, getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl2 = getIntent().getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl1:" + playbackUrl2);
                if (TextUtils.isEmpty(type2)) {
                    destID2 = getIntent().getStringExtra("dstID");
                }else{
                    if ("1".equals(type2)){
                        ssrc2 = getIntent().getStringExtra("ssrc");
                    }
                }
                name2 = getUserNameById(destID2);
                nameId2.setText(name2 + " "+getUserRealId(destID2));
                isRuning2 = true;
                if (!SPUtils.mRuningList.contains(getUserRealId(destID2))){
                    SPUtils.mRuningList.add(getUserRealId(destID2));
                }
            }else{
                type3 = getIntent().getStringExtra("type");

                if (TextUtils.isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(this, getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl3 = getIntent().getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl1:" + playbackUrl3);
                if (TextUtils.isEmpty(type3)) {
                    destID3 = getIntent().getStringExtra("dstID");
                }else{
                    if ("1".equals(type3)){
                        ssrc3 = getIntent().getStringExtra("ssrc");
                    }
                }
                name3 = getUserNameById(destID3);
                nameId3.setText(name3 + " "+getUserRealId(destID3));
                isRuning3 = true;
                if (!SPUtils.mRuningList.contains(getUserRealId(destID3))){
                    SPUtils.mRuningList.add(getUserRealId(destID3));
                }
            }
        }

        Logger.i(TAG, "SmartPlayerActivity ssrc:" + ssrc + " destID:" + destID  + " type:" + type);
        // The remote-close button appears only when HelpUtils.isPlayerMonitor() is true and slot 0
        // is not a type "1" stream. It acts only on slot 0's destID, and on success it finishes
        // the whole activity.
        if (HelpUtils.isPlayerMonitor() && !"1".equals(type)) {
            ImageButton closeRemoteIB = (ImageButton) findViewById(R.id.btn_stop);
            closeRemoteIB.setVisibility(View.VISIBLE);
            closeRemoteIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(destID)){
                        Toast.makeText(context, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
                    }else{
                        HelpUtils.speakText(context, "发送关闭监控指令", 4);
                        HelpUtils.closeClientRTMP(context, destID);
                        if(SPUtils.mRuningList.contains(getUserRealId(destID))){
                            SPUtils.mRuningList.remove(getUserRealId(destID));
                        }
                        finish();
                    }
                }
            });
        }

        // The record button is shown under the same rule with HelpUtils.isPlayerRecord(). Each
        // press alternates between the "DaVideoS" and "DaVideoE" remote commands for slot 0's
        // destID.
        if (HelpUtils.isPlayerRecord() && !"1".equals(type)) {
            ImageButton recordIB = (ImageButton) findViewById(R.id.btn_record);
            recordIB.setVisibility(View.VISIBLE);
            recordIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(destID)) {
                        Toast.makeText(context, "没有获取相关数据不能执行指令", Toast.LENGTH_LONG).show();
                    } else {
                        if (!isRecord) {
                            HelpUtils.speakText(context, "发送开启录像指令", 4);
                            HelpUtils.remoteControl(context, destID, "DaVideoS");
                            isRecord = true;
                        } else {
                            HelpUtils.speakText(context, "发送结束录像指令", 4);
                            HelpUtils.remoteControl(context, destID, "DaVideoE");
                            isRecord = false;
                        }
                    }
                }
            });
        }

        // Exit for slot 0. A type "1" stream is stopped through gb28181Stop, which finishes the
        // activity on success; with no ssrc it only toasts and finishes. Other streams are closed
        // locally, and the activity finishes once every slot is idle.
        exitBn = (ImageButton) findViewById(R.id.btn_exit);
        exitBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type)){
                    if (TextUtils.isEmpty(ssrc)){
                        Toast.makeText(SmartPlayerActivity.this.context, "国标标记符为空，不能正常关闭监控", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        gb28181Stop(ssrc);
                    }
                } else {
                    // On mobile the close command goes to the remote end only when destID is
                    // known. The operation log entry is written either way, and the local teardown
                    // below runs in both cases.
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID)){
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
                        }else{
                            HelpUtils.speakText(context, "发送关闭监控指令", 4);
                            HelpUtils.closeClientRTMP(context, destID);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    // removeAndResetPreference drops the entry from the selection list and
                    // broadcasts the change, then the stripped ID leaves mRuningList so the shared
                    // state matches the screen.
                    removeAndResetPreference(destID);
                    if(SPUtils.mRuningList.contains(getUserRealId(destID))){
                        SPUtils.mRuningList.remove(getUserRealId(destID));
                    }
                    // The flag is cleared before the checks below, so the "all idle" test and
                    // updateRaoteButton already see this slot as closed.
                    isRuning = false;
                    video.setVisibility(View.GONE);
                    videoMian.setVisibility(View.GONE);
                    if (!isRuning1){
                        line.setVisibility(View.GONE);
                    }
                    // If this was the last running slot the activity finishes; otherwise the
                    // rotate control is recomputed, which shows it when exactly one slot remains.
                    if (!isRuning && !isRuning1 && !isRuning2 && !isRuning3){
                        finish();
                    }else{
                        updateRaoteButton();
                    }
                }
            }
        });

        // Mute toggles slot 0's player between gain 1 and gain 0 on both channels. It does nothing
        // while the slot is not running.
        ImageButton volumeBn = (ImageButton) findViewById(R.id.btn_volume);
        volumeBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning){
                    if (isSilent){
                        FloatingPlayer.getInstance().getKSYTextureView().setVolume(1, 1);
                        isSilent = false;
                    }else{
                        FloatingPlayer.getInstance().getKSYTextureView().setVolume(0, 0);
                        isSilent = true;
                    }
                }
            }
        });

        // Rotate flips the requested orientation between portrait and landscape. Any other
        // requested value is left unchanged, and nothing happens while slot 0 is idle.
        roateBn = (ImageButton) findViewById(R.id.btn_rotate);
        roateBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning){
                    int ori = getRequestedOrientation();
                    if( ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if( ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });

        // Enlarge for slot 0. The first press hides line1 and slot 1's container. The second press
        // shows the containers of running slots 1 to 3 again, and line1 if slot 2 or 3 runs.
        fullScreenBn = (ImageButton) findViewById(R.id.btn_full_screen);
        fullScreenBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoFullScreen){
                    if (isRuning2){
                        videoMian2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning3){
                        videoMian3.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning1){
                        videoMian1.setVisibility(View.VISIBLE);
                    }
                    videoFullScreen = false;
                    fullScreenBn.setBackgroundResource(R.drawable.video_monitor_full_screen);
                    fullScreenText.setText(R.string.video_monitor_full_screen);
                }else{
                    if (isRuning){
                        line1.setVisibility(View.GONE);
                        videoMian1.setVisibility(View.GONE);
                        videoFullScreen = true;
                        fullScreenBn.setBackgroundResource(R.drawable.video_monitor_min);
                        fullScreenText.setText(R.string.video_monitor_min_screen);
                    }
                }
            }
        });

        // Call button for slot 0. If a call flag is set, decline() ends all calls. Otherwise, with
        // RECORD_AUDIO granted, it calls the own user ID and slot 0's destID, either as a temp
        // call when calling is enabled in settings or through choiceCloseCalls. Without the
        // permission it asks PhoneActivity to request it, if that activity exists.
        voiceCallBn = (ImageButton) findViewById(R.id.btn_voiceall);
        voiceCallBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceCall){
                    decline();
                }else{
                    // The permission is checked through the PackageManager for this package, so no
                    // runtime prompt is raised from this screen itself.
                    int permission = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
                    if (permission == PackageManager.PERMISSION_GRANTED){
                        voiceCall = true;
                        if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                            Logger.i(TAG, "memberList:"+destID);
                            ArrayList<String> memberList = new ArrayList<>();
                            memberList.add(SPUtils.getUserId(SmartPlayerActivity.this));
                            memberList.add(destID);
                            // The member list holds exactly two IDs: the own user ID first, then
                            // the remote destID.
                            PhoneUtils.startTempCall(memberList, "0");
                        } else {
                            PhonePreferences.instance();
                            SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                            PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID, "", false);
                        }
                    }else if (PhoneActivity.isInstanciated()) {
                        PhoneActivity.instance().checkAndRequestRecordAudioPermissionsForMapFragment();
                    }
                }
            }
        });

        // Exit for slot 1 follows slot 0's flow with the suffix-1 fields and gb28181Stop1.
        exitBn1 = (ImageButton) findViewById(R.id.btn_exit1);
        exitBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type1)){
                    if (TextUtils.isEmpty(ssrc1)){
                        Toast.makeText(SmartPlayerActivity.this.context, "国标标记符为空，不能正常关闭监控", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        gb28181Stop1(ssrc1);
                    }
                } else {
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID1)){
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
                        }else{
                            HelpUtils.speakText(context, "发送关闭监控指令", 4);
                            HelpUtils.closeClientRTMP(context, destID1);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    removeAndResetPreference(destID1);
                    if(SPUtils.mRuningList.contains(getUserRealId(destID1))){
                        SPUtils.mRuningList.remove(getUserRealId(destID1));
                    }
                    isRuning1 = false;
                    video1.setVisibility(View.GONE);
                    videoMian1.setVisibility(View.GONE);
                    // The line separator is hidden here only when slot 0 is also idle, since
                    // startToPlay and startToPlay1 both show it.
                    if (!isRuning){
                        line.setVisibility(View.GONE);
                    }
                    if (!isRuning && !isRuning1 && !isRuning2 && !isRuning3){
                        finish();
                    }else{
                        updateRaoteButton();
                    }
                }
            }
        });

        // Mute, rotate, enlarge and call for slot 1 mirror slot 0, gated by isRuning1 and acting
        // on FloatingPlayer1 and destID1.
        ImageButton volumeBn1 = (ImageButton) findViewById(R.id.btn_volume1);
        volumeBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning1){
                    if (isSilent1){
                        FloatingPlayer1.getInstance().getKSYTextureView().setVolume(1, 1);
                        isSilent1 = false;
                    }else{
                        FloatingPlayer1.getInstance().getKSYTextureView().setVolume(0, 0);
                        isSilent1 = true;
                    }
                }
            }
        });

        roateBn1 = (ImageButton) findViewById(R.id.btn_rotate1);
        roateBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning1){
                    int ori = getRequestedOrientation();
                    if( ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if( ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });

        // Enlarge for slot 1. The first press hides line1 and slot 0's container. The second press
        // shows the containers of running slots 2, 3 and 0 again.
        fullScreenBn1 = (ImageButton) findViewById(R.id.btn_full_screen1);
        fullScreenBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoFullScreen1){
                    if (isRuning2){
                        videoMian2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning3){
                        videoMian3.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning){
                        videoMian.setVisibility(View.VISIBLE);
                    }
                    videoFullScreen1 = false;
                    fullScreenBn1.setBackgroundResource(R.drawable.video_monitor_full_screen);
                    fullScreenText1.setText(R.string.video_monitor_full_screen);
                }else{
                    if (isRuning1){
                        line1.setVisibility(View.GONE);
                        videoMian.setVisibility(View.GONE);
                        videoFullScreen1 = true;
                        fullScreenBn1.setBackgroundResource(R.drawable.video_monitor_min);
                        fullScreenText1.setText(R.string.video_monitor_min_screen);
                    }
                }
            }
        });

        // Call for slot 1 uses destID1 as the remote member.
        voiceCallBn1 = (ImageButton) findViewById(R.id.btn_voiceall1);
        voiceCallBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceCall1){
                    decline();
                }else{
                    int permission = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
                    if (permission == PackageManager.PERMISSION_GRANTED){
                        voiceCall1 = true;
                        if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                            Logger.i(TAG, "memberList:"+destID1);
                            ArrayList<String> memberList = new ArrayList<>();
                            memberList.add(SPUtils.getUserId(SmartPlayerActivity.this));
                            memberList.add(destID1);
                            PhoneUtils.startTempCall(memberList, "0");
                        } else {
                            PhonePreferences.instance();
                            SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                            PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID1, "", false);
                        }
                    }else if (PhoneActivity.isInstanciated()) {
                        PhoneActivity.instance().checkAndRequestRecordAudioPermissionsForMapFragment();
                    }
                }
            }
        });

        // Exit for slot 2, using type2, ssrc2, destID2 and gb28181Stop2.
        exitBn2 = (ImageButton) findViewById(R.id.btn_exit2);
        exitBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type2)){
                    if (TextUtils.isEmpty(ssrc2)){
                        Toast.makeText(SmartPlayerActivity.this.context, "国标标记符为空，不能正常关闭监控", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        gb28181Stop2(ssrc2);
                    }
                } else {
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID2)){
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
                        }else{
                            HelpUtils.speakText(context, "发送关闭监控指令", 4);
                            HelpUtils.closeClientRTMP(context, destID2);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    removeAndResetPreference(destID2);
                    if(SPUtils.mRuningList.contains(getUserRealId(destID2))){
                        SPUtils.mRuningList.remove(getUserRealId(destID2));
                    }
                    isRuning2 = false;
                    video2.setVisibility(View.GONE);
                    videoMian2.setVisibility(View.GONE);
                    // line1 is shared by slots 2 and 3, so it is hidden only when slot 3 is also
                    // idle.
                    if (!isRuning3){
                        line1.setVisibility(View.GONE);
                    }
                    if (!isRuning && !isRuning1 && !isRuning2 && !isRuning3){
                        finish();
                    }else{
                        updateRaoteButton();
                    }
                }
            }
        });

        // Mute and rotate for slot 2 mirror slot 0, acting on FloatingPlayer2 while isRuning2
        // holds.
        ImageButton volumeBn2 = (ImageButton) findViewById(R.id.btn_volume2);
        volumeBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning2){
                    if (isSilent2){
                        FloatingPlayer2.getInstance().getKSYTextureView().setVolume(1, 1);
                        isSilent2 = false;
                    }else{
                        FloatingPlayer2.getInstance().getKSYTextureView().setVolume(0, 0);
                        isSilent2 = true;
                    }
                }
            }
        });

        roateBn2 = (ImageButton) findViewById(R.id.btn_rotate2);
        roateBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning2){
                    int ori = getRequestedOrientation();
                    if( ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if( ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });

        // Enlarge for slot 2. The first press hides line and slot 3's container. The second press
        // shows running slots 1, 3 and 0 again, each with its separator.
        fullScreenBn2 = (ImageButton) findViewById(R.id.btn_full_screen2);
        fullScreenBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "fullScreenBn2  onClick:videoFullScreen2 "+videoFullScreen2+"isRuning "+isRuning + " isRuning1 "+isRuning1+" isRuning2 "+isRuning2+" 3 = "+isRuning3);
                if (videoFullScreen2){
                    if (isRuning1){
                        videoMian1.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    if (isRuning3){
                        videoMian3.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning){
                        videoMian.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    fullScreenBn2.setBackgroundResource(R.drawable.video_monitor_full_screen);
                    fullScreenText2.setText(R.string.video_monitor_full_screen);
                    videoFullScreen2 = false;
                }else{
                    if (isRuning2){
                        line.setVisibility(View.GONE);
                        videoMian3.setVisibility(View.GONE);
                        videoFullScreen2 = true;
                        fullScreenBn2.setBackgroundResource(R.drawable.video_monitor_min);
                        fullScreenText2.setText(R.string.video_monitor_min_screen);
                    }
                }
            }
        });

        // Call for slot 2 uses destID2 as the remote member.
        voiceCallBn2 = (ImageButton) findViewById(R.id.btn_voiceall2);
        voiceCallBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceCall2){
                    decline();
                }else{
                    int permission = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
                    if (permission == PackageManager.PERMISSION_GRANTED){
                        voiceCall2 = true;
                        if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                            Logger.i(TAG, "memberList:"+destID2);
                            ArrayList<String> memberList = new ArrayList<>();
                            memberList.add(SPUtils.getUserId(SmartPlayerActivity.this));
                            memberList.add(destID2);
                            PhoneUtils.startTempCall(memberList, "0");
                        } else {
                            PhonePreferences.instance();
                            SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                            PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID2, "", true);
                        }
                    }else if (PhoneActivity.isInstanciated()) {
                        PhoneActivity.instance().checkAndRequestRecordAudioPermissionsForMapFragment();
                    }
                }
            }
        });

        // Exit for slot 3, using type3, ssrc3, destID3 and gb28181Stop3. It hides line1 only when
        // slot 2 is idle.
        exitBn3 = (ImageButton) findViewById(R.id.btn_exit3);
        exitBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type3)){
                    if (TextUtils.isEmpty(ssrc3)){
                        Toast.makeText(SmartPlayerActivity.this.context, "国标标记符为空，不能正常关闭监控", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        gb28181Stop3(ssrc3);
                    }
                } else {
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID3)){
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
                        }else{
                            HelpUtils.speakText(context, "发送关闭监控指令", 4);
                            HelpUtils.closeClientRTMP(context, destID3);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    removeAndResetPreference(destID3);
                    if(SPUtils.mRuningList.contains(getUserRealId(destID3))){
                        SPUtils.mRuningList.remove(getUserRealId(destID3));
                    }
                    isRuning3 = false;
                    video3.setVisibility(View.GONE);
                    videoMian3.setVisibility(View.GONE);
                    if (!isRuning2){
                        line1.setVisibility(View.GONE);
                    }
                    if (!isRuning && !isRuning1 && !isRuning2 && !isRuning3){
                        finish();
                    }else{
                        updateRaoteButton();
                    }
                }
            }
        });

        // Mute and rotate for slot 3 mirror slot 0, acting on FloatingPlayer3 while isRuning3
        // holds.
        ImageButton volumeBn3 = (ImageButton) findViewById(R.id.btn_volume3);
        volumeBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning3){
                    if (isSilent3){
                        FloatingPlayer3.getInstance().getKSYTextureView().setVolume(1, 1);
                        isSilent3 = false;
                    }else{
                        FloatingPlayer3.getInstance().getKSYTextureView().setVolume(0, 0);
                        isSilent3 = true;
                    }
                }
            }
        });

        roateBn3 = (ImageButton) findViewById(R.id.btn_rotate3);
        roateBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRuning3){
                    int ori = getRequestedOrientation();
                    if( ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if( ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });

        // Enlarge for slot 3. The first press hides line and slot 2's container. The second press
        // shows running slots 1, 2 and 0 again.
        fullScreenBn3 = (ImageButton) findViewById(R.id.btn_full_screen3);
        fullScreenBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "fullScreenBn3  onClick:fullScreenBn3 "+videoFullScreen3+"isRuning "+isRuning + " isRuning1 "+isRuning1+" isRuning2 "+isRuning2+" 3 = "+isRuning3);
                if (videoFullScreen3){
                    if (isRuning1){
                        videoMian1.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    if (isRuning2){
                        videoMian2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning){
                        videoMian.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    fullScreenBn3.setBackgroundResource(R.drawable.video_monitor_full_screen);
                    fullScreenText3.setText(R.string.video_monitor_full_screen);
                    videoFullScreen3 = false;
                }else{
                    if (isRuning3){
                        line.setVisibility(View.GONE);
                        videoMian2.setVisibility(View.GONE);
                        videoFullScreen3 = true;
                        fullScreenBn3.setBackgroundResource(R.drawable.video_monitor_min);
                        fullScreenText3.setText(R.string.video_monitor_min_screen);
                    }
                }
            }
        });

        // Call for slot 3 uses destID3 as the remote member.
        voiceCallBn3 = (ImageButton) findViewById(R.id.btn_voiceall3);
        voiceCallBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceCall3){
                    decline();
                }else{
                    int permission = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
                    if (permission == PackageManager.PERMISSION_GRANTED){
                        voiceCall3 = true;
                        if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                            Logger.i(TAG, "memberList:"+destID3);
                            ArrayList<String> memberList = new ArrayList<>();
                            memberList.add(SPUtils.getUserId(SmartPlayerActivity.this));
                            memberList.add(destID3);
                            PhoneUtils.startTempCall(memberList, "0");
                        } else {
                            PhonePreferences.instance();
                            SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                            PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID3, "", false);
                        }
                    }else if (PhoneActivity.isInstanciated()) {
                        PhoneActivity.instance().checkAndRequestRecordAudioPermissionsForMapFragment();
                    }
                }
            }
        });

        // The containers are looked up before startToPlay, which adds slot 0's texture view to
        // video. The button listeners above only touch them later, on clicks.
        video = (RelativeLayout) findViewById(R.id.video_view);
        video1 = (RelativeLayout) findViewById(R.id.video_view1);
        video2 = (RelativeLayout) findViewById(R.id.video_view2);
        video3 = (RelativeLayout) findViewById(R.id.video_view3);

        // Only slot 0 is started because onCreate always fills slot 0. The rotate control is then
        // computed, and with one slot running it shows slot 0's.
        startToPlay();
        updateRaoteButton();
    }

    /**
     * Each further intent is parsed with the same first-free-slot rule as onCreate, placing a new
     * stream beside those already playing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG, "SmartPlayerActivity onNewIntent");
        boolean wasRuning = isRuning;
        boolean wasRuning1 = isRuning1;
        boolean wasRuning2 = isRuning2;
        // With all four slots busy, this intent refills slot 3, so slot 3 starts again.
        boolean wasRuning3 = isRuning3 && !(isRuning && isRuning1 && isRuning2);
        // An empty URL returns before any player is started or the rotate control is recomputed.
        if (intent != null) {
            if (!isRuning){
                type = intent.getStringExtra("type");

                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(this,getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl = intent.getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl:" + playbackUrl);
                if (TextUtils.isEmpty(type)) {
                    destID = intent.getStringExtra("dstID");
                }else{
                    if ("1".equals(type)){
                        ssrc = intent.getStringExtra("ssrc");
                    }
                }
                name = getUserNameById(destID);
                nameId.setText(name + " "+getUserRealId(destID));
                isRuning = true;
                if (!SPUtils.mRuningList.contains(getUserRealId(destID))){
                    SPUtils.mRuningList.add(getUserRealId(destID));
                }
            }else if (!isRuning1){
                type1 = intent.getStringExtra("type");

                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(this, getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl1 = intent.getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl1:" + playbackUrl1);
                if (TextUtils.isEmpty(type1)) {
                    destID1 = intent.getStringExtra("dstID");
                }else{
                    if ("1".equals(type1)){
                        ssrc1 = intent.getStringExtra("ssrc");
                    }
                }
                name1 = getUserNameById(destID1);
                nameId1.setText(name1 + " "+getUserRealId(destID1));
                isRuning1 = true;
                if (!SPUtils.mRuningList.contains(getUserRealId(destID1))){
                    SPUtils.mRuningList.add(getUserRealId(destID1));
                }
            }else if (!isRuning2){
                type2 = intent.getStringExtra("type");

                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(this,getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl2 = intent.getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl1:" + playbackUrl2);
                if (TextUtils.isEmpty(type2)) {
                    destID2 = intent.getStringExtra("dstID");
                }else{
                    if ("1".equals(type2)){
                        ssrc2 = intent.getStringExtra("ssrc");
                    }
                }
                name2 = getUserNameById(destID2);
                nameId2.setText(name2 + " "+getUserRealId(destID2));
                isRuning2 = true;
                if (!SPUtils.mRuningList.contains(getUserRealId(destID2))){
                    SPUtils.mRuningList.add(getUserRealId(destID2));
                }
            }else{
                type3 = intent.getStringExtra("type");

                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(this,getString(R.string.monitor_play_url_error), Toast.LENGTH_LONG).show();
                    return;
                }
                playbackUrl3 = intent.getStringExtra("rtmpurl");
                Logger.i(TAG, "SmartPlayerActivity playbackUrl1:" + playbackUrl3);
                if (TextUtils.isEmpty(type3)) {
                    destID3 = intent.getStringExtra("dstID");
                }else{
                    if ("1".equals(type3)){
                        ssrc3 = intent.getStringExtra("ssrc");
                    }
                }
                name3 = getUserNameById(destID3);
                nameId3.setText(name3 + " "+getUserRealId(destID3));
                isRuning3 = true;
                if (!SPUtils.mRuningList.contains(getUserRealId(destID3))){
                    SPUtils.mRuningList.add(getUserRealId(destID3));
                }
            }
        }

        // startToPlayN runs for the slot whose flag was set by this parsing.
        if (isRuning && !wasRuning)
        startToPlay();

        if (isRuning1 && !wasRuning1)
        startToPlay1();

        if (isRuning2 && !wasRuning2)
        startToPlay2();

        if (isRuning3 && !wasRuning3)
        startToPlay3();

        // Recomputed after the new slot is flagged, so a second running stream hides the
        // single-stream rotate control.
        updateRaoteButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "SmartPlayerActivity onResume");
        // The add button is refreshed here because selections may have changed while another
        // screen was in front.
        updateAddButton();
        // Utils.isVideoMonitorShowing is true only between onResume and onPause of this screen.
        Utils.isVideoMonitorShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.isVideoMonitorShowing = false;
    }

    @Override
    protected void onDestroy() {
        // All four players are destroyed whether or not their slot ever ran. This is the cleanup
        // path for every finish() call in this class.
        FloatingPlayer.getInstance().destroy();
        FloatingPlayer1.getInstance().destroy();
        FloatingPlayer2.getInstance().destroy();
        FloatingPlayer3.getInstance().destroy();
        // The stored selection string is cleared before super.onDestroy; mRuningList and the
        // selection entries are cleared after it, so a later launch starts with empty shared
        // state.
        SPUtils.setVlaueVideoMonitorSelect(this, "");
        super.onDestroy();
        Logger.i(TAG, "SmartPlayerActivity onDestroy");
        SPUtils.mRuningList.clear();
        SPUtils.clearSelectEntries();
    }

    /**
     * Starts slot 0. It shows its separator and container, initializes the player with the
     * application context and adds the texture view. It then installs the touch handler and player
     * listeners, applies playback settings, and finally sets the source and calls prepareAsync.
     * Playback begins only in mOnPreparedListener.
     */
    private void startToPlay() {
        Logger.i(TAG, "SmartPlayerActivity " + "视频加载开始了");
        line.setVisibility(View.VISIBLE);
        videoMian.setVisibility(View.VISIBLE);
        video.setVisibility(View.VISIBLE);
        FloatingPlayer.getInstance().init(context);
        video.addView(FloatingPlayer.getInstance().getKSYTextureView());
        // Touching slot 0 shows only its button bar and name label, hiding the other slots', then
        // restarts the 3 s hide timer. Returning false leaves the event unconsumed.
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG, "SmartPlayerActivity video onTouch event = " + event.getAction());
                bnLayout.setVisibility(View.VISIBLE);
                bnLayout1.setVisibility(View.GONE);
                bnLayout2.setVisibility(View.GONE);
                bnLayout3.setVisibility(View.GONE);
                nameId.setVisibility(View.VISIBLE);
                nameId1.setVisibility(View.GONE);
                nameId2.setVisibility(View.GONE);
                nameId3.setVisibility(View.GONE);
                // Removing a pending message 0 before posting a new one means a burst of touches
                // keeps one timer, measured from the last touch.
                if (mHandler.hasMessages(0)) {
                    mHandler.removeMessages(0);
                }
                mHandler.sendEmptyMessageDelayed(0, 3000);
                return false;
            }
        });
        // 注册SDK消息监听器
        FloatingPlayer.getInstance().getKSYTextureView().setOnPreparedListener(mOnPreparedListener);
        // Listeners are registered before prepareAsync, so the prepared, error and buffering
        // callbacks of this preparation reach this activity.
        FloatingPlayer.getInstance().getKSYTextureView().setOnErrorListener(mOnErrorListener);
        FloatingPlayer.getInstance().getKSYTextureView().setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        FloatingPlayer.getInstance().getKSYTextureView().setOnCompletionListener(mOnCompletionListener);
        FloatingPlayer.getInstance().getKSYTextureView().setOnInfoListener(mOnInfoListener);

        // 播放参数设置
        FloatingPlayer.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);//0是关闭//范围从0到1.0
        // Matches the mute flag to the full volume set just above, so the first mute press
        // silences the stream.
        isSilent = false;
        FloatingPlayer.getInstance().getKSYTextureView().setBufferTimeMax(1.2f);//缓冲最多可达1.2s
        FloatingPlayer.getInstance().getKSYTextureView().setBufferSize(1);//缓冲区位1
        // Both timeout arguments are 10.
        FloatingPlayer.getInstance().getKSYTextureView().setTimeout(10, 10);//10秒超时

        FloatingPlayer.getInstance().getKSYTextureView().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);//自动选择硬件或软件解码

        // 准备播放
        try {
            // If setDataSource throws IOException, the trace is printed and prepareAsync is
            // skipped, leaving the slot's container visible without a stream.
            FloatingPlayer.getInstance().getKSYTextureView().setDataSource(playbackUrl);
            FloatingPlayer.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频加载成功监听
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        // On preparation the player sets scaling mode 2 and starts at once. This is the only place
        // slot 0's playback is started.
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer.getInstance().getKSYTextureView().setVideoScalingMode(2);
            FloatingPlayer.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Errors -1004 and -10004 are retried by reloading the same URL. Error -10002 on mobile
     * destroys the player, broadcasts the resend action and finishes; elsewhere it ends playback.
     * Every other code toasts and ends playback. The listener always returns false.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener(){
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            Logger.i(TAG, "SmartPlayerActivity onError i:" + i + " i1" + i1);
            switch (i) {
                case -1004:
                case -10004:
                    // Trace: errors one to four arrive with counts 0 to 3 and only reload. On the
                    // fifth, count 4 exceeds 3, so the count is reset, the failure toast shows and
                    // videoPlayEnd finishes the activity. The retry toast, the increment and the
                    // reload below are skipped in that call.
                    if (reconnectCount > 3) {
                        reconnectCount = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及对端是否还在推流，错误码:"+ i, Toast.LENGTH_SHORT).show();
                        videoPlayEnd();
                        break;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "网络不好或对端已关闭重试中，错误码:" + i, Toast.LENGTH_SHORT).show();
                    reconnectCount++;
                    FloatingPlayer.getInstance().getKSYTextureView().reload(playbackUrl,true/*如果切换成其他串流，则传true*/);
                    break;
                case -10002:
                    // The operation log, destroy, resend broadcast and finish run only on mobile
                    // devices; other devices go through videoPlayEnd, which also finishes.
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        //下面4行是手机端重启监控代码
                        if (FloatingPlayer.getInstance().getKSYTextureView() != null){
                            FloatingPlayer.getInstance().destroy();
                        }
                        // The broadcast has only an action and no extras, so a receiver cannot
                        // tell which stream asked for a restart.
                        Intent intent = new Intent();
                        intent.setAction("hisense.phone.monitor.resend");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        videoPlayEnd();
                    }
                    break;
                default:
                    Toast.makeText(SmartPlayerActivity.this.context, "播放器连接服务失败，错误码:" + i, Toast.LENGTH_SHORT).show();
                    videoPlayEnd();
                    break;
            }
            return false;
        }
    };

    /**
     * Buffering updates are watched for a stalled player. On mobile each update while not playing
     * reloads the URL and speaks a wait prompt, with the same over-3 rule on bufferReconnectCount
     * as the error path. On other devices a single update while not playing ends playback.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener(){
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    // Updates one to four while stalled reload with counts 0 to 3. The fifth sees
                    // 4, resets the count, toasts and calls videoPlayEnd, and then returns
                    // without the reload below.
                    if (bufferReconnectCount > 3) {
                        bufferReconnectCount = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                        videoPlayEnd();
                        return;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "正在重连，请等待", Toast.LENGTH_SHORT).show();
                    HelpUtils.speakText(SmartPlayerActivity.this.context, "正在重连请等待", 4);
                    bufferReconnectCount++;
                    FloatingPlayer.getInstance().getKSYTextureView().reload(playbackUrl,true/*如果切换成其他串流，则传true*/);
                }
            }else{
                // The percentage and playing state are logged before the check, so each non-mobile
                // buffering update leaves a trace.
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + i + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd();
                }
            }
        }
    };

    /**
     * Completion is not handled; slot 0 ends only through error, buffering or user actions.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

        }
    };

    /**
     * Info events are only logged, and returning false leaves them unhandled.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener(){
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int info, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + info + " extra:" + extra);
            return false;
        }
    };

    /**
     * True once any onCreate has assigned the static field.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Returns the stored activity, or null before the first onCreate.
     */
    public static final SmartPlayerActivity instance() {
        if (instance != null)
            return instance;

        return null;
    }

    /**
     * Public entry for other components to close the screen; finish() leads to onDestroy, which
     * releases all players and shared state.
     */
    public void closeMonitorPlayer() {
        finish();
    }

    /**
     * Ends slot 0 by destroying its player when a texture view exists, then finishes the whole
     * activity, which stops every other slot through onDestroy.
     */
    private void videoPlayEnd() {
        if (FloatingPlayer.getInstance().getKSYTextureView() != null) {
            FloatingPlayer.getInstance().destroy();
        }
        finish();
    }

    /**
     * Sends the stop request for a type "1" slot. The map carries "ssrc", and the Retrofit
     * instance targets the IP and port from settings, with 10 as its third argument.
     */
    private void gb28181Stop(final String ssrc) {
        Map<String, String> map = new HashMap<>();
        map.put("ssrc", ssrc);
        Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getGBIp(ContextUtil.get()), SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        // The callback decides the outcome. HTTP 200 with a body whose code is "000" finishes the
        // activity. HTTP 200 with any other body code only toasts the server message and code, so
        // the activity stays open. A non-200 status, a missing body or a failed request goes to
        // the retry counter.
        HttpManager.gbStop(retrofit, map, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> result) {
                if (result.code() == 200 && result.body() != null){
                    if ("000".equals(result.body().getCode())) {
                        finish();
                    }else{
                        Toast.makeText(SmartPlayerActivity.this.context, result.body().getMsg() + "("+result.body().getCode()+")", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Retry trace: the first attempt fails at count 0 and bumps it to 1, retries
                    // fail at 1 and 2 and bump it to 3, and the fourth failure sees 3 > 2, toasts
                    // the HTTP message and code, and finishes. At most four requests are sent per
                    // exhausted cycle.
                    if (gbExitCount > 2) {
                        Toast.makeText(SmartPlayerActivity.this.context, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        gbExitCount++;
                        gb28181Stop(ssrc);
                    }
                }
            }

            @Override
            public void onReqFailed(String errString) {
                // Transport failures share the same counter and limit as bad HTTP responses, and
                // on the last one the error text is shown before finishing.
                if (gbExitCount > 2) {
                    Toast.makeText(SmartPlayerActivity.this.context, errString, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    gbExitCount++;
                    gb28181Stop(ssrc);
                }
            }
        });
    }

    /**
     * Starts slot 1 in the same order as startToPlay, showing the shared line separator and using
     * FloatingPlayer1, playbackUrl1 and the suffix-1 listeners. isSilent1 is not reset here.
     */
    private void startToPlay1() {
        Logger.i(TAG, "SmartPlayerActivity startToPlay1 " + "视频加载开始了");
        line.setVisibility(View.VISIBLE);
        videoMian1.setVisibility(View.VISIBLE);
        video1.setVisibility(View.VISIBLE);
        FloatingPlayer1.getInstance().init(context);
        video1.addView(FloatingPlayer1.getInstance().getKSYTextureView());
        video1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG, "SmartPlayerActivity video onTouch event = " + event.getAction());
                bnLayout.setVisibility(View.GONE);
                bnLayout1.setVisibility(View.VISIBLE);
                bnLayout2.setVisibility(View.GONE);
                bnLayout3.setVisibility(View.GONE);
                nameId.setVisibility(View.GONE);
                nameId1.setVisibility(View.VISIBLE);
                nameId2.setVisibility(View.GONE);
                nameId3.setVisibility(View.GONE);
                if (mHandler.hasMessages(0)) {
                    mHandler.removeMessages(0);
                }
                mHandler.sendEmptyMessageDelayed(0, 3000);
                return false;
            }
        });
        // 注册SDK消息监听器
        FloatingPlayer1.getInstance().getKSYTextureView().setOnPreparedListener(mOnPreparedListener1);
        FloatingPlayer1.getInstance().getKSYTextureView().setOnErrorListener(mOnErrorListener1);
        FloatingPlayer1.getInstance().getKSYTextureView().setOnBufferingUpdateListener(mOnBufferingUpdateListener1);
        FloatingPlayer1.getInstance().getKSYTextureView().setOnCompletionListener(mOnCompletionListener1);
        FloatingPlayer1.getInstance().getKSYTextureView().setOnInfoListener(mOnInfoListener1);

        // 播放参数设置
        FloatingPlayer1.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);//0是关闭//范围从0到1.0
        FloatingPlayer1.getInstance().getKSYTextureView().setBufferTimeMax(1.2f);//缓冲最多可达1.2s
        FloatingPlayer1.getInstance().getKSYTextureView().setBufferSize(1);//缓冲区位1
        FloatingPlayer1.getInstance().getKSYTextureView().setTimeout(10, 10);//10秒超时

        FloatingPlayer1.getInstance().getKSYTextureView().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);//自动选择硬件或软件解码

        // 准备播放
        try {
            FloatingPlayer1.getInstance().getKSYTextureView().setDataSource(playbackUrl1);
            FloatingPlayer1.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频加载成功监听
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener1 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer1.getInstance().getKSYTextureView().setVideoScalingMode(2);
            FloatingPlayer1.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Error handling for slot 1 mirrors slot 0 with reconnectCount1, playbackUrl1 and
     * videoPlayEnd1.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener1 = new IMediaPlayer.OnErrorListener(){
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            Logger.i(TAG, "SmartPlayerActivity onError i:" + i + " i1" + i1);
            switch (i) {
                case -1004:
                case -10004:
                    if (reconnectCount1 > 3) {
                        reconnectCount1 = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及对端是否还在推流，错误码:"+ i, Toast.LENGTH_SHORT).show();
                        videoPlayEnd1();
                        break;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "网络不好或对端已关闭重试中，错误码:" + i, Toast.LENGTH_SHORT).show();
                    reconnectCount1++;
                    FloatingPlayer1.getInstance().getKSYTextureView().reload(playbackUrl1,true/*如果切换成其他串流，则传true*/);
                    break;
                case -10002:
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        //下面4行是手机端重启监控代码
                        if (FloatingPlayer1.getInstance().getKSYTextureView() != null){
                            FloatingPlayer1.getInstance().destroy();
                        }
                        Intent intent = new Intent();
                        intent.setAction("hisense.phone.monitor.resend");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        videoPlayEnd1();
                    }
                    break;
                default:
                    Toast.makeText(SmartPlayerActivity.this.context, "播放器连接服务失败，错误码:" + i, Toast.LENGTH_SHORT).show();
                    videoPlayEnd1();
                    break;
            }
            return false;
        }
    };

    /**
     * Stall handling for slot 1 mirrors slot 0 with bufferReconnectCount1 and playbackUrl1.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener1 = new IMediaPlayer.OnBufferingUpdateListener(){
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    if (bufferReconnectCount1 > 3) {
                        bufferReconnectCount1 = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                        videoPlayEnd1();
                        return;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "正在重连，请等待", Toast.LENGTH_SHORT).show();
                    HelpUtils.speakText(SmartPlayerActivity.this.context, "正在重连请等待", 4);
                    bufferReconnectCount1++;
                    FloatingPlayer1.getInstance().getKSYTextureView().reload(playbackUrl1,true/*如果切换成其他串流，则传true*/);
                }
            }else{
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + i + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd1();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener1 = new IMediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener1 = new IMediaPlayer.OnInfoListener(){
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int info, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + info + " extra:" + extra);
            return false;
        }
    };

    /**
     * Destroys slot 1's player and then finishes the whole activity, so ending one slot closes all
     * of them.
     */
    private void videoPlayEnd1() {
        if (FloatingPlayer1.getInstance().getKSYTextureView() != null) {
            FloatingPlayer1.getInstance().destroy();
        }
        finish();
    }

    /**
     * Stop request for slot 1: same flow and limits as gb28181Stop, sending ssrc1 and counting
     * with gbExitCount1.
     */
    private void gb28181Stop1(final String ssrc) {
        Map<String, String> map = new HashMap<>();
        map.put("ssrc", ssrc1);
        Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getGBIp(ContextUtil.get()), SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        HttpManager.gbStop(retrofit, map, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> result) {
                if (result.code() == 200 && result.body() != null){
                    if ("000".equals(result.body().getCode())) {
                        finish();
                    }else{
                        Toast.makeText(SmartPlayerActivity.this.context, result.body().getMsg() + "("+result.body().getCode()+")", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (gbExitCount1 > 2) {
                        Toast.makeText(SmartPlayerActivity.this.context, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        gbExitCount1++;
                        gb28181Stop1(ssrc1);
                    }
                }
            }

            @Override
            public void onReqFailed(String errString) {
                if (gbExitCount1 > 2) {
                    Toast.makeText(SmartPlayerActivity.this.context, errString, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    gbExitCount1++;
                    gb28181Stop1(ssrc1);
                }
            }
        });
    }

    /**
     * Starts slot 2 with the same sequence, showing line1, which it shares with slot 3.
     */
    private void startToPlay2() {
        Logger.i(TAG, "SmartPlayerActivity startToPlay2 " + "视频加载开始了");
        line1.setVisibility(View.VISIBLE);
        videoMian2.setVisibility(View.VISIBLE);
        video2.setVisibility(View.VISIBLE);
        FloatingPlayer2.getInstance().init(context);
        video2.addView(FloatingPlayer2.getInstance().getKSYTextureView());
        video2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG, "SmartPlayerActivity video onTouch event = " + event.getAction());
                bnLayout.setVisibility(View.GONE);
                bnLayout1.setVisibility(View.GONE);
                bnLayout2.setVisibility(View.VISIBLE);
                bnLayout3.setVisibility(View.GONE);
                nameId.setVisibility(View.GONE);
                nameId1.setVisibility(View.GONE);
                nameId2.setVisibility(View.VISIBLE);
                nameId3.setVisibility(View.GONE);
                if (mHandler.hasMessages(0)) {
                    mHandler.removeMessages(0);
                }
                mHandler.sendEmptyMessageDelayed(0, 3000);
                return false;
            }
        });
        // 注册SDK消息监听器
        FloatingPlayer2.getInstance().getKSYTextureView().setOnPreparedListener(mOnPreparedListener2);
        FloatingPlayer2.getInstance().getKSYTextureView().setOnErrorListener(mOnErrorListener2);
        FloatingPlayer2.getInstance().getKSYTextureView().setOnBufferingUpdateListener(mOnBufferingUpdateListener2);
        FloatingPlayer2.getInstance().getKSYTextureView().setOnCompletionListener(mOnCompletionListener2);
        FloatingPlayer2.getInstance().getKSYTextureView().setOnInfoListener(mOnInfoListener2);

        // 播放参数设置
        FloatingPlayer2.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);//0是关闭//范围从0到1.0
        FloatingPlayer2.getInstance().getKSYTextureView().setBufferTimeMax(1.2f);//缓冲最多可达1.2s
        FloatingPlayer2.getInstance().getKSYTextureView().setBufferSize(1);//缓冲区位1
        FloatingPlayer2.getInstance().getKSYTextureView().setTimeout(10, 10);//10秒超时

        FloatingPlayer2.getInstance().getKSYTextureView().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);//自动选择硬件或软件解码

        // 准备播放
        try {
            FloatingPlayer2.getInstance().getKSYTextureView().setDataSource(playbackUrl2);
            FloatingPlayer2.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频加载成功监听
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener2 = new IMediaPlayer.OnPreparedListener() {
        // Slots 2 and 3 set scaling mode 1 before starting, where slots 0 and 1 set 2.
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer2.getInstance().getKSYTextureView().setVideoScalingMode(1);
            FloatingPlayer2.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Error handling for slot 2 mirrors slot 0 with reconnectCount2, playbackUrl2 and
     * videoPlayEnd2.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener2 = new IMediaPlayer.OnErrorListener(){
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            Logger.i(TAG, "SmartPlayerActivity onError i:" + i + " i1" + i1);
            switch (i) {
                case -1004:
                case -10004:
                    if (reconnectCount2 > 3) {
                        reconnectCount2 = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及对端是否还在推流，错误码:"+ i, Toast.LENGTH_SHORT).show();
                        videoPlayEnd2();
                        break;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "网络不好或对端已关闭重试中，错误码:" + i, Toast.LENGTH_SHORT).show();
                    reconnectCount2++;
                    FloatingPlayer2.getInstance().getKSYTextureView().reload(playbackUrl2,true/*如果切换成其他串流，则传true*/);
                    break;
                case -10002:
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        //下面4行是手机端重启监控代码
                        if (FloatingPlayer2.getInstance().getKSYTextureView() != null){
                            FloatingPlayer2.getInstance().destroy();
                        }
                        Intent intent = new Intent();
                        intent.setAction("hisense.phone.monitor.resend");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        videoPlayEnd2();
                    }
                    break;
                default:
                    Toast.makeText(SmartPlayerActivity.this.context, "播放器连接服务失败，错误码:" + i, Toast.LENGTH_SHORT).show();
                    videoPlayEnd2();
                    break;
            }
            return false;
        }
    };

    /**
     * Stall handling for slot 2 mirrors slot 0 with bufferReconnectCount2.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener2 = new IMediaPlayer.OnBufferingUpdateListener(){
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    if (bufferReconnectCount2 > 3) {
                        bufferReconnectCount2 = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                        videoPlayEnd2();
                        return;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "正在重连，请等待", Toast.LENGTH_SHORT).show();
                    HelpUtils.speakText(SmartPlayerActivity.this.context, "正在重连请等待", 4);
                    bufferReconnectCount2++;
                    FloatingPlayer2.getInstance().getKSYTextureView().reload(playbackUrl2,true/*如果切换成其他串流，则传true*/);
                }
            }else{
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + i + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd2();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener2 = new IMediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener2 = new IMediaPlayer.OnInfoListener(){
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int info, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + info + " extra:" + extra);
            return false;
        }
    };

    /**
     * Destroys slot 2's player and finishes the activity.
     */
    private void videoPlayEnd2() {
        if (FloatingPlayer2.getInstance().getKSYTextureView() != null) {
            FloatingPlayer2.getInstance().destroy();
        }
        finish();
    }

    /**
     * Stop request for slot 2, sending ssrc2 and counting with gbExitCount2.
     */
    private void gb28181Stop2(final String ssrc) {
        Map<String, String> map = new HashMap<>();
        map.put("ssrc", ssrc2);
        Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getGBIp(ContextUtil.get()), SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        HttpManager.gbStop(retrofit, map, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> result) {
                if (result.code() == 200 && result.body() != null){
                    if ("000".equals(result.body().getCode())) {
                        finish();
                    }else{
                        Toast.makeText(SmartPlayerActivity.this.context, result.body().getMsg() + "("+result.body().getCode()+")", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (gbExitCount2 > 2) {
                        Toast.makeText(SmartPlayerActivity.this.context, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        gbExitCount2++;
                        gb28181Stop2(ssrc2);
                    }
                }
            }

            @Override
            public void onReqFailed(String errString) {
                if (gbExitCount2 > 2) {
                    Toast.makeText(SmartPlayerActivity.this.context, errString, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    gbExitCount2++;
                    gb28181Stop2(ssrc2);
                }
            }
        });
    }

    /**
     * Starts slot 3 with the same sequence, also showing line1.
     */
    private void startToPlay3() {
        Logger.i(TAG, "SmartPlayerActivity startToPlay1 " + "视频加载开始了");
        line1.setVisibility(View.VISIBLE);
        videoMian3.setVisibility(View.VISIBLE);
        video3.setVisibility(View.VISIBLE);
        FloatingPlayer3.getInstance().init(context);
        video3.addView(FloatingPlayer3.getInstance().getKSYTextureView());
        video3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG, "SmartPlayerActivity video onTouch event = " + event.getAction());
                bnLayout.setVisibility(View.GONE);
                bnLayout1.setVisibility(View.GONE);
                bnLayout2.setVisibility(View.GONE);
                bnLayout3.setVisibility(View.VISIBLE);
                nameId.setVisibility(View.GONE);
                nameId1.setVisibility(View.GONE);
                nameId2.setVisibility(View.GONE);
                nameId3.setVisibility(View.VISIBLE);
                if (mHandler.hasMessages(0)) {
                    mHandler.removeMessages(0);
                }
                mHandler.sendEmptyMessageDelayed(0, 3000);
                return false;
            }
        });
        // 注册SDK消息监听器
        FloatingPlayer3.getInstance().getKSYTextureView().setOnPreparedListener(mOnPreparedListener3);
        FloatingPlayer3.getInstance().getKSYTextureView().setOnErrorListener(mOnErrorListener3);
        FloatingPlayer3.getInstance().getKSYTextureView().setOnBufferingUpdateListener(mOnBufferingUpdateListener3);
        FloatingPlayer3.getInstance().getKSYTextureView().setOnCompletionListener(mOnCompletionListener3);
        FloatingPlayer3.getInstance().getKSYTextureView().setOnInfoListener(mOnInfoListener3);

        // 播放参数设置
        FloatingPlayer3.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);//0是关闭//范围从0到1.0
        FloatingPlayer3.getInstance().getKSYTextureView().setBufferTimeMax(1.2f);//缓冲最多可达1.2s
        FloatingPlayer3.getInstance().getKSYTextureView().setBufferSize(1);//缓冲区位1
        FloatingPlayer3.getInstance().getKSYTextureView().setTimeout(10, 10);//10秒超时

        FloatingPlayer3.getInstance().getKSYTextureView().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);//自动选择硬件或软件解码

        // 准备播放
        try {
            FloatingPlayer3.getInstance().getKSYTextureView().setDataSource(playbackUrl3);
            FloatingPlayer3.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频加载成功监听
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener3 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer3.getInstance().getKSYTextureView().setVideoScalingMode(1);
            FloatingPlayer3.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Error handling for slot 3 mirrors slot 0 with reconnectCount3, playbackUrl3 and
     * videoPlayEnd3.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener3 = new IMediaPlayer.OnErrorListener(){
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            Logger.i(TAG, "SmartPlayerActivity onError i:" + i + " i1" + i1);
            switch (i) {
                case -1004:
                case -10004:
                    if (reconnectCount3 > 3) {
                        reconnectCount3 = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及对端是否还在推流，错误码:"+ i, Toast.LENGTH_SHORT).show();
                        videoPlayEnd3();
                        break;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "网络不好或对端已关闭重试中，错误码:" + i, Toast.LENGTH_SHORT).show();
                    reconnectCount3++;
                    FloatingPlayer3.getInstance().getKSYTextureView().reload(playbackUrl3,true/*如果切换成其他串流，则传true*/);
                    break;
                case -10002:
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        //下面4行是手机端重启监控代码
                        if (FloatingPlayer3.getInstance().getKSYTextureView() != null){
                            FloatingPlayer3.getInstance().destroy();
                        }
                        Intent intent = new Intent();
                        intent.setAction("hisense.phone.monitor.resend");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        videoPlayEnd3();
                    }
                    break;
                default:
                    Toast.makeText(SmartPlayerActivity.this.context, "播放器连接服务失败，错误码:" + i, Toast.LENGTH_SHORT).show();
                    videoPlayEnd3();
                    break;
            }
            return false;
        }
    };

    /**
     * Stall handling for slot 3 mirrors slot 0 with bufferReconnectCount3.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener3 = new IMediaPlayer.OnBufferingUpdateListener(){
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    if (bufferReconnectCount3 > 3) {
                        bufferReconnectCount3 = 0;
                        Toast.makeText(SmartPlayerActivity.this.context, "重试失败，请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                        videoPlayEnd3();
                        return;
                    }
                    Toast.makeText(SmartPlayerActivity.this.context, "正在重连，请等待", Toast.LENGTH_SHORT).show();
                    HelpUtils.speakText(SmartPlayerActivity.this.context, "正在重连请等待", 4);
                    bufferReconnectCount3++;
                    FloatingPlayer3.getInstance().getKSYTextureView().reload(playbackUrl3,true/*如果切换成其他串流，则传true*/);
                }
            }else{
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + i + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd3();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener3 = new IMediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener3 = new IMediaPlayer.OnInfoListener(){
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int info, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + info + " extra:" + extra);
            return false;
        }
    };

    /**
     * Destroys slot 3's player and finishes the activity.
     */
    private void videoPlayEnd3() {
        if (FloatingPlayer3.getInstance().getKSYTextureView() != null) {
            FloatingPlayer3.getInstance().destroy();
        }
        finish();
    }

    /**
     * Stop request for slot 3, sending ssrc3 and counting with gbExitCount3.
     */
    private void gb28181Stop3(final String ssrc) {
        Map<String, String> map = new HashMap<>();
        map.put("ssrc", ssrc3);
        Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getGBIp(ContextUtil.get()), SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        HttpManager.gbStop(retrofit, map, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> result) {
                if (result.code() == 200 && result.body() != null){
                    if ("000".equals(result.body().getCode())) {
                        finish();
                    }else{
                        Toast.makeText(SmartPlayerActivity.this.context, result.body().getMsg() + "("+result.body().getCode()+")", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (gbExitCount3 > 2) {
                        Toast.makeText(SmartPlayerActivity.this.context, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        gbExitCount3++;
                        gb28181Stop3(ssrc3);
                    }
                }
            }

            @Override
            public void onReqFailed(String errString) {
                if (gbExitCount3 > 2) {
                    Toast.makeText(SmartPlayerActivity.this.context, errString, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    gbExitCount3++;
                    gb28181Stop3(ssrc3);
                }
            }
        });
    }

    /**
     * Parses the stored video-monitor selection string as a JSON array. Any exception while
     * reading or parsing yields null instead of propagating.
     */
    private JSONArray getCurrentSelectList() {
        try {
            String now = SPUtils.getVlaueVideoMonitorSelect(this);
            JSONArray json = new JSONArray(now);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes a leading company ID only. For example, with company ID "C1", "C1u7" becomes "u7"
     * and "C1uC1" becomes "uC1". A null input returns null without reading settings.
     */
    private String getUserRealId(String ssrcId) {
        if (ssrcId == null) {
            return null;
        }

        String companyId = SPUtils.getCompanyId(this);
        return ssrcId.startsWith(companyId) ? ssrcId.substring(companyId.length()) : ssrcId;
    }

    /**
     * Finds the display name by linear search of SPUtils.mSelectOnlineUserEntries, matching each
     * entry's getId() against the stripped ID. It returns null when the list is null or empty,
     * when no entry matches, or when any exception is raised during the search, since the catch
     * swallows it.
     */
    private String getUserNameById(String ssid) {
        String id = getUserRealId(ssid);
        try {
            if (SPUtils.mSelectOnlineUserEntries == null || SPUtils.mSelectOnlineUserEntries.size() <= 0) {
                return null;
            }

            CommonOnlineUser tmp = null;

            for (int i = 0; i < SPUtils.mSelectOnlineUserEntries.size(); i++) {
                tmp = SPUtils.mSelectOnlineUserEntries.get(i);

                if (tmp.getId().equals(id)) {
                    return tmp.getUserName();
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Removes the stripped ID from the shared selection entries, then broadcasts the remove-entry
     * action with no extras so listeners can refresh their lists.
     */
    private void removeAndResetPreference(String ssid) {
        Logger.i(TAG, "SmartPlayerActivity removeAndResetPreference ssid = " + ssid);
        String id = getUserRealId(ssid);
        Logger.i(TAG, "SmartPlayerActivity removeAndResetPreference id = " + id);
        SPUtils.removeSelectEntriesById(id);
        Intent intent = new Intent("com.bradalor.hailianphone.smartplay.removeEntry");
        sendBroadcast(intent);
    }

    /**
     * Back leaves directly only when no slot is running; otherwise a confirmation dialog handles
     * closing.
     */
    @Override
    public void onBackPressed() {
        if (!isRuning && !isRuning1 && !isRuning2 && !isRuning3){
            super.onBackPressed();
        }else {
            showCloseDialog();
        }
    }

    /**
     * The confirmation dialog's OK button clicks the exit button of each running slot in order 0
     * to 3. Each exit clears its own flag, and the last one to leave all slots idle calls finish.
     */
    private void showCloseDialog() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(this);

        builder.setTitle(R.string.video_monitor_dialog_title);
        builder.setMessage(R.string.video_monitor_dialog_summary);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each flag is read just before its click, so slots already closed by earlier
                // clicks in this handler are skipped.
                if (isRuning){
                    exitBn.performClick();
                }
                if (isRuning1){
                    exitBn1.performClick();
                }
                if (isRuning2){
                    exitBn2.performClick();
                }
                if (isRuning3){
                    exitBn3.performClick();
                }
            }
        });
        // Cancel does nothing, and with outside touches and back both disabled the dialog closes
        // only through its buttons.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        HmctAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Disables the add button once four or more entries are selected, one per slot. For example, 3
     * entries keep it enabled and 4 disable it.
     */
    private void updateAddButton() {
        if (SPUtils.mSelectOnlineUserEntries.size() >= 4) {
            addImage.setEnabled(false);
        } else {
            addImage.setEnabled(true);
        }
    }

    /**
     * First hides all four rotate controls, then shows one only when exactly one slot is running.
     * With two or more slots, or none, every rotate control stays hidden.
     */
    private void updateRaoteButton() {
        roateLayout.setVisibility(View.GONE);
        roateLayout1.setVisibility(View.GONE);
        roateLayout2.setVisibility(View.GONE);
        roateLayout3.setVisibility(View.GONE);
        if (isRuning && !isRuning1 && !isRuning2 && !isRuning3){
            roateLayout.setVisibility(View.VISIBLE);
        }else
        if (!isRuning && isRuning1 && !isRuning2 && !isRuning3){
            roateLayout1.setVisibility(View.VISIBLE);
        }else
        if (!isRuning && !isRuning1 && isRuning2 && !isRuning3){
            roateLayout2.setVisibility(View.VISIBLE);
        }else
        if (!isRuning && !isRuning1 && !isRuning2 && isRuning3){
            roateLayout3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the custom toast layout and centers it on screen with the given duration. The root
     * passed to inflate is looked up in this activity's view tree.
     */
    public void displayCustomToast(String text, int duration) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toastRoot));

        TextView toastText = (TextView)layout.findViewById(R.id.toastMessage);
        toastText.setText(text);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Ends calls for every slot at once. It resets the call-initiate-video preference, terminates
     * all calls through PhoneManager, then clears each set call flag and restores that slot's call
     * icon.
     */
    private void decline() {
        PhonePreferences.instance();
        SPUtils.setCallInitiateVideo(context, false);
        // All calls end here, not just the one started from the slot whose button was pressed,
        // which is why every flag is cleared below.
        PhoneManager.getInstance().terminateAllCall();

        if (voiceCall){
            voiceCall = false;
            voiceCallBn.setBackgroundResource(R.drawable.video_monitor_voice_call);
        }
        if (voiceCall1){
            voiceCall1 = false;
            voiceCallBn1.setBackgroundResource(R.drawable.video_monitor_voice_call);
        }
        if (voiceCall2){
            voiceCall2 = false;
            voiceCallBn2.setBackgroundResource(R.drawable.video_monitor_voice_call);
        }
        if (voiceCall3){
            voiceCall3 = false;
            voiceCallBn3.setBackgroundResource(R.drawable.video_monitor_voice_call);
        }
    }
}
