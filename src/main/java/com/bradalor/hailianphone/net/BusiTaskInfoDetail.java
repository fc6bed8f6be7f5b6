package com.bradalor.hailianphone.net;

import java.io.Serializable;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiTaskInfoDetail implements Serializable {
    private String address;
    private String createTime;
    private String createUser;
    private String delFlg;
    private String detail;
    private String emgdegree;
    private String eventtype1;
    private String eventtype1Name;
    private String eventtype2;
    private String eventtype2Name;
    private String latitude;
    private String longitude;
    private String no;
    private String tasksprocessuser;
    private String tasksprocessuserid;
    private String taskstatus;
    private String title;
    private String updateTime;
    private String updateUser;
    private String urlS;

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getDelFlg() {
        return delFlg;
    }

    public String getDetail() {
        return detail;
    }

    public String getEmgdegree() {
        return emgdegree;
    }

    public String getEventtype1() {
        return eventtype1;
    }

    public String getEventtype1Name() {
        return eventtype1Name;
    }

    public String getEventtype2() {
        return eventtype2;
    }

    public String getEventtype2Name() {
        return eventtype2Name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNo() {
        return no;
    }

    public String getTasksprocessuser() {
        return tasksprocessuser;
    }

    public String getTasksprocessuserid() {
        return tasksprocessuserid;
    }

    public String getTaskstatus() {
        return taskstatus;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public String getUrlS() {
        return urlS;
    }
}
