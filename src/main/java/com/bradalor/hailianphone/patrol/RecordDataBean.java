package com.bradalor.hailianphone.patrol;

/**
 * One site of a patrol record (detail view). checkTime in milliseconds, 0 when not punched;
 * checkFlag 1 done, 3 too late, else not done.
 */
public class RecordDataBean {
    private int siteOrder;
    private String siteName;
    private String sitePosition;
    private long checkTime;
    private int checkFlag;

    public int getSiteOrder() {
        return siteOrder;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSitePosition() {
        return sitePosition;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public int getCheckFlag() {
        return checkFlag;
    }
}
