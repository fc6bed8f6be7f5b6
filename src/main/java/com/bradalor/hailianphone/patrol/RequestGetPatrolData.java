/*
 * Holds one patrol task record in public mutable fields with no logic. siteList nests the task's
 * sites as RequestGetPatrolSiteList entries.
 */
package com.bradalor.hailianphone.patrol;

import java.util.ArrayList;

public class RequestGetPatrolData {
    public long dbindex;
    public int allChecked;
    public String companyId;
    public String companyName;
    public long createTime;
    public String createUser;
    public String createUserName;
    public String delFlg;
    public String disableFlg;
    public String loginCompanyId;
    public String loginUserId;
    public String loginRoleNo;
    public int no;
    public String patrolEnd;
    public String patrolStart;
    public String patrolName;
    public String patrolTime;
    public int patrolType;
    public String rangeRadius;
    public int rangeType;
    public int patrolSequnce;
    public String remarks;
    public int siteCnt;
    /**
     * Nothing keeps siteList in step with siteCnt, and siteList can be null if it was never set.
     */
    public ArrayList<RequestGetPatrolSiteList> siteList;
    public long updateTime;
    public String updateUser;
    public String userId;
    public int patrolTimeLimit;

}
