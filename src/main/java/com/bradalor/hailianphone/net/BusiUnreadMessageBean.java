package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiUnreadMessageBean {
    private String content;
    private String receiverId;
    private String senderId;
    private String senderName;
    private Long messageNo;
    private Integer type;
    private Long createTime;

    public String getContent() {
        return content;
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

    public Long getMessageNo() {
        return messageNo;
    }

    public Integer getType() {
        return type;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
