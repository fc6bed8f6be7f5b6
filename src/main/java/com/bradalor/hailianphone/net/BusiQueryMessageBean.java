package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiQueryMessageBean {
    private String content;
    private String duration;
    private String fileUrl;
    private String senderId;
    private String senderName;
    private String senderRole;
    private String thumbnailUrl;
    private Long messageNo;
    private Integer type;
    private Long createTime;

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileUrl() {
        return fileUrl;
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
