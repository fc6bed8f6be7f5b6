/*
 * Holds one online user's name, id, call number and a value string, exposed through accessors
 * whose names differ from the fields they touch.
 */
package com.bradalor.hailianphone.net;

public class BusiOnlineUserBean {
    private String name;
    private String id;
    private String callNO;
    private String value;

    /**
     * This getter reads callNO, and getUserName reads name, so a search for the field names will
     * not find their callers.
     */
    public String getUserCallNum() {
        return callNO;
    }

    public void setUserCallNum(String callNO) {
        this.callNO = callNO;
    }

    public String getUserName() {
        return name;
    }

    public void setUserName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVlaue() {
        return value;
    }

    public void setVlaue(String value) {
        this.value = value;
    }

    /**
     * The text starts with BusiFsUserBean rather than this class's name, which matters when
     * searching logs.
     */
    @Override
    public String toString() {
        return "BusiFsUserBean{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", callNO='" + callNO + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
