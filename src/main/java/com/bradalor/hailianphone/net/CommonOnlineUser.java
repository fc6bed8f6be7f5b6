/*
 * Holds one online user as a name, id, call number, value string and an int type. The accessors
 * are named differently from the fields, such as getUserCallNum for callNO and getVlaue for value.
 */
package com.bradalor.hailianphone.net;

public class CommonOnlineUser {
    private String name;
    private String id;
    /**
     * As a primitive int, type reads 0 until settype is called, so a value of 0 cannot be told
     * apart from an unset type.
     */
    private int type;
    private String callNO;
    private String value;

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

    public int getType() {
        return type;
    }

    public void settype(int type) {
        this.type = type;
    }

    /**
     * Prints type inside quotes like the string fields, so a type of 2 shows as type='2'.
     */
    @Override
    public String toString() {
        return "CommonOnlineUser{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", callNO='" + callNO + '\'' +
                ", value='" + value + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
