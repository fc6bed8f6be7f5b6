package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Patrol check-in kept until it is uploaded.
 */
@Entity
public class PatrolPunchEntity {
    @Id
    long oid;
    private String patrolType;
    private String patrolNo;
    private String patrolNos;
    private String siteId;
    private String checkTime;
    private String recordAddr;
    private String longitude;
    private String latitude;
    private String patch;
    private String userId;
    private String groupId;
    private String companyId;

    public String getPatrolType() {
        return patrolType;
    }

    public String getPatrolNo() {
        return patrolNo;
    }

    public String getPatrolNos() {
        return patrolNos;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getRecordAddr() {
        return recordAddr;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getPatch() {
        return patch;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setPatrolType(String patrolType) {
        this.patrolType = patrolType;
    }

    public void setPatrolNo(String patrolNo) {
        this.patrolNo = patrolNo;
    }

    public void setPatrolNos(String patrolNos) {
        this.patrolNos = patrolNos;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setRecordAddr(String recordAddr) {
        this.recordAddr = recordAddr;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
