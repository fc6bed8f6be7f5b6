/*
 * Wraps a job detail reply: result and msg strings and a nested JobInfoBean, read and written
 * through plain getters and setters with no checks.
 */
package com.bradalor.hailianphone.patrol;

public class RequestJobDetailResult {
    private String result;
    private String msg;
    private JobInfoBean obj;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JobInfoBean getObj() {
        return obj;
    }

    public void setObj(JobInfoBean obj) {
        this.obj = obj;
    }

    /**
     * A non-static inner class, so an instance needs an enclosing RequestJobDetailResult. All its
     * fields are private strings, even numeric-looking ones such as patrolNo, no, latitude and
     * createTime.
     */
    public class JobInfoBean {
        private String patrolName;
        private String patrolNo;
        private String siteId;
        private String siteName;
        private String userId;
        private String userName;
        private String patrolTime;
        private String recordCheck;
        private String recordAddr;
        private String companyName;
        private String checkFlag;
        private String createTime;
        private String remarks;
        private String no;
        private String latitude;
        private String longitude;
    }
}
