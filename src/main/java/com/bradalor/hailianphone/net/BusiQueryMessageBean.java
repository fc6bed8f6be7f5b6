package com.bradalor.hailianphone.net;

/**
 * Gson bean; every value comes as text, as the server sends it.
 */
public class BusiQueryMessageBean {
    private String content;
    private String createTime;
    private String duration;
    private String fileUrl;
    private String messageNo;
    private String senderId;
    private String senderName;
    private String senderRole;
    private String thumbnailUrl;
    private String type;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderRole() {
        return senderRole;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getType() {
        return type;
    }
}
