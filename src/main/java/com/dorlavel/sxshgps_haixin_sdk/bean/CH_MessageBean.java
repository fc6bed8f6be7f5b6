/*
 * Carries one intrusion-limit message as five text properties with plain getters and setters, and
 * is Serializable so an instance can be passed or stored as a whole.
 */
package com.dorlavel.sxshgps_haixin_sdk.bean;

import java.io.Serializable;

/**
 * 维护对防侵限消息的实体
 */
public class CH_MessageBean implements Serializable {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until a
     * setter stores a value; a setter given null will still store null.
     */
    private String time = "";
    private String siteName = "";
    private String msg = "";
    private String planID = "";
    private String notifyID = "";

    public String getMsg() {
        return msg;
    }

    public String getNotifyID() {
        return notifyID;
    }

    public String getPlanID() {
        return planID;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getTime() {
        return time;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNotifyID(String notifyID) {
        this.notifyID = notifyID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
