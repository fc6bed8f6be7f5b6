/*
 * Holds a result code, a message, a default group number, a flag and a list of CallGroupBean
 * entries, with plain accessors and a readable toString.
 */
package com.bradalor.hailianphone.net;

import hisense.phone.net.CallGroupBean;

import java.util.ArrayList;

public class RequestPttGroupListByUserNum {

    private String result;

    private String defGroupNum;

    private String defSettingGroupFlag;

    /**
     * This is null until setPttGroupList runs, and getPttGroupList returns this same ArrayList, so
     * changes made through it show here.
     */
    private ArrayList<CallGroupBean> pttGroupList;

    private String msg;

    public String getDefSettingGroupFlag() {
        return defSettingGroupFlag;
    }

    public void setDefSettingGroupFlag(String defSettingGroupFlag) {
        this.defSettingGroupFlag = defSettingGroupFlag;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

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

    @Override
    public String toString() {
        // result and msg are wrapped in single quotes and the others are not. A null field prints
        // as null, e.g. an unset msg gives msg='null'. pttGroupList prints via ArrayList.toString,
        // which calls each CallGroupBean's toString.
        return "RequestPttGroupListByUserNum{" +
                "result='" + result + '\'' +
                ", defGroupNum=" + defGroupNum +
                ", defSettingGroupFlag=" + defSettingGroupFlag +
                ", pttGroupList=" + pttGroupList +
                ", msg='" + msg + '\'' +
                '}';
    }
}
