/*
 * Holds one call group of a tenant as plain string fields with getters and setters: its number,
 * name, priority, default-group and monitor flags, two preemption timeouts, a re-registration
 * interval and an audio-recording flag. Nothing is parsed or checked, so numeric and flag values
 * stay text and any field may be null.
 */
package hisense.phone.net;

//租户组呼组
public class CallGroupBean {
    private String groupNum;//组ID编号
    private String groupName;//组名
    private String groupLevel;//组优先级

    /**
     * Kept as a string like the others, so callers compare text rather than test a boolean.
     */
    private String defGroupFlag;//租户组是否为默认组标志
    /**
     * 监听(monitor)使能标志（0-禁止监听，1-使能监听）
     */
    private String monitorFlag;
    /**
     * 交互式组话权抢断时长
     */
    private String idleTimeout;
    /**
     * 交互式思求话权抢断时长
     */
    private String speakTimeout;

    /**
     * 自动重新注册定时器
     */
    private String refreshInterval;
    /**
     * 语音录制标志（0-非语音录制，1-语音录制）
     */
    private String audioRecord;

    public String getDefGroupFlag() {
        return defGroupFlag;
    }

    public void setDefGroupFlag(String defGroupFlag) {
        this.defGroupFlag = defGroupFlag;
    }

    public String getMonitorFlag() {
        return monitorFlag;
    }

    public void setMonitorFlag(String monitorFlag) {
        this.monitorFlag = monitorFlag;
    }

    /**
     * Returns the stored text unparsed; no unit or numeric range is enforced here, so a caller
     * must convert and validate it before use.
     */
    public String getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(String idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public String getSpeakTimeout() {
        return speakTimeout;
    }

    public void setSpeakTimeout(String speakTimeout) {
        this.speakTimeout = speakTimeout;
    }

    public String getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(String refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getAudioRecord() {
        return audioRecord;
    }

    public void setAudioRecord(String audioRecord) {
        this.audioRecord = audioRecord;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(String groupLevel) {
        this.groupLevel = groupLevel;
    }

    /**
     * Prints the name, number, level, both timeouts, the interval and the recording flag;
     * defGroupFlag and monitorFlag are not included, so logs built from this will not show them.
     */
    @Override
    public String toString() {
        return "CallGroupBean{" +
                "groupName='" + groupName + '\'' +
                ", groupNum='" + groupNum + '\'' +
                ", groupLevel='" + groupLevel + '\'' +
                ", idleTimeout='" + idleTimeout + '\'' +
                ", speakTimeout='" + speakTimeout + '\'' +
                ", refreshInterval='" + refreshInterval + '\'' +
                ", audioRecord='" + audioRecord + '\'' +
                '}';
    }
}
