package com.bradalor.hailianphone.patrol;

/**
 * One patrol record of a member (record list). Times in milliseconds; patrolTime is the period
 * the record counts for, handed on to the detail query.
 */
public class RecordListDataBean {
    private String userName;
    private String userId;
    private String patrolName;
    private long createTime;
    private long checkTime;
    private int checkCnt;
    private int siteCnt;
    private int patrolNo;
    private long patrolTime;
    private int rangeType;
    private int patrolSequence;

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getPatrolName() {
        return patrolName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public int getCheckCnt() {
        return checkCnt;
    }

    public int getSiteCnt() {
        return siteCnt;
    }

    public int getPatrolNo() {
        return patrolNo;
    }

    public long getPatrolTime() {
        return patrolTime;
    }

    public int getRangeType() {
        return rangeType;
    }

    public int getPatrolSequence() {
        return patrolSequence;
    }
}
