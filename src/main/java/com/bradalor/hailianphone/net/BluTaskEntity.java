/*
 * Plain ObjectBox entity keeping a task's data as strings: start and end times, up and down ids
 * each with their own start and end auth times, a plan number, a mac value, and a reminder time
 * and text. It has only getters and setters, with no parsing, checks or defaults. Being
 * Serializable, a whole object can be written with Java serialization.
 */
package com.bradalor.hailianphone.net;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

@Entity
public class BluTaskEntity implements Serializable {
    /**
     * ObjectBox id, left package-private rather than private. A value of 0 marks an object that
     * has not been stored, and a put fills in the assigned id.
     */
    @Id
    long oid;
    /**
     * All times are opaque strings here, and nothing in this class parses or compares them, so
     * their format is whatever the caller stores.
     */
    private String startTime;
    private String endTime;
    private String upId;
    private String downId;
    private String upStartAuthTime;
    private String upEndAuthTime;
    private String downStartAuthTime;
    private String downEndAuthTime;
    private String planNo;
    private String mac;
    private String reminderTime;
    private String reminderInfo;
    
    /**
     * 
     * @return 提示开始时间
     */
    public String getReminderTime() {
		return reminderTime;
	}

    /**
     * 
     * @param reminderTime 提示开始时间
     */
	public void setReminderTime(String reminderTime) {
		this.reminderTime = reminderTime;
	}

	/**
	 * 
	 * @return 提示内容
	 */
	public String getReminderInfo() {
		return reminderInfo;
	}

	/**
	 * 
	 * @param reminderInfo 提示内容
	 */
	public void setReminderInfo(String reminderInfo) {
		this.reminderInfo = reminderInfo;
	}

	/**
	 * Like every accessor here, it stores or returns the reference as is, null included.
	 */
	public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUpStartAuthTime() {
        return upStartAuthTime;
    }

    public void setUpStartAuthTime(String upStartAuthTime) {
        this.upStartAuthTime = upStartAuthTime;
    }

    public String getUpEndAuthTime() {
        return upEndAuthTime;
    }

    public void setUpEndAuthTime(String upEndAuthTime) {
        this.upEndAuthTime = upEndAuthTime;
    }

    public String getDownStartAuthTime() {
        return downStartAuthTime;
    }

    public void setDownStartAuthTime(String downStartAuthTime) {
        this.downStartAuthTime = downStartAuthTime;
    }

    public String getDownEndAuthTime() {
        return downEndAuthTime;
    }

    public void setDownEndAuthTime(String downEndAuthTime) {
        this.downEndAuthTime = downEndAuthTime;
    }

    public String getUpId() {
        return upId;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    public String getDownId() {
        return downId;
    }

    public void setDownId(String downId) {
        this.downId = downId;
    }

    public String getPlanNo() {
        return planNo;
    }

    public void setPlanNo(String planNo) {
        this.planNo = planNo;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
