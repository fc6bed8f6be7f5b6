/*
 * Holds one site entry of a patrol task in public fields only. checkTime, createTime and
 * updateTime are longs. siteStart, siteEnd and patrolTime are strings, and the coordinates are
 * strings as well.
 */
package com.bradalor.hailianphone.patrol;

public class RequestGetPatrolSiteList {
    public int checkFlag;
    public int checkCount;
    public long checkTime;
    public String companyId;
    public String companyName;
    public long createTime;
    public String createUser;
    public long dbindex;
    public int distanceRange;
    public String latitude;
    public String longitude;
    public String patrolName;
    public int patrolNo;
    public String patrolTime;
    public String recordAddr;
    public String recordCheck;
    public String siteEnd;
    public String siteId;
    public String siteLatitude;
    public String siteLongitude;
    public String siteName;
    public int siteOrder;
    public String sitePosition;
    public String siteRemark;
    public String siteStart;
    public long updateTime;
    public String updateUser;
    public String userId;
    public String userName;
}
