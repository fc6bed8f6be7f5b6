/*
 * Carries the reply to a request for all PTT call groups and monitor groups: a result string and
 * message, the group list, the monitor list and the default group number, all set and read through
 * plain accessors.
 */
package hisense.phone.net;

import java.util.ArrayList;

public class RequestAllPttGroupAndMonitorResult {
    private String result;
    private ArrayList<CallGroupBean> pttGroupList;
    private ArrayList<CallMonitorBean> monitorGroupList;//监听列表
    private String defGroupNum;//默认的呼组号
    private String msg;

    public ArrayList<CallMonitorBean> getMonitorGroupList() {
        return monitorGroupList;
    }

    public void setMonitorGroupList(ArrayList<CallMonitorBean> monitorGroupList) {
        this.monitorGroupList = monitorGroupList;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public ArrayList<CallGroupBean> getPttGroupList() {
        return pttGroupList;
    }

    public void setPttGroupList(ArrayList<CallGroupBean> pttGroupList) {
        this.pttGroupList = pttGroupList;
    }

    public String getDefGroupNum() {
        return defGroupNum;
    }

    public void setDefGroupNum(String defGroupNum) {
        this.defGroupNum = defGroupNum;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Labels itself RequestAllPttGroupResult and prints only result, the group list and msg; the
     * monitor list and default group number are left out.
     */
    @Override
    public String toString() {
        return "RequestAllPttGroupResult{" +
                "result='" + result + '\'' +
                ", pttGroupList=" + pttGroupList +
                ", msg='" + msg + '\'' +
                '}';
    }
}
