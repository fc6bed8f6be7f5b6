package com.bradalor.hailianphone.net;

import java.io.Serializable;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class DeviceMemberBean implements Serializable {
    private String companyName;
    private String deviceTypeName;
    private String devicetype;
    private String id;
    private String latitude;
    private String locDescribe;
    private String loginUserId;
    private String longitude;
    private String name;
    private String online;
    private String protocol;
    private String userCallNo;

    public String getCompanyName() {
        return companyName;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocDescribe() {
        return locDescribe;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOnline() {
        return online;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUserCallNo() {
        return userCallNo;
    }
}
