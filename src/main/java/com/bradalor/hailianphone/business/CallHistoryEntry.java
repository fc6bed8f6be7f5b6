package com.bradalor.hailianphone.business;

/**
 * One row of the table hmct_call_history, as SqliteDBOpt.getAllCallLog reads it. Direction is
 * "in" or "out", type "video" or audio, status "miss", "Success", "End" ... and the timestamp is
 * in milliseconds.
 */
public class CallHistoryEntry {

    private String callOwner;

    private String callDirection;

    private String callType;

    private String callFrom;

    private String callTo;

    private String callStatus;

    private String callDate;

    private String callTimestamp;

    private String callDuration;

    public void setCallOwner(String callOwner) {
        this.callOwner = callOwner;
    }

    public String getCallDirection() {
        return callDirection;
    }

    public void setCallDirection(String callDirection) {
        this.callDirection = callDirection;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallFrom() {
        return callFrom;
    }

    public void setCallFrom(String callFrom) {
        this.callFrom = callFrom;
    }

    public String getCallTo() {
        return callTo;
    }

    public void setCallTo(String callTo) {
        this.callTo = callTo;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getCallTimestamp() {
        return callTimestamp;
    }

    public void setCallTimestamp(String callTimestamp) {
        this.callTimestamp = callTimestamp;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }
}
