/*
 * Shows a multi-party call screen inside CallMultiActivity. It fills the header from the current
 * CallSession and keeps one video surface and one name/volume tip per user id, laid out as a grid.
 * The activity's callbacks drive it: didCreateLocalVideoTrack and didReceiveRemoteVideoTrack add
 * tiles, didUserLeave removes them, didChangeState starts the timers on Connected, and
 * didReceiveVideoVolume updates the tips. Both tile maps survive view recreation because the
 * instance is retained. refreshView recomputes every tile's position from insertion order and the
 * presenter id whenever the set of tiles changes. onAttach must run before onCreateView, which
 * needs the activity's engine kit.
 */
package com.bradalor.hailianphone.call;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.ContextUtil;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.SPUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentMeeting extends Fragment implements View.OnClickListener {
    private CallMultiActivity activity;
    /**
     * User id taken from the session's from-user id in updateView; refreshView puts the tile with
     * this key in grid slot 0.
     */
    public String presenter;
    private TextView current_conference_name;
    private TextView current_conference_number;
    private Chronometer durationTextView;
    private LinearLayout activecallInfoContainer;
    private LinearLayout audioContrainer;
    private TextView audioName;
    private TextView audioNumber;
    private Chronometer audioDuration;
    private RelativeLayout fullscreenRenderer;
    private RelativeLayout pipRenderer;
    private HiCloudSurfaceView localSurfaceView;
    private HiCloudSurfaceView remoteSurfaceView;
    private SkyEngineKit gEngineKit;

    private FrameLayout multi_video_view;
    private FrameLayout multi_video_tip_view;

    /**
     * Display size in pixels, read once in onAttach; every tile size and offset is a fraction of
     * these, so they stay 0 if no WindowManager was returned.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Tiles keyed by user id; LinkedHashMap keeps insertion order, which refreshView uses as the
     * order of grid slots. videoNameViews holds the matching tip under the same key.
     */
    private LinkedHashMap<String, View> videoViews = new LinkedHashMap<>();
    private LinkedHashMap<String, View> videoNameViews = new LinkedHashMap<>();

    /**
     * Becomes true only once updateView has shown a non-empty from-user id, so updateAnswerView
     * knows whether to retry filling the header.
     */
    private boolean init = false;

    /**
     * Copied from the session in updateView; it decides whether a leaving user also loses their
     * video tile and whether the audio header is shown.
     */
    private boolean audioOnly = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("appdemo", "jsmith  FragmentMeeting onCreate");
        // Keeps this instance, and so both tile maps, across activity recreation; initView then
        // re-adds the stored tiles to the new containers.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("appdemo", "jsmith  FragmentMeeting onAttach");
        // The host must be a CallMultiActivity or this cast throws; init, updateView and the
        // hangup path all rely on this reference.
        activity = (CallMultiActivity) getActivity();

        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                mScreenWidth = wm.getDefaultDisplay().getWidth();
                mScreenHeight = wm.getDefaultDisplay().getHeight();
                Log.i("appdemo", "jsmith  FragmentMeeting onAttach mScreenWidth=" + mScreenWidth + " mScreenHeight=" + mScreenHeight);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("appdemo", "jsmith  FragmentMeeting onCreateView");
        View view = inflater.inflate(R.layout.fragment_meeting, container, false);
        // init must run first because updateView, reached through initView, reads gEngineKit.
        init();
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        Log.i("appdemo", "jsmith  FragmentMeeting onDestroyView");
        if (localSurfaceView != null) {
            localSurfaceView.setOnTouchListener(null);
            localSurfaceView = null;
        }
        if (remoteSurfaceView != null) {
            remoteSurfaceView.setOnTouchListener(null);
            remoteSurfaceView = null;
        }

        // Detaching every tile and tip from the old containers lets initView add the same retained
        // views to new parents, which Android would otherwise reject because the child already has
        // a parent.
        multi_video_view.removeAllViews();
        multi_video_tip_view.removeAllViews();
        if (durationTextView != null) {
            durationTextView.stop();
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        activecallInfoContainer = (LinearLayout) view.findViewById(R.id.active_call_info);
        current_conference_name = view.findViewById(R.id.current_conference_name);
        current_conference_number = view.findViewById(R.id.current_conference_number);
        durationTextView = view.findViewById(R.id.current_call_timer);

        audioContrainer = (LinearLayout) view.findViewById(R.id.audio_active_call_info);
        audioName = view.findViewById(R.id.audio_current_conference_name);
        audioNumber = view.findViewById(R.id.audio_current_conference_number);
        audioDuration = view.findViewById(R.id.audio_current_call_timer);

        fullscreenRenderer = (RelativeLayout) view.findViewById(R.id.fullscreen_video_view);
        pipRenderer = (RelativeLayout) view.findViewById(R.id.pip_video_view);
        multi_video_view = view.findViewById(R.id.multi_video_view);
        multi_video_tip_view = view.findViewById(R.id.multi_video_tip_view);
        // Restores tiles kept from an earlier view; they keep the layout params refreshView last
        // gave them.
        for (View tile : videoViews.values()) {
            multi_video_view.addView(tile);
        }
        for (View tip : videoNameViews.values()) {
            multi_video_tip_view.addView(tip);
        }

        updateView();
    }

    private void updateView() {
        // Without a session or its IM info the header stays as inflated and init stays false.
        CallSession session = gEngineKit.getCurrentSession();
        if (session == null) {
            return;
        }
        BusiIMInfoBean imInfo = session.getBusiIMInfoBean();
        Log.i("appdemo", "jsmith  FragmentMeeting updateView busiIMInfoBean:" + imInfo);
        if (imInfo == null) {
            return;
        }
        audioOnly = session.isAudioOnly();
        // Audio calls hide every video container; the two title strings are fixed text for the two
        // modes.
        if (audioOnly) {
            current_conference_name.setText("语音会议");
            fullscreenRenderer.setVisibility(View.GONE);
            pipRenderer.setVisibility(View.GONE);

            multi_video_view.setVisibility(View.GONE);
            multi_video_tip_view.setVisibility(View.GONE);
        } else {
            current_conference_name.setText("视频会商");
        }

        String fromId = imInfo.getFromUserId();
        presenter = fromId;
        Log.i("appdemo", "jsmith  FragmentMeeting updateView fromUserId:" + fromId + " outgoing:" + activity.isOutgoing);
        if (fromId != null && !fromId.isEmpty()) {
            current_conference_number.setText(fromId);
            audioNumber.setText(fromId);
            init = true;
        }

        // For an outgoing call a non-empty room id overrides the from-user id shown as the number,
        // and the video-style header is made visible.
        if (activity.isOutgoing) {
            String roomid = imInfo.getRoomId();
            Log.i("appdemo", "jsmith  FragmentMeeting updateView roomId:" + roomid);

            if (roomid != null && !roomid.isEmpty()) {
                current_conference_number.setText(roomid);
                audioNumber.setText(roomid);
            }
            activecallInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        gEngineKit = activity.getEngineKit();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stops both chronometers before finishing the activity.
     */
    public void didCallEndWithReason(EnumType.CallEndReason reason, BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jsmith  FragmentMeeting didCallEndWithReason");

        if (durationTextView != null) {
            durationTextView.stop();
        }

        if (audioDuration != null) {
            audioDuration.stop();
        }

        activity.finish();
    }

    public void didChangeState(final EnumType.CallState callState) {
        Log.i("appdemo", "jsmith FragmentMeeting didChangeState ");

        // View work is posted through runOnUiThread; only the Connected state acts, showing the
        // answered header and starting the timers.
        runOnUiThread(() -> {
            if (callState == EnumType.CallState.Connected) {
                updateAnswerView();
                startRefreshTime();
            }
        });
    }

    public void didUserLeave(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jsmith  FragmentMeeting didUserLeave");
        // Detaches the leaving user's tile and tip from their containers by matching the from-user
        // id against the map keys.
        for (Map.Entry<String, View> entry : videoViews.entrySet()) {
            String key = entry.getKey();
            if (key.equals(busiIMInfoBean.getFromUserId())) {
                View surfaceView = entry.getValue();
                multi_video_view.removeView(surfaceView);
                for (Map.Entry<String, View> nameEntry : videoNameViews.entrySet()) {
                    if (nameEntry.getKey().equals(key)) {
                        View nameView = nameEntry.getValue();
                        multi_video_tip_view.removeView(nameView);
                    }
                }
            }
        }

        // In a video meeting the map entries are dropped and the remote view stopped; remote audio
        // is stopped in either mode.
        if (!audioOnly) {
            videoViews.remove(busiIMInfoBean.getFromUserId());
            videoNameViews.remove(busiIMInfoBean.getFromUserId());
            IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).stopRemoteView(busiIMInfoBean.getFromUserId());
        }
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).stopRemoteAudio(busiIMInfoBean.getFromUserId());

        // When a video meeting has no tiles left the activity hangs up; refreshView then re-lays
        // out whatever remains.
        if (!audioOnly && videoViews.size() == 0) {
            if (this.activity != null) {
                this.activity.handleHangup();
            }
        }
        refreshView();
    }

    public void didCreateLocalVideoTrack() {
        Log.i("appdemo", "jsmith  FragmentMeeting didCreateLocalVideoTrack");
        // Creates the local preview surface and registers it under the local id from SPUtils, so
        // it gets a tip and a grid slot like any remote user.
        HiCloudSurfaceView surfaceView = new HiCloudSurfaceView(ContextUtil.get());
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startLocalPreview(surfaceView);
        gEngineKit.getCurrentSession();
        videoViews.put(SPUtils.getFsUserID(ContextUtil.get()), surfaceView);
        multi_video_view.addView(surfaceView);

        localSurfaceView = surfaceView;

        View nameView = getNameTip(SPUtils.getFsUserID(ContextUtil.get()));
        multi_video_tip_view.addView(nameView);

        videoNameViews.put(SPUtils.getFsUserID(ContextUtil.get()), nameView);
        Log.i("webrtc", "appdemo FragmentMeeting didCreateLocalVideoTrack  pipRenderer.addView() end");
        refreshView();
    }

    public void didReceiveVideoVolume(List<HiCloudRTCBase.AudioVolumeInfo> audioVolumeInfoList) {
        // For each reported user, the first tip with that key shows the raw volume number; users
        // without a tip are skipped.
        if (audioVolumeInfoList != null && audioVolumeInfoList.size() > 0) {
            for (int i = 0; i < audioVolumeInfoList.size(); i++) {
                String userID = audioVolumeInfoList.get(i).userId;

                int volume = audioVolumeInfoList.get(i).volume;

                Log.i("appdemo", "jsmith CallMultiActivity didReceiveVideoVolume " + userID + " " + volume);
                for (Map.Entry<String, View> nameEntry : videoNameViews.entrySet()) {
                    View nameView = nameEntry.getValue();
                    Log.i("appdemo", "jsmith FragmentMeeting didReceiveVideoVolume nameEntry.key :" + nameEntry.getKey());
                    if (userID.equals(nameEntry.getKey())) {
                        Log.i("appdemo", "jsmith FragmentMeeting didReceiveVideoVolume setVolume");

                        TextView volumeTip = (TextView) nameView.findViewById(R.id.video_volume);
                        volumeTip.setText("" + volume);
                        break;
                    }
                }
            }
        }
    }

    public void didReceiveRemoteVideoTrack(String userId) {
        HiCloudSurfaceView surfaceView = new HiCloudSurfaceView(ContextUtil.get());
        Log.i("appdemo", "jsmith  FragmentMeeting didReceiveRemoteVideoTrack surfaceView:" + surfaceView);
        Log.i("appdemo", "jsmith  FragmentMeeting startRemoteView start：" + userId);
        // The surface is handed to the engine before being stored; a second track for the same id
        // replaces the map entry but keeps its original slot order.
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteView(userId, surfaceView, 0);
        Log.i("appdemo", "jsmith  FragmentMeeting startRemoteView end：" + userId);
        videoViews.put(userId, surfaceView);
        multi_video_view.addView(surfaceView);

        // Holds only the most recent remote surface; onDestroyView clears its touch listener.
        remoteSurfaceView = surfaceView;

        View nameView = getNameTip(userId);
        multi_video_tip_view.addView(nameView);
        videoNameViews.put(userId, nameView);

        refreshView();
    }

    public void setEngineKit(SkyEngineKit engineKit) {
        gEngineKit = engineKit;
    }

    public void updateAnswerView() {
        Log.i("appdemo", "jsmith FragmentMeeting updateAnswerView init:" + init);
        // Retries updateView only if the header has not yet been filled with a user id.
        if (!init) {
            updateView();
        }
        // Audio calls swap the video header for the audio one.
        if (audioOnly) {
            audioContrainer.setVisibility(View.VISIBLE);
            activecallInfoContainer.setVisibility(View.GONE);
            fullscreenRenderer.setVisibility(View.GONE);
            pipRenderer.setVisibility(View.GONE);
        } else {
            audioContrainer.setVisibility(View.GONE);
        }

    }

    /**
     * The runnable is dropped when no activity is attached.
     */
    void runOnUiThread(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void startRefreshTime() {
        CallSession session = SkyEngineKit.Instance().getCurrentSession();
        if (session == null) {
            return;
        }

        if (durationTextView != null) {
            // Base is set so the chronometer reads the time since session start, with getStartTime
            // compared against wall-clock millis: if the session began 65,000 ms ago, base is
            // elapsedRealtime minus 65,000 and the display starts at 01:05.
            durationTextView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - session.getStartTime()));
            durationTextView.start();
            durationTextView.setVisibility(View.VISIBLE);
        }

        if (audioDuration != null) {
            audioDuration.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - session.getStartTime()));
            audioDuration.start();
            audioDuration.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the tiles in insertion order, gives each a grid slot, and sizes tile and tip from the
     * total tile count.
     */
    private void refreshView() {
        int count = 0;
        boolean presentResent = false;
        int totalSize = videoViews.size();

        Log.i("appdemo", "jsmith FragmentMeeting refreshView :" + totalSize);

        for (Map.Entry<String, View> entry : videoViews.entrySet()) {
            View surfaceView = entry.getValue();
            FrameLayout.LayoutParams globalParams;
            boolean isPresenter = false;
            String key = entry.getKey();
            // presenter is set by updateView. While it is still null, no tile counts as presenter.
            if (TextUtils.equals(presenter, key)) {
                isPresenter = true;
                presentResent = true;
            }

            Log.i("appdemo", "jsmith FragmentMeeting refreshView entry.key :" + entry.getKey());

            globalParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            globalParams.height = getHeight(totalSize);
            globalParams.width = getWidth(totalSize);
            // Slot index: the presenter gets 0, tiles before the presenter get count+1 and tiles
            // after it get count, so slot 0 stays reserved for the presenter. Keys A, P, B with
            // presenter P give slots 1, 0, 2.
            globalParams.leftMargin = getX(totalSize, isPresenter ? 0 : (presentResent ? count : (1 + count)));
            globalParams.topMargin = getY(totalSize, isPresenter ? 0 : (presentResent ? count : (1 + count)));
            surfaceView.setLayoutParams(globalParams);

            /** tip**/
            FrameLayout.LayoutParams nameLayoutParams;
            // The tip gets the same size and offset as its tile so it sits over that tile.
            nameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            nameLayoutParams.height = getHeight(totalSize);
            nameLayoutParams.width = getWidth(totalSize);
            nameLayoutParams.leftMargin = getX(totalSize, isPresenter ? 0 : (presentResent ? count : (1 + count)));
            nameLayoutParams.topMargin = getY(totalSize, isPresenter ? 0 : (presentResent ? count : (1 + count)));

            for (Map.Entry<String, View> nameEntry : videoNameViews.entrySet()) {
                View nameView = nameEntry.getValue();

                Log.i("appdemo", "jsmith FragmentMeeting refreshView nameEntry.key :" + nameEntry.getKey());
                // Keys are unique, so the loop stops at the first matching tip.
                if (entry.getKey().equals(nameEntry.getKey())) {
                    Log.i("appdemo", "jsmith FragmentMeeting refreshView nameEntry.key setLayoutParams");
                    nameView.setLayoutParams(nameLayoutParams);
                    break;
                }
            }

            count++;
        }

    }

    /**
     * Up to four tiles use halves of the width, more use thirds: with a 1080 px screen, 3 tiles
     * are 540 px wide and 6 tiles are 360 px.
     */
    private int getWidth(int totalSize) {
        //1-4人显示 2*2
        if (totalSize <= 4) {
            return mScreenWidth / 2;
        } else if (totalSize <= 9) {
            return mScreenWidth / 3;
        } else {
            return mScreenWidth / 3;
        }
    }

    private int getHeight(int totalSize) {
        // 160 px is taken off the height before splitting; with a 1920 px screen, up to four tiles
        // are (1920-160)/2 = 880 px high and up to nine are 1760/3 = 586 px.
        int delta = 160;
        //1-4人显示 2*2
        if (totalSize <= 4) {
            return (mScreenHeight - delta) / 2;
        } else if (totalSize <= 9) {
            return (mScreenHeight - delta) / 3;
        } else {
            return (mScreenHeight - delta) / 3;
        }
    }


    /**
     * Column is slot mod 2 or mod 3: in the 2x2 grid slot 3 sits at x = 1 * width/2, in the 3x3
     * grid slot 5 at 2 * width/3; above nine tiles every x is 0.
     */
    private int getX(int totalSize, int index) {
        //1-4人显示 2*2
        if (totalSize <= 4) {
            return (index % 2) * mScreenWidth / 2;
        } else if (totalSize <= 9) {
            return (index % 3) * mScreenWidth / 3;
        } else {
            return 0;
        }
    }

    /**
     * Row follows slot ranges: slots 0-1 on top and 2 onward in the second row of the 2x2 grid;
     * 0-2, 3-5 and 6 onward in the 3x3 grid. Slot 7 with a 1920 px screen gets 1760/3*2 = 586*2 =
     * 1172; above nine tiles every y is 0.
     */
    private int getY(int totalSize, int index) {
        int delta = 160;
        //1-4人显示 2*2
        if (totalSize <= 4) {
            if (index < 2) return 0;
            else {
                return (mScreenHeight - delta) / 2;
            }
        } else if (totalSize <= 9) {
            if (index < 3) return 0;
            else if (index < 6) {
                return (mScreenHeight - delta) / 3;
            } else {
                return (mScreenHeight - delta) / 3 * 2;
            }
        } else {
            return 0;
        }
    }

    private View getNameTip(String uid) {
        Log.i("appdemo", "jsmith FragmentMeeting getNameTip :" + uid);
        // Ids that begin with the company id from SPUtils have their first four characters removed
        // before lookup and display.
        if (uid.startsWith(SPUtils.getCompanyId(ContextUtil.get()))) {
            uid = uid.substring(4, uid.length());
        }

        View tipView = View.inflate(getContext(), R.layout.video_meeting_tip_layout, null);
        TextView user_name = (TextView) tipView.findViewById(R.id.video_member_name);
        TextView volume = (TextView) tipView.findViewById(R.id.video_volume);

        // The name comes from the local database; if that is empty and the id equals
        // SPUtils.getUserId, the stored user name is used. The label reads name(id).
        String username = SqliteDBOpt.getInstance(ContextUtil.get()).getUnameByUserId(uid);
        Log.i("appdemo", "jsmith FragmentMeeting getNameTip getFsUserID " + SPUtils.getUserId(ContextUtil.get()));
        if (TextUtils.isEmpty(username) && uid.equals(SPUtils.getUserId(ContextUtil.get()))) {
            username = SPUtils.getUserName(ContextUtil.get());
        }
        Log.i("appdemo", "jsmith FragmentMeeting getNameTip :" + username);
        user_name.setText(username + "(" + uid + ")");

        return tipView;
    }


}
