/*
 * Holds a summary of three String values: a root company ID, a total count and an online count.
 * The counts are kept as text, so any numeric use needs parsing by the caller.
 */
package com.bradalor.hailianphone.net;

public class SummaryBean {
    private String rootCompanyId;
    private String totalCnt;
    private String onlineCnt;

    public String getRootCompanyId() {
        return rootCompanyId;
    }

    public void setRootCompanyId(String rootCompanyId) {
        this.rootCompanyId = rootCompanyId;
    }

    public String getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(String totalCnt) {
        this.totalCnt = totalCnt;
    }

    public String getOnlineCnt() {
        return onlineCnt;
    }

    public void setOnlineCnt(String onlineCnt) {
        this.onlineCnt = onlineCnt;
    }
}
