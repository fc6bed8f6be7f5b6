/*
 * Holds one contact as a serializable value. Each setter returns the object so calls can be
 * chained. Role and status are kept as numeric codes, and getRole and getStatusStr turn them into
 * display labels.
 */
package com.bradalor.hailianphone.business;

import java.io.Serializable;

public class ContactUserEntry implements Serializable{
    private String id;
    private String headImg;
    private String companyName;
    private String callNo;
    /**
     * Numeric role code that getRole translates; 0 unless set.
     */
    private int roleNo;
    private String address;
    private String level;
    private String name;
    /**
     * Compared against 1 by getStatusStr; any other value counts as offline.
     */
    private int status;
    private double longitude;
    private double latitude;
    private String authNo;
    private String authName;

    public String getAddress() {
        return address;
    }

    public ContactUserEntry setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getId() {
        return id;
    }

    public ContactUserEntry setId(String id) {
        this.id = id;
        return this;
    }

    public String getHeadImg() {
        return headImg;
    }

    public ContactUserEntry setHeadImg(String headImg) {
        this.headImg = headImg;
        return this;
    }

    public String getName() {
        return name;
    }

    public ContactUserEntry setName(String name) {
        this.name = name;
        return this;
    }

    public String getCallNo() {
        return callNo;
    }

    public ContactUserEntry setCallNo(String callNo) {
        this.callNo = callNo;
        return this;
    }

    /**
     * Maps role codes 1 to 5 to fixed labels. The starting value equals the label for 5, so any
     * other code, including the unset 0, returns that same label.
     */
    public String getRole() {
        String roleStr = "警长";
        switch (roleNo){
            case 1:
                roleStr = "管理员";
                break;
            case 2:
                roleStr = "调度员";
                break;
            case 3:
                roleStr = "移动用户";
                break;
            case 4:
                roleStr = "查证员";
                break;
            case 5:
                roleStr = "警长";
                break;
            default:
                break;
        }
        return roleStr;
    }

    public int getRoleNo() {
        return roleNo;
    }

    public ContactUserEntry setRoleNo(int roleNo) {
        this.roleNo = roleNo;
        return this;
    }

    public int getStatus() {
        return status;
    }
    /**
     * Only status 1 gives the online label. 0, 9 or any other value gives the offline label.
     */
    public String getStatusStr(){
        String stStr;
        if (1 == status){
            stStr = "在线";
        } else {
            stStr = "离线";
        }
        return stStr;
    }

    public ContactUserEntry setStatus(int status) {
        this.status = status;
        return this;
    }

    public double getLongitude(){
        // Double.valueOf boxes the field and the return unboxes it, so the caller gets the stored
        // value unchanged, including 0.0 when it was never set.
        return Double.valueOf(this.longitude);
    }

    public ContactUserEntry setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        // Same boxing round trip as getLongitude; the stored latitude is returned unchanged.
        return Double.valueOf(this.latitude);
    }

    public ContactUserEntry setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public String getCompanyName() {
        return companyName;
    }

    public ContactUserEntry setCompanyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public String getAuthNo() {
        return authNo;
    }

    public ContactUserEntry setAuthNo(String authNo) {
        this.authNo = authNo;
        return this;
    }

    public String getAuthName() {
        return authName;
    }

    public ContactUserEntry setAuthName(String authName) {
        this.authName = authName;
        return this;
    }
}
