package com.bradalor.hailianphone.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.im.VoipMessageNewFragment;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestPttGroupListByUserNum;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hisense.phone.net.CallGroupBean;
import hisense.phone.net.MemberBean;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestGroupMemberResult;
import hisense.phone.net.RequestManager;
import hiretrofit2.Response;
import hiretrofit2.Retrofit;

/**
 * The talk-group (PTT) tab of the main screen. It loads the user's talk groups (for the PTT
 * key's group switching), shows the current talk group, keeps its member list (shown by
 * VoipCallGroupMemberActivity), opens the temporary group call screen and follows the group the
 * PTT switch key or a temporary, shout or other group call switches to. Talking itself goes
 * through the PTT key receivers; the tab shows who holds the group's floor and the server's
 * refusals of a grab or free.
 */
public class VoipCallGroupFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "VoipCallGroupFragment";

    private static VoipCallGroupFragment instance;

    /** false while the PTT key is held down, set by the PTT key receiver. */
    public static boolean isTouchUp = true;

    ArrayList<MemberBean> memberofGroupList = new ArrayList<MemberBean>();

    private TextView groupNameView;
    private TextView groupNumberView;
    private TextView talkerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The floor of the current group ("groupopt": the talker) and the refused grab or free. */
    private final ISocketMessage floorListener = new ISocketMessage() {
        @Override
        public void didSig(BusiIMInfoBean bean) {
            if ("groupopt".equals(bean.getSig()) && bean.getGroupId() != null && bean.getGroupId().equals(Utils.pttGroupNum)) {
                final String talker = "grab".equals(bean.getType()) ? bean.getFromUserName() : "";
                handler.post(() -> {
                    if (talkerView != null) {
                        talkerView.setText(talker);
                    }
                });
            }
        }

        @Override
        public void didMessageAck(BusiIMInfoBean bean) {
            if ("graback".equals(bean.getSig()) || "freeack".equals(bean.getSig())) {
                HelpUtils.dealMessageAck(bean, handler);
            }
        }

        @Override public void onUserJoin(String userId) { }
        @Override public void onUserAudioAvailable(String userId, boolean available) { }
        @Override public void onUserVideoAvailable(String userID, boolean isVideoAvailable, int streamType) { }
        @Override public void didLocalConnect(String event, String code) { }
        @Override public void onError(HiCloudRTCCode.HiCloudRTCErrorCode errTypeSdk, String reason) { }
        @Override public void onConnectionLost() { }
        @Override public void onConnectionRecovery() { }
        @Override public void onLocalVideoAvailable(boolean isLocalVideoAvailable) { }
        @Override public void onEnterRoom(long elapsed) { }
        @Override public void onExitRoom(int stats) { }
        @Override public void onUserStreamsStatus(List<HiCloudRTCBase.UserStreamStatus> arrUserStreamsStatus) { }
        @Override public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> speakers, int totalVolume, String roomId) { }
        @Override public void onRTCStatistics(HiCloudRTCStats stats) { }
        @Override public void onUserOffline(String userId, int reason) { }
    };
    private final BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "talk group " + intent.getAction() + " " + intent.getStringExtra("groupNum"));
            if ("hisense.phone.key.changegroup".equals(intent.getAction())) {
                // The PTT switch key has already made Utils.pttGroupNum the next group.
                switchGroup(Utils.pttGroupNum, groupName(Utils.pttGroupNum), false);
                return;
            }
            switchGroup(intent.getStringExtra("groupNum"), intent.getStringExtra("groupName"),
                    intent.getBooleanExtra("needCall", false));
        }
    };
    private final BroadcastReceiver groupListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGroups();
        }
    };

    public static VoipCallGroupFragment instance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("hisense.phone.temporarycall");
        filter.addAction("hisense.phone.temporarycall.othercall");
        filter.addAction("hisense.phone.shoutcall");
        filter.addAction("hisense.phone.key.changegroup");
        requireContext().registerReceiver(groupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(groupListReceiver,
                new IntentFilter(VoipMessageNewFragment.ACTION_GROUP_LIST));
        SocketManager.getInstance().addSocketMessageListener(floorListener);
        Bundle args = getArguments();
        if (args != null) {
            switchGroup(args.getString("groupNum"), null, args.getBoolean("needCall", false));
        }
        loadGroups();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voip_callgroup_fragment, container, false);
        groupNameView = view.findViewById(R.id.callgroup_name);
        groupNumberView = view.findViewById(R.id.callgroup_number);
        talkerView = view.findViewById(R.id.callgroup_talker);
        view.findViewById(R.id.callgroup_members).setOnClickListener(this);
        view.findViewById(R.id.callgroup_temporary).setOnClickListener(this);
        showGroup();
        loadMembers();
        return view;
    }

    @Override
    public void onDestroy() {
        requireContext().unregisterReceiver(groupReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(groupListReceiver);
        SocketManager.getInstance().removeSocketMessageListener(floorListener);
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.callgroup_members && Utils.pttGroupNum != null) {
            Intent intent = new Intent(getActivity(), VoipCallGroupMemberActivity.class);
            intent.putExtra("group_number", Utils.pttGroupNum);
            startActivity(intent);
        } else if (v.getId() == R.id.callgroup_temporary) {
            startActivity(new Intent(getActivity(), VoipTemporaryCallActivity.class));
        }
    }

    /** The server asked to grab the floor again; done only while the PTT key is still held. */
    public void recallPTT() {
        Logger.i(TAG, "recallPTT isTouchUp:" + isTouchUp);
        if (!isTouchUp) {
            PhoneUtils.grabPTT();
        }
    }

    /** Makes groupNum the current talk group; needCall also starts the group call. */
    private void switchGroup(String groupNum, String groupName, boolean needCall) {
        if (TextUtils.isEmpty(groupNum)) {
            return;
        }
        Utils.pttGroupNum = groupNum;
        Utils.pttGroupName = TextUtils.isEmpty(groupName) ? groupNum : groupName;
        if (groupNameView != null) {
            showGroup();
            loadMembers();
        }
        if (needCall && PhoneManager.isInstanciated()) {
            PhoneManager.getInstance().startPttCall(Utils.pttGroupNum, Utils.pttGroupName, new ArrayList<String>());
        }
    }

    /**
     * Loads the user's talk groups into Utils.groupOfMemberList, from the server MqttServiceUtil
     * asks. Without a current group, the saved one (else the default one, flagged "1", or the first,
     * then saved) becomes current.
     */
    private void loadGroups() {
        final Context context = requireContext();
        String userNum = SPUtils.getFsUserID(context);
        if (userNum == null)
            return;
        Map<String, String> map = new HashMap<>();
        map.put("userNum", userNum);
        Retrofit r = NetManager.getRetrofit(MessUtils.hlcs_server, MessUtils.hlcs_port, 4);
        NetManager.getPttGroupListByUserNum(r, map, new ReqCallBack<RequestPttGroupListByUserNum>() {
            @Override
            public void onReqSuccess(Response<RequestPttGroupListByUserNum> result) {
                if (result.body() == null || result.body().getPttGroupList() == null) {
                    return;
                }
                Utils.groupOfMemberList = result.body().getPttGroupList();
                if (Utils.pttGroupNum == null && !Utils.groupOfMemberList.isEmpty()) {
                    String groupNum = SPUtils.getPTTCallNumber(context);
                    if (groupNum == null) {
                        groupNum = Utils.groupOfMemberList.get(0).getGroupNum();
                        for (CallGroupBean group : Utils.groupOfMemberList) {
                            if ("1".equals(group.getDefGroupFlag())) {
                                groupNum = group.getGroupNum();
                                break;
                            }
                        }
                        SPUtils.setPTTCallNumber(context, groupNum);
                    }
                    switchGroup(groupNum, groupName(groupNum), false);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Logger.i(TAG, "getPttGroupListByUserNum failed " + errorMsg);
            }
        });
    }

    /** The name of groupNum among the user's talk groups, or null. */
    private static String groupName(String groupNum) {
        if (Utils.groupOfMemberList != null) {
            for (CallGroupBean group : Utils.groupOfMemberList) {
                if (group.getGroupNum().equals(groupNum)) {
                    return group.getGroupName();
                }
            }
        }
        return null;
    }

    private void showGroup() {
        if (groupNameView != null) {
            groupNameView.setText(Utils.pttGroupName);
            groupNumberView.setText(Utils.pttGroupNum);
        }
    }

    private void loadMembers() {
        if (getContext() == null || Utils.pttGroupNum == null) {
            return;
        }
        RequestManager.getInstance(getContext()).getPttGroupList(Utils.pttGroupNum,
                new ReqCallBack<RequestGroupMemberResult>() {
                    @Override
                    public void onReqSuccess(Response<RequestGroupMemberResult> response) {
                        if (response.body() == null || response.body().getMemberList() == null) {
                            return;
                        }
                        memberofGroupList = response.body().getMemberList();
                        if (VoipCallGroupMemberActivity.instance != null) {
                            VoipCallGroupMemberActivity.instance.refreshMemberList();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Logger.i(TAG, "getPttGroupList failed " + errorMsg);
                    }
                });
    }
}
