/*
 * Builds BusiIMInfoBean status messages and sends them as JSON through SkyEngineKit's connection,
 * and also offers a JSON parser and a sender for the DaRtmpS start command. Every reply uses sig
 * "message", the current time, msgType WsOpServerToClient, the device id and the given token, with
 * result "0" for success or "1" plus a cause for failure. checkSipMess reads GlobalVariable mode
 * flags and SIP_MESS_DESID to choose which reply to send, so those globals must be set before it
 * is called.
 */
package com.bradalor.hailianphone.video;

import android.content.Context;
import android.text.TextUtils;

import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hisense.phone.monitor.utils.CommonUtils;

public class SIPMessageUtil {
    private static final String TAG = "SIPMessageUtil";

    /**
     * Cause texts that callers pass to the failure senders as resultmsg.
     */
    public static String CAUSE_FAIL_SYSTERM = "系统资源占用";
    public static String CAUSE_FAIL_USER = "用户终止或设备被占用";
    public static String CAUSE_FAIL_INTERNET = "网络连接失败";

    public static void sendRTMPSuss(Context context, String destID, String token,String type) {
        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();

        busiIMInfoBean.setSig("message");
        busiIMInfoBean.setTs(Long.toString(System.currentTimeMillis()));
        busiIMInfoBean.setMsgType("WsOpServerToClient");
        busiIMInfoBean.setChildMsgType("DaRtmpSResp");
        // Carries "webrtc" or "rtmp", as chosen by checkSipMess.
        busiIMInfoBean.setType(type);
        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));
        String rtmp = "rtmp://" +  SPSettingUtils.getNVRUrl(context)+ ":"
                +  SPSettingUtils.getNVRPort(context)+ "/live/"+ SPUtils.getCompanyId(context) +"_"+ SPUtils.getUserId(context);
        busiIMInfoBean.setUrl(rtmp);
        busiIMInfoBean.setDestId(destID);
        busiIMInfoBean.setToken(token);
        busiIMInfoBean.setDevid(Utils.getIMEI(context));
        busiIMInfoBean.setResult("0");
        busiIMInfoBean.setResultmsg("成功");

        String content = Utils.jsonToString(busiIMInfoBean);
        SkyEngineKit.Instance().sendJson(content);
        Logger.i("appdemo", "sendRTMPSuss to destID:" + destID + " content:" + content);
    }

    /**
     * Stream failure reply: the URL comes from Utils.getRtmpUrl, no type is set, and the result is
     * "1" with the given cause.
     */
    public static void sendRTMPFail(Context context, String destID, String cause,String token) {
        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();

        busiIMInfoBean.setSig("message");
        busiIMInfoBean.setTs(Long.toString(System.currentTimeMillis()));
        busiIMInfoBean.setMsgType("WsOpServerToClient");
        busiIMInfoBean.setChildMsgType("DaRtmpSResp");
        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));
        busiIMInfoBean.setUrl(Utils.getRtmpUrl(context));
        busiIMInfoBean.setDestId(destID);
        busiIMInfoBean.setToken(token);
        busiIMInfoBean.setDevid(Utils.getIMEI(context));
        busiIMInfoBean.setResult("1");
        busiIMInfoBean.setResultmsg(cause);

        String content = Utils.jsonToString(busiIMInfoBean);
        SkyEngineKit.Instance().sendJson(content);
        Logger.i(TAG, "sendRTMPFail to: content:" + content);

    }

    /**
     * Same layout as sendRTMPFail, but with child type DaSnapSResp, so the failure refers to a
     * snapshot.
     */
    public static void sendSnapFail(Context context, String destID, String cause,String token) {

        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();
        busiIMInfoBean.setSig("message");
        busiIMInfoBean.setTs(Long.toString(System.currentTimeMillis()));
        busiIMInfoBean.setMsgType("WsOpServerToClient");
        busiIMInfoBean.setChildMsgType("DaSnapSResp");
        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));

        busiIMInfoBean.setUrl(Utils.getRtmpUrl(context));
        busiIMInfoBean.setDestId(destID);
        busiIMInfoBean.setToken(token);
        busiIMInfoBean.setDevid(Utils.getIMEI(context));

        busiIMInfoBean.setResult("1");
        busiIMInfoBean.setResultmsg(cause);

        String content = Utils.jsonToString(busiIMInfoBean);
        SkyEngineKit.Instance().sendJson(content);
        Logger.i("appdemo", "sendRTMPFail destID:" + destID + " content:" + content);
    }

    /**
     * Generic reply for any child type: a null cause gives result "0" with "成功", any other cause
     * gives "1" with that cause.
     */
    public static void sendResultResponse(Context context, String destID, String cause,String token,String childMsgType) {
        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();

        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));

        busiIMInfoBean.setSig("message");
        busiIMInfoBean.setTs(Long.toString(System.currentTimeMillis()));
        busiIMInfoBean.setMsgType("WsOpServerToClient");
        busiIMInfoBean.setChildMsgType(childMsgType);

        busiIMInfoBean.setUrl(Utils.getRtmpUrl(context));
        busiIMInfoBean.setDestId(destID);
        busiIMInfoBean.setToken(token);
        busiIMInfoBean.setDevid(Utils.getIMEI(context));

        if (cause == null) {
            busiIMInfoBean.setResult("0");
            busiIMInfoBean.setResultmsg("成功");
        } else {
            busiIMInfoBean.setResult("1");
            busiIMInfoBean.setResultmsg(cause);
        }

        String content = Utils.jsonToString(busiIMInfoBean);
        SkyEngineKit.Instance().sendJson(content);
        Logger.i("appdemo", "SIPMessageUtil sendResultResponse destID to:" + destID + " content:" + content);
    }

    /**
     * serializeNulls affects only output, so parsing works the same as with a default Gson.
     */
    public static BusiIMInfoBean jsonToObject(String jsonstr) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(jsonstr, BusiIMInfoBean.class);
    }

    /**
     * 判断状态
     */
    public static void checkSipMess(Context context, boolean isSucc, String cause,String token) {
        // The stream type comes from the global WebRTC setting: "webrtc" when it is on, otherwise
        // "rtmp".
        String type = CommonUtils.getUseWebrtc()? "webrtc" : "rtmp";
        checkSipMess(context,isSucc,cause,token,type);
    }


    /**
     * 判断状态
     */
    public static void checkSipMess(Context context, boolean isSucc, String cause,String token,String rtmpType) {
        // Every branch sends only when SIP_MESS_DESID is non-empty; otherwise the call does
        // nothing.
        if (isSucc) {
            // On success nothing is sent in send-and-record mode, and ONLY_MONITOR takes
            // precedence over TAKING_PIC.
            if (!GlobalVariable.SEND_AND_RECORD) {
                if (GlobalVariable.ONLY_MONITOR) {
                    if (!TextUtils.isEmpty(GlobalVariable.SIP_MESS_DESID)) {
                        sendRTMPSuss(context, GlobalVariable.SIP_MESS_DESID,token,rtmpType);
                    }
                } else if (GlobalVariable.TAKING_PIC) {
                    if (!TextUtils.isEmpty(GlobalVariable.SIP_MESS_DESID)) {
                        sendResultResponse(context, GlobalVariable.SIP_MESS_DESID,null,token,"DaSnapSResp");
                    }
                }
            }
        } else {
            // On failure TAKING_PIC is checked first and sends a snapshot failure; otherwise
            // record or monitor mode sends a stream failure.
            if (GlobalVariable.TAKING_PIC) {
                if (!TextUtils.isEmpty(GlobalVariable.SIP_MESS_DESID)) {
                    sendSnapFail(context, GlobalVariable.SIP_MESS_DESID, cause,token);
                }
            } else if (GlobalVariable.SEND_AND_RECORD || GlobalVariable.ONLY_MONITOR ) {
                if (!TextUtils.isEmpty(GlobalVariable.SIP_MESS_DESID)) {
                    sendRTMPFail(context, GlobalVariable.SIP_MESS_DESID, cause,token);
                }
            }
        }
    }

    /**
     * Sends the DaRtmpS command through DataUtils with the stored token; unlike the fragment's
     * version, it sets no user name.
     */
    public static void startClientRTMP(Context context, String destID) {
        BusiIMInfoBean busiIMInfoBean = new BusiIMInfoBean();
        busiIMInfoBean.setSrcId(SPUtils.getFsUserID(context));
        busiIMInfoBean.setMsgType("DaRtmpS");
        busiIMInfoBean.setDestId(destID);
        String content = Utils.jsonToString(busiIMInfoBean);
        String from = SPUtils.getFsUserID(context);
        String to = destID;
        DataUtils.sendSipMessage(context,SPUtils.getToken(context),from, to,content);
        Logger.i(TAG, "MsgEditActivity to:" + to + " content:" + content);
    }
}
