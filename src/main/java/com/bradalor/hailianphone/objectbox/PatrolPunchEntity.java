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
}
