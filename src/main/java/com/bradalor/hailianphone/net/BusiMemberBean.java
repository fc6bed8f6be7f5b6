package com.bradalor.hailianphone.net;

import java.io.Serializable;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiMemberBean implements Serializable {
    private String address;
    private String authName;
    private String authNo;
    private String callNo;
    private String companyName;
    private String headImg;
    private String id;
    private String latitude;
    private String longitude;
    private String name;
    private String reportTime;
    private String roleNo;
    private String userStatusValue;

    public String getAddress() {
        return address;
    }

    public String getAuthName() {
        return authName;
    }

    public String getAuthNo() {
        return authNo;
    }

    public String getCallNo() {
        return callNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getRoleNo() {
        return roleNo;
    }

    public String getUserStatusValue() {
        return userStatusValue;
    }

    public void setUserStatusValue(String userStatusValue) {
        this.userStatusValue = userStatusValue;
    }
}
