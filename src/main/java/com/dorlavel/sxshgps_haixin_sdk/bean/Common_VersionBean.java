/*
 * Holds the fields read from version information as plain properties with getters and setters.
 * versionCode is the only numeric field, so it starts at 0 before setVersionCode runs, while the
 * string fields start as null. No method compares versions or decides whether to update; that is
 * left to the caller.
 */
package com.dorlavel.sxshgps_haixin_sdk.bean;

/**
 * 维护版本信息解析过来的字段
 */
public class Common_VersionBean {
    private String gmtCreate;
    private String isForceUpdate; //1-强制升级 0-不强制
    private int versionCode;
    private String versionDescription; //更新说明
    private String versionName;
    private String versionUrl; //下载更新地址

    public String getGmtCreate() {
        return gmtCreate;
    }

    /**
     * Returns the raw text; the 1/0 rule in the field comment is not enforced here, so any other
     * value or null passes through unchanged.
     */
    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    /**
     * Returns 0 when setVersionCode has never been called.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}
