/*
 * Mutable data holder for one contact entry: id, name, type, call number, status, online and total
 * counts, and a role number. Every setter returns the same object, so values can be set in one
 * chained expression.
 */
package com.bradalor.hailianphone.business;

public class ContactChildEntry {

    private String id;

    private String name;

    private int type;

    /**
     * Defaults to an empty string, unlike id and name, which start null.
     */
    private String callNo = "";

    private int status;

    /**
     * Both counts start at zero until set.
     */
    private int totalNum = 0;

    private int onlineNum = 0;
    
    private int roleNo;
    
    /**
     * Value 1 for comparing against status; status itself defaults to 0.
     */
    public static final int STATU_ON = 1;
    
    public String getId() {
        return id;
    }

    public ContactChildEntry setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ContactChildEntry setName(String name) {
        this.name = name;
        return this;
    }

    public String getCallNo() {
        return callNo;
    }

    public ContactChildEntry setCallNo(String callNo) {
        this.callNo = callNo;
        return this;
    }

    public int getType() {
        return type;
    }

    public ContactChildEntry setType(int type) {
        this.type = type;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public ContactChildEntry setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public ContactChildEntry setTotalNum(int totalNum) {
        this.totalNum = totalNum;
        return this;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public ContactChildEntry setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
        return this;
    }
    
    public int getRoleNo() {
        return roleNo;
    }

    public ContactChildEntry setRoleNo(int roleNo) {
        this.roleNo = roleNo;
        return this;
    }
}
