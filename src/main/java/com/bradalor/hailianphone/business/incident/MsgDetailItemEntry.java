package com.bradalor.hailianphone.business.incident;

/**
 * One processing step of a task as MsgTaskDetailActivity lists it. Image and video lists are the
 * comma-separated URL strings that AbstractMsgDetailActivity.ImageAdapter takes.
 */
public class MsgDetailItemEntry {

    private String content;

    private String handleLocation;

    private String createTime;

    private String createName;

    private String handleName;

    private String handleTime;

    private String imageList;

    private String videoList;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHandleLocation(String handleLocation) {
        this.handleLocation = handleLocation;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getHandleName() {
        return handleName;
    }

    public void setHandleName(String handleName) {
        this.handleName = handleName;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public String getVideoList() {
        return videoList;
    }

    public void setVideoList(String videoList) {
        this.videoList = videoList;
    }
}
