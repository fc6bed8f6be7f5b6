package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiMapUserBean {
    private String address;
    private String authNo;
    private String callNo;
    private String companyName;
    private String id;
    private String latitude;
    private String longitude;
    private String name;
    private String roleNo;
    private String status;

    public String getAddress() {
        return address;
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

    public String getRoleNo() {
        return roleNo;
    }

    public String getStatus() {
        return status;
    }
}
