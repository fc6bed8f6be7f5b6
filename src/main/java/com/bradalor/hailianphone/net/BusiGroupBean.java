/*
 * Holds one group as plain data: an id, a name, an uperId value, a list of BusiCGroupBean entries
 * and a list of BusiMemberBean children, all set and read through getters and setters that do no
 * checks.
 */
package com.bradalor.hailianphone.net;

import java.util.ArrayList;

public class BusiGroupBean {
    private ArrayList<BusiCGroupBean> cGroup;
    private String id;//组id
    private String name;//组名
    private String uperId;
    private ArrayList<BusiMemberBean> children;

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
     * Returns the stored list itself, not a copy, so a caller's edits change this bean's children;
     * it is null unless a list was set.
     */
    public ArrayList<BusiMemberBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<BusiMemberBean> children) {
        this.children = children;
    }

    public ArrayList<BusiCGroupBean> getcGroup() {
        return cGroup;
    }

    public void setcGroup(ArrayList<BusiCGroupBean> cGroup) {
        this.cGroup = cGroup;
    }
}
