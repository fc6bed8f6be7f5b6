/*
 * Shows up to four live video streams side by side, one per slot numbered 0 to 3, each with its
 * own FloatingPlayer singleton, URL, ids, flags and button set. Each incoming intent fills the
 * first slot whose running flag is false: onCreate fills and starts slot 0, and onNewIntent fills
 * the next free slot and starts only that one. Stopping a slot either sends a remote stop through
 * HelpUtils or, for type "1" streams, an HTTP stop request with retries; the tile is then hidden
 * and the slot's id is removed from the shared SPUtils lists. When the last running slot ends, the
 * activity finishes, and onDestroy releases all four players and clears the shared lists. The
 * static instance lets other code find and close the running activity.
 */
package com.bradalor.hailianphone.monitorplayer.daniu;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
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
import com.bradalor.hmcttheme5.VisionUtils;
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

public class SmartPlayerActivity extends Activity{
    /**
     * Log tag built from "monitor-" and the simple class name; every Logger call in this class
     * uses it.
     */
    private final String TAG = "monitor-" + SmartPlayerActivity.class.getSimpleName();
    /**
     * Set in onCreate and returned by isInstanciated and instance(), so other code can reach the
     * live activity, for example to call closeMonitorPlayer.
     */
    private static SmartPlayerActivity instance;

    /**
     * The add icon opens VideoMonitorTabActivity; updateAddButton disables and dims it once
     * SPUtils.mRuningList holds four or more ids.
     */
    ImageView addImage;
    ImageView backImage;
    /**
     * Per-slot name labels showing "name realId". Tapping a tile toggles its own label, and the
     * mHandler timeout hides all four.
     */
    TextView nameId;
    TextView nameId1;
    TextView nameId2;
    TextView nameId3;
    /**
     * Slot 0 controls. The groups below with suffix 1, 2 and 3 are the same controls for the
     * matching slot, and each handler reads only that slot's fields.
     */
    ImageButton exitBn;
    ImageButton volumeBn;
    ImageButton rotateBn;
    ImageButton fullScreenBn;
    ImageButton voiceCallBn;
    /**
     * Holds the rotate button. updateRotateButton shows it only when this slot is the sole running
     * one, and the full-screen button shows it while this slot is enlarged.
     */
    LinearLayout rotateLayout;
    LinearLayout bnLayout;
    /**
     * Divider that startToPlay and startToPlay1 make visible; the exit paths hide it only when
     * neither slot 0 nor slot 1 is still running. line1 plays the same role for slots 2 and 3.
     */
    View line;
    /**
     * Outer tile for slot 0. It receives the touch listener from startToPlay, and the full-screen
     * and exit handlers hide or show it.
     */
    View videoMian;
    ImageButton exitBn1;
    ImageButton volumeBn1;
    ImageButton rotateBn1;
    ImageButton fullScreenBn1;
    ImageButton voiceCallBn1;
    LinearLayout rotateLayout1;
    LinearLayout bnLayout1;
    View line1;
    View videoMian1;
    ImageButton exitBn2;
    ImageButton volumeBn2;
    ImageButton rotateBn2;
    ImageButton fullScreenBn2;
    ImageButton voiceCallBn2;
    LinearLayout rotateLayout2;
    LinearLayout bnLayout2;
    ImageButton exitBn3;
    ImageButton volumeBn3;
    ImageButton rotateBn3;
    TextView fullScreenText;
    ImageButton fullScreenBn3;
    ImageButton voiceCallBn3;
    TextView fullScreenText1;
    TextView fullScreenText2;
    TextView fullScreenText3;

    LinearLayout rotateLayout3;
    LinearLayout bnLayout3;
    /**
     * Outer tiles for slots 2 and 3, handled the same way as videoMian and videoMian1.
     */
    View videoMian2, videoMian3;
    /**
     * Inner containers that startToPlay* fill with the player view; exit paths set them to GONE.
     */
    private RelativeLayout video, video1, video2, video3;
    /**
     * Stream URL per slot, taken from the "rtmpurl" extra. It is used for setDataSource and again
     * for reload when the error listener retries.
     */
    private String playbackUrl, playbackUrl1, playbackUrl2, playbackUrl3;
    /**
     * Empty or null means a plain stream addressed by destID. "1" means a stream stopped through
     * gb28181Stop using ssrc and deviceId, with the voice-call and remote-close or record controls
     * hidden. Any other value sets neither destID nor ssrc from the intent.
     */
    private String type = null;
    /**
     * Sent as the "ssrc" parameter of the HTTP stop request. When it is empty, exitBn shows a
     * toast and finishes instead of sending anything.
     */
    private String ssrc = null;
    /**
     * Remote ids per slot, taken from the "dstID" extra or filled by getUserNameByUri when the URL
     * matches a selected user. They may carry the company-id prefix, which getUserRealId strips
     * before the id is stored in mRuningList.
     */
    private String destID, destID1, destID2, destID3;
    /**
     * Display names resolved in onCreate or onNewIntent. They fall back to mUserName and finally
     * to "".
     */
    private String name, name1, name2, name3;
    private String deviceId = null;
    /**
     * Counts player reloads in mOnErrorListener. It is reset to 0 once the retry budget is spent.
     */
    private int reconnectCount = 0;
    private int bufferReconnectCount = 0;
    /**
     * Counts retries of gb28181Stop after a failed or non-200 response. At most three retries are
     * sent before the slot is ended locally.
     */
    private int gbExitCount = 0;

    /**
     * Slot 1 counterparts of type, ssrc, deviceId and the counters above; slots 2 and 3 follow the
     * same pattern.
     */
    private String type1 = null;
    private String ssrc1 = null;
    private String deviceId1 = null;
    private int reconnectCount1 = 0;
    private int bufferReconnectCount1 = 0;
    private int gbExitCount1 = 0;
    private String type2 = null;
    private String ssrc2 = null;
    private String deviceId2 = null;
    private int reconnectCount2 = 0;
    private int bufferReconnectCount2 = 0;
    private int gbExitCount2 = 0;
    private String type3 = null;
    private String ssrc3 = null;
    private String deviceId3 = null;
    private int reconnectCount3 = 0;
    private int bufferReconnectCount3 = 0;
    private int gbExitCount3 = 0;

    /**
     * isRuning marks slot 0 as occupied. It decides which slot the next intent fills, which tiles
     * and dividers stay visible, and when the last exit finishes the activity. isSilent starts
     * true because startToPlay always mutes the player.
     */
    boolean isRuning = false;
    boolean isSilent = true;
    boolean isRuning1 = false;
    boolean isSilent1 = true;
    boolean isRuning2 = false;
    boolean isSilent2 = true;
    boolean isRuning3 = false;
    boolean isSilent3 = true;
    /**
     * Set while that slot's full-screen button has enlarged it. Exit handlers check it so they can
     * leave full screen before hiding the tile.
     */
    boolean videoFullScreen = false;
    boolean videoFullScreen1 = false;
    boolean videoFullScreen2 = false;
    boolean videoFullScreen3 = false;
    /**
     * Chooses which of the two remote record commands the record button sends next for slot 0. It
     * flips after each send.
     */
    private boolean isRecord;
    /**
     * Voice-call button containers. Each is hidden when its slot's type is "1".
     */
    ViewGroup mLayoutVoiceCall, mLayoutVoiceCall1, mLayoutVoiceCall2, mLayoutVoiceCall3;
    /**
     * Set when a voice call is started from that slot's button. When any of these is true, a click
     * on that slot's button calls decline, which ends all calls and clears all four flags.
     */
    boolean voiceCall = false;
    boolean voiceCall1 = false;
    boolean voiceCall2 = false;
    boolean voiceCall3 = false;

    /**
     * Application context, used for toasts, HelpUtils calls and player init, so none of these hold
     * the activity itself.
     */
    private Context context;
    /**
     * Name from the "userName" extra. It is used only when the name looked up from the selected
     * users is empty or the string "null", and each onNewIntent overwrites it.
     */
    private String mUserName;
    /**
     * Whether a FloatView of type PTT is wanted. onResume and onPause show or hide it only when
     * mFloatView was actually created in onCreate.
     */
    private boolean mShowFloatPPTView = false;
    FloatView mFloatView;
    /**
     * Root layout whose left and right margins changeLayoutMargin switches between 60dp and 0.
     */
    private LinearLayout mParentLayout = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window starts in landscape, fullscreen and with the screen kept on; the rotate
        // buttons and onNewIntent change the orientation later.
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "SmartPlayerActivity onCreate");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_smart_player);
        // Stored before any early return below, so instance() already returns this activity even
        // when the intent has no URL.
        instance = this;
        context = getApplicationContext();
        // Toast asking the user to wait while the video loads; playback itself starts
        // asynchronously in startToPlay.
        Toast.makeText(context, "请等待正在加载视频", Toast.LENGTH_SHORT).show();
        line = findViewById(R.id.line);
        line1 = findViewById(R.id.line1);
        videoMian = findViewById(R.id.vedio_main);
        videoMian1 = findViewById(R.id.vedio_main1);
        videoMian2 = findViewById(R.id.vedio_main2);
        videoMian3 = findViewById(R.id.vedio_main3);
        backImage = (ImageView) findViewById(R.id.back);
        addImage = (ImageView) findViewById(R.id.add);
        rotateLayout = (LinearLayout) findViewById(R.id.rotate_layout);
        rotateLayout1 = (LinearLayout) findViewById(R.id.rotate_layout1);
        rotateLayout2 = (LinearLayout) findViewById(R.id.rotate_layout2);
        rotateLayout3 = (LinearLayout) findViewById(R.id.rotate_layout3);
        bnLayout = (LinearLayout) findViewById(R.id.button_layout);
        bnLayout1 = (LinearLayout) findViewById(R.id.button_layout1);
        bnLayout2 = (LinearLayout) findViewById(R.id.button_layout2);
        bnLayout3 = (LinearLayout) findViewById(R.id.button_layout3);
        // Back goes through onBackPressed, so a confirmation dialog appears while any slot is
        // still running.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens the monitor selection screen on top of this one; updateAddButton keeps this icon
        // disabled while four ids are running.
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartPlayerActivity.this,
                        VideoMonitorTabActivity.class);
                startActivity(intent);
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
        mParentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        // Fills the first free slot from the intent extras. On a freshly created activity all four
        // isRuning flags are still false, so the slot 0 branch is the one that runs here.
        if (getIntent() != null) {
            Logger.i(TAG, "onCreate isRuning:" + isRuning + ", isRuning1"
                    + isRuning1 + ", isRuning2" + isRuning2 + ", isRuning3"
                    + isRuning3);
            mUserName = getIntent().getStringExtra("userName");
            mShowFloatPPTView = getIntent().getBooleanExtra("showFloatPPTView", false);
            Logger.i(TAG, "SmartPlayerActivity mUserName:" + mUserName
                    + ", mShowFloatPPTView:" + mShowFloatPPTView);
            // A missing or empty "rtmpurl" shows an error toast and returns from onCreate. No
            // player starts and none of the slot buttons below get their listeners.
            if (!isRuning) {
                type = getIntent().getStringExtra("type");
                if (TextUtils
                        .isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    playbackUrl = getIntent().getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl:"
                            + playbackUrl);
                }
                // The extras read depend on type: empty reads "dstID", "1" reads "ssrc" and
                // "deviceId", and any other type reads neither.
                if (TextUtils.isEmpty(type)) {
                    destID = getIntent().getStringExtra("dstID");
                } else if ("1".equals(type)) {
                    ssrc = getIntent().getStringExtra("ssrc");
                    deviceId = getIntent().getStringExtra("deviceId");
                }
                // Without destID, the name comes from matching the URL against the selected users,
                // which also sets destID. With a destID, the name comes from looking up that id.
                if (destID == null) {
                    name = getUserNameByUri(playbackUrl, 0);
                } else {
                    name = getUserNameById(destID);
                }
                // Name fallback order: looked-up name, then mUserName, then "". The literal string
                // "null" counts as missing, the same as an empty name.
                if ((TextUtils.isEmpty(name) || name.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {
                    name = mUserName;
                }
                if (TextUtils.isEmpty(name) || name.equals("null")) {
                    name = "";
                }
                Logger.i(TAG, "SmartPlayerActivity name:" + name);
                // The label shows the name plus the id with the company prefix removed by
                // getUserRealId.
                nameId.setText(name + " " + getUserRealId(destID));
                Logger.i(TAG, "SmartPlayerActivity type:" + type);
                Logger.i(TAG, "SmartPlayerActivity ssrc:" + ssrc
                        + ",deviceId:" + deviceId);
                isRuning = true;
                Logger.i(TAG, "SmartPlayerActivity destID:" + destID
                        + "getUserRealId(destID)" + getUserRealId(destID));
                // mRuningList is shared through SPUtils and holds real ids without duplicates. Its
                // size drives the add-button limit of four and enables full screen at two or more.
                if (!SPUtils.mRuningList.contains(getUserRealId(destID))) {
                    SPUtils.mRuningList.add(getUserRealId(destID));
                }
            } else if (!isRuning1) {
                type1 = getIntent().getStringExtra("type");
                if (TextUtils
                        .isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    playbackUrl1 = getIntent().getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl1:"
                            + playbackUrl1);
                }
                if (TextUtils.isEmpty(type1)) {
                    destID1 = getIntent().getStringExtra("dstID");
                } else if ("1".equals(type1)) {
                    ssrc1 = getIntent().getStringExtra("ssrc");
                    deviceId1 = getIntent().getStringExtra("deviceId");
                }
                if (destID1 == null) {
                    name1 = getUserNameByUri(playbackUrl1, 1);
                } else {
                    name1 = getUserNameById(destID1);
                }

                if ((TextUtils.isEmpty(name1) || name1.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {
                    name1 = mUserName;
                }
                if (TextUtils.isEmpty(name1) || name1.equals("null")) {
                    name1 = "";
                }
                Logger.i(TAG, "SmartPlayerActivity name1:" + name1);
                nameId1.setText(name1 + " " + getUserRealId(destID1));
                isRuning1 = true;
                Logger.i(TAG, "SmartPlayerActivity destID1:" + destID1
                        + "getUserRealId(destID1)" + getUserRealId(destID1));
                if (!SPUtils.mRuningList.contains(getUserRealId(destID1))) {
                    SPUtils.mRuningList.add(getUserRealId(destID1));
                }
            } else if (!isRuning2) {
                type2 = getIntent().getStringExtra("type");
                if (TextUtils
                        .isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    playbackUrl2 = getIntent().getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl2:"
                            + playbackUrl2);
                }
                if (TextUtils.isEmpty(type2)) {
                    destID2 = getIntent().getStringExtra("dstID");
                } else if ("1".equals(type2)) {
                    ssrc2 = getIntent().getStringExtra("ssrc");
                    deviceId2 = getIntent().getStringExtra("deviceId");
                }
                if (destID2 == null) {
                    name2 = getUserNameByUri(playbackUrl2, 2);
                } else {
                    name2 = getUserNameById(destID2);
                }
                if ((TextUtils.isEmpty(name2) || name2.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {
                    name2 = mUserName;
                }
                if (TextUtils.isEmpty(name2) || name2.equals("null")) {
                    name2 = "";
                }
                Logger.i(TAG, "SmartPlayerActivity name2:" + name2);
                nameId2.setText(name2 + " " + getUserRealId(destID2));
                isRuning2 = true;
                Logger.i(TAG, "SmartPlayerActivity destID2:" + destID2
                        + "getUserRealId(destID2)" + getUserRealId(destID2));
                if (!SPUtils.mRuningList.contains(getUserRealId(destID2))) {
                    SPUtils.mRuningList.add(getUserRealId(destID2));
                }
            } else {
                type3 = getIntent().getStringExtra("type");
                if (TextUtils
                        .isEmpty(getIntent().getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    playbackUrl3 = getIntent().getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl3:"
                            + playbackUrl3);
                }
                if (TextUtils.isEmpty(type3)) {
                    destID3 = getIntent().getStringExtra("dstID");
                } else if ("1".equals(type3)) {
                    ssrc3 = getIntent().getStringExtra("ssrc");
                    deviceId3 = getIntent().getStringExtra("deviceId");
                }
                if (destID3 == null) {
                    name3 = getUserNameByUri(playbackUrl3, 3);
                } else {
                    name3 = getUserNameById(destID3);
                }
                if ((TextUtils.isEmpty(name3) || name3.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {
                    name3 = mUserName;
                }
                if (TextUtils.isEmpty(name3) || name3.equals("null")) {
                    name3 = "";
                }
                Logger.i(TAG, "SmartPlayerActivity name3:" + name3);
                nameId3.setText(name3 + " " + getUserRealId(destID3));
                isRuning3 = true;
                Logger.i(TAG, "SmartPlayerActivity destID3:" + destID3
                        + "getUserRealId(destID3)" + getUserRealId(destID3));
                if (!SPUtils.mRuningList.contains(getUserRealId(destID3))) {
                    SPUtils.mRuningList.add(getUserRealId(destID3));
                }
            }
        }
        Logger.i(TAG, "SmartPlayerActivity ssrc:" + ssrc + " destID:" + destID
                + " type:" + type);
        // The remote-close button exists only for slot 0, only when HelpUtils.isPlayerMonitor() is
        // true, and only for non-"1" types. Without destID it just shows a toast. With destID it
        // speaks a prompt, sends the stop for destID, drops the real id from mRuningList and
        // finishes the whole activity.
        if (HelpUtils.isPlayerMonitor() && !"1".equals(type)) {
            ImageButton closeRemoteIB = (ImageButton) findViewById(R.id.btn_stop);
            closeRemoteIB.setVisibility(View.VISIBLE);
            closeRemoteIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(destID)) {
                        Toast.makeText(context, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
                    } else {
                        HelpUtils.speakText(context, "发送关闭监控指令", HelpUtils.TTS_TYPE_CUSTOM);
                        HelpUtils.stopMonitorNVR(context, destID);
                        if (SPUtils.mRuningList.contains(getUserRealId(destID))) {
                            SPUtils.mRuningList.remove(getUserRealId(destID));
                        }
                        SmartPlayerActivity.this.finish();
                    }
                }
            });
        }
        // The record button also works on slot 0 only. Each click with a destID speaks a prompt
        // and sends either "DaVideoS" or "DaVideoE" through HelpUtils.remoteControl, alternating
        // with isRecord.
        if (HelpUtils.isPlayerRecord() && !"1".equals(type)) {
            ImageButton recordIB = (ImageButton) findViewById(R.id.btn_record);
            recordIB.setVisibility(View.VISIBLE);
            recordIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(destID)) {
                        Toast.makeText(context, "没有获取相关数据不能执行指令", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (!isRecord) {
                            HelpUtils.speakText(context, "发送开启录像指令", HelpUtils.TTS_TYPE_CUSTOM);
                            HelpUtils.remoteControl(context, destID, "DaVideoS");
                            isRecord = true;
                        } else {
                            HelpUtils.speakText(context, "发送结束录像指令", HelpUtils.TTS_TYPE_CUSTOM);
                            HelpUtils.remoteControl(context, destID, "DaVideoE");
                            isRecord = false;
                        }

                    }

                }
            });
        }
        // Exit for slot 0. Type "1" streams end only after the HTTP stop in gb28181Stop calls
        // videoPlayEnd; other streams are torn down right here.
        exitBn = (ImageButton) findViewById(R.id.btn_exit);
        exitBn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "exitBn onClick type = " + type + ", ssrc = " + ssrc);
                if ("1".equals(type)) {
                    // With no ssrc there is nothing to send, so the toast is followed by finishing
                    // the whole activity, not just this slot.
                    if (TextUtils.isEmpty(ssrc)) {
                        Toast.makeText(context, "国标标记符为空，不能正常关闭监控",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        gb28181Stop(ssrc, deviceId);
                    }
                } else {
                    // Only on mobile is a stop sent to destID and an operation log recorded. The
                    // spoken prompt is skipped when showCloseDialog already put this id into
                    // mClosingDestId and spoke once for all slots.
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID)) {
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (!SPUtils.mClosingDestId.contains(destID)) {
                                HelpUtils.speakText(context, "发送关闭监控指令", HelpUtils.TTS_TYPE_CUSTOM);
                            }
                            HelpUtils.stopMonitorNVR(context, destID);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(SmartPlayerActivity.this.context)
                                + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    // Clears this slot's selection entry and broadcasts the change before the
                    // local state is reset.
                    removeAndResetPreference(destID);
                    if (SPUtils.mRuningList.contains(getUserRealId(destID))) {
                        SPUtils.mRuningList.remove(getUserRealId(destID));
                    }
                    // Leaving full screen first restores the other running tiles; otherwise they
                    // would stay hidden after this tile disappears.
                    if (videoFullScreen) {
                        fullScreenBn.performClick();
                    }
                    isRuning = false;
                    video.setVisibility(View.GONE);
                    videoMian.setVisibility(View.GONE);
                    if (!isRuning1) {
                        line.setVisibility(View.GONE);
                    }
                    Logger.d(TAG, "exitBn onClick isRuning=" + isRuning
                            + ", isRuning1=" + isRuning1 + ", isRuning2="
                            + isRuning2 + ", isRuning3=" + isRuning3);
                    // With no other slot left the activity finishes. Otherwise updateButton
                    // recomputes rotate, full-screen and add states for the remaining slots.
                    if (!isRuning1 && !isRuning2 && !isRuning3) {
                        finish();
                    } else {
                        updateButton();
                    }
                }
            }
        });
        volumeBn = (ImageButton) findViewById(R.id.btn_volume);
        // isSilent is still true here, so the muted icon is shown until the first click.
        volumeBn.setImageDrawable(isSilent ? getDrawable(R.drawable.video_monitor_volume) : getDrawable(R.drawable.video_monitor_voice_on));
        volumeBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while slot 0 is not running. Otherwise each click flips the
                // player volume between 0 and 1 on both channels and swaps the icon.
                if (isRuning) {
                    if (isSilent) {
                        FloatingPlayer.getInstance().getKSYTextureView()
                                .setVolume(1.0f, 1.0f);
                        volumeBn.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
                        isSilent = false;
                    } else {
                        FloatingPlayer.getInstance().getKSYTextureView()
                                .setVolume(0.0f, 0.0f);
                        volumeBn.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
                        isSilent = true;
                    }
                }
            }
        });
        rotateBn = (ImageButton) findViewById(R.id.btn_rotate);
        rotateBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only portrait and landscape are toggled; any other requested orientation is left
                // as it is. Landscape adds 60dp side margins through changeLayoutMargin(0), and
                // portrait removes them.
                if (isRuning) {
                    int current = getRequestedOrientation();
                    if (current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        changeLayoutMargin(0);
                    } else if (current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        changeLayoutMargin(1);
                    }

                }
            }
        });
        fullScreenBn = (ImageButton) findViewById(R.id.btn_full_screen);
        fullScreenBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving full screen shows again every other running tile and line1 when slot 2
                // or 3 runs. Entering full screen, allowed only while slot 0 runs, hides line1 and
                // slot 1's tile and shows the rotate control.
                if (videoFullScreen) {
                    if (isRuning2) {
                        videoMian2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning3) {
                        videoMian3.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning1) {
                        videoMian1.setVisibility(View.VISIBLE);
                    }
                    videoFullScreen = false;
                    fullScreenBn.setImageDrawable(getDrawable(R.drawable.video_monitor_full_screen));
                    fullScreenText.setText(R.string.video_monitor_full_screen);
                    rotateLayout.setVisibility(View.GONE);
                } else if (isRuning) {
                    line1.setVisibility(View.GONE);
                    videoMian1.setVisibility(View.GONE);
                    videoFullScreen = true;
                    fullScreenBn.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
                    fullScreenText.setText(R.string.video_monitor_min_screen);
                    rotateLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mLayoutVoiceCall = (ViewGroup) findViewById(R.id.layout_voicecall);
        // Reads type as set above, so only slot 0's voice call can be hidden at this point.
        // onNewIntent hides the other layouts for later "1" streams.
        if ("1".equals(type)) {
            mLayoutVoiceCall.setVisibility(View.GONE);
        }
        voiceCallBn = (ImageButton) findViewById(R.id.btn_voiceall);
        voiceCallBn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A second click while a call is active ends every call through decline, not just
                // this slot's.
                if (voiceCall) {
                    decline();
                    return;
                }
                // With RECORD_AUDIO granted, the flag is set and either a temporary call with [own
                // user id, destID] is started or choiceCloseCalls is used, depending on the
                // call-enable setting.
                int result = getPackageManager().checkPermission(
                        Manifest.permission.RECORD_AUDIO, getPackageName());
                if (result == PackageManager.PERMISSION_GRANTED) {
                    voiceCall = true;
                    if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(SPUtils.getUserId(SmartPlayerActivity.this));
                        list.add(destID);
                        PhoneUtils.startTempCall(list, "0");
                    } else {
                        PhonePreferences.instance();
                        SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                        PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID, "", true);
                    }
                    return;
                }
                // Without the permission, the request is delegated to PhoneActivity, and only when
                // it exists; the call is not retried afterwards.
                if (PhoneActivity.isInstanciated())
                    PhoneActivity.instance().checkAndRequestRecordAudioPermissionsForMapFragment();
            }
        });
        // Exit for slot 1. It differs from slot 0 in which flags are checked: the divider hides
        // only when slot 0 is also stopped, and the activity finishes only when slots 0, 2 and 3
        // are all stopped.
        exitBn1 = (ImageButton) findViewById(R.id.btn_exit1);
        exitBn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "exitBn1 onClick type1 = " + type1 + ", ssrc1 = " + ssrc1);
                if ("1".equals(type1)) {
                    if (TextUtils.isEmpty(ssrc1)) {
                        Toast.makeText(context, "国标标记符为空，不能正常关闭监控",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // Passes ssrc1; gb28181Stop1 sends the field ssrc1 either way.
                        gb28181Stop1(ssrc1, deviceId1);
                    }
                } else {
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID1)) {
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (!SPUtils.mClosingDestId.contains(destID1)) {
                                HelpUtils.speakText(context, "发送关闭监控指令", HelpUtils.TTS_TYPE_CUSTOM);
                            }
                            HelpUtils.stopMonitorNVR(context, destID1);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(SmartPlayerActivity.this.context)
                                + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    removeAndResetPreference(destID1);
                    if (SPUtils.mRuningList.contains(getUserRealId(destID1))) {
                        SPUtils.mRuningList.remove(getUserRealId(destID1));
                    }
                    if (videoFullScreen1) {
                        fullScreenBn1.performClick();
                    }
                    isRuning1 = false;
                    video1.setVisibility(View.GONE);
                    videoMian1.setVisibility(View.GONE);
                    if (!isRuning) {
                        line.setVisibility(View.GONE);
                    }
                    Logger.d(TAG, "exitBn1 onClick isRuning=" + isRuning
                            + ", isRuning1=" + isRuning1 + ", isRuning2="
                            + isRuning2 + ", isRuning3=" + isRuning3);
                    if (!isRuning && !isRuning2 && !isRuning3) {
                        finish();
                    } else {
                        updateButton();
                    }
                }
            }
        });
        volumeBn1 = (ImageButton) findViewById(R.id.btn_volume1);
        volumeBn1.setImageDrawable(isSilent1 ? getDrawable(R.drawable.video_monitor_volume) : getDrawable(R.drawable.video_monitor_voice_on));
        volumeBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mute toggle as slot 0, applied to FloatingPlayer1 and gated on isRuning1.
                if (isRuning1) {
                    if (isSilent1) {
                        FloatingPlayer1.getInstance().getKSYTextureView()
                                .setVolume(1.0f, 1.0f);
                        volumeBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
                        isSilent1 = false;
                    } else {
                        FloatingPlayer1.getInstance().getKSYTextureView()
                                .setVolume(0.0f, 0.0f);
                        volumeBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
                        isSilent1 = true;
                    }
                }
            }
        });
        rotateBn1 = (ImageButton) findViewById(R.id.btn_rotate1);
        rotateBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same orientation toggle as slot 0, gated on isRuning1.
                if (isRuning1) {
                    int current = getRequestedOrientation();
                    if (current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        changeLayoutMargin(0);
                    } else if (current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        changeLayoutMargin(1);
                    }
                }
            }
        });
        fullScreenBn1 = (ImageButton) findViewById(R.id.btn_full_screen1);
        fullScreenBn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering full screen for slot 1 hides slot 0's tile and line1. Leaving shows
                // slots 2, 3 and 0 again when each is running.
                if (videoFullScreen1) {
                    if (isRuning2) {
                        videoMian2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning3) {
                        videoMian3.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning) {
                        videoMian.setVisibility(View.VISIBLE);
                    }
                    videoFullScreen1 = false;
                    fullScreenBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_full_screen));
                    fullScreenText1.setText(R.string.video_monitor_full_screen);
                    rotateLayout1.setVisibility(View.GONE);
                } else if (isRuning1) {
                    line1.setVisibility(View.GONE);
                    videoMian.setVisibility(View.GONE);
                    videoFullScreen1 = true;
                    fullScreenBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
                    fullScreenText1.setText(R.string.video_monitor_min_screen);
                    rotateLayout1.setVisibility(View.VISIBLE);
                }
            }
        });
        mLayoutVoiceCall1 = (ViewGroup) findViewById(R.id.layout_voicecall1);
        if ("1".equals(type1)) {
            mLayoutVoiceCall1.setVisibility(View.GONE);
        }
        voiceCallBn1 = (ImageButton) findViewById(R.id.btn_voiceall1);
        // Same voice-call flow as slot 0, calling destID1 and setting voiceCall1.
        voiceCallBn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (voiceCall1) {
                    decline();
                    return;
                }
                int result = getPackageManager().checkPermission(
                        Manifest.permission.RECORD_AUDIO, getPackageName());
                if (result == PackageManager.PERMISSION_GRANTED) {
                    voiceCall1 = true;
                    if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                        Logger.i(TAG, "memberList:" + destID1);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(SPUtils.getUserId(SmartPlayerActivity.this));
                        list.add(destID1);
                        PhoneUtils.startTempCall(list, "0");
                    } else {
                        PhonePreferences.instance();
                        SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                        PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID1, "", true);
                    }
                    return;
                }
                if (PhoneActivity.isInstanciated())
                    PhoneActivity.instance()
                            .checkAndRequestRecordAudioPermissionsForMapFragment();
            }
        });
        // Exit for slot 2: line1 hides only when slot 3 is also stopped, and the finish check
        // covers slots 0, 1 and 3.
        exitBn2 = (ImageButton) findViewById(R.id.btn_exit2);
        exitBn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "exitBn2 onClick type2 = " + type2 + ", ssrc2 = " + ssrc2);
                if ("1".equals(type2)) {
                    if (TextUtils.isEmpty(ssrc2)) {
                        Toast.makeText(context, "国标标记符为空，不能正常关闭监控",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        gb28181Stop2(ssrc2, deviceId2);
                    }
                } else {
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID2)) {
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (!SPUtils.mClosingDestId.contains(destID2)) {
                                HelpUtils.speakText(context, "发送关闭监控指令", HelpUtils.TTS_TYPE_CUSTOM);
                            }
                            HelpUtils.stopMonitorNVR(context, destID2);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(SmartPlayerActivity.this.context)
                                + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    removeAndResetPreference(destID2);
                    if (SPUtils.mRuningList.contains(getUserRealId(destID2))) {
                        SPUtils.mRuningList.remove(getUserRealId(destID2));
                    }
                    if (videoFullScreen2) {
                        fullScreenBn2.performClick();
                    }
                    isRuning2 = false;
                    video2.setVisibility(View.GONE);
                    videoMian2.setVisibility(View.GONE);
                    if (!isRuning3) {
                        line1.setVisibility(View.GONE);
                    }
                    Logger.d(TAG, "exitBn2 onClick isRuning=" + isRuning
                            + ", isRuning1=" + isRuning1 + ", isRuning2="
                            + isRuning2 + ", isRuning3=" + isRuning3);
                    if (!isRuning && !isRuning1 && !isRuning3) {
                        finish();
                    } else {
                        updateButton();
                    }
                }
            }
        });
        volumeBn2 = (ImageButton) findViewById(R.id.btn_volume2);
        volumeBn2.setImageDrawable(isSilent2 ? getDrawable(R.drawable.video_monitor_volume) : getDrawable(R.drawable.video_monitor_voice_on));
        volumeBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute toggle for FloatingPlayer2, gated on isRuning2.
                if (isRuning2) {
                    if (isSilent2) {
                        FloatingPlayer2.getInstance().getKSYTextureView()
                                .setVolume(1.0f, 1.0f);
                        volumeBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
                        isSilent2 = false;
                    } else {
                        FloatingPlayer2.getInstance().getKSYTextureView()
                                .setVolume(0.0f, 0.0f);
                        volumeBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
                        isSilent2 = true;
                    }
                }
            }
        });
        rotateBn2 = (ImageButton) findViewById(R.id.btn_rotate2);
        rotateBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orientation toggle gated on isRuning2.
                if (isRuning2) {
                    int current = getRequestedOrientation();
                    if (current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        changeLayoutMargin(0);
                    } else if (current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        changeLayoutMargin(1);
                    }
                }
            }
        });
        fullScreenBn2 = (ImageButton) findViewById(R.id.btn_full_screen2);
        fullScreenBn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "fullScreenBn2  onClick:videoFullScreen2 "
                        + videoFullScreen2 + "isRuning " + isRuning
                        + " isRuning1 " + isRuning1 + " isRuning2 " + isRuning2
                        + " 3 = " + isRuning3);
                // Leaving full screen shows slots 1, 3 and 0 when running, along with their
                // dividers. Entering, allowed only while slot 2 runs, hides line and slot 3's
                // tile.
                if (videoFullScreen2) {
                    if (isRuning1) {
                        videoMian1.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    if (isRuning3) {
                        videoMian3.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (isRuning) {
                        videoMian.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    fullScreenBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_full_screen));
                    fullScreenText2.setText(R.string.video_monitor_full_screen);
                    videoFullScreen2 = false;
                    rotateLayout2.setVisibility(View.GONE);
                } else {
                    if (isRuning2) {
                        line.setVisibility(View.GONE);
                        videoMian3.setVisibility(View.GONE);
                        videoFullScreen2 = true;
                        fullScreenBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
                        fullScreenText2.setText(R.string.video_monitor_min_screen);
                        rotateLayout2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mLayoutVoiceCall2 = (ViewGroup) findViewById(R.id.layout_voicecall2);
        if ("1".equals(type2)) {
            mLayoutVoiceCall2.setVisibility(View.GONE);
        }
        voiceCallBn2 = (ImageButton) findViewById(R.id.btn_voiceall2);
        // Same voice-call flow, calling destID2 and setting voiceCall2.
        voiceCallBn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (voiceCall2) {
                    decline();
                    return;
                }
                int result = getPackageManager().checkPermission(
                        Manifest.permission.RECORD_AUDIO, getPackageName());
                if (result == PackageManager.PERMISSION_GRANTED) {
                    voiceCall2 = true;
                    if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                        Logger.i(TAG, "memberList:" + destID2);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(SPUtils.getUserId(SmartPlayerActivity.this));
                        list.add(destID2);
                        PhoneUtils.startTempCall(list, "0");
                    } else {
                        PhonePreferences.instance();
                        SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                        PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID2, "", true);
                    }
                    return;
                }
                if (PhoneActivity.isInstanciated())
                    PhoneActivity.instance()
                            .checkAndRequestRecordAudioPermissionsForMapFragment();
            }
        });
        // Exit for slot 3: line1 hides only when slot 2 is also stopped, and the finish check
        // covers slots 0, 1 and 2.
        exitBn3 = (ImageButton) findViewById(R.id.btn_exit3);
        exitBn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "exitBn3 onClick type3 = " + type3 + ", ssrc3 = " + ssrc3);
                if ("1".equals(type3)) {
                    if (TextUtils.isEmpty(ssrc3)) {
                        Toast.makeText(context, "国标标记符为空，不能正常关闭监控",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        gb28181Stop3(ssrc3, deviceId3);
                    }
                } else {
                    if (HelpUtils.isMobile()) {
                        if (TextUtils.isEmpty(destID3)) {
                            Toast.makeText(context, "关闭远端失败，没有获取相关数据",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (!SPUtils.mClosingDestId.contains(destID3)) {
                                HelpUtils.speakText(context, "发送关闭监控指令", HelpUtils.TTS_TYPE_CUSTOM);
                            }
                            HelpUtils.stopMonitorNVR(context, destID3);
                        }
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭", SPUtils.getUserId(SmartPlayerActivity.this.context)
                                + "在" + Utils.getDateTimeString() + "手机端关闭监控");
                    }
                    removeAndResetPreference(destID3);
                    if (SPUtils.mRuningList.contains(getUserRealId(destID3))) {
                        SPUtils.mRuningList.remove(getUserRealId(destID3));
                    }
                    if (videoFullScreen3) {
                        fullScreenBn3.performClick();
                    }
                    isRuning3 = false;
                    video3.setVisibility(View.GONE);
                    videoMian3.setVisibility(View.GONE);
                    if (!isRuning2) {
                        line1.setVisibility(View.GONE);
                    }
                    Logger.d(TAG, "exitBn3 onClick isRuning=" + isRuning
                            + ", isRuning1=" + isRuning1 + ", isRuning2="
                            + isRuning2 + ", isRuning3=" + isRuning3);
                    if (!isRuning && !isRuning1 && !isRuning2) {
                        finish();
                    } else {
                        updateButton();
                    }
                }
            }
        });
        volumeBn3 = (ImageButton) findViewById(R.id.btn_volume3);
        volumeBn3.setImageDrawable(isSilent3 ? getDrawable(R.drawable.video_monitor_volume) : getDrawable(R.drawable.video_monitor_voice_on));
        volumeBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute toggle for FloatingPlayer3, gated on isRuning3.
                if (isRuning3) {
                    if (isSilent3) {
                        FloatingPlayer3.getInstance().getKSYTextureView()
                                .setVolume(1.0f, 1.0f);
                        volumeBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
                        isSilent3 = false;
                    } else {
                        FloatingPlayer3.getInstance().getKSYTextureView()
                                .setVolume(0.0f, 0.0f);
                        volumeBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
                        isSilent3 = true;
                    }
                }
            }
        });
        rotateBn3 = (ImageButton) findViewById(R.id.btn_rotate3);
        rotateBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orientation toggle gated on isRuning3.
                if (isRuning3) {
                    int current = getRequestedOrientation();
                    if (current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        changeLayoutMargin(0);
                    } else if (current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        SmartPlayerActivity.this
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        changeLayoutMargin(1);
                    }
                }
            }
        });
        fullScreenBn3 = (ImageButton) findViewById(R.id.btn_full_screen3);
        fullScreenBn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "fullScreenBn3  onClick:fullScreenBn3 "
                        + videoFullScreen3 + "isRuning " + isRuning
                        + " isRuning1 " + isRuning1 + " isRuning2 " + isRuning2
                        + " 3 = " + isRuning3);
                // Leaving full screen shows slots 1, 2 and 0 when running. Entering, allowed only
                // while slot 3 runs, hides line and slot 2's tile.
                if (videoFullScreen3) {
                    if (isRuning1) {
                        videoMian1.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    if (isRuning2) {
                        videoMian2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);

                    }
                    if (isRuning) {
                        videoMian.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    fullScreenBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_full_screen));
                    fullScreenText3.setText(R.string.video_monitor_full_screen);
                    videoFullScreen3 = false;
                    rotateLayout3.setVisibility(View.GONE);
                } else {
                    if (isRuning3) {
                        line.setVisibility(View.GONE);
                        videoMian2.setVisibility(View.GONE);
                        videoFullScreen3 = true;
                        fullScreenBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
                        fullScreenText3.setText(R.string.video_monitor_min_screen);
                        rotateLayout3.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mLayoutVoiceCall3 = (ViewGroup) findViewById(R.id.layout_voicecall3);
        if ("1".equals(type3)) {
            mLayoutVoiceCall3.setVisibility(View.GONE);
        }
        voiceCallBn3 = (ImageButton) findViewById(R.id.btn_voiceall3);
        // Same voice-call flow, calling destID3 and setting voiceCall3.
        voiceCallBn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (voiceCall3) {
                    decline();
                    return;
                }
                int result = getPackageManager().checkPermission(
                        Manifest.permission.RECORD_AUDIO, getPackageName());
                if (result == PackageManager.PERMISSION_GRANTED) {
                    voiceCall3 = true;
                    if (SPSettingUtils.getCallEnable(SmartPlayerActivity.this)) {
                        Logger.i(TAG, "memberList:" + destID3);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(SPUtils.getUserId(SmartPlayerActivity.this));
                        list.add(destID3);
                        PhoneUtils.startTempCall(list, "0");
                    } else {
                        PhonePreferences.instance();
                        SPUtils.setCallInitiateVideo(SmartPlayerActivity.this, false);
                        PhoneUtils.choiceCloseCalls(SmartPlayerActivity.this, destID3, "", true);
                    }
                    return;
                }
                if (PhoneActivity.isInstanciated())
                    PhoneActivity.instance()
                            .checkAndRequestRecordAudioPermissionsForMapFragment();
            }
        });
        // These containers must be looked up before startToPlay, which adds the player view into
        // video.
        video = (RelativeLayout) findViewById(R.id.video_view);
        video1 = (RelativeLayout) findViewById(R.id.video_view1);
        video2 = (RelativeLayout) findViewById(R.id.video_view2);
        video3 = (RelativeLayout) findViewById(R.id.video_view3);
        // Only slot 0 is started here; later streams start from onNewIntent.
        startToPlay();
        // With only slot 0 running, updateButton shows slot 0's rotate control and disables its
        // full-screen button.
        updateButton();
        // The FloatView is only ever created here. A later intent that asks for it without this
        // one having done so leaves mFloatView null, and onResume then shows nothing.
        if (mShowFloatPPTView) {
            mFloatView = new FloatView(this, FloatView.TYPE_PTT);
        }
        // Clears ids left over from an earlier close dialog, so exit handlers speak their prompt
        // again.
        SPUtils.mClosingDestId.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG, "onNewIntent isRuning = " + isRuning + ", isRuning1"
                + isRuning1 + ", isRuning2" + isRuning2 + ", isRuning3"
                + isRuning3);
        // Snapshots of the flags before this intent, compared after the slot chain so that only
        // the slot filled now is started.
        boolean wasRuning = isRuning;
        boolean wasRuning1 = isRuning1;
        boolean wasRuning2 = isRuning2;
        // With all four slots busy, this intent refills slot 3, so slot 3 starts again.
        boolean wasRuning3 = isRuning3 && !(isRuning && isRuning1 && isRuning2);
        if (intent != null) {
            // The float flag and userName are read from every new intent before the slot is
            // chosen.
            mShowFloatPPTView = intent.getBooleanExtra("showFloatPPTView", false);
            Logger.i(TAG, "onNewIntent mShowFloatPPTView:" + mShowFloatPPTView);
            mUserName = intent.getStringExtra("userName");
            // Same slot-filling chain as onCreate, now reaching later slots. Type "1" hides that
            // slot's voice-call layout here directly, because onCreate's type checks have already
            // run.
            if (!isRuning) {
                Logger.i(TAG, "SmartPlayerActivity mUserName:" + mUserName);
                type = intent.getStringExtra("type");
                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    // An empty URL returns before any start or updateButton call; the slot flag
                    // stays false, so the next intent tries the same slot.
                    return;
                } else {
                    playbackUrl = intent.getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl:"
                            + playbackUrl);
                }
                if (TextUtils.isEmpty(type))
                    destID = intent.getStringExtra("dstID");
                else if ("1".equals(type)) {
                    ssrc = intent.getStringExtra("ssrc");
                    deviceId = intent.getStringExtra("deviceId");
                    if (mLayoutVoiceCall != null) {
                        mLayoutVoiceCall.setVisibility(View.GONE);
                    }
                }
                if (destID == null) {
                    name = getUserNameByUri(playbackUrl, 0);
                } else {
                    name = getUserNameById(destID);
                }
                if ((TextUtils.isEmpty(name) || name.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {

                    name = mUserName;
                }
                if (TextUtils.isEmpty(name) || name.equals("null")) {
                    name = "";
                }
                nameId.setText(name + " " + getUserRealId(destID));
                isRuning = true;
                Logger.i(TAG, "SmartPlayerActivity destID:" + destID
                        + "getUserRealId(destID)" + getUserRealId(destID));
                Logger.i(TAG, "onNewIntent type:" + type + ", ssrc:" + ssrc
                        + ", deviceId:" + deviceId);
                if (!SPUtils.mRuningList.contains(getUserRealId(destID))) {
                    SPUtils.mRuningList.add(getUserRealId(destID));
                }
            } else if (!isRuning1) {
                type1 = intent.getStringExtra("type");
                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    playbackUrl1 = intent.getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl1:"
                            + playbackUrl1);
                }
                if (TextUtils.isEmpty(type1))
                    destID1 = intent.getStringExtra("dstID");
                else if ("1".equals(type1)) {
                    ssrc1 = intent.getStringExtra("ssrc");
                    deviceId1 = intent.getStringExtra("deviceId");
                    if (mLayoutVoiceCall1 != null) {
                        mLayoutVoiceCall1.setVisibility(View.GONE);
                    }
                }
                if (destID1 == null) {
                    name1 = getUserNameByUri(playbackUrl1, 1);
                } else {
                    name1 = getUserNameById(destID1);
                }
                if ((TextUtils.isEmpty(name1) || name1.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {
                    name1 = mUserName;
                }
                if (TextUtils.isEmpty(name1) || name1.equals("null")) {
                    name1 = "";
                }
                nameId1.setText(name1 + " " + getUserRealId(destID1));
                isRuning1 = true;
                Logger.i(TAG, "SmartPlayerActivity destID1:" + destID1
                        + "getUserRealId(destID1)" + getUserRealId(destID1));
                Logger.i(TAG, "onNewIntent type1:" + type1 + ", ssrc1:"
                        + ssrc1 + ", deviceId1:" + deviceId1);
                if (!SPUtils.mRuningList.contains(getUserRealId(destID1))) {
                    SPUtils.mRuningList.add(getUserRealId(destID1));
                }
            } else if (!isRuning2) {
                type2 = intent.getStringExtra("type");
                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    playbackUrl2 = intent.getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl1:"
                            + playbackUrl2);
                }
                if (TextUtils.isEmpty(type2))
                    destID2 = intent.getStringExtra("dstID");
                else if ("1".equals(type2)) {
                    ssrc2 = intent.getStringExtra("ssrc");
                    deviceId2 = intent.getStringExtra("deviceId");
                    if (mLayoutVoiceCall2 != null) {
                        mLayoutVoiceCall2.setVisibility(View.GONE);
                    }
                }
                if (destID2 == null) {
                    name2 = getUserNameByUri(playbackUrl2, 2);
                } else {
                    name2 = getUserNameById(destID2);
                }
                if ((TextUtils.isEmpty(name2) || name2.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {
                    name2 = mUserName;
                }
                if (TextUtils.isEmpty(name2) || name2.equals("null")) {
                    name2 = "";
                }
                nameId2.setText(name2 + " " + getUserRealId(destID2));
                isRuning2 = true;
                Logger.i(TAG, "SmartPlayerActivity destID2:" + destID2
                        + "getUserRealId(destID2)" + getUserRealId(destID2));
                Logger.i(TAG, "onNewIntent type2:" + type2 + ", ssrc2:"
                        + ssrc2);
                if (!SPUtils.mRuningList.contains(getUserRealId(destID2))) {
                    SPUtils.mRuningList.add(getUserRealId(destID2));
                }
            } else {
                type3 = intent.getStringExtra("type");
                if (TextUtils.isEmpty(intent.getStringExtra("rtmpurl"))) {
                    Toast.makeText(SmartPlayerActivity.this,
                            getString(R.string.monitor_play_url_error),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    playbackUrl3 = intent.getStringExtra("rtmpurl");
                    Logger.i(TAG, "SmartPlayerActivity playbackUrl1:"
                            + playbackUrl3);
                }
                if (TextUtils.isEmpty(type3))
                    destID3 = intent.getStringExtra("dstID");
                else if ("1".equals(type3)) {
                    ssrc3 = intent.getStringExtra("ssrc");
                    deviceId3 = intent.getStringExtra("deviceId");
                    if (mLayoutVoiceCall3 != null) {
                        mLayoutVoiceCall3.setVisibility(View.GONE);
                    }
                }
                if (destID3 == null) {
                    name3 = getUserNameByUri(playbackUrl3, 3);
                } else {
                    name3 = getUserNameById(destID3);
                }
                if ((TextUtils.isEmpty(name3) || name3.equals("null"))
                        && !TextUtils.isEmpty(mUserName)) {
                    name3 = mUserName;
                }
                if (TextUtils.isEmpty(name3) || name3.equals("null")) {
                    name3 = "";
                }
                nameId3.setText(name3 + " " + getUserRealId(destID3));
                isRuning3 = true;
                Logger.i(TAG, "SmartPlayerActivity destID3:" + destID3
                        + "getUserRealId(destID3)" + getUserRealId(destID3));
                Logger.i(TAG, "onNewIntent type3:" + type3 + ", ssrc3:"
                        + ssrc3);
                if (!SPUtils.mRuningList.contains(getUserRealId(destID3))) {
                    SPUtils.mRuningList.add(getUserRealId(destID3));
                }
            }
        }
        // Only the slot just filled is started.
        if (isRuning && !wasRuning) {
            startToPlay();
        }
        if (isRuning1 && !wasRuning1) {
            startToPlay1();
        }
        if (isRuning2 && !wasRuning2) {
            startToPlay2();
        }
        if (isRuning3 && !wasRuning3) {
            startToPlay3();
        }
        updateButton();
        // With two or more running ids, a portrait screen is forced back to landscape with side
        // margins; an already landscape screen is left alone.
        int size = SPUtils.mRuningList.size();
        Logger.d(TAG, "onNewIntent mRuningList size = " + size);
        if (size >= 2) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                SmartPlayerActivity.this
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                changeLayoutMargin(0);
            }
        }
    }

    @Override
    protected void onResume() {
        Logger.i(TAG, "onResume isRuning = " + isRuning + ", isRuning1"
                + isRuning1 + ", isRuning2" + isRuning2 + ", isRuning3"
                + isRuning3);
        super.onResume();
        // The add button is recomputed because mRuningList is shared and may have changed while
        // this screen was hidden.
        updateAddButton();
        // Clears a running flag whose player view no longer exists, for example after a -10002
        // error destroyed that player.
        checkFloatingPlayerView();
        // Shared flag telling other code the monitor screen is in the foreground; onPause resets
        // it.
        Utils.isVideoMonitorShowing = true;
        if (mShowFloatPPTView && mFloatView != null)
            mFloatView.show();
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        Utils.isVideoMonitorShowing = false;
        if (mShowFloatPPTView && mFloatView != null)
            mFloatView.hide();
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        // All four players are destroyed, whether or not their slot was used, before the shared
        // selection state is cleared.
        FloatingPlayer.getInstance().destroy();
        FloatingPlayer1.getInstance().destroy();
        FloatingPlayer2.getInstance().destroy();
        FloatingPlayer3.getInstance().destroy();
        // Empties the stored selection JSON that getCurrentSelectList parses.
        SPUtils.setVlaueVideoMonitorSelect(SmartPlayerActivity.this, "");
        super.onDestroy();
        // Shared lists are cleared after super.onDestroy, so no running or selected entry survives
        // this activity.
        SPUtils.mRuningList.clear();
        SPUtils.clearSelectEntries();
        isRuning = false;
        isRuning1 = false;
        isRuning2 = false;
        isRuning3 = false;
        if (mFloatView != null)
            mFloatView.destory();
    }

    /**
     * Makes slot 0's tile visible, prepares its player, attaches listeners, mutes it, sets
     * buffering and timeout values, and starts asynchronous preparation. Playback begins in
     * mOnPreparedListener, and failures arrive in mOnErrorListener.
     */
    private void startToPlay() {
        Logger.i(TAG, "SmartPlayerActivity startToPlay 视频加载开始了");
        line.setVisibility(View.VISIBLE);
        videoMian.setVisibility(View.VISIBLE);
        video.setVisibility(View.VISIBLE);
        // init must come before getKSYTextureView is used, because the view added to the container
        // and configured below is the one it provides.
        FloatingPlayer.getInstance().init(context);
        video.addView(FloatingPlayer.getInstance().getKSYTextureView());
        videoMian.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG,
                        "SmartPlayerActivity video onTouch event = "
                                + event.getAction());
                // A tap hides slot 0's bar and label when both are visible and cancels the pending
                // auto-hide. Otherwise it shows them and restarts the 3000 ms timer, whose message
                // 0 hides every bar.
                if (bnLayout.getVisibility() == View.VISIBLE
                        && nameId.getVisibility() == View.VISIBLE) {
                    bnLayout.setVisibility(View.GONE);
                    nameId.setVisibility(View.GONE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                } else {
                    bnLayout.setVisibility(View.VISIBLE);
                    nameId.setVisibility(View.VISIBLE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
                // Only one slot's controls are shown at a time, so each tap hides the other three
                // slots' bars and labels.
                bnLayout1.setVisibility(View.GONE);
                bnLayout2.setVisibility(View.GONE);
                bnLayout3.setVisibility(View.GONE);
                nameId1.setVisibility(View.GONE);
                nameId2.setVisibility(View.GONE);
                nameId3.setVisibility(View.GONE);
                // Returning false leaves the touch event unconsumed, so the tile's other handling
                // still receives it.
                return false;
            }
        });
        FloatingPlayer.getInstance().getKSYTextureView()
                .setOnPreparedListener(mOnPreparedListener);
        FloatingPlayer.getInstance().getKSYTextureView()
                .setOnErrorListener(mOnErrorListener);
        FloatingPlayer.getInstance().getKSYTextureView()
                .setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        FloatingPlayer.getInstance().getKSYTextureView()
                .setOnCompletionListener(mOnCompletionListener);
        FloatingPlayer.getInstance().getKSYTextureView()
                .setOnInfoListener(mOnInfoListener);
        // Every stream starts muted, which keeps isSilent and the volume icon in step with the
        // player.
        FloatingPlayer.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
        isSilent = true;
        // Buffer limits and timeouts are set before setDataSource and prepareAsync; all four slots
        // use 1.2f, 1 and (10, 10).
        FloatingPlayer.getInstance().getKSYTextureView().setBufferTimeMax(1.2f);
        FloatingPlayer.getInstance().getKSYTextureView().setBufferSize(1);
        FloatingPlayer.getInstance().getKSYTextureView().setTimeout(10, 10);
        FloatingPlayer.getInstance().getKSYTextureView()
                .setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        // An IOException from setDataSource or prepareAsync is only printed; the slot keeps its
        // running flag and visible tile with no playback.
        try {
            FloatingPlayer.getInstance().getKSYTextureView()
                    .setDataSource(playbackUrl);
            FloatingPlayer.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same setup for slot 1. It also shows line, the divider shared with slot 0.
     */
    private void startToPlay1() {
        Logger.i(TAG, "SmartPlayerActivity startToPlay1 视频加载开始了");
        line.setVisibility(View.VISIBLE);
        videoMian1.setVisibility(View.VISIBLE);
        video1.setVisibility(View.VISIBLE);
        FloatingPlayer1.getInstance().init(context);
        video1.addView(FloatingPlayer1.getInstance().getKSYTextureView());
        videoMian1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG,
                        "SmartPlayerActivity video onTouch event = "
                                + event.getAction());
                // Toggles slot 1's bar and label with the same 3000 ms auto-hide, then hides the
                // bars and labels of slots 0, 2 and 3.
                if (bnLayout1.getVisibility() == View.VISIBLE
                        && nameId1.getVisibility() == View.VISIBLE) {
                    bnLayout1.setVisibility(View.GONE);
                    nameId1.setVisibility(View.GONE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                } else {
                    bnLayout1.setVisibility(View.VISIBLE);
                    nameId1.setVisibility(View.VISIBLE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
                bnLayout.setVisibility(View.GONE);
                bnLayout2.setVisibility(View.GONE);
                bnLayout3.setVisibility(View.GONE);
                nameId.setVisibility(View.GONE);
                nameId2.setVisibility(View.GONE);
                nameId3.setVisibility(View.GONE);
                return false;
            }
        });
        FloatingPlayer1.getInstance().getKSYTextureView()
                .setOnPreparedListener(mOnPreparedListener1);
        FloatingPlayer1.getInstance().getKSYTextureView()
                .setOnErrorListener(mOnErrorListener1);
        FloatingPlayer1.getInstance().getKSYTextureView()
                .setOnBufferingUpdateListener(mOnBufferingUpdateListener1);
        FloatingPlayer1.getInstance().getKSYTextureView()
                .setOnCompletionListener(mOnCompletionListener1);
        FloatingPlayer1.getInstance().getKSYTextureView()
                .setOnInfoListener(mOnInfoListener1);
        FloatingPlayer1.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
        isSilent1 = true;
        FloatingPlayer1.getInstance().getKSYTextureView()
                .setBufferTimeMax(1.2f);
        FloatingPlayer1.getInstance().getKSYTextureView().setBufferSize(1);
        FloatingPlayer1.getInstance().getKSYTextureView().setTimeout(10, 10);
        FloatingPlayer1
                .getInstance()
                .getKSYTextureView()
                .setDecodeMode(
                        KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        try {
            FloatingPlayer1.getInstance().getKSYTextureView()
                    .setDataSource(playbackUrl1);
            FloatingPlayer1.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup for slot 2, which shows line1, the divider shared with slot 3.
     */
    private void startToPlay2() {
        Logger.i(TAG, "SmartPlayerActivity startToPlay2 视频加载开始了");
        line1.setVisibility(View.VISIBLE);
        videoMian2.setVisibility(View.VISIBLE);
        video2.setVisibility(View.VISIBLE);
        FloatingPlayer2.getInstance().init(context);
        video2.addView(FloatingPlayer2.getInstance().getKSYTextureView());
        videoMian2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG,
                        "SmartPlayerActivity video onTouch event = "
                                + event.getAction());
                if (bnLayout2.getVisibility() == View.VISIBLE
                        && nameId2.getVisibility() == View.VISIBLE) {
                    bnLayout2.setVisibility(View.GONE);
                    nameId2.setVisibility(View.GONE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                } else {
                    bnLayout2.setVisibility(View.VISIBLE);
                    nameId2.setVisibility(View.VISIBLE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
                bnLayout.setVisibility(View.GONE);
                bnLayout1.setVisibility(View.GONE);
                bnLayout3.setVisibility(View.GONE);
                nameId.setVisibility(View.GONE);
                nameId1.setVisibility(View.GONE);
                nameId3.setVisibility(View.GONE);
                return false;
            }
        });
        FloatingPlayer2.getInstance().getKSYTextureView()
                .setOnPreparedListener(mOnPreparedListener2);
        FloatingPlayer2.getInstance().getKSYTextureView()
                .setOnErrorListener(mOnErrorListener2);
        FloatingPlayer2.getInstance().getKSYTextureView()
                .setOnBufferingUpdateListener(mOnBufferingUpdateListener2);
        FloatingPlayer2.getInstance().getKSYTextureView()
                .setOnCompletionListener(mOnCompletionListener2);
        FloatingPlayer2.getInstance().getKSYTextureView()
                .setOnInfoListener(mOnInfoListener2);
        FloatingPlayer2.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
        isSilent2 = true;
        FloatingPlayer2.getInstance().getKSYTextureView()
                .setBufferTimeMax(1.2f);
        FloatingPlayer2.getInstance().getKSYTextureView().setBufferSize(1);
        FloatingPlayer2.getInstance().getKSYTextureView().setTimeout(10, 10);
        FloatingPlayer2
                .getInstance()
                .getKSYTextureView()
                .setDecodeMode(
                        KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        try {
            FloatingPlayer2.getInstance().getKSYTextureView()
                    .setDataSource(playbackUrl2);
            FloatingPlayer2.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup for slot 3, also showing line1.
     */
    private void startToPlay3() {
        Logger.i(TAG, "SmartPlayerActivity startToPlay3 视频加载开始了");
        line1.setVisibility(View.VISIBLE);
        videoMian3.setVisibility(View.VISIBLE);
        video3.setVisibility(View.VISIBLE);
        FloatingPlayer3.getInstance().init(context);
        video3.addView(FloatingPlayer3.getInstance().getKSYTextureView());
        videoMian3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG,
                        "SmartPlayerActivity video onTouch event = "
                                + event.getAction());
                if (bnLayout3.getVisibility() == View.VISIBLE
                        && nameId3.getVisibility() == View.VISIBLE) {
                    bnLayout3.setVisibility(View.GONE);
                    nameId3.setVisibility(View.GONE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                } else {
                    bnLayout3.setVisibility(View.VISIBLE);
                    nameId3.setVisibility(View.VISIBLE);
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
                bnLayout.setVisibility(View.GONE);
                bnLayout1.setVisibility(View.GONE);
                bnLayout2.setVisibility(View.GONE);
                nameId.setVisibility(View.GONE);
                nameId1.setVisibility(View.GONE);
                nameId2.setVisibility(View.GONE);
                return false;
            }
        });
        FloatingPlayer3.getInstance().getKSYTextureView()
                .setOnPreparedListener(mOnPreparedListener3);
        FloatingPlayer3.getInstance().getKSYTextureView()
                .setOnErrorListener(mOnErrorListener3);
        FloatingPlayer3.getInstance().getKSYTextureView()
                .setOnBufferingUpdateListener(mOnBufferingUpdateListener3);
        FloatingPlayer3.getInstance().getKSYTextureView()
                .setOnCompletionListener(mOnCompletionListener3);
        FloatingPlayer3.getInstance().getKSYTextureView()
                .setOnInfoListener(mOnInfoListener3);
        FloatingPlayer3.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
        isSilent3 = true;
        FloatingPlayer3.getInstance().getKSYTextureView()
                .setBufferTimeMax(1.2f);
        FloatingPlayer3.getInstance().getKSYTextureView().setBufferSize(1);
        FloatingPlayer3.getInstance().getKSYTextureView().setTimeout(10, 10);
        FloatingPlayer3
                .getInstance()
                .getKSYTextureView()
                .setDecodeMode(
                        KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        try {
            FloatingPlayer3.getInstance().getKSYTextureView()
                    .setDataSource(playbackUrl3);
            FloatingPlayer3.getInstance().getKSYTextureView().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Hides all control bars and name labels after the touch timeout
    private Handler mHandler = new Handler() {
        // Message 0 is the only one handled, posted with a 3000 ms delay by the tile touch
        // listeners, which also cancel it.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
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
    /**
     * Playback starts as soon as preparation finishes. Slots 0 and 1 pass scaling mode 2, while
     * slots 2 and 3 pass mode 1.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer.getInstance().getKSYTextureView()
                    .setVideoScalingMode(2);
            FloatingPlayer.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Handles player errors for slot 0 by code. Codes -1004 and -10004 reload the same URL with a
     * limited number of retries, -10002 tears the slot down differently on mobile, and any other
     * code ends the slot after a toast.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity onError i:" + what + " i1" + extra
                    + ", reconnectCount = " + reconnectCount);
            switch (what) {
                case -1004:
                case -10004:
                    // The count is checked before it is incremented, so four reloads happen (count
                    // 0 to 3). The fifth such error sees 4, resets the count to 0 and ends the
                    // slot.
                    if (reconnectCount > 3) {
                        reconnectCount = 0;
                        Toast.makeText(context, "重试失败，请检查网络及对端是否还在推流，错误码:" + what, Toast.LENGTH_SHORT).show();
                        videoPlayEnd();
                        return false;
                    } else {
                        reconnectCount++;
                        Toast.makeText(context, "网络不好或对端已关闭重试中，错误码:" + what, Toast.LENGTH_SHORT).show();
                        try {
                            FloatingPlayer.getInstance().getKSYTextureView().reload(playbackUrl, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case -10002:
                    // On mobile the player is destroyed and the slot cleared right away. If no
                    // other slot runs, a resend broadcast is sent before finishing. Off mobile
                    // this code simply calls videoPlayEnd.
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭",
                                SPUtils.getUserId(SmartPlayerActivity.this.context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        if (FloatingPlayer.getInstance()
                                .getKSYTextureView() != null) {
                            // Destroying here means getKSYTextureView is null afterwards, which is
                            // what checkFloatingPlayerView detects in onResume.
                            FloatingPlayer.getInstance().destroy();
                        }
                        removeAndResetPreference(destID);
                        if (SPUtils.mRuningList.contains(getUserRealId(destID))) {
                            SPUtils.mRuningList.remove(getUserRealId(destID));
                        }
                        isRuning = false;
                        video.setVisibility(View.GONE);
                        videoMian.setVisibility(View.GONE);
                        if (!isRuning1) {
                            line.setVisibility(View.GONE);
                        }
                        if (!isRuning1 && !isRuning2 && !isRuning3) {
                            Intent intent = new Intent();
                            intent.setAction("hisense.phone.monitor.resend");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            updateButton();
                        }
                    } else {
                        videoPlayEnd();
                    }
                    break;
                default:
                    Toast.makeText(context, "播放器连接服务失败，错误码:" + what, Toast.LENGTH_SHORT).show();
                    videoPlayEnd();
                    break;
            }
            // Returning false for every code leaves the listener's result the same across all
            // branches.
            return false;
        }
    };

    /**
     * Any buffering update that arrives while the player is not playing ends slot 0. On mobile a
     * toast asking to check the network and server is shown first, and off mobile the percent is
     * logged.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    Toast.makeText(context, "请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                    videoPlayEnd();
                }
            } else {
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + percent + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd();
                }
            }
        }
    };

    /**
     * Completion is only logged; ending the slot is left to the error and buffering listeners.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.i(TAG, "SmartPlayerActivity mOnCompletionListener");
        }
    };

    /**
     * Info events are only logged, and false is returned.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + what
                    + " extra:" + extra);
            return false;
        }
    };
    /**
     * Starts slot 1 once prepared, using scaling mode 2.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener1 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer1.getInstance().getKSYTextureView()
                    .setVideoScalingMode(2);
            FloatingPlayer1.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Same error handling for slot 1, using reconnectCount1, playbackUrl1, FloatingPlayer1 and
     * videoPlayEnd1. The divider hides only when slot 0 is stopped.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener1 = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity onError1 i:" + what + " i1" + extra
                    + ", reconnectCount1 = " + reconnectCount1);
            switch (what) {
                case -1004:
                case -10004:
                    // Same budget as slot 0: four reloads, then the fifth error resets
                    // reconnectCount1 and ends slot 1.
                    if (reconnectCount1 > 3) {
                        reconnectCount1 = 0;
                        Toast.makeText(context, "重试失败，请检查网络及对端是否还在推流，错误码:" + what, Toast.LENGTH_SHORT).show();
                        videoPlayEnd1();
                        return false;
                    } else {
                        reconnectCount1++;
                        Toast.makeText(context, "网络不好或对端已关闭重试中，错误码:" + what, Toast.LENGTH_SHORT).show();
                        try {
                            FloatingPlayer1.getInstance().getKSYTextureView().reload(playbackUrl1, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case -10002:
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭",
                                SPUtils.getUserId(SmartPlayerActivity.this.context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        if (FloatingPlayer1.getInstance()
                                .getKSYTextureView() != null) {
                            FloatingPlayer1.getInstance().destroy();
                        }
                        removeAndResetPreference(destID1);
                        if (SPUtils.mRuningList.contains(getUserRealId(destID1))) {
                            SPUtils.mRuningList.remove(getUserRealId(destID1));
                        }
                        isRuning1 = false;
                        video1.setVisibility(View.GONE);
                        videoMian1.setVisibility(View.GONE);
                        if (!isRuning) {
                            line.setVisibility(View.GONE);
                        }
                        if (!isRuning && !isRuning2 && !isRuning3) {
                            Intent intent = new Intent();
                            intent.setAction("hisense.phone.monitor.resend");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            updateButton();
                        }
                    } else {
                        videoPlayEnd1();
                    }
                    break;
                default:
                    Toast.makeText(context, "播放器连接服务失败，错误码:" + what, Toast.LENGTH_SHORT).show();
                    videoPlayEnd1();
                    break;
            }
            return false;
        }
    };

    /**
     * Ends slot 1 when a buffering update arrives while its player is not playing.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener1 = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    Toast.makeText(context, "请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                    videoPlayEnd1();
                }
            } else {
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + percent + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd1();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener1 = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.i(TAG, "SmartPlayerActivity mOnCompletionListener1");
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener1 = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + what
                    + " extra:" + extra);
            return false;
        }
    };
    /**
     * Starts slot 2 once prepared, using scaling mode 1.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener2 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer2.getInstance().getKSYTextureView()
                    .setVideoScalingMode(1);
            FloatingPlayer2.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Same error handling for slot 2. Teardown hides line1 only when slot 3 is stopped, and the
     * resend broadcast and finish happen only when slots 0, 1 and 3 are all stopped.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener2 = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity onError2 i:" + what + " i1" + extra
                    + ", reconnectCount2 = " + reconnectCount2);
            switch (what) {
                case -1004:
                case -10004:
                    if (reconnectCount2 > 3) {
                        reconnectCount2 = 0;
                        Toast.makeText(context, "重试失败，请检查网络及对端是否还在推流，错误码:" + what, Toast.LENGTH_SHORT).show();
                        videoPlayEnd2();
                        return false;
                    } else {
                        reconnectCount2++;
                        Toast.makeText(context, "网络不好或对端已关闭重试中，错误码:" + what, Toast.LENGTH_SHORT).show();
                        try {
                            FloatingPlayer2.getInstance().getKSYTextureView().reload(playbackUrl2, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case -10002:
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭",
                                SPUtils.getUserId(SmartPlayerActivity.this.context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        if (FloatingPlayer2.getInstance()
                                .getKSYTextureView() != null) {
                            FloatingPlayer2.getInstance().destroy();
                        }
                        removeAndResetPreference(destID2);
                        if (SPUtils.mRuningList.contains(getUserRealId(destID2))) {
                            SPUtils.mRuningList.remove(getUserRealId(destID2));
                        }
                        isRuning2 = false;
                        video2.setVisibility(View.GONE);
                        videoMian2.setVisibility(View.GONE);
                        if (!isRuning3) {
                            line1.setVisibility(View.GONE);
                        }
                        if (!isRuning && !isRuning1 && !isRuning3) {
                            Intent intent = new Intent();
                            intent.setAction("hisense.phone.monitor.resend");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            updateButton();
                        }
                    } else {
                        videoPlayEnd2();
                    }
                    break;
                default:
                    Toast.makeText(context, "播放器连接服务失败，错误码:" + what, Toast.LENGTH_SHORT).show();
                    videoPlayEnd2();
                    break;
            }
            return false;
        }
    };

    /**
     * Ends slot 2 when a buffering update arrives while its player is not playing.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener2 = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    Toast.makeText(context, "请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                    videoPlayEnd2();
                }
            } else {
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + percent + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd2();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener2 = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.i(TAG, "SmartPlayerActivity mOnCompletionListener2");
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener2 = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + what
                    + " extra:" + extra);
            return false;
        }
    };
    /**
     * Starts slot 3 once prepared, using scaling mode 1.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener3 = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            FloatingPlayer3.getInstance().getKSYTextureView()
                    .setVideoScalingMode(1);
            FloatingPlayer3.getInstance().getKSYTextureView().start();
        }
    };

    /**
     * Same error handling for slot 3. line1 hides only when slot 2 is stopped, and finishing
     * requires slots 0 to 2 to be stopped.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener3 = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity onError3 i:" + what + " i1" + extra
                    + ", reconnectCount3 = " + reconnectCount3);
            switch (what) {
                case -1004:
                case -10004:
                    if (reconnectCount3 > 3) {
                        reconnectCount3 = 0;
                        Toast.makeText(context, "重试失败，请检查网络及对端是否还在推流，错误码:" + what, Toast.LENGTH_SHORT).show();
                        videoPlayEnd3();
                        return false;
                    } else {
                        reconnectCount3++;
                        Toast.makeText(context, "网络不好或对端已关闭重试中，错误码:" + what, Toast.LENGTH_SHORT).show();
                        try {
                            FloatingPlayer3.getInstance().getKSYTextureView().reload(playbackUrl3, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case -10002:
                    if (HelpUtils.isMobile()) {
                        DataUtils.recordOptLog(ContextUtil.get(), "视频监控", "监控关闭",
                                SPUtils.getUserId(SmartPlayerActivity.this.context) + "在" + Utils.getDateTimeString() + "手机端重新连接");
                        if (FloatingPlayer3.getInstance()
                                .getKSYTextureView() != null) {
                            FloatingPlayer3.getInstance().destroy();
                        }
                        removeAndResetPreference(destID3);
                        if (SPUtils.mRuningList.contains(getUserRealId(destID3))) {
                            SPUtils.mRuningList.remove(getUserRealId(destID3));
                        }
                        isRuning3 = false;
                        video3.setVisibility(View.GONE);
                        videoMian3.setVisibility(View.GONE);
                        if (!isRuning2) {
                            line1.setVisibility(View.GONE);
                        }
                        if (!isRuning && !isRuning1 && !isRuning2) {
                            Intent intent = new Intent();
                            intent.setAction("hisense.phone.monitor.resend");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            updateButton();
                        }
                    } else {
                        videoPlayEnd3();
                    }
                    break;
                default:
                    Toast.makeText(context, "播放器连接服务失败，错误码:" + what, Toast.LENGTH_SHORT).show();
                    videoPlayEnd3();
                    break;
            }
            return false;
        }
    };

    /**
     * Ends slot 3 when a buffering update arrives while its player is not playing.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener3 = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            if (HelpUtils.isMobile()) {
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    Toast.makeText(context, "请检查网络及服务器连接情况", Toast.LENGTH_SHORT).show();
                    videoPlayEnd3();
                }
            } else {
                Logger.i(TAG, "SmartPlayerActivity mOnBufferingUpdateListener i:" + percent + iMediaPlayer.isPlaying());
                if (!iMediaPlayer.isPlaying()) {
                    Logger.i(TAG,
                            "SmartPlayerActivity mOnBufferingUpdateListener iMediaPlayer.isPlaying()==false");
                    videoPlayEnd3();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener3 = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.i(TAG, "SmartPlayerActivity mOnCompletionListener3");
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener3 = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i(TAG, "SmartPlayerActivity mOnInfoListener info:" + what
                    + " extra:" + extra);
            return false;
        }
    };

    /**
     * True from the first onCreate onward, because instance is only ever assigned there.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Returns the stored activity, or null before any onCreate; both branches yield the field's
     * value.
     */
    public static final SmartPlayerActivity instance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * Public hook that closes the whole player screen; onDestroy then releases all players.
     */
    public void closeMonitorPlayer() {
        finish();
    }

    /**
     * Removes the selection entry for the real id (prefix stripped) and broadcasts the
     * remove-entry action so listeners can refresh. It is called on every exit, error teardown and
     * videoPlayEnd path.
     */
    private void removeAndResetPreference(String ssid) {
        Logger.i(TAG, "SmartPlayerActivity removeAndResetPreference ssid = "
                + ssid);
        String id = getUserRealId(ssid);
        Logger.i(TAG, "SmartPlayerActivity removeAndResetPreference id = "
                + id);
        SPUtils.removeSelectEntriesById(id);
        Intent selectIntent = new Intent(
                "com.bradalor.hailianphone.smartplay.removeEntry");
        sendBroadcast(selectIntent);
    }

    /**
     * Ends slot 0 locally. Its selection and running entries are removed and the tile is hidden.
     * The player itself is released in onDestroy, or by startToPlay when a new stream fills slot 0.
     */
    private void videoPlayEnd() {
        // Cleanup runs in the same order as the exit handler's: selection entry, running list,
        // flag, then views.
        Logger.d(TAG, "videoPlayEnd destID = " + destID);
        removeAndResetPreference(destID);
        if (SPUtils.mRuningList.contains(getUserRealId(destID))) {
            SPUtils.mRuningList.remove(getUserRealId(destID));
        }
        isRuning = false;
        Logger.d(TAG, "videoPlayEnd isRuning = " + isRuning + ", isRuning1 = "
                + isRuning1 + ", isRuning2 = " + isRuning2 + ", isRuning3 = "
                + isRuning3);
        video.setVisibility(View.GONE);
        videoMian.setVisibility(View.GONE);
        // The divider stays while slot 1, which shares it, still runs.
        if (!isRuning1) {
            line.setVisibility(View.GONE);
        }
        if (!isRuning1 && !isRuning2 && !isRuning3) {
            finish();
        } else {
            updateButton();
        }
    }

    /**
     * Builds a stop request with ssrc, the user id, the company id as grpId and deviceId when
     * present, then sends it to the configured GB address and port. Body code "000" ends slot 0.
     * Any other body code shows the server message and leaves the slot running. Non-200 responses
     * and failures are retried.
     */
    private void gb28181Stop(final String ssrc, final String deviceId) {
        Logger.d(TAG, "gb28181Stop ssrc = " + ssrc + ", deviceId = " + deviceId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssrc", ssrc);
        params.put("userId", SPUtils.getUserId(ContextUtil.get()));
        params.put("grpId", SPUtils.getCompanyId(ContextUtil.get()));
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        // A new Retrofit is built on every call, including each retry, from the current IP and
        // port settings.
        Retrofit retrofit = HttpManager.getRetrofit(
                SPSettingUtils.getGBIp(ContextUtil.get()),
                SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        HttpManager.gbStop(retrofit, params, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> response) {
                Logger.d(TAG, "gb28181Stop onReqSuccess response = " + response.toString());
                Logger.d(TAG, "gb28181Stop onReqSuccess response code = " + response.code());
                if (response.code() == 200 && response.body() != null) {
                    Logger.d(TAG, "gb28181Stop onReqSuccess response body code = " + response.body().getCode());
                    // Only "000" counts as stopped; any other code shows "msg(code)" and keeps the
                    // slot visible and running.
                    if ("000".equals(response.body().getCode())) {
                        videoPlayEnd();
                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The retry budget is shared by the non-200 path and onReqFailed. With
                    // gbExitCount at 0, failures at 0, 1 and 2 each resend, and the fourth
                    // failure, seeing 3, shows a toast and ends the slot.
                    if (gbExitCount > 2) {
                        Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        videoPlayEnd();
                    } else {
                        gbExitCount++;
                        gb28181Stop(ssrc, deviceId);
                    }
                }
            }

            @Override
            public void onReqFailed(String s) {
                Logger.d(TAG, "gb28181Stop onReqFailed s = " + s);
                if (gbExitCount > 2) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                    videoPlayEnd();
                } else {
                    gbExitCount++;
                    gb28181Stop(ssrc, deviceId);
                }
            }
        });
    }

    /**
     * Slot 1 version of videoPlayEnd: the divider hides only when slot 0 is stopped, and finishing
     * requires slots 0, 2 and 3 to be stopped.
     */
    private void videoPlayEnd1() {
        Logger.d(TAG, "videoPlayEnd1 destID1 = " + destID1);
        removeAndResetPreference(destID1);
        if (SPUtils.mRuningList.contains(getUserRealId(destID1))) {
            SPUtils.mRuningList.remove(getUserRealId(destID1));
        }
        isRuning1 = false;
        Logger.d(TAG, "videoPlayEnd1 isRuning = " + isRuning + ", isRuning1 = "
                + isRuning1 + ", isRuning2 = " + isRuning2 + ", isRuning3 = "
                + isRuning3);
        video1.setVisibility(View.GONE);
        videoMian1.setVisibility(View.GONE);
        if (!isRuning) {
            line.setVisibility(View.GONE);
        }
        if (!isRuning && !isRuning2 && !isRuning3) {
            finish();
        } else {
            updateButton();
        }
    }

    /**
     * Same stop request as gb28181Stop, without logging. The ssrc value sent is read from the
     * field ssrc1, and retries pass ssrc1 again. Success with "000" calls videoPlayEnd1.
     */
    private void gb28181Stop1(String ssrc, final String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssrc", ssrc1);
        params.put("userId", SPUtils.getUserId(ContextUtil.get()));
        params.put("grpId", SPUtils.getCompanyId(ContextUtil.get()));
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        Retrofit retrofit = HttpManager.getRetrofit(
                SPSettingUtils.getGBIp(ContextUtil.get()),
                SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        HttpManager.gbStop(retrofit, params, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getCode())) {
                        videoPlayEnd1();
                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Uses gbExitCount1: up to three resends, then a toast and videoPlayEnd1.
                    if (gbExitCount1 > 2) {
                        Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        videoPlayEnd1();
                    } else {
                        gbExitCount1++;
                        gb28181Stop1(ssrc1, deviceId);
                    }
                }
            }

            @Override
            public void onReqFailed(String s) {
                if (gbExitCount1 > 2) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                    videoPlayEnd1();
                } else {
                    gbExitCount1++;
                    gb28181Stop1(ssrc1, deviceId);
                }
            }
        });
    }

    /**
     * Slot 2 version: line1 hides only when slot 3 is stopped, and finishing requires slots 0, 1
     * and 3 to be stopped.
     */
    private void videoPlayEnd2() {
        Logger.d(TAG, "videoPlayEnd2 destID2 = " + destID2);
        removeAndResetPreference(destID2);
        if (SPUtils.mRuningList.contains(getUserRealId(destID2))) {
            SPUtils.mRuningList.remove(getUserRealId(destID2));
        }
        isRuning2 = false;
        Logger.d(TAG, "videoPlayEnd2 isRuning = " + isRuning + ", isRuning1 = "
                + isRuning1 + ", isRuning2 = " + isRuning2 + ", isRuning3 = "
                + isRuning3);
        video2.setVisibility(View.GONE);
        videoMian2.setVisibility(View.GONE);
        if (!isRuning3) {
            line1.setVisibility(View.GONE);
        }
        if (!isRuning && !isRuning1 && !isRuning3) {
            finish();
        } else {
            updateButton();
        }

    }

    /**
     * Stop request for slot 2, sending the field ssrc2, retrying with gbExitCount2 and ending
     * through videoPlayEnd2.
     */
    private void gb28181Stop2(String ssrc, final String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssrc", ssrc2);
        params.put("userId", SPUtils.getUserId(ContextUtil.get()));
        params.put("grpId", SPUtils.getCompanyId(ContextUtil.get()));
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        Retrofit retrofit = HttpManager.getRetrofit(
                SPSettingUtils.getGBIp(ContextUtil.get()),
                SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        HttpManager.gbStop(retrofit, params, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getCode())) {
                        videoPlayEnd2();
                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (gbExitCount2 > 2) {
                        Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        videoPlayEnd2();
                    } else {
                        gbExitCount2++;
                        gb28181Stop2(ssrc2, deviceId);
                    }
                }
            }

            @Override
            public void onReqFailed(String s) {
                if (gbExitCount2 > 2) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                    videoPlayEnd2();
                } else {
                    gbExitCount2++;
                    gb28181Stop2(ssrc2, deviceId);
                }
            }
        });
    }

    /**
     * Slot 3 version: line1 hides only when slot 2 is stopped, and finishing requires slots 0, 1
     * and 2 to be stopped.
     */
    private void videoPlayEnd3() {

        Logger.d(TAG, "videoPlayEnd3 destID3 = " + destID3);
        removeAndResetPreference(destID3);
        if (SPUtils.mRuningList.contains(getUserRealId(destID3))) {
            SPUtils.mRuningList.remove(getUserRealId(destID3));
        }
        isRuning3 = false;
        Logger.d(TAG, "videoPlayEnd3 isRuning = " + isRuning + ", isRuning1 = "
                + isRuning1 + ", isRuning2 = " + isRuning2 + ", isRuning3 = "
                + isRuning3);
        video3.setVisibility(View.GONE);
        videoMian3.setVisibility(View.GONE);
        if (!isRuning2) {
            line1.setVisibility(View.GONE);
        }
        if (!isRuning && !isRuning1 && !isRuning2) {
            finish();
        } else {
            updateButton();
        }
    }

    /**
     * Stop request for slot 3, sending the field ssrc3, retrying with gbExitCount3 and ending
     * through videoPlayEnd3.
     */
    private void gb28181Stop3(String ssrc, final String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssrc", ssrc3);
        params.put("userId", SPUtils.getUserId(ContextUtil.get()));
        params.put("grpId", SPUtils.getCompanyId(ContextUtil.get()));
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        Retrofit retrofit = HttpManager.getRetrofit(
                SPSettingUtils.getGBIp(ContextUtil.get()),
                SPSettingUtils.getGBPort(ContextUtil.get()), 10);
        HttpManager.gbStop(retrofit, params, new ReqCallBack<RequestGBResult>() {
            @Override
            public void onReqSuccess(Response<RequestGBResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getCode())) {
                        videoPlayEnd3();
                    } else {
                        Toast.makeText(context, response.body().getMsg() + "(" + response.body().getCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (gbExitCount3 > 2) {
                        Toast.makeText(context, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        videoPlayEnd3();
                    } else {
                        gbExitCount3++;
                        gb28181Stop3(ssrc3, deviceId);
                    }
                }
            }

            @Override
            public void onReqFailed(String s) {
                if (gbExitCount3 > 2) {
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                    videoPlayEnd3();
                } else {
                    gbExitCount3++;
                    gb28181Stop3(ssrc3, deviceId);
                }
            }
        });
    }

    /**
     * Parses the stored selection preference as a JSON array. Any exception, including unparsable
     * text, yields null.
     */
    private JSONArray getCurrentSelectList() {
        try {
            String now = SPUtils.getVlaueVideoMonitorSelect(SmartPlayerActivity.this);
            return new JSONArray(now);
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Strips the company-id prefix when present. For example, with company id "G7", "G7u15"
     * becomes "u15", while "u15" is returned unchanged. Null input gives null.
     */
    private String getUserRealId(String ssrcId) {
        if (ssrcId == null) {
            return null;
        }
        if (ssrcId.startsWith(SPUtils.getCompanyId(SmartPlayerActivity.this))) {
            return ssrcId.substring(SPUtils.getCompanyId(SmartPlayerActivity.this).length());
        }
        return ssrcId;
    }

    /**
     * Scans the selected online users for the first whose id equals the real id and returns that
     * user's name. No match, an empty or null list, or any exception during the scan yields null,
     * which the caller replaces with mUserName or "".
     */
    private String getUserNameById(String ssid) {
        String id = getUserRealId(ssid);
        try {
            if (SPUtils.mSelectOnlineUserEntries != null
                    && SPUtils.mSelectOnlineUserEntries.size() > 0) {
                for (int i = 0; i < SPUtils.mSelectOnlineUserEntries.size(); i++) {
                    CommonOnlineUser tmp = SPUtils.mSelectOnlineUserEntries.get(i);
                    if (tmp.getId().equals(id)) {
                        return tmp.getUserName();
                    }

                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    private String getUserNameByUri(String url, int slot) {
        try {
            if (url != null && SPUtils.mSelectOnlineUserEntries != null
                    && SPUtils.mSelectOnlineUserEntries.size() > 0) {
                for (int i = 0; i < SPUtils.mSelectOnlineUserEntries.size(); i++) {
                    CommonOnlineUser tmp = SPUtils.mSelectOnlineUserEntries.get(i);
                    if (url.contains("@" + tmp.getId() + "@")) {
                        // Besides returning the name, this fills the destination id of the slot
                        // (0 to 3) and adds that id to mRuningList. It is how
                        // destID gets set when the intent carried no dstID.
                        if (slot == 0) {
                            destID = tmp.getId();
                        } else if (slot == 1) {
                            destID1 = tmp.getId();
                        } else if (slot == 2) {
                            destID2 = tmp.getId();
                        } else if (slot == 3) {
                            destID3 = tmp.getId();
                        }
                        if (!SPUtils.mRuningList.contains(tmp.getId())) {
                            SPUtils.mRuningList.add(tmp.getId());
                        }
                        return tmp.getUserName();
                    }

                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // With nothing running, back behaves normally. Otherwise the close dialog decides, so
        // streams are not left running remotely.
        if (!isRuning && !isRuning1 && !isRuning2 && !isRuning3) {
            super.onBackPressed();
            return;
        }
        showCloseDialog();
    }

    /**
     * Non-cancelable dialog. OK speaks one stop prompt, marks each running slot's destID in
     * mClosingDestId so the exit handlers skip their own prompts, then clicks each running slot's
     * exit button in order 0 to 3. Cancel does nothing.
     */
    private void showCloseDialog() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(this);
        builder.setTitle(R.string.video_monitor_dialog_title);
        builder.setMessage(R.string.video_monitor_dialog_summary);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isRuning || isRuning1 || isRuning2 || isRuning3) {
                            HelpUtils.speakText(context, "发送关闭监控指令", HelpUtils.TTS_TYPE_CUSTOM);
                        }
                        // Each exit click clears its own flag, so the later checks still see the
                        // remaining slots. With slots 0 and 2 running, exit 0 sees slot 2 running
                        // and only updates buttons, then exit 2 finds none left and finishes.
                        if (isRuning) {
                            SPUtils.mClosingDestId.add(destID);
                            exitBn.performClick();
                        }
                        if (isRuning1) {
                            SPUtils.mClosingDestId.add(destID1);
                            exitBn1.performClick();
                        }
                        if (isRuning2) {
                            SPUtils.mClosingDestId.add(destID2);
                            exitBn2.performClick();
                        }
                        if (isRuning3) {
                            SPUtils.mClosingDestId.add(destID3);
                            exitBn3.performClick();
                        }
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        HmctAlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * The limit counts ids in the shared mRuningList, not the local flags; four or more disables
     * the add icon at half opacity.
     */
    private void updateAddButton() {
        int size = SPUtils.mRuningList.size();
        if (size >= 4) {
            addImage.setEnabled(false);
            addImage.setAlpha(0.5f);
        } else {
            addImage.setEnabled(true);
            addImage.setAlpha(1.0f);
        }
    }

    /**
     * Each slot change recomputes rotate, full-screen and add states together.
     */
    private void updateButton() {
        updateRotateButton();
        updateFullScreenButton();
        updateAddButton();
    }

    /**
     * All rotate controls are hidden first. One is shown only when exactly one slot runs; with two
     * or more running, none stays visible.
     */
    private void updateRotateButton() {
        rotateLayout.setVisibility(View.GONE);
        rotateLayout1.setVisibility(View.GONE);
        rotateLayout2.setVisibility(View.GONE);
        rotateLayout3.setVisibility(View.GONE);
        if (isRuning && !isRuning1 && !isRuning2 && !isRuning3) {
            rotateLayout.setVisibility(View.VISIBLE);
        } else if (!isRuning && isRuning1 && !isRuning2 && !isRuning3) {
            rotateLayout1.setVisibility(View.VISIBLE);
        } else if (!isRuning && !isRuning1 && isRuning2 && !isRuning3) {
            rotateLayout2.setVisibility(View.VISIBLE);
        } else if (!isRuning && !isRuning1 && !isRuning2 && isRuning3) {
            rotateLayout3.setVisibility(View.VISIBLE);
        }
    }

    private void updateFullScreenButton() {
        // With a single running slot, its full-screen button shows the minimize state and is
        // disabled at half opacity, since there is nothing to enlarge over.
        if (isRuning && !isRuning1 && !isRuning2 && !isRuning3) {
            fullScreenBn.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
            fullScreenBn.setEnabled(false);
            fullScreenBn.setAlpha(0.5f);
            fullScreenText.setText(R.string.video_monitor_min_screen);
            fullScreenText.setAlpha(0.5f);
        } else if (!isRuning && isRuning1 && !isRuning2 && !isRuning3) {
            fullScreenBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
            fullScreenBn1.setEnabled(false);
            fullScreenBn1.setAlpha(0.5f);
            fullScreenText1.setText(R.string.video_monitor_min_screen);
            fullScreenText1.setAlpha(0.5f);
        } else if (!isRuning && !isRuning1 && isRuning2 && !isRuning3) {
            fullScreenBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
            fullScreenBn2.setEnabled(false);
            fullScreenBn2.setAlpha(0.5f);
            fullScreenText2.setText(R.string.video_monitor_min_screen);
            fullScreenText2.setAlpha(0.5f);
        } else if (!isRuning && !isRuning1 && !isRuning2 && isRuning3) {
            fullScreenBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_min));
            fullScreenBn3.setEnabled(false);
            fullScreenBn3.setAlpha(0.5f);
            fullScreenText3.setText(R.string.video_monitor_min_screen);
            fullScreenText3.setAlpha(0.5f);
        }
        int size = SPUtils.mRuningList.size();
        Logger.d(TAG, "updateFullScreenButton mRuningList size = " + size);
        // With two or more running ids, every running slot's full-screen button is re-enabled,
        // with icon and text matching its own videoFullScreen flag.
        if (size >= 2) {
            if (isRuning) {
                fullScreenBn.setImageDrawable(getDrawable(videoFullScreen ? R.drawable.video_monitor_min : R.drawable.video_monitor_full_screen));
                fullScreenBn.setEnabled(true);
                fullScreenBn.setAlpha(1.0f);
                fullScreenText.setText(videoFullScreen ? R.string.video_monitor_min_screen : R.string.video_monitor_full_screen);
                fullScreenText.setAlpha(1.0f);
            }
            if (isRuning1) {
                fullScreenBn1.setImageDrawable(getDrawable(videoFullScreen1 ? R.drawable.video_monitor_min : R.drawable.video_monitor_full_screen));
                fullScreenBn1.setEnabled(true);
                fullScreenBn1.setAlpha(1.0f);
                fullScreenText1.setText(videoFullScreen1 ? R.string.video_monitor_min_screen : R.string.video_monitor_full_screen);
                fullScreenText1.setAlpha(1.0f);
            }
            if (isRuning2) {
                fullScreenBn2.setImageDrawable(getDrawable(videoFullScreen2 ? R.drawable.video_monitor_min : R.drawable.video_monitor_full_screen));
                fullScreenBn2.setEnabled(true);
                fullScreenBn2.setAlpha(1.0f);
                fullScreenText2.setText(videoFullScreen2 ? R.string.video_monitor_min_screen : R.string.video_monitor_full_screen);
                fullScreenText2.setAlpha(1.0f);
            }
            if (isRuning3) {
                fullScreenBn3.setImageDrawable(getDrawable(videoFullScreen3 ? R.drawable.video_monitor_min : R.drawable.video_monitor_full_screen));
                fullScreenBn3.setEnabled(true);
                fullScreenBn3.setAlpha(1.0f);
                fullScreenText3.setText(videoFullScreen3 ? R.string.video_monitor_min_screen : R.string.video_monitor_full_screen);
                fullScreenText3.setAlpha(1.0f);
            }
        }
    }

    /**
     * Shows a centered toast with the custom toast layout; showtime is passed to setDuration, so
     * it takes Toast's duration values.
     */
    public void displayCustomToast(String message, int showtime) {
        final LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toastRoot));
        TextView toastText = (TextView) layout.findViewById(R.id.toastMessage);
        toastText.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(showtime);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Ends all calls through PhoneManager, whichever slot's button was pressed, and resets every
     * slot's voice-call flag and icon.
     */
    private void decline() {
        PhonePreferences.instance();
        SPUtils.setCallInitiateVideo(context, false);
        PhoneManager.getInstance().terminateAllCall();
        if (voiceCall) {
            voiceCall = false;
            voiceCallBn.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_call));
        }
        if (voiceCall1) {
            voiceCall1 = false;
            voiceCallBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_call));
        }
        if (voiceCall2) {
            voiceCall2 = false;
            voiceCallBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_call));
        }
        if (voiceCall3) {
            voiceCall3 = false;
            voiceCallBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_call));
        }
    }

    /**
     * The else-if chain clears at most one flag per call. If slots 0 and 2 both lost their views,
     * this call clears only isRuning, and isRuning2 stays set until the next onResume.
     */
    private void checkFloatingPlayerView() {
        if (isRuning && FloatingPlayer.getInstance().getKSYTextureView() == null) {
            Logger.d(TAG, "checkFloatingPlayerView KSYTextureView is null, set isRuning false");
            isRuning = false;
        } else if (isRuning1 && FloatingPlayer1.getInstance().getKSYTextureView() == null) {
            Logger.d(TAG, "checkFloatingPlayerView KSYTextureView1 is null, set isRuning1 false");
            isRuning1 = false;
        } else if (isRuning2 && FloatingPlayer2.getInstance().getKSYTextureView() == null) {
            Logger.d(TAG, "checkFloatingPlayerView KSYTextureView2 is null, set isRuning2 false");
            isRuning2 = false;
        } else if (isRuning3 && FloatingPlayer3.getInstance().getKSYTextureView() == null) {
            Logger.d(TAG, "checkFloatingPlayerView KSYTextureView3 is null, set isRuning3 false");
            isRuning3 = false;
        }
    }

    /**
     * type 0 sets 60dp left and right margins on the root layout, used for landscape; any other
     * value sets both margins to 0.
     */
    private void changeLayoutMargin(int type) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mParentLayout.getLayoutParams();
        if (type == 0) { //横屏
            lp.rightMargin = VisionUtils.dp2px(context, 60);
            lp.leftMargin = VisionUtils.dp2px(context, 60);
        } else {
            lp.rightMargin = 0;
            lp.leftMargin = 0;
        }
        mParentLayout.setLayoutParams(lp);
    }

    /**
     * Mute state of each slot as it was before setVolumeSilent, read by resetVolumeState to decide
     * which slots to unmute.
     */
    private boolean isSlientTmp;
    private boolean isSlientTmp1;
    private boolean isSlientTmp2;
    private boolean isSlientTmp3;

    /**
     * Mutes every running slot that is currently unmuted and updates its icon. The previous state
     * is stored only when the slot is running, because && stops before the assignment when
     * isRuning* is false.
     */
    private void setVolumeSilent() {
        Logger.d(TAG, "[setVolumeSilent]");
        if (isRuning && !(isSlientTmp = isSilent)) { //未静音的，设置为静音
            FloatingPlayer.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
            volumeBn.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
            isSilent = true;
        }
        if (isRuning1 && !(isSlientTmp1 = isSilent1)) {
            FloatingPlayer1.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
            volumeBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
            isSilent1 = true;
        }
        if (isRuning2 && !(isSlientTmp2 = isSilent2)) {
            FloatingPlayer2.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
            volumeBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
            isSilent2 = true;
        }
        if (isRuning3 && !(isSlientTmp3 = isSilent3)) {
            FloatingPlayer3.getInstance().getKSYTextureView().setVolume(0.0f, 0.0f);
            volumeBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_volume));
            isSilent3 = true;
        }
    }

    /**
     * Unmutes a running slot only when it was unmuted before setVolumeSilent and is still muted
     * now, so slots the user had muted stay muted.
     */
    private void resetVolumeState() {
        Logger.d(TAG, "[resetVolumeState]");
        if (isRuning && !isSlientTmp && isSilent) {
            FloatingPlayer.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);
            volumeBn.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
            isSilent = false;
        }
        if (isRuning1 && !isSlientTmp1 && isSilent1) {
            FloatingPlayer1.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);
            volumeBn1.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
            isSilent1 = false;
        }
        if (isRuning2 && !isSlientTmp2 && isSilent2) {
            FloatingPlayer2.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);
            volumeBn2.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
            isSilent2 = false;
        }
        if (isRuning3 && !isSlientTmp3 && isSilent3) {
            FloatingPlayer3.getInstance().getKSYTextureView().setVolume(1.0f, 1.0f);
            volumeBn3.setImageDrawable(getDrawable(R.drawable.video_monitor_voice_on));
            isSilent3 = false;
        }
    }
}
