/*
 * Carries one message as flat string fields that Gson reads from or writes to JSON.
 * @SerializedName maps hyphenated keys such as Event-Subclass and Caller-Caller-ID-Number onto
 * Java fields, and by default every other field uses its own name as its key. Every value stays a
 * String, including coordinates and counts, so callers must parse them and allow for null when a
 * key was absent. The accessors only read or store a field, and toString prints a chosen subset of
 * fields for logging.
 */
package com.bradalor.hailianphone.net;

import com.google.gson.annotations.SerializedName;

public class BusiIMInfoBean {
    /**
     * Fields with no annotation are matched to JSON keys by their exact field name, so renaming
     * one changes the key it reads and writes.
     */
    private String mark;
    private String destID;
    private String srcID;
    private String notifyType;
    private String taskType;
    private String msgType;
    private String devid;
    private String token;
    private String messageNo;
    private String result;
    private String resultmsg;
    private String url;
    private String loginid;
    private String sosText;
    private String msgText;
    private String userId;
    /**
     * Coordinates are kept as text; a caller that needs numbers must parse them and handle null or
     * malformed input.
     */
    private String longitude;
    private String latitude;
    /**
     * Hyphenated keys cannot be Java identifiers, so the annotation gives the exact key, and the
     * capitalised field names below do not change the JSON.
     */
    @SerializedName("Event-Subclass")
    private String EventSubclass;
    @SerializedName("Event-Name")
    private String EventName;
    @SerializedName("Conference-Name")
    private String ConferenceName;
    @SerializedName("Caller-Caller-ID-Name")
    private String callerName;
    @SerializedName("Caller-Caller-ID-Number")
    private String CallerIDNumber;
    @SerializedName("Caller-Username")
    private String CallerUsername;
    /**
     * The size is held as text, so a value like "3" must be parsed before any arithmetic.
     */
    @SerializedName("Conference-Size")
    private String ConferenceSize;
    /**
     * Here the annotated key equals the field name, so the key stays fixed even if the field is
     * renamed; the same holds for user, pttDeal and pttNo.
     */
    @SerializedName("Action")
    private String Action;
    @SerializedName("from-user")
    private String fromUser;
    @SerializedName("user")
    private String user;
    /**
     * Unlike its neighbours, this field has no annotation, so its key is exactly userName.
     */
    private String userName;
    @SerializedName("Group-Name")
    private String groupName;
    @SerializedName("pttDeal")
    private String pttDeal;
    @SerializedName("pttNo")
    private String pttNo;


    /**
     * No accessor trims, validates or defaults a value, so a key absent from the JSON leaves its
     * getter returning null.
     */
    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * callerName comes from Caller-Caller-ID-Name, while CallerIDNumber and CallerUsername come
     * from two other keys, so the three can differ.
     */
    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getConferenceSize() {
        return ConferenceSize;
    }

    public void setConferenceSize(String conferenceSize) {
        ConferenceSize = conferenceSize;
    }

    public String getPttDeal() {
        return pttDeal;
    }

    public void setPttDeal(String pttDeal) {
        this.pttDeal = pttDeal;
    }

    public String getPttNo() {
        return pttNo;
    }

    public void setPttNo(String pttNo) {
        this.pttNo = pttNo;
    }

    /**
     * Accessor names follow the capitalised field, so getEventSubclass returns the value read from
     * the Event-Subclass key.
     */
    public String getEventSubclass() {
        return EventSubclass;
    }

    /**
     * The field starts with a capital letter and differs from the parameter only by case, so the
     * assignment needs no this prefix; the other capitalised setters follow the same pattern.
     */
    public void setEventSubclass(String eventSubclass) {
        EventSubclass = eventSubclass;
    }

    public String getEventName() {
        return EventName;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public String getConferenceName() {
        return ConferenceName;
    }

    public void setConferenceName(String conferenceName) {
        ConferenceName = conferenceName;
    }

    public String getCallerIDNumber() {
        return CallerIDNumber;
    }

    public void setCallerIDNumber(String callerIDNumber) {
        CallerIDNumber = callerIDNumber;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getCallerUsername() {
        return CallerUsername;
    }

    public void setCallerUsername(String callerUsername) {
        CallerUsername = callerUsername;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDestID() {
        return destID;
    }

    public void setDestID(String destID) {
        this.destID = destID;
    }

    public String getSrcID() {
        return srcID;
    }

    public void setSrcID(String srcID) {
        this.srcID = srcID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(String messageNo) {
        this.messageNo = messageNo;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getSosText() {
        return sosText;
    }

    public void setSosText(String sosText) {
        this.sosText = sosText;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Builds the text by plain concatenation, so a null field prints as null. The fields mark,
     * notifyType, taskType, userId, longitude, latitude, callerName, ConferenceSize, userName and
     * groupName are not printed, so logs will not show them.
     */
    @Override
    public String toString() {
        return "BusiIMInfoBean{" +
                "destID='" + destID + '\'' +
                ", srcID='" + srcID + '\'' +
                ", msgType='" + msgType + '\'' +
                ", devid='" + devid + '\'' +
                ", token='" + token + '\'' +
                ", messageNo='" + messageNo + '\'' +
                ", result='" + result + '\'' +
                ", resultmsg='" + resultmsg + '\'' +
                ", url='" + url + '\'' +
                ", loginid='" + loginid + '\'' +
                ", sosText='" + sosText + '\'' +
                ", msgText='" + msgText + '\'' +
                ", EventSubclass='" + EventSubclass + '\'' +
                ", EventName='" + EventName + '\'' +
                ", ConferenceName='" + ConferenceName + '\'' +
                ", CallerIDNumber='" + CallerIDNumber + '\'' +
                ", Action='" + Action + '\'' +
                ", CallerUsername='" + CallerUsername + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", user='" + user + '\'' +
                ", pttDeal='" + pttDeal + '\'' +
                ", pttNo='" + pttNo + '\'' +
                '}';
    }
}
