/*
 * Holds the information about this vehicle that is fetched from the security guard server, as
 * plain String properties with matching getters and setters. Nothing is validated or converted:
 * each setter stores its argument exactly as given and each getter returns it unchanged. No field
 * has an initializer, so every property is null until its setter runs. Yes/no flags and
 * coordinates are kept as text, so any numeric or boolean meaning is left to the caller.
 */
package com.dorlavel.sxshgps_haixin_sdk.bean;

/**
 * 安全卫士服务器获取到的有关本车的信息
 */
public class Common_DeviceInfoBean {

    /**
     * Stored as text, so leading zeros or a leading "+" are kept exactly as received.
     */
    private String adminPhone;//管理员手机号码
    private String appmode;//安全卫士与平台通信模式
    private String internetFlag;//是否已连接平台
    private String ipAddress;//当前平台的服务器地址
    /**
     * Extra address slot with no meaning given in this class; it is stored and returned as-is,
     * like the other address fields.
     */
    private String ipAddress2;
    private String ipAddress3;//最后一次登录的平台地址
    /**
     * Like ipAddress2, this slot is only held and returned, never read or interpreted inside the
     * class.
     */
    private String ipAddress4;
    private String ipAddress5;
    /**
     * Each is-flag below is a String, not a boolean; the class never parses it, so the accepted
     * values are whatever the server sends, and null means the flag was never set.
     */
    private String isCompel;//本车安全卫士是否被强行点名过
    private String isForbidden;//本车是否被禁用
    private String isHighprecision;//本车是否需要高清定位
    private String isLive;//是否开启视频录制
    private String isLocation;//是否开启手机定位
    private String isLogin;//本手机是否在平台上登录过
    private String isNotice;//是否向防侵限发送通知
    private String isRain;//是否打开降雨采集
    private String isTemperature;//是否需要打开温度检测
    private String isVehicleEquipment;//是否连接车辆设备
    /**
     * Kept as a String, so callers must parse it before doing any distance or map math and must
     * allow for null or non-numeric text.
     */
    private String latitude;//本车当前纬度
    private String liveAddress;//实时视频的地址
    /**
     * The field, getter and setter all use the spelling logitude, so the property pair is
     * getLogitude and setLogitude; renaming only one of them breaks the match.
     */
    private String logitude;//本车当前的经度
    private String officeCode;//架构ID code
    private String officeName;//架构名称name
    private String phone;//本车的手机号码
    private String sectionName;//平台上的组名

    /**
     * Returns null if setAdminPhone was never called on this instance.
     */
    public String getAdminPhone() {
        return adminPhone;
    }

    public String getAppmode() {
        return appmode;
    }

    public String getInternetFlag() {
        return internetFlag;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getIpAddress2() {
        return ipAddress2;
    }

    public String getIpAddress3() {
        return ipAddress3;
    }

    public String getIpAddress4() {
        return ipAddress4;
    }

    public String getIpAddress5() {
        return ipAddress5;
    }

    public String getIsCompel() {
        return isCompel;
    }

    public String getIsForbidden() {
        return isForbidden;
    }

    public String getIsHighprecision() {
        return isHighprecision;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getIsLocation() {
        return isLocation;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public String getIsNotice() {
        return isNotice;
    }

    public String getIsRain() {
        return isRain;
    }

    public String getIsTemperature() {
        return isTemperature;
    }

    public String getIsVehicleEquipment() {
        return isVehicleEquipment;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public String getLogitude() {
        return logitude;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getPhone() {
        return phone;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * No trimming or format check is done; the value, including null or an empty string, replaces
     * the previous one.
     */
    public void setAdminPhone(String adminPhone) {
        this.adminPhone = adminPhone;
    }

    public void setAppmode(String appmode) {
        this.appmode = appmode;
    }

    public void setInternetFlag(String internetFlag) {
        this.internetFlag = internetFlag;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIpAddress2(String ipAddress2) {
        this.ipAddress2 = ipAddress2;
    }

    public void setIpAddress3(String ipAddress3) {
        this.ipAddress3 = ipAddress3;
    }

    public void setIpAddress4(String ipAddress4) {
        this.ipAddress4 = ipAddress4;
    }

    public void setIpAddress5(String ipAddress5) {
        this.ipAddress5 = ipAddress5;
    }

    public void setIsCompel(String isCompel) {
        this.isCompel = isCompel;
    }

    public void setIsForbidden(String isForbidden) {
        this.isForbidden = isForbidden;
    }

    public void setIsHighprecision(String isHighprecision) {
        this.isHighprecision = isHighprecision;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public void setIsLocation(String isLocation) {
        this.isLocation = isLocation;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public void setIsNotice(String isNotice) {
        this.isNotice = isNotice;
    }

    public void setIsRain(String isRain) {
        this.isRain = isRain;
    }

    public void setIsTemperature(String isTemperature) {
        this.isTemperature = isTemperature;
    }

    public void setIsVehicleEquipment(String isVehicleEquipment) {
        this.isVehicleEquipment = isVehicleEquipment;
    }

    /**
     * Any text is accepted, even a value that is not a number; parsing and range checks are up to
     * the caller.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public void setLogitude(String logitude) {
        this.logitude = logitude;
    }

    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
