package com.bradalor.hailianphone.business.message;

public class MsgDetailEntry {
    /** message number */
    private String msgNo;

    /** message recipients list */
    private String msgReceiver;

    /** message create time */
    private String msgCreateTime;

    /** number of recipients who read the message */
    private int readNum = 0;

    /** total number of recipients */
    private int allNum = 0;

    /** message title */
    private String msgTitle;

    /** message content */
    private String msgContent;

    /** message img url */
    private String msgImgUrl;

    /**message img url preview**/
    private String msgPreImgUrl;
    
    /**
     * Constructor for the class
     */
    public MsgDetailEntry() {

    }

    public String getMsgNo() {
        return msgNo;
    }

    /**
     * @param msgNo message number
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setMsgNo(String msgNo) {
        this.msgNo = msgNo;
        return this;
    }

    public String getMsgReceiver() {
        return msgReceiver;
    }

    /**
     * @param msgReceiver
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setMsgReceiver(String msgReceiver) {
        this.msgReceiver = msgReceiver;
        return this;
    }

    public String getMsgCreateTime() {
        return msgCreateTime;
    }

    /**
     * @param msgCreateTime
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setMsgCreateTime(String msgCreateTime) {
        this.msgCreateTime = msgCreateTime;
        return this;
    }

    public int getReadNum() {
        return readNum;
    }

    /**
     * @param readNum
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setReadNum(int readNum) {
        this.readNum = readNum;
        return this;
    }

    public int getAllNum() {
        return allNum;
    }

    /**
     * @param allNum
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setAllNum(int allNum) {
        this.allNum = allNum;
        return this;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    /**
     * @param msgTitle
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
        return this;
    }

    public String getMsgContent() {
        return msgContent;
    }

    /**
     * @param msgContent
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        return this;
    }

    public String getMsgImgUrl() {
        return msgImgUrl;
    }

    /**
     * @param msgImgUrl
     * @return MsgDetailEntry
     */
    public MsgDetailEntry setMsgImgUrl(String msgImgUrl) {
        this.msgImgUrl = msgImgUrl;
        return this;
    }
    
    public String getMsgPreImgUrl() {
        return msgPreImgUrl;
    }

    public MsgDetailEntry setMsgPreImgUrl(String msgPreImgUrl) {
        this.msgPreImgUrl = msgPreImgUrl;
        return this;
    }
    
    
}
