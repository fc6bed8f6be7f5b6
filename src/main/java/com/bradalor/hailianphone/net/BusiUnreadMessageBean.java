package com.bradalor.hailianphone.net;

/**
 * Gson bean; every value comes as text, as the server sends it.
 */
public class BusiUnreadMessageBean {
    private String content;
    private String createTime;
    private String messageNo;
    private String receiverId;
    private String senderId;
    private String senderName;
    private String type;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getType() {
        return type;
    }
}
