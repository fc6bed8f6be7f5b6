package com.dalsanor.skywebrtc.entity;

import java.io.Serializable;

/**
 * One signalling message of the call server, as JSON (see {@link com.dalsanor.skywebrtc.MessUtils}):
 * msgType and sig say what it is; the other fields are filled as the message needs. It also travels
 * in Intents to the call screens.
 */
public class BusiIMInfoBean implements Serializable {
    private String sig;
    private String msgType;
    private String childMsgType;
    private String srcId;
    private String destId;
    private String ts;
    private String token;
    private String code;
    private String type;
    private String uid;
    private String userName;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private String toUserName;
    private String roomId;
    private String callType;
    private String audioOnly;
    private String callOut;
    private String reason;
    private String sdp;
    private String peerId;
    private String groupId;
    private String memberSize;
    private String onlineSize;
    private String presenter;
    private String msgText;
    private String messageNo;
    private String notifyType;
    private String taskType;
    private String sosText;
    private String mark;
    private String rtmpDest;
    private String url;
    private String result;
    private String resultmsg;
    private String devid;

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getChildMsgType() {
        return childMsgType;
    }

    public void setChildMsgType(String childMsgType) {
        this.childMsgType = childMsgType;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCallType() {
        return callType;
    }

    public String getAudioOnly() {
        return audioOnly;
    }

    public String getCallOut() {
        return callOut;
    }

    public String getReason() {
        return reason;
    }

    public String getSdp() {
        return sdp;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMemberSize() {
        return memberSize;
    }

    public String getOnlineSize() {
        return onlineSize;
    }

    public String getPresenter() {
        return presenter;
    }

    public String getMsgText() {
        return msgText;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getSosText() {
        return sosText;
    }

    public String getMark() {
        return mark;
    }

    public String getRtmpDest() {
        return rtmpDest;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultmsg() {
        return resultmsg;
    }

    public void setResultmsg(String resultmsg) {
        this.resultmsg = resultmsg;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }
}
