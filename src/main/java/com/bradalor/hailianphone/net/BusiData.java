package com.bradalor.hailianphone.net;

/**
 * The login and position data handed to the companion app as JSON (HelpUtils.generateData).
 */
public class BusiData {
    private String companyId;
    private String groupId;
    private String userId;
    private String token;
    private String serverIp;
    private String port;
    private String userName;
    private String posInfo_latitude;
    private String posInfo_longitude;
    private String posInfo_address;
    private String posInfo_describe;
    private String userAuthNo;
    private String vfsPort;
    private String vfsUrl;
    private String userColor;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPosInfo_latitude(String posInfo_latitude) {
        this.posInfo_latitude = posInfo_latitude;
    }

    public void setPosInfo_longitude(String posInfo_longitude) {
        this.posInfo_longitude = posInfo_longitude;
    }

    public void setPosInfo_address(String posInfo_address) {
        this.posInfo_address = posInfo_address;
    }

    public void setPosInfo_describe(String posInfo_describe) {
        this.posInfo_describe = posInfo_describe;
    }

    public void setUserAuthNo(String userAuthNo) {
        this.userAuthNo = userAuthNo;
    }

    public void setVfsPort(String vfsPort) {
        this.vfsPort = vfsPort;
    }

    public void setVfsUrl(String vfsUrl) {
        this.vfsUrl = vfsUrl;
    }

    public void setUserColor(String userColor) {
        this.userColor = userColor;
    }
}
