/*
 * Holds a result code, a message and a list of ApkBean entries, each made of String fields reached
 * through plain getters and setters with no checks.
 */
package com.bradalor.hailianphone.net;

import java.util.List;

public class RequestApkListResult {

    private String result;

    private String msg;

    /**
     * This is null until setList is called, and getList hands back the same list object.
     */
    private List<ApkBean> list;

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

    public List<ApkBean> getList() {
        return list;
    }

    public void setList(List<ApkBean> list) {
        this.list = list;
    }

    /**
     * This is a non-static inner class, so by Java rules each ApkBean is bound to an enclosing
     * RequestApkListResult and cannot be created without one.
     */
    public class ApkBean {

        private String appPackage;

        /**
         * versionNum and forcedUpdate are text like every other field here, so comparing versions
         * or reading the flag needs parsing by the caller.
         */
        private String versionNum;

        private String appType;

        private String urlName;

        private String forcedUpdate;

        public String getAppPackage() {
            return appPackage;
        }

        public void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }

        public String getVersionNum() {
            return versionNum;
        }

        public void setVersionNum(String versionNum) {
            this.versionNum = versionNum;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public String getUrlName() {
            return urlName;
        }

        public void setUrlName(String urlName) {
            this.urlName = urlName;
        }

        public String getForcedUpdate() {
            return forcedUpdate;
        }

        public void setForcedUpdate(String forcedUpdate) {
            this.forcedUpdate = forcedUpdate;
        }
    }
}
