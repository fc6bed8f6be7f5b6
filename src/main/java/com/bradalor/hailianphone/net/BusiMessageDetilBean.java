package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiMessageDetilBean {
    private String confirmCount;
    private String createTime;
    private String detail;
    private String messageNo;
    private String notifyCount;
    private String title;
    private String urlPreviewS;
    private String urlS;

    public String getConfirmCount() {
        return confirmCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public String getNotifyCount() {
        return notifyCount;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlPreviewS() {
        return urlPreviewS;
    }

    public String getUrlS() {
        return urlS;
    }
}
