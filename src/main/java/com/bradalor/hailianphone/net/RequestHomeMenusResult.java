/*
 * Wraps a result code, a message and a HomeMenuList, and offers three getters that pull the
 * monitor, duty and file menu lists out of it. Each getter caches what it reads in its own field.
 * When reading fails, it falls back to the list it cached last.
 */
package com.bradalor.hailianphone.net;

import com.bradalor.hailianphone.objectbox.HomeMenu;
import com.bradalor.hailianphone.objectbox.HomeMenuList;
import com.bradalor.hailianphone.util.Logger;

import java.util.ArrayList;

public class RequestHomeMenusResult {
    private final String TAG = "RequestHomeMenusResult";
    private String result;
    private String msg;
    private HomeMenuList obj;
    private ArrayList<HomeMenu> monitorMenuList;
    private ArrayList<HomeMenu> dutyMenuList;
    private ArrayList<HomeMenu> fileMenuList;

    /**
     * The lists start empty, so a getter called before any HomeMenuList is set returns an empty
     * list rather than null.
     */
    public RequestHomeMenusResult () {
        monitorMenuList = new ArrayList<>();
        dutyMenuList = new ArrayList<>();
        fileMenuList = new ArrayList<>();
    }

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

    public HomeMenuList getHomeMenulList() {
        return obj;
    }

    public void setHomeMenulList(HomeMenuList homeMenuList) {
        this.obj = homeMenuList;
    }

    /**
     * If obj is null, the call on it throws, the exception is logged, and the field is left as it
     * was; a fresh instance therefore returns its empty list. Otherwise, whatever HomeMenuList
     * returns overwrites the field. The other two getters follow the same pattern.
     */
    public ArrayList<HomeMenu> getMonitorMenuList() {
        try {
            monitorMenuList = getHomeMenulList().getMonitorMenuList();
        } catch (Exception e) {
            Logger.d(TAG, "getMonitorMenuList ex = " + e);
        }
        return monitorMenuList;
    }

    public ArrayList<HomeMenu> getDutyMenuList() {
        try {
            dutyMenuList = getHomeMenulList().getDutyMenuList();
        } catch (Exception e) {
            Logger.d(TAG, "getDutyMenuList ex = " + e);
        }
        return dutyMenuList;
    }

    public ArrayList<HomeMenu> getFileMenuList() {
        try {
            fileMenuList = getHomeMenulList().getFileMenuList();
        } catch (Exception e) {
            Logger.d(TAG, "getFileMenuList ex = " + e);
        }
        return fileMenuList;
    }
}
