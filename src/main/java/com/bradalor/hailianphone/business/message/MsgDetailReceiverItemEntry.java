/*
 * One row of the receiver list. Setters return this so the activity can chain them when building a
 * row. itemNum holds a count on tag rows and a user id on person rows; read time and position are
 * set only on read rows.
 */
package com.bradalor.hailianphone.business.message;

/**
 * 显示通知接收人对应的实体
 */
public class MsgDetailReceiverItemEntry {
    private String itemName;
    private String itemNum;

    /**
     * Defaults to 0, which equals MSG_TYPE_DIVIDER, until setMsgType is called.
     */
    private int msgType;
    private String msgReadTime;
    private String msgReadPosition;

    /**
     * The adapter compares these with == to choose the row layout.
     */
    public static int MSG_TYPE_DIVIDER = 0;
    public static int MSG_TYPE_UNREAD = 1;
    public static int MSG_TYPE_READ = 2;
    public static int MSG_TYPE_TAG = 3;

    public String getItemName() {
        return itemName;
    }

    public MsgDetailReceiverItemEntry setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public String getitemNum() {
        return itemNum;
    }

    public MsgDetailReceiverItemEntry setitemNum(String itemNum) {
        this.itemNum = itemNum;
        return this;
    }

    public int getMsgType() {
        return msgType;
    }

    public MsgDetailReceiverItemEntry setMsgType(int msgType) {
        this.msgType = msgType;
        return this;
    }

    public String getMsgReadTime() {
        return msgReadTime;
    }

    public MsgDetailReceiverItemEntry setMsgReadTime(String msgReadTime) {
        this.msgReadTime = msgReadTime;
        return this;
    }

    public String getMsgReadPosition() {
        return msgReadPosition;
    }

    public MsgDetailReceiverItemEntry setMsgReadPosition(String msgReadPosition) {
        this.msgReadPosition = msgReadPosition;
        return this;
    }
}
