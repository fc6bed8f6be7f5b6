/*
 * Plain data holder for one row of a message list. It carries the message number, title, time,
 * task type, creator id and name, read counters and read status, plus msgType, which names the
 * kind of row. Every setter returns this, so a row can be built in a single chained expression. No
 * field is validated or derived from another, so keeping readNum and allNum consistent is left to
 * whoever fills them.
 */
package com.bradalor.hailianphone.business.message;

public class MsgItemEntry {
	/**
	 * Row kinds stored in msgType: divider, draft, history and tag.
	 */
	public static int MSG_TYPE_DIVIDER = 0;
	public static int MSG_TYPE_DRAFT = 1;
	public static int MSG_TYPE_HISTORY = 2;
	public static int MSG_TYPE_TAG = 3;
	private String msgNo;
	private String msgTitle;
	private String msgTime;
	private String taskType;
	/**
	 * readNum and allNum are plain counters set independently; nothing here relates one to the
	 * other.
	 */
	private int readNum;
	private int allNum;
	private String createUserId;
	private String createUserName;
	private int readStatu;
	private int msgType; //MSG_TYPE_DIVIDER,MSG_TYPE_DRAFT 
	/**
	 * Starts at 0 and changes only through setMsgReadAlready.
	 */
	private int msgReadAlready = 0;
	public String getCreateUserId() {
		return createUserId;
	}
	public MsgItemEntry setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
		return this;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public MsgItemEntry setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
		return this;
	}
	public String getMsgNo() {
		return msgNo;
	}
	public MsgItemEntry setMsgNo(String id) {
		this.msgNo = id;
		return this;
	}
	public String getMsgTitle() {
		return msgTitle;
	}
	public MsgItemEntry setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
		return this;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public MsgItemEntry setMsgTime(String msgTime) {
		this.msgTime = msgTime;
		return this;
	}
	public int getReadNum() {
		return readNum;
	}
	public MsgItemEntry setReadNum(int readNum) {
		this.readNum = readNum;
		return this;
	}
	public int getAllNum() {
		return allNum;
	}
	public MsgItemEntry setAllNum(int allNum) {
		this.allNum = allNum;
		return this;
	}
	public int getReadStatu() {
		return readStatu;
	}
	public MsgItemEntry setReadStatu(int readStatu) {
		this.readStatu = readStatu;
		return this;
	}
	public int getMsgType() {
		return msgType;
	}
	public MsgItemEntry setMsgType(int msgType) {
		this.msgType = msgType;
		return this;
	}
	public int getMsgReadAlready() {
		return msgReadAlready;
	}
	public MsgItemEntry setMsgReadAlready(int msgReadAlready) {
		this.msgReadAlready = msgReadAlready;
		return this;
	}

	public String getTaskType() {
		return taskType;
	}

	public MsgItemEntry setTaskType(String taskType) {
		this.taskType = taskType;
		return this;
	}
}
