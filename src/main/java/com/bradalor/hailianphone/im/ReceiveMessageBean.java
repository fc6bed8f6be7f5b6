package com.bradalor.hailianphone.im;

/**
 * The JSON body of an IM message pushed over MQTT. type: 1 text, 2 voice, 3 image, 7 video.
 */
public class ReceiveMessageBean {
    private long messageNo;
    private int type;
    private String senderId;
    private String senderName;
    private String content;
    private String roleNo;

    public long getMessageNo() {
        return messageNo;
    }

    public int getType() {
        return type;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public String getRoleNo() {
        return roleNo;
    }
}
