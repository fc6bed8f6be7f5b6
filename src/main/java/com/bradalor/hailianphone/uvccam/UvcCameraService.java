/*
 * Runs a USB camera as a background service that previews, records locally and streams live, shown
 * through a floating overlay window added to the WindowManager. Four process-wide flags in
 * GlobalVariable (ONLY_PREVIEW, ONLY_RECORD, ONLY_MONITOR, SEND_AND_RECORD) hold the current mode.
 * requestRecordStatus and the popup menu turn a requested STAT_* value into a pair of
 * switchMonitorAndRecord operations; each one reads the flags, starts or stops recording or
 * streaming on the camera helper, and rewrites the flags. onCreate must run first: it reads the
 * resolution, adds the overlay, and then initUvc wires the camera helper and registers for USB
 * events, whose connect callback starts the work for the current mode after a delay.
 * setStatusPrompt and checkTimeRun keep the prompt text and elapsed-time display in step with the
 * flags, and onDestroy releases the camera, receivers and audio settings and clears the mode
 * flags.
 */
package com.bradalor.hailianphone.uvccam;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.face.FaceSoundUtils;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.ui.FloatKeyRelayLayout;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.DialogUtil;
import com.bradalor.hailianphone.util.DocumentUtil;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.MemUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StorageSizeUtil;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.BackPassActivity;
import com.bradalor.hailianphone.video.SIPMessageUtil;
import com.bradalor.hailianphone.video.TakePicUtil;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.SopCastLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the camera view callback so that preview starts and stops with the overlay's surface.
 * The static instance lets other components reach the running service between onCreate and
 * onDestroy.
 */
public class UvcCameraService extends Service implements CameraViewInterface.Callback {
    public static final String TAG = "UvcCameraService";

    /**
     * Mode values as read by getStateFromGlobal: PREVIEW only shows the picture, RECORD records
     * locally, BACKPASS streams, BOTH records and streams, and NONE means no mode flag is set.
     */
    public static final int STAT_NONE = -1;
    public static final int STAT_PREVIEW = 0;
    public static final int STAT_RECORD = 1;
    public static final int STAT_BACKPASS = 2;
    public static final int STAT_BOTH = 3;

    /**
     * Stop-button states kept in currentBtnState: START after a return to preview, STOP while a
     * working mode has been requested.
     */
    private static final int BTN_STALE_START = 0;
    private static final int BTN_STALE_STOP = 1;

    /**
     * Free space held in reserve. Recording is allowed only while more than 500,000,000 bytes
     * remain (isSpaceEnoughForRec), and both capacity estimates in the info window subtract these
     * reserves before dividing.
     */
    private static final long RESERVED_SPACE_SIZE = 500 * 1000 * 1000; /* B, 500MB */
    private static final long RESERVED_SPACE_SIZE_PHOTO = 50 * 1000 * 1000; /* B, 50MB */
    /**
     * Delay before mAutoExitRunnable stops the service once the screen goes off in preview.
     * WAIT_SPEECH_INTERVAL is the shorter 2-second delay that arrangeAutoExit uses.
     */
    private static final long SCREEN_OFF_EXIT_DELAY = 30 * 1000;
    private static final long WAIT_SPEECH_INTERVAL = 2000;

    private Context context;
    /**
     * Set in onCreate and cleared as the last step of onDestroy, so instance() returns null before
     * creation and after destruction.
     */
    private static UvcCameraService instance;

    /**
     * Returns the running service, or logs and returns null outside its lifetime, so every caller
     * must check the result.
     */
    public static UvcCameraService instance() {
        if (null != instance) {
            return instance;
        }
        Logger.d(TAG, "usbcamera UvcCameraService instance is null");
        return null;
    }

    /**
     * Root view of the overlay. dismissFloatView sets it to null after removing it, and isViewExit
     * reports that state.
     */
    private View floatView;
    private WindowManager windowManager;
    /**
     * Copied from GlobalVariable in onCreate and used by showFloatView as the size of the full
     * overlay.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Read by requestRecordStatus and updateImpView. onDestroy resets it together with the other
     * session flags.
     */
    private boolean isRecording = false;
    private boolean isSendAndRecord = false;
    private boolean isTakePicing = false;
    private boolean isConnected = false;

    private ImageButton rtmpConnIB;
    private ImageButton rtmpStopIB;
    private ImageButton lockIB;
    private ImageButton mCameraExchangeBtn;
    private View moreIB;
    private View mImpLayout;
    private ImageButton mImpIB;
    private TextView mImpTv;
    private TextView mRecCapText;
    private ImageView mRecNotice;

    private FloatKeyRelayLayout keyLayout;
    private TextView promptTv;
    private TextView timeLenTv;

    private AudioManager mAudioManager;

    ScheduledExecutorService scheduler;
    ScheduledExecutorService mTaskScheduler;
    Future<?> futureTimer;
    private int count = 0;
    private boolean isSmallView = false;
    private float ratio;

    /**
     * isExitFace stays true while no face or plate task runs, and setContent then shows the plain
     * text. Otherwise the compare, check and car flags pick the prompt, in that order of priority.
     */
    private volatile boolean isFaceRun = false;
    private boolean isExitFace = true;
    private boolean isFaceCheck = false;
    private boolean isCarRecogn = false;//车牌识别
    private boolean isFaceCompare = false;

    public View mTextureView;

    /**
     * Set as the last step of onCreate. antiBlackChangeSmall resizes the overlay only after this,
     * because the overlay is added to the window manager earlier in onCreate.
     */
    private boolean mInitFinished = false;
    private boolean mHasPendingPreviewTake = false;
    /**
     * These stamps hold Long.MAX_VALUE until they are set. updateImpView subtracts mRecordStamp
     * from elapsedRealtime to get the offset of a mark.
     */
    private long mBackPassStamp = Long.MAX_VALUE;
    private long mRecordStamp = Long.MAX_VALUE;
    private long capsuleTime = 0;
    /**
     * A non-empty scene tag during recording makes requestRecordStatus force the request and stop
     * the service once the switch is done.
     */
    private String mSceneTag = "";
    private String mSceneStartTime = "";
    private String mPendingSceneTag = "";
    /**
     * Handler on the main looper. It posts mAutoExitRunnable after a delay, and removeCallbacks
     * cancels a pending exit when the screen turns on or a working mode starts.
     */
    private Handler mHandler;
    private Runnable mAutoExitRunnable;
    private boolean mFinishInitCamera = false;
    /**
     * 如果RTMP直播启动成功则为true
     */
    private boolean mRtmpStarted = false;
    private HmctAlertDialog mExitDialog;
    /**
     * Mark offsets in milliseconds, appended by updateImpView in call order (duplicates allowed)
     * and cleared by initImpMark.
     */
    private ArrayList<Long> mImpStamps = new ArrayList<>();
    /**
     * User ids that asked to publish voice over the socket. Remote audio is started only for ids
     * in this set, and an id leaves it on unpublishvoice or when the user goes offline.
     */
    private HashSet<String> pushVoiceIdList = new HashSet<>();

    private static final float SDK_BPP = 0.5f;

    private static final int SDK_FRAME_RATE = 15;

    private int currentBtnState = BTN_STALE_START;
    // 是否处于应用内部录像过程中
    private boolean inIntendedRecording = false;
    /**
     * Screen on/off receiver. It is registered in onCreate and unregistered in onDestroy, so the
     * two calls must stay paired.
     */
    private BroadcastReceiver mMonitorReceiver;
    /**
     * Menu built by initPopupWindow. showPopupWindow reads its content view without a null check,
     * so initPopupWindow must run before it.
     */
    private PopupWindow mRecordPopupWindow;

    /**
     * Builds the record menu once. Its record, backpass and both buttons each call
     * requestRecordStatus, and the info button swaps the menu for the info window.
     */
    private void initPopupWindow() {
        int ratio = getResources().getDisplayMetrics().densityDpi;
        Logger.d("xdebug", "ratio:" + ratio);
        mRecordPopupWindow = new PopupWindow();
        mRecordPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.record_popup_width));
        mRecordPopupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.record_popup_height));
        PopupWindow tempWindow = mRecordPopupWindow;
        // Inflated with no parent, so the root's own layout size is ignored and the popup takes
        // its size from the two dimension resources set above.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_menu_record_uvc, null);
        View recordView = contentView.findViewById(R.id.btn_record);
        // Menu buttons act as toggles. Requesting the mode that is already active goes back to
        // preview, or stops the service when that mode is BOTH (see requestRecordStatus).
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRecordStatus(STAT_RECORD);
            }
        });
        View backpassView = contentView.findViewById(R.id.btn_backpass);
        backpassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRecordStatus(STAT_BACKPASS);
            }
        });
        View bothView = contentView.findViewById(R.id.btn_both);
        bothView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRecordStatus(STAT_BOTH);
            }
        });
        View reminisceView = contentView.findViewById(R.id.btn_reminisce);
        reminisceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                BackPassActivity.instance();
                i.setAction("android.intent.action.MAIN");
                i.setComponent(new ComponentName("com.zalmevik.hailian", "com.zalmevik.hailian.video.BackPassMonitorActivity"));
            }
        });
        View infoView = contentView.findViewById(R.id.btn_info);
        // The menu is dismissed first, so only one of the two popups shows at a time.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempWindow.dismiss();
                showInfoWindow(view);
            }
        });

        mRecordPopupWindow.setContentView(contentView);
        // A focusable popup with a background drawable closes on a touch outside it. The
        // transparent colour keeps the menu's own artwork visible.
        mRecordPopupWindow.setFocusable(true);
        mRecordPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the menu with the icon of the current mode lit.
     */
    private void showPopupWindow(View anchor) {
        View contentView = mRecordPopupWindow.getContentView();
        View recordView = contentView.findViewById(R.id.btn_record);
        View backpassView = contentView.findViewById(R.id.btn_backpass);
        View bothView = contentView.findViewById(R.id.btn_both);
        // Every icon is reset to off first, so a highlight left over from an earlier mode does not
        // persist.
        recordView.setBackgroundResource(R.drawable.ic_menu_record_off);
        backpassView.setBackgroundResource(R.drawable.ic_menu_backpass_off);
        bothView.setBackgroundResource(R.drawable.ic_menu_both_off);

        // Only RECORD, BOTH and BACKPASS light an icon. In PREVIEW or NONE all three stay off.
        if (STAT_RECORD == getStateFromGlobal()) {
            recordView.setBackgroundResource(R.drawable.ic_menu_record_on);
        } else if (STAT_BOTH == getStateFromGlobal()) {
            bothView.setBackgroundResource(R.drawable.ic_menu_both_on);
        } else if (STAT_BACKPASS == getStateFromGlobal()) {
            backpassView.setBackgroundResource(R.drawable.ic_menu_backpass_on);
        }

        // Shown in keyLayout's window at the top centre, pushed down by the popup margin
        // dimension.
        mRecordPopupWindow.showAtLocation(keyLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.record_popup_top_margin));
    }

    /**
     * Holds a BACKPASS or BOTH request that requestRecordStatus parks when checkLogin returns
     * true.
     */
    private int mPendingRecState = STAT_NONE;

    /**
     * Standard request from the menu: it performs the switch and allows toggling back, and it is
     * ignored while moreIB is disabled.
     */
    public void requestRecordStatus(int stat) {
        requestRecordStatus(stat, true, true, false);
    }

    /**
     * Same as the one-argument form, except that force=true also gets past the moreIB
     * pending-change guard.
     */
    public void requestRecordStatus(int stat, boolean force) {
        requestRecordStatus(stat, true, true, force);
    }

    /**
     * When true, updateRecordOperations calls stopSelf after it has switched the camera, so the
     * service ends once the new mode is applied.
     */
    private boolean mNeedStop = false;

    /**
     * Number of running activities the exit dialog would stop: 1 for record or monitor, 2 for
     * both, 0 when no dialog is shown.
     */
    private int mStopCount = 0;

    /**
     * Both public overloads pass needOp and needExit as true. The steps are: scene check,
     * pending-change guard, login check, toggle when the state is the same, card check, notice,
     * auto-exit cancel, then the button update and the camera switch.
     */
    private void requestRecordStatus(int stat, boolean needOp, boolean needExit, boolean force) {
        Logger.d("xdebug", "requestRecordStatus start:" + stat);
        // A scene tag during recording overrides the caller: the request is forced and mNeedStop
        // makes the service end after the switch.
        if (!TextUtils.isEmpty(mSceneTag) && isRecording) {
            mNeedStop = true;
            force = true;
        }
        // A disabled moreIB marks a change still in progress. Non-forced requests are dropped
        // rather than queued.
        if (!force && moreIB != null && !moreIB.isEnabled()) {
            Logger.d("xdebug", "requestRecordStatus has pending change");
            return;
        }
        // Only the streaming modes check login. When checkLogin returns true, the request is
        // parked in mPendingRecState, the menu closes and nothing switches.
        if ((STAT_BOTH == stat || STAT_BACKPASS == stat)) {
            Logger.d("xdebug", "requestRecordStatus checkLogin");
            if (checkLogin()) {
                mPendingRecState = stat;
                if (mRecordPopupWindow != null && mRecordPopupWindow.isShowing()) {
                    mRecordPopupWindow.dismiss();
                }
                return;
            }
        }
        int currentStat = getStateFromGlobal();
        // Toggle rule. For example, RECORD requested while in RECORD re-enters with PREVIEW, BOTH
        // requested while in BOTH stops the service, and PREVIEW requested in PREVIEW does
        // nothing.
        if (currentStat == stat) {
            if (needExit && stat != STAT_PREVIEW) {
                if (STAT_BOTH == currentStat) {
                    stopUvcCameraService();
                } else {
                    requestRecordStatus(STAT_PREVIEW);
                }
            }
            return;
        }
        // Without a writable card, RECORD and BACKPASS are refused silently. BOTH and PREVIEW
        // continue.
        if (!HelpUtils.isWriteCard() && (STAT_RECORD == stat || STAT_BACKPASS == stat)) {
            return;
        }
        // The notice runs before any switch, using the old state so that sendNotice can tell a
        // move from BOTH to BACKPASS.
        sendNotice(currentStat, stat);
        boolean working = STAT_RECORD == stat
                || STAT_BACKPASS == stat
                || STAT_BOTH == stat;
        // Working modes must not be ended by a screen-off exit scheduled during preview, so any
        // pending auto-exit is cancelled.
        if (working) {
            mHandler.removeCallbacks(mAutoExitRunnable);
        }
        // With needOp, the stop button and the camera are updated and the flags change inside
        // switchMonitorAndRecord. Without it, only the global flags are rewritten and the camera
        // is left as it is.
        if (needOp) {
            Logger.d("xdebug", "update rec state currentStat : " + currentStat + ",to:" + stat);
            if (STAT_PREVIEW == stat) {
                if (rtmpStopIB != null) {
                    setRtmpStopIBVisibility(View.VISIBLE);
                    rtmpStopIB.setBackgroundResource(R.drawable.ic_record_btn_start);
                    setCurrentBtnState(BTN_STALE_START);
                }
            } else {
                setRtmpStopIBVisibility(View.VISIBLE);
                // BACKPASS gets the backpass stop icon; RECORD and BOTH share the record stop
                // icon.
                rtmpStopIB.setBackgroundResource(STAT_BACKPASS == stat
                        ? R.drawable.ic_backpass_btn_stop : R.drawable.ic_record_btn_stop);
                setCurrentBtnState(BTN_STALE_STOP);
            }
            // The flags are not set here. Each switchMonitorAndRecord call updates them itself, so
            // the order of the two calls decides the final state.
            updateRecordOperations(currentStat, stat);
        } else {
            setStateToGlobal(stat);
        }
        // The menu closes after every applied change, including a change made from outside the
        // menu.
        if (mRecordPopupWindow != null) {
            mRecordPopupWindow.dismiss();
        }
        Logger.d("xdebug", "requestRecordStatus end:" + stat);
    }

    private void updateRecordOperations(int lastStat, int stat) {
        // Each target mode runs two operations (1 start stream, 2 start recording, 3 stop stream,
        // 4 stop recording). switchMonitorAndRecord acts only on pairs that are valid for the
        // current flags, so the second call sees the result of the first.
        switch (stat) {
            // Traces: from PREVIEW, op 2 gives ONLY_RECORD and op 3 then does nothing. From
            // BACKPASS, op 2 gives SEND_AND_RECORD and op 3 stops the stream, leaving ONLY_RECORD.
            // From BOTH, only op 3 acts.
            case STAT_RECORD:
                switchMonitorAndRecord(2);
                switchMonitorAndRecord(3);
                break;
            // Traces: from PREVIEW, op 1 gives ONLY_MONITOR. From RECORD, op 1 gives
            // SEND_AND_RECORD and op 4 stops recording, leaving ONLY_MONITOR. From BOTH, only op 4
            // acts.
            case STAT_BACKPASS:
                switchMonitorAndRecord(1);
                switchMonitorAndRecord(4);
                break;
            // Traces: from PREVIEW, op 2 gives ONLY_RECORD and op 1 adds the stream. If the card
            // is not writable, op 2 changes nothing and op 1 starts only the stream, leaving
            // ONLY_MONITOR.
            case STAT_BOTH:
                switchMonitorAndRecord(2);
                switchMonitorAndRecord(1);
                break;
            // From RECORD, BACKPASS or BOTH, this pair ends in stopUvcCameraService. BACKPASS
            // stops at op 3; RECORD stops at op 4; BOTH drops the stream at op 3 and then stops at
            // op 4.
            case STAT_PREVIEW:
                switchMonitorAndRecord(3);
                switchMonitorAndRecord(4);
                break;
        }
        // Set by the scene-tag path or the exit dialog, so the service ends after the final
        // switch.
        if (mNeedStop) {
            stopSelf();
        }
    }

    /**
     * Flags are tested in a fixed priority, so if several were true the first match wins, for
     * example ONLY_MONITOR over SEND_AND_RECORD. With no flag set the result is STAT_NONE.
     */
    private static int getStateFromGlobal() {
        if (GlobalVariable.ONLY_MONITOR) {
            return STAT_BACKPASS;
        } else if (GlobalVariable.SEND_AND_RECORD) {
            return STAT_BOTH;
        } else if (GlobalVariable.ONLY_RECORD) {
            return STAT_RECORD;
        } else if (GlobalVariable.ONLY_PREVIEW) {
            return STAT_PREVIEW;
        } else {
            return STAT_NONE;
        }
    }

    /**
     * Leaves exactly one mode flag true. LocalIsRun is 1 only for the modes that record locally
     * (RECORD, BOTH). STAT_NONE matches no case and leaves the flags untouched.
     */
    private static void setStateToGlobal(int stat) {
        switch (stat) {
            case STAT_RECORD:
                GlobalVariable.LocalIsRun = 1;
                GlobalVariable.ONLY_RECORD = true;
                GlobalVariable.ONLY_MONITOR = false;
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_PREVIEW = false;
                break;
            case STAT_BACKPASS:
                GlobalVariable.LocalIsRun = 0;
                GlobalVariable.ONLY_RECORD = false;
                GlobalVariable.ONLY_MONITOR = true;
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_PREVIEW = false;
                break;
            case STAT_BOTH:
                GlobalVariable.LocalIsRun = 1;
                GlobalVariable.ONLY_RECORD = false;
                GlobalVariable.ONLY_MONITOR = false;
                GlobalVariable.SEND_AND_RECORD = true;
                GlobalVariable.ONLY_PREVIEW = false;
                break;
            case STAT_PREVIEW:
                GlobalVariable.LocalIsRun = 0;
                GlobalVariable.ONLY_RECORD = false;
                GlobalVariable.ONLY_MONITOR = false;
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_PREVIEW = true;
                break;
        }
    }

    /**
     * Shows the monitor notification when streaming begins, unless the monitor TTS mute setting is
     * on. Other target modes show nothing.
     */
    private void sendNotice(int lastStat, int stat) {
        switch (stat) {
            case STAT_BACKPASS:
                // Coming from BOTH the stream is already running, so entering BACKPASS shows no
                // second notice.
                if (STAT_BOTH != lastStat) {
                    if (!SPSettingUtils.getTtsMuteMonitor(context)) {
                        TakePicUtil.getInstance(context).displayMonitorNotification(null);
                    }
                }
                break;
            case STAT_BOTH:
                if (!SPSettingUtils.getTtsMuteMonitor(context)) {
                    TakePicUtil.getInstance(context).displayMonitorNotification(null);
                }
                break;
        }
    }

    /**
     * Shrinks the overlay to 1x1 and tells the background video component to stop.
     */
    public void antiBlackChangeSmall() {
        // Before onCreate finishes, the overlay may not be attached yet, so the resize is skipped.
        // The broadcast below is still sent.
        if (mInitFinished) {
            updateFloatView(this, 1, 1);
        }
        final Intent intent = new Intent();
        intent.setAction("com.bgVideoService.stop");
        context.sendBroadcast(intent);
    }

    private final HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();

    /**
     * A new window is built on every call and replaces mInfoWindow, which the close button below
     * dismisses.
     */
    private void showInfoWindow(final View anchor) {
        mInfoWindow = new PopupWindow();
        mInfoWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.record_popup_width));
        mInfoWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.record_info_height));

        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_menu_uvc_record_info, null);
        Resources r = getResources();
        TextView resolution = (TextView) contentView.findViewById(R.id.uvc_info_resolution);
        // The resolution text comes from the UVC resolution setting, while updateRecCap uses the
        // resolutionWidth/Height fields that checkResolution set at creation.
        resolution.setText(r.getString(R.string.uvc_info_resolution, getResolutionString(this, false)));
        TextView rec_cap = (TextView) contentView.findViewById(R.id.record_info_record_cap);
        TextView pixel = (TextView) contentView.findViewById(R.id.record_info_pixel);
        pixel.setText(r.getString(R.string.record_info_photo, getResolutionString(this, false)));
        TextView pic_cap = (TextView) contentView.findViewById(R.id.record_info_pic_cap);

        // The figures are computed once when the window opens and are not refreshed while it is
        // showing.
        updateRecCap(r, rec_cap);
        updatePicCap(r, pic_cap);

        ImageButton close = (ImageButton) contentView.findViewById(R.id.record_info_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInfoWindow.dismiss();
            }
        });
        mInfoWindow.setContentView(contentView);
        mInfoWindow.setFocusable(true);
        mInfoWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mInfoWindow.showAtLocation(keyLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.record_popup_top_margin));
    }

    /**
     * Maps the stored name to its size text, for example "VGA" to "640*480". An unknown name
     * leaves both values at zero and gives "0*0".
     */
    private String getResolutionString(Context context, boolean monitor) {
        String resolution = SPSettingUtils.getUvcResolution(context);
        int resolutionWidth = 0;
        int resolutionHeight = 0;
        if ("720P".equals(resolution)) {
            resolutionWidth = 1280;
            resolutionHeight = 720;
        } else if ("1080P".equals(resolution)) {
            resolutionWidth = 1920;
            resolutionHeight = 1080;
        } else if ("VGA".equals(resolution)) {
            resolutionWidth = 640;
            resolutionHeight = 480;
        } else if ("QVGA".equals(resolution)) {
            resolutionWidth = 320;
            resolutionHeight = 240;
        } else if ("2K".equals(resolution)) {
            resolutionWidth = 2560;
            resolutionHeight = 1440;
        } else if ("4K".equals(resolution)) {
            resolutionWidth = 3840;
            resolutionHeight = 2160;
        }
        return resolutionWidth + "*" + resolutionHeight;
    }

    /**
     * Returns the pixel count for the stored name, with 720P as the fallback. For example, "1080P"
     * gives 2,073,600 and an unknown name gives 921,600.
     */
    private int getResolutionSize(Context context) {
        String resolution = SPSettingUtils.getUvcResolution(context);
        int resolutionWidth = 1280;
        int resolutionHeight = 720;
        if ("720P".equals(resolution)) {
            resolutionWidth = 1280;
            resolutionHeight = 720;
        } else if ("1080P".equals(resolution)) {
            resolutionWidth = 1920;
            resolutionHeight = 1080;
        } else if ("VGA".equals(resolution)) {
            resolutionWidth = 640;
            resolutionHeight = 480;
        } else if ("QVGA".equals(resolution)) {
            resolutionWidth = 320;
            resolutionHeight = 240;
        } else if ("2K".equals(resolution)) {
            resolutionWidth = 2560;
            resolutionHeight = 1440;
        } else if ("4K".equals(resolution)) {
            resolutionWidth = 3840;
            resolutionHeight = 2160;
        }
        return resolutionHeight * resolutionWidth;
    }


    /**
     * Estimates the remaining recording time as hours and minutes and sends a low-storage
     * broadcast when MemUtils reports little space.
     */
    private void updateRecCap(Resources r, TextView recCap) {
        if (recCap == null) {
            return;
        }
        // The estimate assumes 7.5 bits per pixel per second. At 1280x720 this is 6,912,000
        // bits/s, or 864,000 bytes/s.
        long bitRate = (long) (resolutionWidth * 7.5f * resolutionHeight);
        long size = getTargetStorageSizeLeft() - RESERVED_SPACE_SIZE;
        Logger.d("xdebug", "bitRate:" + bitRate + ",size:" + size);
        // Example: 10,500,000,000 bytes free minus the 500,000,000 reserve gives 10,000,000,000 /
        // 864,000 = 11,574 s, shown as 3 h 12 min. With less free space than the reserve, size and
        // the result are negative.
        long secondsAvailable = size / (bitRate / 8);
        recCap.setText(r.getString(R.string.record_info_rec_cap, secondsAvailable / 3600, (secondsAvailable % 3600) / 60));
        // From Android O, restricting the broadcast to this package lets the app's own manifest
        // receivers get it, because implicit broadcasts are no longer delivered to them.
        if(MemUtils.isSmallSize(ContextUtil.get(),0.5)){
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.CUSTOM_STORAGE_LOW");
            Logger.i("appdemo","bgVideoService updateRecCap  sendStorageLowBroadcast");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setPackage(ContextUtil.get().getPackageName());
            }
            ContextUtil.get().sendBroadcast(intent);
        }
    }

    /**
     * Estimates how many photos still fit, shown as a count capped at "10+".
     */
    private void updatePicCap(Resources r, TextView picCap) {
        int pixel = getResolutionSize(this);
        long size = getTargetStorageSizeLeft() - RESERVED_SPACE_SIZE_PHOTO;
        String amountStr = "10+";
        if (pixel > 0) {
            // Each photo is taken as pixel*2/25 bytes; at 720P that is 921,600*2/25 = 73,728.
            // Example: 50,737,280 bytes free minus 50,000,000 leaves 737,280, which gives 10
            // photos.
            long amount = size / (pixel * 2 / 25);
            amountStr = String.valueOf(amount);
            // Counts above 10 show as "10+" and negative counts (free space below the reserve)
            // show as "0".
            if (amount > 10) {
                amountStr = "10+";
            } else if (amount < 0) {
                amountStr = "0";
            }
        }
        picCap.setText(r.getString(R.string.record_info_pic_cap, amountStr));
    }

    private PopupWindow mInfoWindow;

    /**
     * Space equal to the reserve counts as not enough; more than 500,000,000 bytes is required.
     */
    private boolean isSpaceEnoughForRec() {
        long size = getTargetStorageSizeLeft();
        Logger.d("xdebug", "space left : " + size);
        return size > RESERVED_SPACE_SIZE;
    }

    /**
     * Asks for the free space of the volume that recordings use, external when DocumentUtil says
     * document-file storage applies.
     */
    private long getTargetStorageSizeLeft() {
        boolean external = DocumentUtil.shouldUseDocumentFile(context);
        return StorageSizeUtil.getExternalStorageSizeAvailableSize(context, external);
    }

    /**
     * Confirms ending the current work. stopService decides whether mNeedStop is set before
     * stopUvcCameraService runs.
     */
    private void showSingleExitDlg(final Context context, final boolean stopService) {
        final HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(context);

        String message;
        String ok;
        // The count is reset on each call. In preview or with no mode set, the method returns
        // without building a dialog.
        mStopCount = 0;
        if (GlobalVariable.ONLY_RECORD) {
            message = context.getResources().getString(R.string.record_exit_record_msg);
            ok = context.getResources().getString(R.string.record_exit_record_ok);
            mStopCount = 1;
        } else if (GlobalVariable.ONLY_MONITOR) {
            message = context.getResources().getString(R.string.record_exit_monitor_msg);
            ok = context.getResources().getString(R.string.record_exit_monitor_ok);
            mStopCount = 1;
        } else if (GlobalVariable.SEND_AND_RECORD) {
            message = context.getResources().getString(R.string.record_exit_both_msg);
            ok = context.getResources().getString(R.string.record_exit_both_ok);
            mStopCount = 2;
        } else {
            return;
        }
        builder.setMessage(message);
        // Confirming sets mNeedStop when asked, runs sendNotice with PREVIEW as the target, then
        // stops the service.
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (stopService) {
                    mNeedStop = true;
                }
                sendNotice(getStateFromGlobal(), STAT_PREVIEW);
                stopUvcCameraService();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Any earlier dialog is dismissed before it is replaced, so only one is ever held in
        // mExitDialog.
        if (mExitDialog != null) {
            mExitDialog.dismiss();
        }
        mExitDialog = builder.create();
        mExitDialog.setCanceledOnTouchOutside(false);
        Window window = mExitDialog.getWindow();
        // A service has no activity window, so the dialog needs a system window type. The lp.type
        // set below replaces this value when setAttributes runs.
        window.setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setBackgroundDrawableResource(R.drawable.window_holo_dark);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // From Android O only TYPE_APPLICATION_OVERLAY may be used for app overlays; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        mExitDialog.show();
    }

    private boolean checkLogin() {
        boolean isLogin = Utils.hasCommonLogin(this);
        if (!isLogin) {
            Log.d("PersonalInfoActivity", "start LauncherActivity1");
        }
        return false;
    }

    /**
     * Creates the dated picture folder under the save path, including missing parents. A folder
     * that cannot be written is only logged.
     */
    public static File getTakePicFile(boolean isPng) {
        String picRoot = HelpUtils.getSavePath(ContextUtil.get()) + "/DCIM/Camera/Image/" + Utils.getFolderTimeString() + "/";
        File dir = new File(picRoot);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.canWrite()) {
            Logger.i("z2videosdk", "getTakePicFixFile dir is not write:");
        }

        return null;
    }

    /**
     * The order of these steps matters: checkResolution before initUvc, which passes the size to
     * the helper; the views inflated before showFloatView adds them; setStatusPrompt after
     * promptTv and timeLenTv exist.
     */
    @Override
    public void onCreate() {
        Logger.d(TAG, "usbcamera UvcCameraService onCreate()");
        // Makes sure the phone service runs alongside. From Android O a background start must be a
        // foreground-service start.
        if (PhoneManager.getInstance() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(Intent.ACTION_MAIN).setClass(this, PhoneService.class));
            } else {
                startService(new Intent(Intent.ACTION_MAIN).setClass(this, PhoneService.class));
            }
        }
        context = this;
        // Published early so other components can reach the service while the rest of onCreate
        // runs.
        instance = this;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The audio parameter is switched back off in onDestroy, together with the normal audio
        // mode.
        mAudioManager.setParameters("duijiang_mode_active=1");
        HelpUtils.opHeadset(context);
        // The listener is removed in onDestroy. Without that removal, socket events would still
        // reach a destroyed service.
        SocketManager.getInstance().addSocketMessageListener(iSocketMessage);
        PhonePreferences.instance();
        // Automatic call video requests are disabled while the camera runs. onDestroy re-enables
        // them unless checkNVR returns true.
        SPUtils.setCallAutoVideoRequests(context, false);

        screenWidth = GlobalVariable.SCREEN_WIDTH;
        screenHeight = GlobalVariable.SCREEN_HEIGHT;

        // Watches for the home and recents keys through ACTION_CLOSE_SYSTEM_DIALOGS (see
        // SystemKeyReceiver).
        mReceiver = new SystemKeyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mReceiver, filter);

        mTaskScheduler = new ScheduledThreadPoolExecutor(1);
        mHandler = new Handler(getMainLooper());
        // Shared exit action that the screen receiver and arrangeAutoExit post with a delay, and
        // that working modes cancel.
        mAutoExitRunnable = new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        };

        // 仅预览时灭屏一段时间后自动退出
        IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on cancels any pending exit. Screen off schedules one only in preview, so a
        // preview left behind a dark screen ends after 30 s, while recording or streaming keep
        // going.
        mMonitorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(intent.getAction())) {
                    mHandler.removeCallbacks(mAutoExitRunnable);
                } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction()) && GlobalVariable.ONLY_PREVIEW) {
                    mHandler.postDelayed(mAutoExitRunnable, SCREEN_OFF_EXIT_DELAY);
                }
            }
        };
        registerReceiver(mMonitorReceiver, screenIntentFilter);
        // Sets resolutionWidth/Height, which initUvc hands to the camera helper, so this must come
        // first.
        checkResolution(context); // 初始分辨率

        floatView = View.inflate(this, R.layout.uvccamera_floatview_main, null);
        mTextureView = floatView.findViewById(R.id.liveView);
        rtmpConnIB = (ImageButton) floatView.findViewById(R.id.btn_record);
        promptTv = (TextView) floatView.findViewById(R.id.tv_prompt);
        timeLenTv = (TextView) floatView.findViewById(R.id.tv_time_lenth);
        // The connect button shows only in record or preview mode, and only when StartupType is
        // neither 1 nor 2.
        if (GlobalVariable.ONLY_RECORD || GlobalVariable.ONLY_PREVIEW) {
            Logger.d(TAG, "usbcamera UvcCameraServiceon onCreate() ONLY_RECORD or ONLY_PREVIEW");
            if(GlobalVariable.StartupType==1||GlobalVariable.StartupType==2) {
                rtmpConnIB.setVisibility(View.INVISIBLE);
            }else {
                rtmpConnIB.setVisibility(View.VISIBLE);
            }
        }else {
            rtmpConnIB.setVisibility(View.INVISIBLE);
        }
        rtmpConnIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing connection only produces a message. Otherwise op 1 starts streaming
                // from the current mode.
                if (isConnected) {
                    showShortMsg(" 监控已连接");
                } else {
                    switchMonitorAndRecord(1);
                }
            }
        });
        rtmpStopIB = (ImageButton) floatView.findViewById(R.id.btn_stop);
        rtmpStopIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In BOTH mode a choice dialog lets the user drop only the stream. In other modes
                // a yes/no dialog speaks which mode is ending and then calls stopBgVideoService.
                if (GlobalVariable.SEND_AND_RECORD) {
                    showSingleExitDlg(getApplicationContext());
                } else {
                    DialogUtil.showAlertDlg(context, "您确认退出?", new DialogUtil.OnDialogCallBackListener() {
                        @Override
                        public void onCallBack(DialogInterface dialog, int which) {
                            if(GlobalVariable.ONLY_RECORD){
                                HelpUtils.speakText(context,"退出本地录像",HelpUtils.TTS_TYPE_CUSTOM);
                            }else if(GlobalVariable.ONLY_MONITOR){
                                HelpUtils.speakText(context,"退出监控",HelpUtils.TTS_TYPE_CUSTOM);
                            }else if(GlobalVariable.ONLY_PREVIEW){
                                HelpUtils.speakText(context,"退出预览",HelpUtils.TTS_TYPE_CUSTOM);
                            }
                            dialog.dismiss();
                            stopBgVideoService();
                        }

                        @Override
                        public void onCallBackCancel(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Key events from the overlay go to mDispatchKeyEventListener, which handles BACK.
        keyLayout = (FloatKeyRelayLayout) floatView.findViewById(R.id.floatview);
        keyLayout.setDispatchKeyEventListener(mDispatchKeyEventListener);

        // While a picture is being taken the overlay is a 1x1 window; otherwise it covers the
        // screen.
        if (GlobalVariable.TAKING_PIC) {
            showFloatView(context, true);
        } else {
            showFloatView(context, false);
        }

        // initUvc needs mTextureView inflated and the overlay added. mInitFinished is set last, so
        // antiBlackChangeSmall resizes only a fully set-up overlay.
        initUvc();
        setStatusPrompt();
        mInitFinished = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "usbcamera UvcCameraServiceon StartCommand");
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (mUVCCameraView != null) {
            dismissFloatView();
            mUVCCameraView = null;
        }
        Logger.d(TAG, "usbcamera UvcCameraServiceon onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "usbcamera UvcCameraServiceon onDestroy");
        // Type 0 shuts down the elapsed-time scheduler and clears the text.
        checkTimeRun(0);

        // USB events are unregistered before release, so no callback reaches a released helper. A
        // failing release is logged and the rest of onDestroy still runs.
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper != null) {
            try {
                mCameraHelper.release();
            } catch (Exception e) {
                Logger.d(TAG, "usbcamera UvcCameraServiceon onDestroy Exception :" + e.getMessage());
            }
        }
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setParameters("duijiang_mode_active=0");
        mAudioManager.setParameters("audio_is_recording=0");
        SocketManager.getInstance().removeSocketMessageListener(iSocketMessage);
        // Both receivers were registered in onCreate. Unregistering one that was never registered
        // would throw.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mMonitorReceiver);
        if (!HelpUtils.checkNVR(context)) {
            PhonePreferences.instance();
            SPUtils.setCallAutoVideoRequests(context, true);
        }

        TakePicUtil.getInstance(context).removeMonitorNotification();
        // Same removal as onTaskRemoved; the null check keeps it from running twice.
        if (mUVCCameraView != null) {
            dismissFloatView();
            mUVCCameraView = null;
        }
        isTakePicing = false;
        isSendAndRecord = false;
        isRecording = false;
        isConnected = false;

        // All mode flags are cleared, so the next start sees no mode and getStateFromGlobal
        // returns STAT_NONE.
        GlobalVariable.SEND_AND_RECORD = false;
        GlobalVariable.TAKING_TEST_PIC = false;
        GlobalVariable.ONLY_MONITOR = false;
        GlobalVariable.CALL_VIDEO = false;
        GlobalVariable.ONLY_RECORD = false;
        GlobalVariable.ONLY_PREVIEW = false;
        GlobalVariable.isSOS =false;
        GlobalVariable.LocalIsRun = 0;
        if (PhoneActivity.instance() != null) {
            CommonUtils.setFileSaveString(context, SPUtils.getUserId(context));

        }
        GlobalVariable.recordSceneBean = null;
        // Same stop broadcast as antiBlackChangeSmall, sent on every destroy.
        Intent intent = new Intent();
        intent.setAction("com.bgVideoService.stop");
        sendBroadcast(intent);

        // Cleared last, so instance() stays valid while the cleanup above runs.
        instance = null;
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        Logger.d(TAG, "usbcamera UvcCameraServiceon  onSurfaceCreated");
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        Logger.d(TAG, "usbcamera UvcCameraServiceon  onSurfaceDestroy");
        // Preview is stopped only if it is running and the camera is open, and isPreview is
        // cleared so the next surface can start it again.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            Logger.d(TAG, "usbcamera UvcCameraServiceon  onSurfaceDestroy close");
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    private ByteBuffer frameBuffer;
    private ByteBuffer configBuffer;
    private boolean isKeyFrame;
    /**
     * USB device callbacks from the camera helper, registered through initUSBMonitor in initUvc.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            // With no USB device listed, the attach is ignored apart from a message.
            if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
                showShortMsg("没有检测到外置摄像头");
                return;
            }
            Logger.i(TAG, "usbcamera UvcCameraService onAttachDev");
            // request open permission
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    showShortMsg("请求权限");
                    mCameraHelper.requestPermission(0);
                }
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            Logger.i(TAG, "usbcamera UvcCameraService onDettachDev");
            // close camera
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg("外置摄像头被拔出");
                stopSelf();
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            Logger.i(TAG, "usbcamera UvcCameraService onConnectDev");
            if (!isConnected) {
                showShortMsg("打开外置摄像头失败，请检查参数");
                isPreview = false;
            } else {
                isPreview = true;
                showShortMsg("正在打开外置摄像头");
                // The Handler uses the looper of the calling thread. The 2000 ms delay runs before
                // recording or streaming starts for the current mode.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // BOTH starts recording (when the card is writable) and streaming, RECORD
                        // starts only recording, and BACKPASS starts only streaming. In preview
                        // nothing starts.
                        if (GlobalVariable.SEND_AND_RECORD) {
                            Logger.i(TAG, "usbcamera onConnectDev uvurtmp url:" + Utils.getRtmpUrl(context));
                            if (HelpUtils.isWriteCard()) {
                                mCameraHelper.startCustomRecord(false);
                            }
                            if(mCameraHelper!=null) {
                                mCameraHelper.startRtmp(Utils.getRtmpUrl(context));
                            }
                        }else if(GlobalVariable.ONLY_RECORD){
                            if (HelpUtils.isWriteCard()) {
                                mCameraHelper.startCustomRecord(false);
                            }

                        } else if (GlobalVariable.ONLY_MONITOR) {
                            Logger.i(TAG, "usbcamera onConnectDev uvurtmp url:" + Utils.getRtmpUrl(context));
                            if(mCameraHelper!=null) {
                                mCameraHelper.startRtmp(Utils.getRtmpUrl(context));
                            }

                        }
                    }
                }, 2000);
            }
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
            showShortMsg("摄像头关闭");
        }

        @Override
        public void onCancelDev(UsbDevice usbDevice) {
            showShortMsg("权限没有通过");
        }
    };

    /**
     * Helper singleton obtained in initUvc and released in onDestroy. mUVCCameraView is the
     * overlay's texture view seen through the camera view interface.
     */
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    private boolean isRequest;
    private boolean isPreview;
    /**
     * Defaults to 720P, 1280x720. checkResolution replaces them in onCreate when a mode or
     * picture-taking flag is set.
     */
    private String resolution = "720P";
    private int resolutionWidth = 1280;
    private int resolutionHeight = 720;

    /**
     * small true gives a 1x1 overlay, otherwise a full screen from the global screen size. Call it
     * once per floatView, because adding an already-added view throws.
     */
    public void showFloatView(Context context, boolean small) {
        // The window manager is looked up again only if onCreate has not set it.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // A 1x1 window keeps the camera surface alive while staying practically invisible;
        // isSmallView records which size was chosen.
        if (small){
            layoutParams.width = 1;
            layoutParams.height = 1;
            isSmallView = true;
        }else {
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            isSmallView = false;
        }
        // NOT_TOUCH_MODAL lets touches outside the window reach what lies below. NOT_FOCUSABLE
        // keeps it from taking input focus, and SHOW_WHEN_LOCKED keeps it visible over the lock
        // screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // From Android O only TYPE_APPLICATION_OVERLAY may be used for app overlays; older
        // releases use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(floatView, layoutParams);
    }
    /**
     * Resizes the overlay that is already attached, for example to 1x1 when going to the
     * background or back to full size.
     */
    public void updateFloatView(Context context, int width, int height) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // Any width of 1 or less counts as the small view, for example updateFloatView(..., 1, 1).
        isSmallView = width > 1 ? false : true;

        Logger.i(TAG, "usbcamera UvcCameraService BackPassActivity updateFloatView width:" + width + " height: " + height);
        final android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // updateViewLayout throws IllegalArgumentException when the view is not attached, for
        // example after dismissFloatView. This is reported as a connection message instead of
        // crashing.
        try {
            Logger.i(TAG, "usbcamera UvcCameraService BackPassActivity updateFloatView");
            windowManager.updateViewLayout(floatView, layoutParams);
        } catch (IllegalArgumentException e) {
            showShortMsg("连接异常，请重新连接");
        }
    }

    /**
     * Removes the overlay once. Setting floatView to null makes later calls do nothing, and
     * isViewExit then reports false.
     */
    public void dismissFloatView() {
        try {
            if (windowManager != null && floatView != null) {
                windowManager.removeView(floatView);
                floatView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isViewExit(){
        return floatView != null;
    }

    public boolean isFloatViewSmall(){
        return isSmallView;
    }

    /**
     * stopSelf leads to onDestroy, which does all the cleanup.
     */
    public void stopUvcCameraService(){
        stopSelf();
    }
    /**
     * Only closes the camera. The service and overlay stay until something else stops them.
     */
    public void taskKillUvcCameraService(){
        if(mCameraHelper != null) {
            mCameraHelper.closeCamera();
        }
    }
    /**
     * For StartupType 1 or 2 the phone service is also closed, 800 ms after the stop request.
     */
    public void stopBgVideoService(){
        stopSelf();
        if(GlobalVariable.StartupType ==1||GlobalVariable.StartupType ==2){
            Logger.i(TAG, "usbcamera UvcCameraService showSingleMonitorDlg which:" + GlobalVariable.StartupType);
            HelpUtils.handlerDelay(new Runnable() {
                @Override
                public void run() {
                    HelpUtils.closePhoneService(context);
                }
            }, 800);
        }
    }
    /**
     * 在本地预览、监控和录像间切换
     *
     * @param op 1 开启监控，2 开启本地录像，3 关闭监控，4 关闭本地录像
     */
    public void switchMonitorAndRecord(int op) {
        Logger.i(TAG, "usbcamera UvcCameraService switchMonitorAndRecord: "+ op);
        // The operation acts only on these pairs. PREVIEW: 1 to MONITOR, 2 to RECORD. MONITOR: 2
        // to BOTH, 3 stops the service. RECORD: 1 to BOTH, 4 stops the service. BOTH: 3 to RECORD,
        // 4 to MONITOR. Any other pair only refreshes the prompt.
        if (GlobalVariable.ONLY_PREVIEW) {
            if (op == 1) {
                // The flags change only when the helper exists, so a missing helper leaves the
                // mode as it was.
                if (mCameraHelper != null) {
                    mCameraHelper.startRtmp(Utils.getRtmpUrl(context));
                    GlobalVariable.ONLY_PREVIEW = false;
                    GlobalVariable.ONLY_MONITOR = true;
                }
            } else if (op == 2) {
                // Starting recording requires a writable card. Without one the op does nothing and
                // the flags stay in preview.
                if (HelpUtils.isWriteCard()) {
                    mCameraHelper.startCustomRecord(false);
                    GlobalVariable.ONLY_PREVIEW = false;
                    GlobalVariable.ONLY_RECORD = true;
                    GlobalVariable.LocalIsRun = 1;
                }
            }
        } else if (GlobalVariable.ONLY_MONITOR) {
            if (op == 2) {
                if (HelpUtils.isWriteCard()) {
                    mCameraHelper.startCustomRecord(false);
                    GlobalVariable.ONLY_MONITOR = false;
                    GlobalVariable.SEND_AND_RECORD = true;
                    GlobalVariable.LocalIsRun = 1;
                }
            } else if (op == 3) {
                // Stopping the only running activity ends the whole service instead of returning
                // to preview.
                stopUvcCameraService();
            }
        } else if (GlobalVariable.ONLY_RECORD) {
            if (op == 1) {
                if (mCameraHelper != null) {
                    Logger.i(TAG, "usbcamera UvcCameraService switchMonitorAndRecord ONLY_RECORD");
                mCameraHelper.startRtmp(Utils.getRtmpUrl(context));
                    GlobalVariable.ONLY_RECORD = false;
                    GlobalVariable.SEND_AND_RECORD = true;
                }
            } else if (op == 4) {
                stopUvcCameraService();
            }
        } else if (GlobalVariable.SEND_AND_RECORD) {
            // Dropping the stream while recording leaves LocalIsRun at 1, because local recording
            // continues.
            if (op == 3) {
                if (mCameraHelper != null) {
                Logger.i(TAG, "jdoe switchMonitorAndRecord SEND_AND_RECORD stopRtmp");
                mCameraHelper.stopRtmp();
                GlobalVariable.SEND_AND_RECORD = false;
                GlobalVariable.ONLY_RECORD = true;
                }
            } else if (op == 4) {
                // Dropping the recording returns early with setRemoteStatusPropt, which shows the
                // monitor text and stops the elapsed-time display.
                if (mCameraHelper != null) {
                    GlobalVariable.SEND_AND_RECORD = false;
                    GlobalVariable.ONLY_MONITOR = true;
                    mCameraHelper.stopCustomRecord();
                    GlobalVariable.LocalIsRun = 0;
                    setRemoteStatusPropt();
                    Logger.i(TAG, "usbcamera UvcCameraService setRemoteStatusPropt");
                    return;
                }
            }
        }
        // Shared exit for every other path: the prompt text and timer follow the new flags.
        Logger.i(TAG, "usbcamera UvcCameraService setStatusPrompt");
        setStatusPrompt();
    }

    /**
     * Unlike op 4 of switchMonitorAndRecord, this goes from recording back to preview without
     * ending the service. It assumes mCameraHelper is set.
     */
    public void pttStopLocalRecord() {
        GlobalVariable.ONLY_RECORD = false;
        GlobalVariable.ONLY_PREVIEW = true;
        mCameraHelper.stopCustomRecord();
        GlobalVariable.LocalIsRun = 0;
        setRemoteStatusPropt();
    }

    /**
     * Two-choice dialog for BOTH mode: keep recording and drop the stream, or end everything.
     * setCancelable(false) means only a choice or cancel closes it.
     */
    private void showSingleExitDlg(final Context context) {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        String[] items = {"仅关掉监控", "退出"};
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.i(TAG, "usbcamera UvcCameraService.instance()!=null");
            }
        });
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.i(TAG, "usbcamera UvcCameraService showSingleMonitorDlg which:" + which);
                // The first item runs op 3, which drops the stream when the helper exists, then
                // sets the record-only flags here anyway so the prompt shows local recording.
                if (which == 0) {
                    switchMonitorAndRecord(3);
                    GlobalVariable.ONLY_RECORD = true;
                    GlobalVariable.SEND_AND_RECORD = false;
                    setStatusPrompt();
                    dialog.dismiss();
                    HelpUtils.speakText(context, "监控已关，本地录像仍在工作", HelpUtils.TTS_TYPE_CUSTOM);
                } else {
                    HelpUtils.speakText(context, "监控和录像全部退出", HelpUtils.TTS_TYPE_CUSTOM);
                    dialog.dismiss();
                    stopSelf();
                }
            }
        });
        HmctAlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        alertDialog.show();
    }

    private void showShortMsg(String msg) {
    }

    /**
     * Any mode flag selects the monitor resolution setting; otherwise TAKING_PIC selects the
     * snapshot setting. With neither, the 720P defaults stay.
     */
    private void checkResolution(Context context) {
        if (GlobalVariable.ONLY_MONITOR || GlobalVariable.SEND_AND_RECORD || GlobalVariable.ONLY_RECORD
                || GlobalVariable.ONLY_PREVIEW) {
            resolution = SPSettingUtils.getMonitorRelotion(context);
            setResolution(resolution);
        } else if (GlobalVariable.TAKING_PIC) {
            resolution = SPSettingUtils.getSnapShotRelotion(context);
            setResolution(resolution);
        }
    }

    /**
     * Only 720P, 1080P, VGA and QVGA are recognised here. Any other name, including "2K" and "4K",
     * falls back to 1280x720.
     */
    private void setResolution(String resolution) {
        if ("720P".equals(resolution)) {
            resolutionWidth = 1280;
            resolutionHeight = 720;
        } else if ("1080P".equals(resolution)) {
            resolutionWidth = 1920;
            resolutionHeight = 1080;
        } else if ("VGA".equals(resolution)) {
            resolutionWidth = 640;
            resolutionHeight = 480;
        } else if ("QVGA".equals(resolution)) {
            resolutionWidth = 320;
            resolutionHeight = 240;
        } else {
            resolutionWidth = 1280;
            resolutionHeight = 720;
        }
        // Height over width, for example 720/1280 = 0.5625.
        ratio = (float) resolutionHeight / resolutionWidth;
        SopCastLog.d("SopCast", "BgVideoService  ratio: " + ratio + " resolutionWidth :" + resolutionWidth);
    }

    /**
     * Picks the prompt text for the current mode and starts the elapsed-time display only while
     * something is being saved locally.
     */
    public void setStatusPrompt() {
        if (GlobalVariable.ONLY_MONITOR) {
            // Monitoring counts as saving when the save-local setting is on, so the timer runs in
            // that case as well.
            if (SPSettingUtils.getMonitorSaveLocal(context)) {
                setContent("人脸比对录像监控中","人脸检测录像监控中","录像和监控中","车牌比对录像监控中");
                checkTimeRun(1);
            } else {
                setContent("人脸比对且监控中","人脸检测且监控中","监控中","车牌比对且监控中");
                checkTimeRun(0);
            }
        } else if (GlobalVariable.SEND_AND_RECORD) {
            setContent("人脸比对录像监控中","人脸检测录像监控中","录像和监控中","车牌比对录像监控中");
            checkTimeRun(1);
        } else if (GlobalVariable.ONLY_RECORD) {
            setContent("人脸比对且录像中","人脸检测且录像中","本地录像中","车牌比对且录像中");
            checkTimeRun(1);
        } else if (GlobalVariable.ONLY_PREVIEW) {
            setContent("人脸比对中","人脸检测中","预览中","车牌比对中");
            checkTimeRun(0);
        } else {
            // With no mode flag set, this falls back to preview and sets ONLY_PREVIEW, which
            // changes what getStateFromGlobal returns from then on.
            setContent("人脸比对中","人脸检测中","预览中","车牌比对中");
            GlobalVariable.ONLY_PREVIEW = true;
            checkTimeRun(0);
        }
    }

        /**
         * Used after recording stops while streaming or preview goes on. It shows the monitor or
         * preview text and always stops the timer. Other modes are left unchanged.
         */
        public void setRemoteStatusPropt() {
            if (GlobalVariable.ONLY_MONITOR) {
                setContent("人脸比对且监控中","人脸检测且监控中","监控中","车牌比对且监控中");
                checkTimeRun(0);
            }
            if (GlobalVariable.ONLY_PREVIEW) {
                setContent("人脸比对中","人脸检测中","预览中","车牌比对中");
                checkTimeRun(0);
            }
        }

    /**
     * Type 1 starts the elapsed-time display, type 0 stops it and clears the text, and other
     * values do nothing.
     */
    private void checkTimeRun(int type){
        Logger.i(TAG, "usbcamera UvcCameraService checkTimeRun type:"+type);
        if(type == 1){
            // A timer that is already running is kept, so its start date is not reset by a second
            // type 1 call.
            if(scheduler ==null){
                refreshTimeLen(new Date());
            }

        }else if(type == 0){
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
                scheduler = null;
                Logger.i(TAG, "usbcamera UvcCameraService scheduler is end shutdown");
            }
            if (futureTimer != null) {
                // The future is cancelled as well as the scheduler being shut down, so a tick that
                // is already queued is interrupted.
                futureTimer.cancel(true);
            }
            timeLenTv.setText("");
        }
    }

    /**
     * True while a face or plate task is running, that is, while isExitFace is false.
     */
    public boolean checkExistSubOp() {
        return !isExitFace;
    }

    /**
     * While a face or plate task runs, the first set flag of compare, check and car picks the
     * text. If none of them is set, the prompt keeps its previous text.
     */
    private void setContent(String compareText, String checkText, String defaultText, String carText) {
        if(!isExitFace){
            if(isFaceCompare){
                promptTv.setText(compareText);
            }else if(isFaceCheck){
                promptTv.setText(checkText);
            }else if(isCarRecogn){
                promptTv.setText(carText);
            }
        }else {
            promptTv.setText(defaultText);
        }
    }

    /**
     * Shows the connect button again, for example after it was hidden because of StartupType.
     */
    public void updateRtmpUIForRecord() {
        rtmpConnIB.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the configured number of pictures, one every 2 seconds and starting at once.
     * isTakePicing ignores new calls until the series is finished.
     */
    public void takeOneShotPreviewPic() {
        if (mCameraHelper != null) {
            if (isTakePicing) {
                return;
            }
            isTakePicing = true;
            // 每2秒拍一张，达到设置的张数后停止
            final ScheduledExecutorService picScheduler = Executors.newScheduledThreadPool(1);
            // Ticks run on the pool thread and move the capture onto the UI thread. For example,
            // with a setting of 3, shots are taken at 0, 2 and 4 s and then the scheduler shuts
            // down and count resets.
            picScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            FaceSoundUtils.getInstance().play(1);
                            mCameraHelper.startTakePic(null);
                            count = count + 1;
                            if (count == SPSettingUtils.getTakePicNum(context)) {
                                picScheduler.shutdown();
                                isTakePicing = false;
                                count = 0;
                            }
                        }
                    });
                }
            }, 0, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Shows the time since startDate, updated every second on the UI thread. It creates the
     * scheduler only if none exists, matching checkTimeRun.
     */
    private void refreshTimeLen(final Date startDate) {
        Logger.i(TAG, "usbcamera UvcCameraService refreshTimeLen");

            if (scheduler == null) {
                scheduler = Executors.newScheduledThreadPool(1);
                futureTimer = scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // 要更新的UI操作
                        UIThreadDispatcher.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                timeLenTv.setText(DateUtils.getDatePoor(startDate, new Date()));
                            }
                        });
                    }
                }, 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Configures the camera helper with the format and size, the RTMP callbacks and the
     * preview-frame callback, then registers for USB events last so that callbacks find everything
     * in place.
     */
    private void initUvc() {
        Logger.i(TAG, "usbcamera UvcCameraService on  initUvc");

        // The overlay's liveView must implement CameraViewInterface, or this cast throws.
        mUVCCameraView = (CameraViewInterface) mTextureView;

        mUVCCameraView.setCallback(this);

        mCameraHelper = UVCCameraHelper.getInstance();
        // An ExCamera setting of 0 selects default frame format 1; any other value selects 0.
        if (SPSettingUtils.getExCamera(context) == 0) {
            mCameraHelper.setDefaultFrameFormat(1);
        } else {
            mCameraHelper.setDefaultFrameFormat(0);
        }
        mCameraHelper.setImageWidth(resolutionWidth);
        mCameraHelper.setImageHeight(resolutionHeight);
        // The phone activity is passed when it exists; otherwise the USB monitor is set up with
        // null.
        if (PhoneActivity.instance() != null && PhoneActivity.instance().getPhoneActivity() !=null) {
            mCameraHelper.initUSBMonitor(PhoneActivity.instance().getPhoneActivity(), mUVCCameraView, listener);

        }else{
            mCameraHelper.initUSBMonitor(null, mUVCCameraView, listener);
        }
        mCameraHelper.initRtmp(new UVCCameraHelper.OnRtmpConnectListener() {
            @Override
            public void OnRtmpConnectSuccCallback() {
                showShortMsg("start living");
                // A stream that connects during local recording turns the mode into BOTH.
                if(GlobalVariable.ONLY_RECORD) {
                    GlobalVariable.ONLY_RECORD = false;
                    GlobalVariable.SEND_AND_RECORD = true;
                    SopCastLog.i("SopCast","usbcamera OnRtmpConnectSuccCallback");
                }
            }

            @Override
            public void OnRtmpConnectFailCallback(String cause) {
                showShortMsg("推流失败：" + cause);
                // A SIP failure message with the internet cause is sent unless ONLY_RECORD and
                // ONLY_PREVIEW are both set.
                if ((GlobalVariable.ONLY_RECORD&&GlobalVariable.ONLY_PREVIEW)) {
                    SopCastLog.i("SopCast","BackgroundVideoRecorder  GlobalVariable.ONLY_RECORD");
                }else{
                    SIPMessageUtil.checkSipMess(context,false, SIPMessageUtil.CAUSE_FAIL_INTERNET, GlobalVariable.SIP_MESS_TOKEN);
                }
            }
        });
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                // Raw NV21 preview frames go to the helper only while streaming (monitor or both),
                // not during preview or recording alone.
                if(GlobalVariable.ONLY_MONITOR||GlobalVariable.SEND_AND_RECORD) {
                    mCameraHelper.previewData(nv21Yuv);
                }
            }
        });
        if (mCameraHelper != null) {
            Logger.i(TAG, "usbcamera UvcCameraService registerUSB");
            mCameraHelper.registerUSB();
        }

    }

    public void updateImpView(){
        updateImpView(false);
    }
    /**
     * Adds an important mark at the time since mRecordStamp, or at 0 when fromStart is set. It
     * does nothing unless isRecording. The layout becomes visible only in record-only mode.
     */
    public void updateImpView(boolean fromStart) {
        if (!isRecording) {
            return;
        }
        long stampTime = SystemClock.elapsedRealtime() - mRecordStamp;
        if(fromStart) {
            stampTime = 0;
        }
        Logger.d("appdemo", "stampTime :" + stampTime);
        if (GlobalVariable.ONLY_RECORD) {
            mImpLayout.setVisibility(View.VISIBLE);
        }
        mImpIB.setVisibility(View.VISIBLE);
        mImpTv.setText(DateUtils.converMillim2Date(stampTime));
        mImpStamps.add(stampTime);
    }

    /**
     * Clears the mark flag and the stored offsets and hides the mark button, so a new recording
     * starts with no marks.
     */
    private void initImpMark() {
        CommonUtils.setImpMark(ContextUtil.get(), false);
        mImpStamps.clear();
        mImpTv.setText("");
        mImpIB.setVisibility(View.GONE);
        if (GlobalVariable.ONLY_RECORD) {
            mImpLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mark layout shows only in record-only mode.
     */
    private void updateImpLayout() {
        if (GlobalVariable.ONLY_RECORD) {
            mImpLayout.setVisibility(View.VISIBLE);
        } else {
            mImpLayout.setVisibility(View.GONE);
        }
    }

    public void setCurrentBtnState(int current) {
        currentBtnState = current;
    }

    public int getCurrentBtnState() {
        return currentBtnState;
    }

    private void recordEvidence(final String path) {
        if (!TextUtils.isEmpty(mSceneTag) && !TextUtils.isEmpty(mSceneStartTime)) {
            return;
        }
    }

    /**
     * Chooses the streaming path. With WebRTC, the engine uses custom video capture and custom
     * audio capture as configured and enters the room; otherwise the helper pushes RTMP.
     */
    private void startRtmpOrWebrtc(){
        if (CommonUtils.getUseWebrtc()) {//自有直播，硬件采集，软件推流
            IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).enableCustomVideoCapture(true);
            IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).enableCustomAudioCapture(CommonUtils.isCustomAudio);
            IHiCloudRTCEngine.sharedInstance(context).enterRoom(MessUtils.serviceId, MessUtils.jhk_roomId, MessUtils.UserId, MessUtils.serviceKey);
            JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.MONITOR);
        }else{
            mCameraHelper.startRtmp(Utils.getRtmpUrl(context));
        }
    }

    /**
     * Reverse of startRtmpOrWebrtc: it turns custom capture off and leaves the room, or stops the
     * RTMP push.
     */
    private void stopRtmpOrWebrtc(){
        if (CommonUtils.getUseWebrtc()) {
            IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).enableCustomVideoCapture(false);
            IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).enableCustomAudioCapture(false);
            JhkManager.instance().exitJhkRoom();
        }else {
            mCameraHelper.stopRtmp();
        }
    }


    /**
     * LOCAL_CAMERA_COMPACT hides the stop button whatever visibility is asked for. A missing
     * button is ignored.
     */
    private void setRtmpStopIBVisibility(int visibility) {
        if (rtmpStopIB == null) {
            return;
        }
        if (GlobalVariable.LOCAL_CAMERA_COMPACT) {
            rtmpStopIB.setVisibility(View.GONE);
        } else {
            rtmpStopIB.setVisibility(visibility);
        }
    }
    /**
     * Reacts to the home and recents keys. It closes the backpass screen, ends a preview, or
     * shrinks a working session to 1x1 so it keeps running in the background.
     */
    private class SystemKeyReceiver extends BroadcastReceiver {

        public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The reason extra may be missing, so it is null-checked. Other reasons, such as a
                // dialog closing, are ignored.
                if (reason != null && (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))) {
                    Activity parentActivity = BackPassActivity.instance();
                    if (parentActivity != null) {
                        parentActivity.finish();
                    }
                    // Preview has nothing to keep, so the service stops. Recording or streaming
                    // continue behind a 1x1 overlay.
                    if (GlobalVariable.ONLY_PREVIEW) {
                        dismissFloatView();
                        stopSelf();
                    } else {
                        updateFloatView(context, 1, 1);
                    }
                }
            }
        }
    }

    private SystemKeyReceiver mReceiver;
    /**
     * BACK is always consumed. The service stops only when no backpass activity is open; otherwise
     * the key does nothing here.
     */
    private FloatKeyRelayLayout.DispatchKeyEventListener mDispatchKeyEventListener = new FloatKeyRelayLayout.DispatchKeyEventListener() {
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (BackPassActivity.instance() == null) {
                    dismissFloatView();
                    stopUvcCameraService();
                    Logger.i(TAG, "usbcamera UvcCameraService  KeyEvent press, BackPassActivity  is null ");
                } else {
                    Logger.i(TAG, "usbcamera UvcCameraService  KeyEvent press, not BackPassActivity  is null ");
                }
                return true;
            }
            return false;
        }
    };
    private SensorManager mSensorManager;
    private SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            event.sensor.getType();
        }

    };

    /**
     * Handles monitor signalling and WebRTC room events so that remote users can push voice while
     * the stream runs.
     */
    private ISocketMessage iSocketMessage = new ISocketMessage() {
        @Override
        public void didSig(BusiIMInfoBean busiIMInfoBean) {
            if (busiIMInfoBean != null && "monitor".equals(busiIMInfoBean.getSig())) {
                // A publishvoice request is acknowledged with code "000000" and its sender is
                // remembered, so later audio from that user is played.
                if ("publishvoice".equals(busiIMInfoBean.getType())) {
                    String json = MessUtils.generateMonitorAck(busiIMInfoBean.getRoomId(), busiIMInfoBean.getFromUserId(), "000000");
                    SocketManager.getInstance().send(json);
                    if (!TextUtils.isEmpty(busiIMInfoBean.getFromUserId())) {
                        pushVoiceIdList.add(busiIMInfoBean.getFromUserId());
                    }
                } else if ("unpublishvoice".equals(busiIMInfoBean.getType())) {
                    if (!TextUtils.isEmpty(busiIMInfoBean.getFromUserId())) {
                        pushVoiceIdList.remove(busiIMInfoBean.getFromUserId());
                        IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).stopRemoteAudio(busiIMInfoBean.getFromUserId());
                        return;
                    }
                }
            }
        }

        @Override
        public void didMessageAck(BusiIMInfoBean busiIMInfoBean) {

        }

        @Override
        public void didLocalConnect(String callType, String userId) {

        }

        @Override
        public void onError(HiCloudRTCCode.HiCloudRTCErrorCode code, String error) {

        }

        @Override
        public void onEnterRoom(long result) {
            if (CommonUtils.getWebrtcStatus() == 0) {
                IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).startLocalPreview(null);
                IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).startLocalAudio();
                IHiCloudRTCEngine.sharedInstance(hisense.phone.monitor.utils.ContextUtil.get()).publishLocalVideo();
                CommonUtils.setWebrtcStatus(1);
                Log.i("appdemo", "UvcCameraService onEnterRoom WebrtcStatus:" + CommonUtils.getWebrtcStatus());
            }
        }

        @Override
        public void onExitRoom(int reason) {

        }

        @Override
        public void onUserJoin(String userId) {

        }

        // A user who leaves is dropped from the voice list; a later publishvoice adds them back.
        @Override
        public void onUserOffline(String userId, int reason) {
            Log.i("appdemo", "UvcCameraService onUserOffline userId:" + userId);
            if (pushVoiceIdList.contains(userId)) {
                pushVoiceIdList.remove(userId);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.i("appdemo", "UvcCameraService onUserAudioAvailable available:" + available + " userId:" + userId +" contains:"+pushVoiceIdList.contains(userId));
            if (available && pushVoiceIdList.contains(userId)) {
                IHiCloudRTCEngine.sharedInstance(com.bradalor.hailianphone.cache.ContextUtil.get()).startRemoteAudio(userId);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available, int reason) {

        }

        @Override
        public void onLocalVideoAvailable(boolean available) {

        }

        @Override
        public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> speakers, int totalVolume, String transaction) {

        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onConnectionRecovery() {

        }

        // Logs only the main video stream: send rate and uplink loss divided by 1000, plus size,
        // frame rate and quality.
        @Override
        public void onRTCStatistics(HiCloudRTCStats status) {
            for (HiCloudRTCStats.HiCloudRTCLocalStatistics statis : status.localStatistics) {
                if (statis.streamType == HiCloudRTCBase.VideoStreamType.Main) {
                    Logger.i("webrtc", "jdoe UvcCameraService onRTCStatistics: 上行:" + status.sentRate / 1000 + "Kps  帧率：" + statis.frameRate);
                    Logger.i("webrtc", "jdoe UvcCameraService onRTCStatistics: 上行丢包:" + status.upLoss / 1000.0f + "Kps");
                    Logger.i("webrtc", "jdoe UvcCameraService onRTCStatistics:" + statis.width + "x" + statis.height + "@" + statis.frameRate + "fps quality:" + statis.quality);
                }
            }
        }

        @Override
        public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> statuses) {

        }
    };

    /**
     * Posts a forced return to preview on the UI thread, because requestRecordStatus touches
     * views. force gets past the pending-change guard.
     */
    public void forceStopRecord(){
        UIThreadDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                requestRecordStatus(STAT_PREVIEW, true);
            }
        });
    }

    /**
     * With no more than the 500,000,000-byte reserve free, it warns by toast and speech and then
     * drops local recording: record-only goes to preview, BOTH goes to stream-only. It returns
     * false in that case.
     */
    private boolean checkStorageEnough() {
        if (!isSpaceEnoughForRec()) {
            Toast.makeText(this, R.string.not_enough_space, Toast.LENGTH_SHORT).show();
            HelpUtils.speakText(context, getText(R.string.not_enough_space).toString(), HelpUtils.TTS_TYPE_CUSTOM);
            if (GlobalVariable.ONLY_RECORD) {
                requestRecordStatus(STAT_PREVIEW);
            } else if (GlobalVariable.SEND_AND_RECORD) {
                requestRecordStatus(STAT_BACKPASS);
            }
            return false;
        }
        return true;
    }

    /**
     * In preview only, schedules the auto exit: after 2 s (immediate) or 30 s when the screen is
     * off, or after 2 s when the screen is on but the overlay is 1x1. It returns true when the
     * screen is off.
     */
    private boolean arrangeAutoExit(boolean immediate) {
        int stat = getStateFromGlobal();
        if (stat != STAT_PREVIEW) {
            return false;
        }
        boolean isScreenOn = false;
        // From KitKat Watch on, the screen counts as on if any display reports ON or UNKNOWN.
        // Earlier releases ask PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            final Display[] displays = dm.getDisplays();
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
                    isScreenOn = true;
                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn_tmp = false;
            if (powerManager != null) {
                isScreenOn_tmp = powerManager.isScreenOn();
            }
            isScreenOn = isScreenOn_tmp;
        }
        if (!isScreenOn && mHandler != null) {
            mHandler.postDelayed(mAutoExitRunnable, immediate ? WAIT_SPEECH_INTERVAL : SCREEN_OFF_EXIT_DELAY);
        } else if (isSmallView) {
            mHandler.postDelayed(mAutoExitRunnable, WAIT_SPEECH_INTERVAL);
        }
        return !isScreenOn;
    }

    /**
     * Broadcasts the record indicator light state. Recording sends color 0 and idle sends color 2,
     * both with state 0 and no blinking.
     */
    private void updateRecordStateLight(boolean isRecording) {
        Intent stLightIntent = new Intent();
        stLightIntent.setAction("android.intent.action.ACTION_LOCAL_LIGHT");
        Logger.d("xdebug", "updateRecordStateLight :" + isRecording);
        if (isRecording) {
            stLightIntent.putExtra("state", 0);
            stLightIntent.putExtra("color", 0);
            stLightIntent.putExtra("blink", 0);
        } else {
            stLightIntent.putExtra("state", 0);
            stLightIntent.putExtra("color", 2);
            stLightIntent.putExtra("blink", 0);
        }
        sendBroadcast(stLightIntent);
    }
}
