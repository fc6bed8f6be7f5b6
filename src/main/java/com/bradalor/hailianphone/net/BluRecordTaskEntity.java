package com.bradalor.hailianphone.net;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Lock unlock record kept until it is uploaded.
 */
@Entity
public class BluRecordTaskEntity {
    @Id
    long oid;
    private String time;
    private String planNo;
    private String lockElectric;
    private String mac;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlanNo() {
        return planNo;
    }

    public void setPlanNo(String planNo) {
        this.planNo = planNo;
    }

    public String getLockElectric() {
        return lockElectric;
    }

    public void setLockElectric(String lockElectric) {
        this.lockElectric = lockElectric;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
