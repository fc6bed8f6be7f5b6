/*
 * Holds one group as plain data: an id, a name, an uperId value, a list of DeviceCGroupBean
 * entries and a list of DeviceMemberBean children, all set and read through getters and setters
 * that do no checks.
 */
package com.bradalor.hailianphone.net;

import java.util.ArrayList;

public class DeviceGroupBean {
    private ArrayList<DeviceCGroupBean> cGroup;
    private String id;//组id
    private String name;//组名
    private String uperId;
    private ArrayList<DeviceMemberBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUperId() {
        return uperId;
    }

    public void setUperId(String uperId) {
        this.uperId = uperId;
    }

    /**
     * Returns the stored list reference itself, so changes made through it alter this bean; it is
     * null unless a list was set.
     */
    public ArrayList<DeviceMemberBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<DeviceMemberBean> children) {
        this.children = children;
    }

    public ArrayList<DeviceCGroupBean> getcGroup() {
        return cGroup;
    }

    public void setcGroup(ArrayList<DeviceCGroupBean> cGroup) {
        this.cGroup = cGroup;
    }
}
