/*
 * Carries one message that Gson reads from or writes to JSON, with @SerializedName mapping
 * hyphenated keys such as Conference-Name onto fields. Its keys match the same fields in
 * BusiIMInfoBean except for Caller-Username, which is absent here, so one payload can fill either
 * class. Because it is Serializable and every field is a String, an instance can also go through
 * Java object serialization.
 */
package com.bradalor.hailianphone.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it and makes previously serialized copies unreadable.
 */
public class FsMessageBean implements  Serializable{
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
    /**
     * The size arrives as text; a caller must parse it and allow for null when the key is absent.
     */
    @SerializedName("Conference-Size")
    private String ConferenceSize;
    /**
     * An annotated key that equals the field name keeps the JSON key fixed even if the field is
     * renamed; the same holds for user, pttDeal and pttNo.
     */
    @SerializedName("Action")
    private String Action;
    @SerializedName("from-user")
    private String fromUser;
    @SerializedName("user")
    private String user;
    @SerializedName("Group-Name")
    private String groupName;
    @SerializedName("pttDeal")
    private String pttDeal;
    @SerializedName("pttNo")
    private String pttNo;

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getEventSubclass() {
        return EventSubclass;
    }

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

    public String getConferenceSize() {
        return ConferenceSize;
    }

    public void setConferenceSize(String conferenceSize) {
        ConferenceSize = conferenceSize;
    }

    /**
     * Concatenates fields, so a null prints as null. The fields callerName, ConferenceSize,
     * groupName, pttDeal and pttNo are left out of the text.
     */
    @Override
    public String toString() {
        return "FsMessageBean{" +
                "EventSubclass='" + EventSubclass + '\'' +
                ", EventName='" + EventName + '\'' +
                ", ConferenceName='" + ConferenceName + '\'' +
                ", CallerIDNumber='" + CallerIDNumber + '\'' +
                ", Action='" + Action + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
