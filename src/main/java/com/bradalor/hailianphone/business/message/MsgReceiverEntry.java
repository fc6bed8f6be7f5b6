package com.bradalor.hailianphone.business.message;

/**
 * entry added to message receiver window, include name and userid
 */
public class MsgReceiverEntry {
    /**
     * In MsgReceiverActivity this is the call number with the company-id prefix removed, and it
     * serves as the selection key.
     */
    private String userId; // system userid
    private String userName; //name of contact
    /**
     * The full number as received from the user list.
     */
    private String callNo;

    public String getUserId() {
        return userId;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public MsgReceiverEntry setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public MsgReceiverEntry setUserName(String userName) {
        this.userName = userName;
        return this;
    }

	public String getCallNo() {
		return callNo;
	}

	public MsgReceiverEntry setCallNo(String callNo) {
		this.callNo = callNo;
		return this;
	}
	
	
}
