/*
 * Holds a result code and message, a token, user and company identifiers, and many server
 * addresses, ports, directory names, counts and flags. Every field is a String kept exactly as
 * set, with one getter and setter pair each. There is no parsing, default or validation, so
 * callers convert ports, counts and flags themselves. One pair, getUserColor and setUserColor, is
 * named differently from the field it reaches.
 */
package com.bradalor.hailianphone.net;

public class RequestLoginResult {
    /**
     * The class never inspects result; deciding success from it and showing msg are left to
     * callers.
     */
    private String result;
    private String msg;
    /**
     * The token is stored as set, so a null or empty token passes through unchanged.
     */
    private String token;
    private String fsUserId;
    /**
     * fsPassword is an ordinary String field like the rest and is returned unchanged by its
     * getter.
     */
    private String fsPassword;
    /**
     * FS_IP_ADDR, WS_SERVER_IP and FS_IP_LOCAL are independent values; nothing here chooses
     * between them or checks their format.
     */
    private String FS_IP_ADDR;
    private String WS_SERVER_IP;
    private String FS_IP_LOCAL;
    /**
     * This is kept as text in whatever form it was set, and turning it into a time is up to the
     * caller.
     */
    private String server_sys_time;
    private String UPLOADSYS;
    private String loginName;
    private String headImg;
    private String companyId;
    private String VFS_SERVER_ADDR;
    /**
     * Each XINTONG server has its own port field, and setting one never sets the other. A port
     * such as "8000" must be parsed, and Integer.parseInt throws NumberFormatException on null or
     * empty text.
     */
    private String XINTONG1_SERVER;
    private String XINTONG1_PORT;
    private String XINTONG2_SERVER;
    private String XINTONG2_PORT;
    private String XINTONG3_SERVER;
    private String XINTONG3_PORT;
    private String XINTONG4_SERVER;
    private String XINTONG4_PORT;
    private String APP_BREAKPOINT_RESUME;
    private String UPDATE_PASSWORD;
    private String RTMP_ADDRESS;
    /**
     * No unit or range is applied to this interval here; the caller must parse it and decide both.
     */
    private String TERM_RPT_INTERVAL;
    /**
     * These counts are text, e.g. "3" rather than 3, and an unset count stays null instead of
     * becoming zero.
     */
    private String sosnotifycnt;
    private String sostermcnt;
    private String platnotifycnt;
    private String FACE_SERVER_IP;
    private String FACE_SERVER_PORT;
    private String VFS_DIR_APP_AUDIO;
    private String VFS_DIR_APP_VIDEO;
    private String VFS_DIR_APP_PIC;
    /**
     * This is a String, not a boolean, so it is tested by comparing text; null is neither true nor
     * false here.
     */
    private String audioOnly;
    private String userAuthNo;
    private String companyName;
    private String CAM_IP_ADDR;
    private String CAM_IP_PORT;
    private String pttNumPattern;

    /**
     * EMQ监控
     */
    private String EMQ_TCP_PORT;
    /**
     * This field is paired with EMQ_TCP_PORT only by name; each has its own setter and can be set
     * without the other.
     */
    private String EMQ_IP_ADDR;
    private String userAuthName;

    /**
     * 呼叫设置
     */
    private String APP_PROTOCOL;
    /**
     * APP_PROTOCOL and APP_HOST_TYPE are free text, and no set of allowed values is enforced.
     */
    private String APP_HOST_TYPE;

    private String ROOM_NO;
    /**
     * The _ENABLE fields are String flags, tested by text comparison like audioOnly.
     */
    private String HLCS_WSS_ENABLE;
    private String HLCS_DNS_ENABLE;
    private String HLCS_HOST;
    private String HLCS_PORT;
    /**
     * The JUHAOKAN host, port, service id and service key are separate fields with no cross-check,
     * so a partly filled set is possible.
     */
    private String JUHAOKAN_DNS_ENABLE;
    private String JUHAOKAN_HOST;
    private String JUHAOKAN_PORT;
    private String JUHAOKAN_SERVICE_ID;
    private String JUHAOKAN_SERVICE_KEY;
    /**
     * This field is reached through getUserColor and setUserColor rather than getColor, so
     * searching for the field name alone does not find its accessors.
     */
    private String color;

    /**
     * Accessors keep the field's exact spelling, e.g. getROOM_NO. JavaBeans introspection leaves a
     * name whose first two letters are upper case as it is, so the property reads ROOM_NO.
     */
    public String getROOM_NO() {
        return ROOM_NO;
    }

    public void setROOM_NO(String ROOM_NO) {
        this.ROOM_NO = ROOM_NO;
    }

    public String getHLCS_WSS_ENABLE() {
        return HLCS_WSS_ENABLE;
    }

    public void setHLCS_WSS_ENABLE(String HLCS_WSS_ENABLE) {
        this.HLCS_WSS_ENABLE = HLCS_WSS_ENABLE;
    }

    public String getHLCS_DNS_ENABLE() {
        return HLCS_DNS_ENABLE;
    }

    public void setHLCS_DNS_ENABLE(String HLCS_DNS_ENABLE) {
        this.HLCS_DNS_ENABLE = HLCS_DNS_ENABLE;
    }

    public String getHLCS_HOST() {
        return HLCS_HOST;
    }

    public void setHLCS_HOST(String HLCS_HOST) {
        this.HLCS_HOST = HLCS_HOST;
    }

    public String getHLCS_PORT() {
        return HLCS_PORT;
    }

    public void setHLCS_PORT(String HLCS_PORT) {
        this.HLCS_PORT = HLCS_PORT;
    }

    public String getJUHAOKAN_DNS_ENABLE() {
        return JUHAOKAN_DNS_ENABLE;
    }

    public void setJUHAOKAN_DNS_ENABLE(String JUHAOKAN_DNS_ENABLE) {
        this.JUHAOKAN_DNS_ENABLE = JUHAOKAN_DNS_ENABLE;
    }

    public String getJUHAOKAN_HOST() {
        return JUHAOKAN_HOST;
    }

    public void setJUHAOKAN_HOST(String JUHAOKAN_HOST) {
        this.JUHAOKAN_HOST = JUHAOKAN_HOST;
    }

    public String getJUHAOKAN_PORT() {
        return JUHAOKAN_PORT;
    }

    public void setJUHAOKAN_PORT(String JUHAOKAN_PORT) {
        this.JUHAOKAN_PORT = JUHAOKAN_PORT;
    }

    public String getJUHAOKAN_SERVICE_ID() {
        return JUHAOKAN_SERVICE_ID;
    }

    public void setJUHAOKAN_SERVICE_ID(String JUHAOKAN_SERVICE_ID) {
        this.JUHAOKAN_SERVICE_ID = JUHAOKAN_SERVICE_ID;
    }

    public String getJUHAOKAN_SERVICE_KEY() {
        return JUHAOKAN_SERVICE_KEY;
    }

    public void setJUHAOKAN_SERVICE_KEY(String JUHAOKAN_SERVICE_KEY) {
        this.JUHAOKAN_SERVICE_KEY = JUHAOKAN_SERVICE_KEY;
    }

    public String getAPP_PROTOCOL() {
        return APP_PROTOCOL;
    }

    public void setAPP_PROTOCOL(String APP_PROTOCOL) {
        this.APP_PROTOCOL = APP_PROTOCOL;
    }

    public String getAPP_HOST_TYPE() {
        return APP_HOST_TYPE;
    }

    public void setAPP_HOST_TYPE(String APP_HOST_TYPE) {
        this.APP_HOST_TYPE = APP_HOST_TYPE;
    }

    /**
     * Mixed-case fields get the usual camel-case accessors, so getUserAuthName maps to the
     * property userAuthName.
     */
    public String getUserAuthName() {
        return userAuthName;
    }

    public void setUserAuthName(String userAuthName) {
        this.userAuthName = userAuthName;
    }

    public String getCAM_IP_ADDR() {
        return CAM_IP_ADDR;
    }

    public void setCAM_IP_ADDR(String CAM_IP_ADDR) {
        this.CAM_IP_ADDR = CAM_IP_ADDR;
    }

    public String getCAM_IP_PORT() {
        return CAM_IP_PORT;
    }

    public void setCAM_IP_PORT(String CAM_IP_PORT) {
        this.CAM_IP_PORT = CAM_IP_PORT;
    }

    public String getPttNumPattern() {
        return pttNumPattern;
    }

    public void setPttNumPattern(String pttNumPattern) {
        this.pttNumPattern = pttNumPattern;
    }

    public String getEMQ_TCP_PORT() {
        return EMQ_TCP_PORT;
    }

    public void setEMQ_TCP_PORT(String EMQ_TCP_PORT) {
        this.EMQ_TCP_PORT = EMQ_TCP_PORT;
    }

    public String getEMQ_IP_ADDR() {
        return EMQ_IP_ADDR;
    }

    public void setEMQ_IP_ADDR(String EMQ_IP_ADDR) {
        this.EMQ_IP_ADDR = EMQ_IP_ADDR;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUserAuthNo() {
        return userAuthNo;
    }

    public void setUserAuthNo(String userAuthNo) {
        this.userAuthNo = userAuthNo;
    }

    public String getAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(String audioOnly) {
        this.audioOnly = audioOnly;
    }

    public String getFACE_SERVER_IP() {
        return FACE_SERVER_IP;
    }

    public void setFACE_SERVER_IP(String FACE_SERVER_IP) {
        this.FACE_SERVER_IP = FACE_SERVER_IP;
    }

    public String getFACE_SERVER_PORT() {
        return FACE_SERVER_PORT;
    }

    public void setFACE_SERVER_PORT(String FACE_SERVER_PORT) {
        this.FACE_SERVER_PORT = FACE_SERVER_PORT;
    }

    public String getVFS_DIR_APP_AUDIO() {
        return VFS_DIR_APP_AUDIO;
    }

    public void setVFS_DIR_APP_AUDIO(String VFS_DIR_APP_AUDIO) {
        this.VFS_DIR_APP_AUDIO = VFS_DIR_APP_AUDIO;
    }

    public String getVFS_DIR_APP_VIDEO() {
        return VFS_DIR_APP_VIDEO;
    }

    public void setVFS_DIR_APP_VIDEO(String VFS_DIR_APP_VIDEO) {
        this.VFS_DIR_APP_VIDEO = VFS_DIR_APP_VIDEO;
    }

    public String getVFS_DIR_APP_PIC() {
        return VFS_DIR_APP_PIC;
    }

    public void setVFS_DIR_APP_PIC(String VFS_DIR_APP_PIC) {
        this.VFS_DIR_APP_PIC = VFS_DIR_APP_PIC;
    }

    /**
     * Only the first letter is raised, so the lower-case field sosnotifycnt gives getSosnotifycnt
     * and the property sosnotifycnt.
     */
    public String getSosnotifycnt() {
        return sosnotifycnt;
    }

    public void setSosnotifycnt(String sosnotifycnt) {
        this.sosnotifycnt = sosnotifycnt;
    }

    public String getSostermcnt() {
        return sostermcnt;
    }

    public void setSostermcnt(String sostermcnt) {
        this.sostermcnt = sostermcnt;
    }

    public String getPlatnotifycnt() {
        return platnotifycnt;
    }

    public void setPlatnotifycnt(String platnotifycnt) {
        this.platnotifycnt = platnotifycnt;
    }

    public String getRTMP_ADDRESS() {
        return RTMP_ADDRESS;
    }

    public void setRTMP_ADDRESS(String RTMP_ADDRESS) {
        this.RTMP_ADDRESS = RTMP_ADDRESS;
    }

    public String getTERM_RPT_INTERVAL() {
        return TERM_RPT_INTERVAL;
    }

    public void setTERM_RPT_INTERVAL(String TERM_RPT_INTERVAL) {
        this.TERM_RPT_INTERVAL = TERM_RPT_INTERVAL;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getFS_IP_LOCAL() {
        return FS_IP_LOCAL;
    }

    public void setFS_IP_LOCAL(String FS_IP_LOCAL) {
        this.FS_IP_LOCAL = FS_IP_LOCAL;
    }

    /**
     * This is null until setResult is called, since no default is supplied.
     */
    public String getResult() {
        return result;
    }

    /**
     * Accepts any value, null and empty text included, and overwrites the previous one.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }



    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFsUserId() {
        return fsUserId;
    }

    public void setFsUserId(String fsUserId) {
        this.fsUserId = fsUserId;
    }

    public String getFsPassword() {
        return fsPassword;
    }

    public void setFsPassword(String fsPassword) {
        this.fsPassword = fsPassword;
    }

    public String getFS_IP_ADDR() {
        return FS_IP_ADDR;
    }

    public void setFS_IP_ADDR(String FS_IP_ADDR) {
        this.FS_IP_ADDR = FS_IP_ADDR;
    }

    public String getWS_SERVER_IP() {
        return WS_SERVER_IP;
    }

    public void setWS_SERVER_IP(String WS_SERVER_IP) {
        this.WS_SERVER_IP = WS_SERVER_IP;
    }

    /**
     * The underscore name gives getServer_sys_time, whose bean property is server_sys_time.
     */
    public String getServer_sys_time() {
        return server_sys_time;
    }

    public void setServer_sys_time(String server_sys_time) {
        this.server_sys_time = server_sys_time;
    }

    /**
     * An all-caps name without underscores still yields the property UPLOADSYS, since its first
     * two letters are upper case.
     */
    public String getUPLOADSYS() {
        return UPLOADSYS;
    }

    public void setUPLOADSYS(String UPLOADSYS) {
        this.UPLOADSYS = UPLOADSYS;
    }

    public String getVFS_SERVER_ADDR() {
        return VFS_SERVER_ADDR;
    }

    public void setVFS_SERVER_ADDR(String VFS_SERVER_ADDR) {
        this.VFS_SERVER_ADDR = VFS_SERVER_ADDR;
    }

    /**
     * Each XINTONG getter returns only its own field; pairing a server with its port by number is
     * left to callers.
     */
    public String getXINTONG1_SERVER() {
        return XINTONG1_SERVER;
    }

    public void setXINTONG1_SERVER(String XINTONG1_SERVER) {
        this.XINTONG1_SERVER = XINTONG1_SERVER;
    }

    public String getXINTONG1_PORT() {
        return XINTONG1_PORT;
    }

    public void setXINTONG1_PORT(String XINTONG1_PORT) {
        this.XINTONG1_PORT = XINTONG1_PORT;
    }

    public String getXINTONG2_SERVER() {
        return XINTONG2_SERVER;
    }

    public void setXINTONG2_SERVER(String XINTONG2_SERVER) {
        this.XINTONG2_SERVER = XINTONG2_SERVER;
    }

    public String getXINTONG2_PORT() {
        return XINTONG2_PORT;
    }

    public void setXINTONG2_PORT(String XINTONG2_PORT) {
        this.XINTONG2_PORT = XINTONG2_PORT;
    }

    public String getXINTONG3_SERVER() {
        return XINTONG3_SERVER;
    }

    public void setXINTONG3_SERVER(String XINTONG3_SERVER) {
        this.XINTONG3_SERVER = XINTONG3_SERVER;
    }

    public String getXINTONG3_PORT() {
        return XINTONG3_PORT;
    }

    public void setXINTONG3_PORT(String XINTONG3_PORT) {
        this.XINTONG3_PORT = XINTONG3_PORT;
    }

    public String getXINTONG4_SERVER() {
        return XINTONG4_SERVER;
    }

    public void setXINTONG4_SERVER(String XINTONG4_SERVER) {
        this.XINTONG4_SERVER = XINTONG4_SERVER;
    }

    public String getXINTONG4_PORT() {
        return XINTONG4_PORT;
    }

    public void setXINTONG4_PORT(String XINTONG4_PORT) {
        this.XINTONG4_PORT = XINTONG4_PORT;
    }

    public String getAPP_BREAKPOINT_RESUME() {
        return APP_BREAKPOINT_RESUME;
    }

    public void setAPP_BREAKPOINT_RESUME(String APP_BREAKPOINT_RESUME) {
        this.APP_BREAKPOINT_RESUME = APP_BREAKPOINT_RESUME;
    }

    public String getUPDATE_PASSWORD() {
        return UPDATE_PASSWORD;
    }

    public void setUPDATE_PASSWORD(String UPDATE_PASSWORD) {
        this.UPDATE_PASSWORD = UPDATE_PASSWORD;
    }

    /**
     * Bean introspection sees this pair as the property userColor while the field is color.
     * Mapping by field and mapping by accessor therefore give different names.
     */
    public String getUserColor() {
        return color;
    }

    /**
     * Stores into color; there is no setColor.
     */
    public void setUserColor(String color) {
        this.color = color;
    }
}
