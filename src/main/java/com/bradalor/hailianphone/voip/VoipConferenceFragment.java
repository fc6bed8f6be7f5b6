/*
 * Drives the screen for one audio conference, from the waiting state through the live call to its
 * end. onCreateView measures the screen, builds the views and both popup windows, and registers
 * two local receivers; MyReceiver turns conference-start broadcasts into refreshUI, which loads
 * the static list of online users and restarts the call timer. Join and invite taps run
 * InquireOnlineTask, which filters that list against the server's member list off the main thread
 * before showing the member dropdown or the full-screen invite picker. EventReceiver handles
 * conference events and, with runable and the isKick/isConferanceEnd flags, tells a kick from a
 * normal end. hangUp asks the server to destroy the conference only when this side created it.
 */
package com.bradalor.hailianphone.voip;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.net.BusiFsUserBean;
import com.bradalor.hailianphone.net.FsMessageBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestFsUsersResult;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctBottomLayout;
import com.bradalor.hmcttheme5.HmctSearchView;
import com.bradalor.hmcttheme5.MenuItem;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestConferenceMemResult;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoipConferenceFragment extends Fragment implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "VoipConferenceFragment";
    private ArrayList<BusiFsUserBean> memberArrayList = new ArrayList<BusiFsUserBean>();
    /**
     * Dropdown listing current conference members; built once in setJoinPopWindow and toggled open
     * or closed by the "join" InquireOnlineTask.
     */
    private PopupWindow memberWindow;
    /**
     * Full-screen invite picker built in setInvitePopWindow; opened by the "invite"
     * InquireOnlineTask and closed by cancel, back, hiding, pause or conference end.
     */
    private PopupWindow inviteWindow;
    private TextView conferanceNameTv, showChoiceInfoTv;
    private ImageView muteIv, hundupIv, speakIv, showChoiceIv, arrowMemIv,
            arrowInviteIv;
    /**
     * Screen size in pixels from the default display, read once in onCreateView and used as the
     * popup dimensions.
     */
    private int width, height;
    /**
     * Mirrors the current audio route; onResume forces it to true because it routes audio to the
     * speaker every time.
     */
    private boolean isSpeakerEnabled = false;
    /**
     * Flipped by toggleMicro and decides which mute icon is shown.
     */
    private boolean isMicMuted = false;
    private Chronometer chronometer;
    private LinearLayout topLayout, middleLayout, bottomLayout, joinLayout, inviteLayout;
    /**
     * Set at the end of onCreateView and cleared when the fragment is hidden or destroyed, so
     * instance() returns null outside that window.
     */
    private static VoipConferenceFragment instance;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * userNum and userNumBySelf both come from SPUtils.getFsUserID; groupNum is the conference
     * number, set from the arguments or from the conference broadcast, and it is used to match
     * events and to destroy the conference.
     */
    private String userNum, userNumBySelf, groupNum;
    private MsgReceiverListAdapter inviteAdapter;
    private int notiHeight;
    /**
     * Selected invitees keyed by user number with the user name as value; it lives on the fragment
     * rather than in an adapter, so checkmarks survive each adapter rebuilt by search.
     */
    HashMap<String, String> mUserSelectedInfo = new HashMap<String, String>();
    private ArrayList<String> confList;
    /**
     * True only after a conference broadcast carries the creator extra; hangUp checks it and
     * clears it, so each creation leads to at most one destroy request.
     */
    private boolean isCreatUser = false;
    private TextView inviteTitle, inviteCancle, inviteSelAll, inviteTimeHint;
    private ListView inviteListView, joinListView;
    /**
     * Select-all state of the invite picker, flipped by doAddAllorNot.
     */
    private boolean mContactHasSelectAll = false;
    private PhonePreferences mPrefs;
    /**
     * isExpansion and isInviteExpansion record whether the member dropdown and the invite picker
     * are open; InquireOnlineTask reads them to decide between opening and closing.
     */
    private boolean isExpansion = false, isInvitePopWindow = false, isInviteExpansion = false;
    private MemberAdapter memberAdapter;
    private View view, invitePopView;
    private LinearLayout noSearchLinearLayout;
    private HmctSearchView hmctSearchView;
    private HmctBottomLayout inviteAddLayout;
    private Chronometer inviteChronometer;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_ENABLED_MIC = 204;
    /**
     * Set by a conference-destroy event; runable reads it to tell a normal end apart from being
     * removed.
     */
    private boolean isConferanceEnd = false;
    private MyReceiver receiver;
    private EventReceiver eventReceiver;
    /**
     * Set by runable when the local user left while the conference kept going; it suppresses the
     * end toast of a later destroy event.
     */
    private boolean isKick = false;
    /**
     * Created only when the local user's del-member event arrives, to post runable one second
     * later; nulled whenever that check is cancelled.
     */
    private Handler handler;
    /**
     * Static cache of online users, excluding the local user; getAllUser replaces it wholesale and
     * onDestroy sets it to null, so every reader checks for null first.
     */
    private static ArrayList<BusiFsUserBean> allMemberList = new ArrayList<BusiFsUserBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the popup layouts and for MemberAdapter, which inflates its rows through this
        // outer field.
        mInflater = inflater;
        view = inflater.inflate(R.layout.voip_conference_fragment_main,
                container, false);
        mContext = getActivity();
        // notiHeight is the top of the activity's visible frame, which getStatusBarHeight treats
        // as the status bar height.
        notiHeight = getStatusBarHeight(getActivity());
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        // The popups read width and height later, so the metrics must be taken before
        // setJoinPopWindow and setInvitePopWindow run.
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        userNum = SPUtils.getFsUserID(mContext);

        conferanceNameTv = (TextView) view
                .findViewById(R.id.conferance_name);
        showChoiceInfoTv = (TextView) view
                .findViewById(R.id.show_choice_message);
        showChoiceIv = (ImageView) view
                .findViewById(R.id.show_choice_iv);
        arrowMemIv = (ImageView) view
                .findViewById(R.id.pop_mem_arrow);
        arrowInviteIv = (ImageView) view
                .findViewById(R.id.pop_invite_arrow);
        // Call duration timer
        chronometer = (Chronometer) view
                .findViewById(R.id.current_call_timer);

        topLayout = (LinearLayout) view
                .findViewById(R.id.li_top);
        middleLayout = (LinearLayout) view
                .findViewById(R.id.li_middle);
        bottomLayout = (LinearLayout) view
                .findViewById(R.id.li_bottom);
        // Starts in the waiting layout (middle shown, call controls hidden); refreshUI swaps it to
        // the call layout once a conference number is known.
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        middleLayout.setVisibility(View.VISIBLE);

        showChoiceIv.setOnClickListener(this);

        speakIv = (ImageView) view
                .findViewById(R.id.con_speaker);
        muteIv = (ImageView) view
                .findViewById(R.id.mute);
        hundupIv = (ImageView) view
                .findViewById(R.id.con_handup);
        speakIv.setOnClickListener(this);
        muteIv.setOnClickListener(this);
        hundupIv.setOnClickListener(this);

        joinLayout = (LinearLayout) view
                .findViewById(R.id.pop_join_li);
        inviteLayout = (LinearLayout) view
                .findViewById(R.id.pop_invite_li);
        joinLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        // When opened with a conference number, the call layout starts right away; otherwise the
        // fragment waits for the conference broadcast handled by MyReceiver.
        if (getArguments() != null && getArguments().getString("confNum") != null) {
            groupNum = getArguments().getString("confNum");
            Logger.i(TAG, "VoipConferanceFragment onResume callee groupNum :" + groupNum);
            refreshUI(groupNum);
            boolean needCall = getArguments().getBoolean("needCall");
        } else {
            Logger.i(TAG, "VoipConferanceFragment onResume callee argument is null");
        }
        mPrefs = PhonePreferences.instance();
        userNumBySelf = SPUtils.getFsUserID(ContextUtil.get());
        // The conference receiver can be dropped and re-created by onHiddenChanged, while the
        // event receiver is registered only here and unregistered in onDestroy.
        registerConferenceReceiver();
        eventReceiver = new EventReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("hisense.phone.fs.receive.event");
        ContextCompat.registerReceiver(mContext, eventReceiver, filter1,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Popups are built after the screen size and inflater are set, because both are used to
        // build them.
        setJoinPopWindow();
        setInvitePopWindow();
        instance = this;
        return view;
    }

    /** Registered as not exported, so broadcasts from other apps do not reach this receiver. */
    private void registerConferenceReceiver() {
        // A new receiver each time; onHiddenChanged sets receiver to null after unregistering, and
        // that null is how it knows to call this again when shown.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("hisense.phone.conferance");
        filter.addAction("hisense.phone.conferance.end");
        ContextCompat.registerReceiver(mContext, receiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static VoipConferenceFragment instance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "VoipConferanceFragment onResume");
        PhoneManager.getInstance().setAudioManagerInCallMode();
        PhoneManager.getInstance().routeAudioToSpeaker();
        isSpeakerEnabled = true;
        speakIv.setImageResource(R.drawable.speaker_selected);
        // Clears the end and kick flags so that stale values from an earlier conference don't
        // change which toast runable or the destroy event shows.
        isConferanceEnd = false;
        isKick = false;
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "VoipConferanceFragment onPause");
        if (inviteWindow != null && inviteWindow.isShowing()) {
            inviteWindow.dismiss();
            isInviteExpansion = false;
        }
        if (memberWindow != null && memberWindow.isShowing()) {
            memberWindow.dismiss();
            isExpansion = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Finishes the call first (destroying the conference if this side created it), then drops
        // both receivers and the shared user cache.
        hangUp();
        isCreatUser = false;
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
        if (eventReceiver != null)
            mContext.unregisterReceiver(eventReceiver);
        // With the cache null, InquireOnlineTask returns null and getUserName finds nothing until
        // getAllUser fills it again.
        allMemberList = null;
        instance = null;
        Logger.i(TAG, "VoipCallGroupFragment onDestroy()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Logger.i(TAG, "VoipConferanceFragment onHiddenChanged");

            if (handler != null) {
                handler.removeCallbacks(runable);
                handler = null;
            }
            if (inviteWindow != null && inviteWindow.isShowing()) {
                inviteWindow.dismiss();
                isInviteExpansion = false;
            }
            if (memberWindow != null && memberWindow.isShowing()) {
                memberWindow.dismiss();
                isExpansion = false;
            }
            hangUp();
            isCreatUser = false;
            if (receiver != null) {
                mContext.unregisterReceiver(receiver);
                receiver = null;
            }
            instance = null;
            Logger.i(TAG, "VoipCallGroupFragment onDestroy()");

        } else {
            Logger.i(TAG, "VoipConferanceFragment show");
            if (receiver == null) {
                registerConferenceReceiver();
            }
            isConferanceEnd = false;
            isKick = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is tested by its own if, so exactly one branch runs per click, since a view has
        // only one id.
        final int id = v.getId();
        if (id == R.id.con_speaker) {
            toggleSpeaker();
        }
        if (id == R.id.con_handup) {
            if (inviteWindow != null && inviteWindow.isShowing()) {
                inviteWindow.dismiss();
                isInviteExpansion = false;
            }
            if (memberWindow != null && memberWindow.isShowing()) {
                memberWindow.dismiss();
                isExpansion = false;
            }

            // Goes back to the waiting layout before hangUp so the screen leaves the call view
            // even when no destroy request is sent.
            topLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            middleLayout.setVisibility(View.VISIBLE);
            hangUp();
        }
        if (id == R.id.mute) {
            // Permission is checked through PackageManager; when RECORD_AUDIO is missing, the
            // toggle is deferred to onRequestPermissionsResult after the user grants it.
            int recordAudio = mContext.getPackageManager().checkPermission(
                    Manifest.permission.RECORD_AUDIO, mContext.getPackageName());
            Logger.i(TAG, new StringBuilder("[Permission] Record audio permission is ")
                    .append(recordAudio == PackageManager.PERMISSION_GRANTED ? "granted" : "denied")
                    .toString());
            if (recordAudio == PackageManager.PERMISSION_GRANTED) {
               toggleMicro();
            } else {
                checkAndRequestPermission(Manifest.permission.RECORD_AUDIO,
                        PERMISSIONS_ENABLED_MIC);
            }
        }

        // isExpansion is left unchanged here on purpose: with the dropdown open (true), this tap
        // dismisses it and the task then sets it false and turns the arrow down; with it closed
        // (false), the task opens it.
        if (id == R.id.pop_join_li) {
            if (memberWindow != null && memberWindow.isShowing()) {
                memberWindow.dismiss();
            }
            Logger.i(TAG, "isExpansion:" + isExpansion);
            // The execute arguments are ignored; the task reads its type and conference number
            // from its constructor.
            new InquireOnlineTask("join", groupNum).execute(new String[0]);

        }

        // Resetting isInviteExpansion before the task runs means this tap always opens the picker,
        // never closes it.
        if (id == R.id.pop_invite_li) {
            if (inviteWindow != null && inviteWindow.isShowing()) {
                inviteWindow.dismiss();
                isInviteExpansion = false;
            }
            new InquireOnlineTask("invite", groupNum).execute(new String[0]);
        }

        // 邀请好友弹框点击事件
        if (id == R.id.msg_edit_receiver_cancel) {
            StatusBarUtils.cancelFullScreen(getActivity());
            if (inviteChronometer != null) {
                inviteChronometer.stop();
            }
            if (inviteWindow != null && inviteWindow.isShowing()) {
                inviteWindow.dismiss();
                isInviteExpansion = false;
            }
        }
        if (id == R.id.msg_edit_receiver_addall) {
            doAddAllorNot();
        }
    }

    private void setJoinPopWindow() {
        View conferancePop = mInflater.inflate(
                R.layout.voip_conferance_member_popwindow, null);
        // Full screen width and 40% of screen height, e.g. a 2400 px tall display gives a 960 px
        // dropdown; being non-focusable and outside-touchable, a tap outside closes it.
        memberWindow = new PopupWindow(conferancePop, width,
                (int) (height * 0.4));
        memberWindow.setFocusable(false);
        memberWindow.setOutsideTouchable(true);
        joinListView = (ListView) conferancePop
                .findViewById(R.id.lsvMore);
    }

    private void setInvitePopWindow() {
        invitePopView = mInflater
                .inflate(R.layout.voip_conferance_popwindow_invite, null);
        // Covers the whole screen and takes focus, so key events go to the popup; the key listener
        // below handles back in the same way as the cancel button.
        inviteWindow = new PopupWindow(invitePopView, width, height);
        inviteWindow.setFocusable(true);
        inviteWindow.setOutsideTouchable(false);
        inviteListView = (ListView) invitePopView
                .findViewById(R.id.ls_member);
        inviteAddLayout = (HmctBottomLayout) invitePopView.findViewById(R.id.invite_toadd);

        inviteTitle = (TextView) invitePopView
                .findViewById(R.id.msg_edit_receiver_title);
        inviteCancle = (TextView) invitePopView
                .findViewById(R.id.msg_edit_receiver_cancel);
        inviteCancle.setOnClickListener(this);
        inviteSelAll = (TextView) invitePopView
                .findViewById(R.id.msg_edit_receiver_addall);
        inviteSelAll.setOnClickListener(this);
        inviteTimeHint = (TextView) invitePopView.findViewById(R.id.title_hint);
        inviteChronometer = (Chronometer) invitePopView.findViewById(R.id.pop_hint);

        invitePopView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only when it dismissed a showing picker, so any other key, or back
                // with the picker closed, still reaches the default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && inviteWindow != null && inviteWindow.isShowing()) {
                    StatusBarUtils.cancelFullScreen(getActivity());
                    if (inviteChronometer != null) {
                        inviteChronometer.stop();
                    }
                    inviteWindow.dismiss();
                    isInviteExpansion = false;
                    return true;
                }
                return false;
            }
        });
    }

    // 根据用户号码查询用户名，数据来自服务器接口 getAllUserOnline
    private String getUserName(String userNumber) {
        String userName;
        if (allMemberList != null) {
            for (int i = 0; i < allMemberList.size(); i++) {
                Logger.i("esl", "VoipConferanceFragment getUserName " + allMemberList.get(i).getUserNum());
                if (allMemberList.get(i).getUserNum().equals(userNumber)) {
                    userName = allMemberList.get(i).getUserName();
                    return userName;
                }
            }
        }
        return null;
    }

    /**
     * paraMap carries confNum and a comma-separated memberList; a success toast needs both HTTP
     * 200 and a result string containing the checked code, and any other status is shown as code
     * followed by message, e.g. 500 and "Server Error" become "500Server Error".
     */
    private void inviteUser(Map<String, String> paraMap) {
        RequestManager.getInstance(mContext)
                .addMember(paraMap, new ReqCallBack<RequestResult>() {
                    @Override
                    public void onReqSuccess(Response<RequestResult> result) {
                        if (result.code() == 200) {
                            if (result.body() != null && result.body().getResult().contains("000")) {
                                Toast.makeText(mContext, mContext.getString(R.string.voip_toast_invite),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, result.code() + result.message(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Toast.makeText(mContext,
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * A null conference number sends no request; only a non-200 reply or a transport failure is
     * shown to the user.
     */
    private void destroyConf(final Context context, final String confNum) {
        if (confNum == null)
            return;
        RequestManager requestManager = RequestManager
                .getInstance(context);
        requestManager.destroyConf(confNum, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> result) {
                if (result.code() != 200) {
                    Toast.makeText(mContext,
                            result.code() + result.message(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext,
                        errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //获取当前用户在线群成员数
    private void getAllUser() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("userId", SPUtils.getUserId(mContext));
        paraMap.put("token", SPUtils.getToken(mContext));
        paraMap.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext)
                .getAllUserOnline(paraMap, new ReqCallBack<RequestFsUsersResult>() {
                    @Override
                    public void onReqSuccess(Response<RequestFsUsersResult> result) {
                        if (result.code() == 200) {
                            if (result.body() != null && result.body().getUserList() != null) {
                                allMemberList = result.body().getUserList();
                                // Walks backwards so that removals don't shift entries not yet
                                // visited, e.g. [A, self, B] checks B, then removes self, then A.
                                for (int i = allMemberList.size() - 1; i >= 0; i--) {
                                    if (allMemberList.get(i).getUserNum().equals(SPUtils.getFsUserID(mContext))) {
                                        allMemberList.remove(i);
                                    }
                                }
                                Logger.i(TAG, "VoipConferanceFragment allMemberList:" + allMemberList.size());
                            }
                        } else {
                            Toast.makeText(mContext,
                                    result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Toast.makeText(mContext,
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void registerCallDurationTimer(Chronometer timer) {
        if (timer == null)
            throw new IllegalArgumentException("no callee_duration view found");
        // Resetting the base to now makes the timer show zero again on every refreshUI, i.e. for
        // each new conference.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    private void toggleMicro() {
        isMicMuted = !isMicMuted;
        if (isMicMuted) {
            muteIv.setImageResource(R.drawable.micro_selected);
        } else {
            muteIv.setImageResource(R.drawable.micro_default);
        }
    }

    protected void toggleSpeaker() {
        isSpeakerEnabled = !isSpeakerEnabled;
        if (isSpeakerEnabled) {
            PhoneManager.getInstance().routeAudioToSpeaker();
            speakIv.setImageResource(R.drawable.speaker_selected);
        } else {
            Logger.d(TAG, "Toggle speaker off, routing back to earpiece");
            PhoneManager.getInstance().routeAudioToReceiver();
            speakIv.setImageResource(R.drawable.speaker_default);
        }
    }

    /**
     * isCreatUser is cleared before the request, so later calls from onClick, a del-member event,
     * onHiddenChanged or onDestroy send no second destroy; the call timer stops in every case.
     */
    private void hangUp() {
        if (isCreatUser) {
            Logger.i(TAG, "VoipConferanceFragmet hangUp all");
            isCreatUser = false;
            destroyConf(mContext, groupNum);
        }
        if (chronometer != null) {
            chronometer.stop();
        }
    }

    /**
     * Acts only on maintenance events whose conference name equals groupNum, then branches on the
     * event action.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("hisense.phone.fs.receive.event")) {
                Logger.i(TAG, "VoipConferanceFragment EventReceiver FS_RECEIVE_EVENT");
                FsMessageBean fsMessage = (FsMessageBean) intent.getSerializableExtra("event");
                if (fsMessage != null) {
                    String confName = fsMessage.getConferenceName();
                    String eventSubCl = fsMessage.getEventSubclass();
                    if (eventSubCl != null && eventSubCl.equals("conference::maintenance")) {
                        if (confName != null && confName.equals(groupNum)) {
                            String action = fsMessage.getAction();  // 获取事件行为
                            String confNumber = null;
                            Logger.i("esl", "VoipConferanceFragment Esl action:" + action + " confNumber:" + confNumber);
                            if (action != null && action.equals("add-member")) {   // 判断成员加入事件行为
                                String otherNumber = fsMessage.getCallerIDNumber();
                                if (otherNumber != null && userNum != null && !userNum.equals(otherNumber)) {
                                    getUserName(otherNumber);
                                }
                            }
                            if (action != null && action.equals("del-member")) {   // 判断成员离开事件动作
                                String otherNumber = fsMessage.getCallerIDNumber();
                                Logger.i("esl", "VoipConferanceFragment del ::" + otherNumber);
                                // Fires when the member who left is the local user: it schedules
                                // runable one second later to decide between kick and normal end,
                                // and meanwhile resets the UI and hangs up.
                                if (otherNumber != null && userNum != null && userNum.equals(otherNumber)) {
                                    Logger.i("esl", "VoipConferanceFragment del:" + otherNumber);
                                    UIThreadDispatcher.dispatch(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The Handler is created inside the dispatched
                                            // runnable, which ties it to the thread that
                                            // UIThreadDispatcher runs it on.
                                            handler = new Handler();
                                            handler.postDelayed(runable, 1000);
                                            if (inviteWindow != null && inviteWindow.isShowing()) {
                                                inviteWindow.dismiss();
                                                isInviteExpansion = false;
                                            }
                                            if (memberWindow != null && memberWindow.isShowing()) {
                                                memberWindow.dismiss();
                                                isExpansion = false;
                                            }
                                            StatusBarUtils.cancelFullScreen(getActivity());
                                            if (inviteChronometer != null) {
                                                inviteChronometer.stop();
                                            }
                                            topLayout.setVisibility(View.INVISIBLE);
                                            bottomLayout.setVisibility(View.INVISIBLE);
                                            middleLayout.setVisibility(View.VISIBLE);
                                            hangUp();
                                        }
                                    });
                                }
                            }
                            // A new conference clears leftover kick and end flags so they cannot
                            // hide the next end toast.
                            if (action != null && action.equals("conference-create")) {
                                isKick = false;
                                isConferanceEnd = false;
                                UIThreadDispatcher.dispatch(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "会议创建成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // Marks the end before the UI work, then cancels a pending kick check;
                            // the end toast is skipped when runable has already reported a kick,
                            // and isKick is cleared in either case.
                            if (action != null && action.equals("conference-destroy")) {
                                isConferanceEnd = true;
                                UIThreadDispatcher.dispatch(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (handler != null) {
                                            handler.removeCallbacks(runable);
                                            handler = null;
                                        }

                                        StatusBarUtils.cancelFullScreen(getActivity());
                                        if (inviteChronometer != null) {
                                            inviteChronometer.stop();
                                        }
                                        if (isKick == false)
                                            Toast.makeText(mContext, "会议结束", Toast.LENGTH_SHORT).show();
                                        isKick = false;
                                    }
                                });
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Handles conference start and conference end broadcasts, both registered as not exported.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("hisense.phone.conferance")) {
                groupNum = intent.getStringExtra("groupNum");
                String groupName = intent.getStringExtra("groupName");
                // The creator flag is only ever set here, never cleared, so a later broadcast
                // without the extra keeps an earlier true until hangUp clears it.
                boolean isCu = intent.getBooleanExtra("isCreatUser", false);
                Logger.i(TAG, "VoipConferanceFragmet isCu:" + isCu);
                if (isCu) {
                    isCreatUser = true;
                }
                // Starts the call view for the broadcast's number; this also reloads the user
                // cache and restarts the timer.
                refreshUI(groupNum);
            } else if (intent.getAction().equals("hisense.phone.conferance.end")) {
                Logger.i(TAG, "VoipConferanceFragmet MyReceiver conferance end");
                if (inviteWindow != null && inviteWindow.isShowing()) {
                    inviteWindow.dismiss();
                    isInviteExpansion = false;
                }
                if (memberWindow != null && memberWindow.isShowing()) {
                    memberWindow.dismiss();
                    isExpansion = false;
                }
                StatusBarUtils.cancelFullScreen(getActivity());
                if (inviteChronometer != null) {
                    inviteChronometer.stop();
                }
                // The end broadcast resets the UI and stops the timer but doesn't call hangUp, so
                // it sends no destroy request.
                topLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
                middleLayout.setVisibility(View.VISIBLE);
                if (chronometer != null) {
                    chronometer.stop();
                }
                isConferanceEnd = false;
                isKick = false;
                isConferanceEnd = false;
            }
        }
    }

    /**
     * Asks only when the permission is missing; the request goes through the host activity, so the
     * result is delivered to that activity's permission callback.
     */
    public void checkAndRequestPermission(String permission, int result) {
        int permissionGranted = mContext.getPackageManager().checkPermission(
                permission, mContext.getPackageName());
        Logger.i(
                TAG, new StringBuilder("[Permission] ").append(permission).append(" is ")
                        .append(permissionGranted == PackageManager.PERMISSION_GRANTED
                                ? "granted" : "denied").toString());

        if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
            Logger.i(TAG, "[Permission] Asking for " + permission);
            ActivityCompat.requestPermissions(
                    getActivity(), new String[]{permission}, result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Logger.i(TAG,
                    new StringBuilder("[Permission] ")
                            .append(permissions[i]).append(" is ")
                            .append(grantResults[i] == PackageManager.PERMISSION_GRANTED
                                    ? "granted" : "denied").toString());
        }

        switch (requestCode) {
            case PERMISSIONS_ENABLED_MIC:
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            toggleMicro();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private boolean isInConference() {
        return false;
    }

    /**
     * Only logs; since isInConference returns false, the first branch is the one that runs.
     */
    private void callConference(String groupNum) {
        if (!isInConference()) {
            Logger.i(TAG, "VoipConferanceFragmet not in Conference");
        } else {
            Logger.i(TAG, "VoipConferanceFragmet in Conference");
        }
    }

    /**
     * Asks whether to record; each button writes audioRecord as "1" or "0" into the shared map
     * before starting the conference with it, and show() both displays and returns the dialog.
     */
    private Dialog createSubmitDialog(Context context, final Map<String, String> conferenceMap,
                                      final String conferenceNum) {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(context);
        builder.setMessage("是否需要录音").setPositiveButton(context.getString(R.string.dialog_y),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        conferenceMap.put("audioRecord", "1");
                        startAudioConference(context, conferenceMap, conferenceNum);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.dialog_n),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                conferenceMap.put("audioRecord", "0");
                                startAudioConference(context, conferenceMap, conferenceNum);
                                dialog.dismiss();
                            }
                        });
        return builder.show();
    }

    /**
     * The reply is only logged on success with a body; failures and non-200 codes appear as
     * toasts.
     */
    private void startAudioConference(Context context, final Map<String, String> conferenceMap,
                                      final String conferenceNum) {
        RequestManager requestManager = RequestManager
                .getInstance(mContext);
        requestManager.startAudioConference(conferenceMap, new ReqCallBack<RequestResult>() {

            @Override
            public void onReqSuccess(Response<RequestResult> result) {
                if (result.code() == 200) {
                    if (result.body() != null) {
                        Logger.i(TAG, "request");
                    }
                } else {
                    Toast.makeText(mContext, result.code() + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext,
                        errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Triggers the asynchronous user-cache refresh, switches to the call layout, shows the given
     * number as the title and restarts the timer.
     */
    private void refreshUI(String groupName) {
        getAllUser();
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.INVISIBLE);
        conferanceNameTv.setText(groupName);
        registerCallDurationTimer(chronometer);
    }

    protected void doAddAllorNot() {
        // An empty or missing list does nothing; otherwise it toggles between selecting every row
        // on display and clearing all selections.
        if (inviteAdapter.getInviteEntries() == null || inviteAdapter.getInviteEntries().isEmpty()) {
        } else if (mContactHasSelectAll) {
            inviteSelAll.setText(getResources().getString(R.string.msg_edit_receiver_all));
            // Clearing empties the whole map, including picks made under a different search
            // filter, not just the rows on display.
            mUserSelectedInfo.clear();
            inviteTitle.setText(getResources().getString(R.string.msg_edit_receiver_title));

            mContactHasSelectAll = false;
            inviteAdapter.notifyDataSetChanged();
        } else {
            inviteSelAll.setText(getResources().getString(R.string.msg_edit_receiver_notall));
            BusiFsUserBean entry;
            // Adds only the rows of the current adapter, which may be a search result, e.g. 3
            // visible rows plus 1 earlier pick from another filter make the title show 4.
            for (int i = 0; i < inviteAdapter.getInviteEntries().size(); ++i) {
                entry = inviteAdapter.getInviteEntries().get(i);
                mUserSelectedInfo.put(entry.getUserNum(), entry.getUserName());
            }
            inviteTitle.setText("已选择" + mUserSelectedInfo.size() + "人");

            mContactHasSelectAll = true;

            inviteAdapter.notifyDataSetChanged();
        }

    }

    /**
     * InviteMemberAdapter
     */
    class ViewHolder {
        public TextView rName, userNum;
        public CheckedTextView rCheckbox;
    }

    /**
     * Rows come from the list given to it, while the checked state is read from mUserSelectedInfo
     * on each getView, so notifyDataSetChanged is enough to refresh the checkmarks.
     */
    class MsgReceiverListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mContactEntries.size();
        }

        @Override
        public BusiFsUserBean getItem(int position) {
            return mContactEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public MsgReceiverListAdapter(Context context,
                                      ArrayList<BusiFsUserBean> contactEntries) {
            // These assignments go to the adapter's own mContext and mInflater fields declared
            // below, which shadow the fragment's fields of the same names.
            mContext = context;
            mContactEntries = contactEntries;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.voip_conf_invite_list_item, parent, false);
                viewHolder.rName = (TextView) convertView
                        .findViewById(R.id.msg_edit_receiver_item_name);
                viewHolder.userNum = (TextView) convertView.findViewById(R.id.msg_edit_receiver_item_num);
                viewHolder.rCheckbox = (CheckedTextView) convertView
                        .findViewById(R.id.msg_edit_receiver_item_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BusiFsUserBean entry = getItem(position);
            viewHolder.rName.setText(entry.getUserName());
            // Drops as many leading characters as the company id is long, e.g. id "12" and number
            // "12345" show "(345)"; the prefix itself is not compared.
            viewHolder.userNum.setText("(" + entry.getUserNum().substring(SPUtils.getCompanyId(mContext).length()) + ")");


            boolean isChecked = mUserSelectedInfo.containsKey(entry.getUserNum());

            viewHolder.rCheckbox.setChecked(isChecked);
            return convertView;
        }

        public ArrayList<BusiFsUserBean> getInviteEntries() {
            return mContactEntries;
        }

        private LayoutInflater mInflater;

        private Context mContext;

        private ArrayList<BusiFsUserBean> mContactEntries;

    }

    public int getStatusBarHeight(Activity activity) {

        Rect frame = new Rect();
        // The top of the decor view's visible frame is taken as the status bar height in pixels.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Logger.d(TAG, "statusBarHeight:" + statusBarHeight + "px");
        return statusBarHeight;
    }

    public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // Sets PopupWindow's private mLayoutInScreen on inviteWindow by reflection on API
                // 21 and above; when the field is missing or not accessible, the stack trace is
                // printed and nothing else changes.
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(inviteWindow, needFullScreen);

            } catch (NoSuchFieldException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets callers holding instance() know whether the invite picker is open.
     */
    public boolean isInvitePopwindowEx() {
        return isInviteExpansion;
    }

    /**
     * Computes the list for the member dropdown ("join") or the invite picker ("invite") off the
     * main thread, because the member-list request is synchronous; a null result leaves the UI
     * unchanged.
     */
    class InquireOnlineTask extends AsyncTask<String, Object, ArrayList<BusiFsUserBean>> {
        String type;
        String confNum;
        ArrayList<BusiFsUserBean> tempMemlist;

        public InquireOnlineTask(String type, String confNum) {
            this.type = type;
            this.confNum = confNum;
        }

        @Override
        protected ArrayList<BusiFsUserBean> doInBackground(String... strings) {
            if (confNum != null && allMemberList != null) {
                // A shallow clone, so removing entries never touches the shared cache.
                tempMemlist = (ArrayList<BusiFsUserBean>) allMemberList.clone();
                ArrayList<String> memberNums = getConferenceMemList(confNum);
                // Invite drops current members and entries whose type is "2"; when the server
                // returns no members, only the type filter applies, e.g. all [A, B, C] with
                // members [B] gives [A, C] before that filter.
                if (type.equals("invite")) {
                    if (memberNums == null) {
                        for (int i = tempMemlist.size() - 1; i >= 0; i--) {
                            String temp = tempMemlist.get(i).getType();
                            if (temp != null && temp.equals("2")) {
                                tempMemlist.remove(i);
                            }
                        }
                    } else {
                        for (int i = tempMemlist.size() - 1; i >= 0; i--) {
                            String temp = tempMemlist.get(i).getStatus();
                            if (memberNums.contains(tempMemlist.get(i).getUserNum())) {
                                tempMemlist.remove(i);
                            } else {
                                temp = tempMemlist.get(i).getType();
                                if (temp != null && temp.equals("2")) {
                                    tempMemlist.remove(i);
                                }
                            }
                        }
                    }
                } else if (type.equals("join")) {
                    // Join keeps only current members, e.g. [A, B, C] with members [B] gives [B];
                    // with no members it returns null, so the dropdown is neither shown nor
                    // toggled.
                    if (memberNums == null) {
                        return null;
                    } else {
                        Iterator<BusiFsUserBean> iter = tempMemlist.iterator();
                        while (iter.hasNext()) {
                            BusiFsUserBean user = iter.next();
                            if (!memberNums.contains(user.getUserNum())) {
                                iter.remove();
                            }
                        }
                    }
                }
                return tempMemlist;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BusiFsUserBean> tempMemlist) {
            Logger.i(TAG, "VoipConferanceFragment tempMemlist:" + (tempMemlist == null ? 0 : tempMemlist.size()));
            if (tempMemlist != null) {
                if (type.equals("join")) {
                    // Toggles: closed means bind a fresh adapter and show the dropdown under the
                    // join row, shifted 50 px left and 20 px down; open means dismiss it and turn
                    // the arrow down.
                    if (isExpansion == false) {
                        memberAdapter = new MemberAdapter(mContext, tempMemlist);
                        joinListView.setAdapter(memberAdapter);
                        isExpansion = true;
                        arrowMemIv.setImageResource(R.drawable.ic_arrowup);
                        memberWindow.showAsDropDown(joinLayout, -50, 20);
                    } else {
                        isExpansion = false;
                        memberWindow.dismiss();
                        arrowMemIv.setImageResource(R.drawable.ic_arrowdown);
                    }
                } else if (type.equals("invite")) {
                    if (isInviteExpansion == false) {
                        StatusBarUtils.setFullScreen(getActivity());
                        // Copying the main timer's base makes the picker's timer show the same
                        // elapsed call time instead of starting from zero.
                        inviteChronometer.setBase(chronometer.getBase());
                        inviteChronometer.start();
                        inviteTimeHint.setText("点击取消返回到会议界面");
                        // Search is wired to this unfiltered list, so clearing the query restores
                        // exactly what was shown on opening.
                        doSearch(invitePopView, tempMemlist);
                        isInviteExpansion = true;
                        // Shown from the top-left corner at 0,0 in full-screen mode so that it
                        // covers the call screen.
                        inviteWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
                        arrowInviteIv.setImageResource(R.drawable.ic_arrowup);
                        inviteAdapter = new MsgReceiverListAdapter(getActivity(), tempMemlist);
                        inviteListView.setAdapter(inviteAdapter);
                        // Tapping a row toggles its number in the shared map and updates the
                        // title: back to the default text at zero selected, otherwise the count.
                        inviteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                  @Override
                                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                      BusiFsUserBean entry = inviteAdapter.getItem(position);
                                                                      String number = entry.getUserNum();
                                                                      String title;
                                                                      if (mUserSelectedInfo.containsKey(number)) {
                                                                          mUserSelectedInfo.remove(number);
                                                                          if (mUserSelectedInfo.size() == 0) {
                                                                              title = getActivity().getResources()
                                                                                      .getString(R.string.msg_edit_receiver_title);
                                                                              inviteTitle.setText(title);
                                                                          } else {
                                                                              title = "已选择" + mUserSelectedInfo.size() + "人";
                                                                              inviteTitle.setText(title);
                                                                          }
                                                                      } else {
                                                                          mUserSelectedInfo.put(number, entry.getUserName());

                                                                          title = "已选择" + mUserSelectedInfo.size() + "人";
                                                                          inviteTitle.setText(title);
                                                                      }
                                                                      inviteAdapter.notifyDataSetChanged();
                                                                  }
                                                              }
                        );
                        ArrayList<MenuItem> items = new ArrayList<>();
                        items.add(new MenuItem(getString(R.string.conferance_creat_invite),
                                getActivity().getDrawable(R.drawable.msg_edit_receiver_imgadd), 0));
                        // The single bottom action replaces any earlier menu each time the picker
                        // opens; selections carry over because the map is not cleared on opening.
                        inviteAddLayout.setMenu(items, 1, new HmctBottomLayout.OnMenuItemClickListener() {
                            @Override
                            public void OnMenuItemClick(MenuItem menuItem) {
                                // Joins the selected numbers with commas in HashMap iteration
                                // order, e.g. two picks give "101,102" or "102,101"; with nothing
                                // selected an empty memberList is still sent.
                                StringBuilder addListBuf = new StringBuilder();
                                for (Map.Entry<String, String> entry : mUserSelectedInfo.entrySet()) {
                                    if (addListBuf.length() > 0) {
                                        addListBuf.append(",");
                                    }
                                    addListBuf.append(entry.getKey());

                                }
                                Logger.i(TAG, "VoipConferanceFragmet user list:" + addListBuf.toString());
                                Map<String, String> paraMap = new HashMap<>();
                                paraMap.put("confNum", groupNum);
                                paraMap.put("memberList", addListBuf.toString());
                                inviteUser(paraMap);
                            }
                        });
                    } else {
                        isInviteExpansion = false;
                        inviteWindow.dismiss();
                        arrowInviteIv.setImageResource(R.drawable.ic_arrowdown);
                    }
                }
            }
        }
    }

    /**
     * Blocking request, so it must run off the main thread, as in doInBackground; a missing
     * response, body or list, or an empty list, gives null, which callers treat as having no
     * members.
     */
    private ArrayList<String> getConferenceMemList(String confNum) {
        // getConferenceMemberList
        Response<RequestConferenceMemResult> response = RequestManager.getInstance(mContext).
                getSyncConferenceMemList(confNum);
        if (response != null && response.body() != null && response.body().getConfList() != null
                && response.body().getConfList().size() > 0) {

            return response.body().getConfList();
        }
        return null;
    }

    /**
     * Keeps, in their original order, the contacts whose name or number contains the query as a
     * case-sensitive substring, e.g. "1." matches "a1.b" but not "12".
     */
    public ArrayList<BusiFsUserBean> search(String value, ArrayList<BusiFsUserBean> contacts) {
        ArrayList<BusiFsUserBean> find = new ArrayList<>();
        // Match the typed text literally, not as a regular expression
        Pattern p = Pattern.compile(Pattern.quote(value));
        for (int i = 0; i < contacts.size(); i++) {
            Matcher m = p.matcher(contacts.get(i).getUserName());
            Matcher mm = p.matcher(contacts.get(i).getUserNum());
            if (m.find() || mm.find()) {
                find.add(contacts.get(i));
            }
        }
        return find;
    }

    /**
     * Runs each time the picker opens and replaces the query listener, so the filter always works
     * on the latest entries.
     */
    private void doSearch(View view, final ArrayList<BusiFsUserBean> entries) {
        noSearchLinearLayout = (LinearLayout) view.findViewById(R.id.contact_search_null);
        hmctSearchView = (HmctSearchView) view.findViewById(R.id.contact_searchview);
        hmctSearchView.setIconifiedByDefault(false);
        hmctSearchView.setQueryHint(getResources().getString(R.string.contact_search_hint));
        hmctSearchView.onActionViewExpanded();
        hmctSearchView.clearFocus();

        hmctSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change builds a new adapter; checkmarks survive because they are read
                // from mUserSelectedInfo.
                if (TextUtils.isEmpty(newText)) {
                    if (entries != null) {
                        noSearchLinearLayout.setVisibility(View.GONE);
                        inviteListView.setVisibility(View.VISIBLE);
                        inviteAddLayout.setVisibility(View.VISIBLE);
                        inviteAdapter = new MsgReceiverListAdapter(getActivity(), entries);
                        inviteListView.setAdapter(inviteAdapter);
                    }
                } else {
                    if (!TextUtils.isEmpty(newText) && entries != null) {
                        ArrayList<BusiFsUserBean> searchList = new ArrayList<>();
                        searchList = search(newText, entries);
                        if (searchList != null && searchList.size() > 0) {
                            noSearchLinearLayout.setVisibility(View.GONE);
                            inviteListView.setVisibility(View.VISIBLE);
                            inviteAddLayout.setVisibility(View.VISIBLE);
                            inviteAdapter = new MsgReceiverListAdapter(getActivity(), searchList);
                            inviteListView.setAdapter(inviteAdapter);
                        } else {
                            // No match hides both the list and the add bar, so nothing can be
                            // invited from an empty result.
                            noSearchLinearLayout.setVisibility(View.VISIBLE);
                            inviteListView.setVisibility(View.GONE);
                            inviteAddLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    /**
     * Adapter for the member dropdown; it inflates rows with the fragment's inflater, since it has
     * no inflater of its own.
     */
    class MemberAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<BusiFsUserBean> memberList = new ArrayList<BusiFsUserBean>();

        MemberAdapter(Context context, ArrayList<BusiFsUserBean> memberList) {
            this.memberList = memberList;
            this.context = context;
        }

        /* 获取item的个数
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return memberList.size();
        }

        /* 获取item内容
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        /* 获取item的id
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 缓存view
            View view;
            ViewHolder holder;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                // Each new row gets this class's own ViewHolder, which shadows the outer invite
                // ViewHolder of the same name.
                view = mInflater.inflate(R.layout.voip_conferance_join_listitem, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder.textView.setText(memberList.get(position).getUserName());
            holder.numTextView.setText("(" + memberList.get(position).getUserNum() + ")");
            Logger.i(TAG, "VoipConferanceFragment getView:" + memberList.get(position).getUserNum());
            return view;
        }

        /**
         * 设置adapter的数据
         *
         * @param memberList
         */
        public void setMemberList(ArrayList<BusiFsUserBean> memberList) {
            this.memberList = memberList;
        }

        // 简单的ViewHolder实现
        private class ViewHolder {
            TextView textView;
            TextView numTextView;


            public ViewHolder(View view) {
                textView = (TextView) view.findViewById(R.id.item_text);
                numTextView = (TextView) view.findViewById(R.id.item_num);
            }
        }
    }

    /**
     * Runs one second after the local user's del-member event, unless a destroy event cancels it
     * first. If a destroy event has set isConferanceEnd, it clears the flag without a message.
     * Otherwise the conference is still running, so the departure counts as removal: isKick is set
     * and the removal toast shown, and isKick then stops a later destroy event from also showing
     * the end toast.
     */
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            if (isConferanceEnd) {
                isConferanceEnd = false;
            } else {
                isKick = true;
                Toast.makeText(mContext, "您已被请出会议", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
