/*
 * Static helpers that start and stop the MQTT service, store an IM refresh flag and subscribe the
 * current user to messaging topics. Subscribing first fetches the user's PTT groups over Retrofit.
 * The success callback then subscribes one topic per group plus the personal topic, all at QoS 1.
 * Each call on the running service goes through MQService.instance() and is skipped when that
 * returns null.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalsanor.skywebrtc.MessUtils;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.im.Constant;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestPttGroupListByUserNum;
import com.bradalor.mqtt.MQService;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.CallGroupBean;
import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MqttServiceUtil {
    private static final String TAG = "MqttServiceUtil";

    public static void startMqttService(Context mContext) {
        Logger.d(TAG, "====>startMqttService");
        // Starting by intent is asynchronous, so the instance used by the other helpers may not
        // exist yet right after this call.
        Intent intent = new Intent(mContext, MQService.class);
        mContext.startService(intent);
    }

    public static void stopMqttService() {
        if (MQService.instance() != null) {
            Logger.d(TAG, "====>stopMqttService");
            MQService.instance().stopMQService();
        }
    }

    public static boolean isMqttInstance() {
        if (MQService.instance() != null) {
            return true;
        } else {
            return false;
        }
    }
    public static void refreshImUI(boolean flag){
        // Only stores the flag in GlobalVariable; nothing is redrawn here.
        GlobalVariable.isImNewInfo = flag;
    }

    public static void subscribeGroupAndSelf(Context mContext) {
        getGroupListOfUser(mContext);
    }

    private static void getGroupListOfUser(final Context mContext) {
        // Without a stored user ID nothing is requested, so no topic is subscribed, not even the
        // personal one.
        String userNum = SPUtils.getFsUserID(mContext);
        if (userNum == null)
            return;
        Map<String, String> map = new HashMap<>();
        map.put("userNum", userNum);

        Retrofit r = NetManager.getRetrofit(MessUtils.hlcs_server, MessUtils.hlcs_port, 4);
        NetManager.getPttGroupListByUserNum(r, map, new ReqCallBack<RequestPttGroupListByUserNum>() {
            @Override
            public void onReqSuccess(Response<RequestPttGroupListByUserNum> result) {
                if (result.code() == 200) {
                    if (result.body() != null && result.body().getPttGroupList() != null) {
                        ArrayList<CallGroupBean> mData = result.body().getPttGroupList();

                        if (mData != null && mData.size() > 0) {
                            String[] topicName = new String[mData.size()];
                            int[] topicQos = new int[mData.size()];
                            for (int i = 0; i < mData.size(); i++) {
                                // Each group topic is the root topic with the group number
                                // appended; the QoS array runs in parallel with the same index.
                                topicName[i] = Constant.getRootTopic() + mData.get(i).getGroupNum();
                                topicQos[i] = 1;
                            }
                            if (MQService.instance() != null)
                                MQService.instance().subscribe(topicName, topicQos);
                        }
                    }
                    //订阅单聊主题
                    String topicName_individual = Constant.getPersonalTopic();
                    // The personal topic is subscribed on any 200 response, even when the group
                    // list is empty or absent.
                    if (MQService.instance() != null)
                        MQService.instance().subscribe(topicName_individual, 1);

                } else {
                    // A non-200 response is shown as the status code followed by the message, and
                    // no subscription is made.
                    Toast.makeText(mContext, result.code() + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
