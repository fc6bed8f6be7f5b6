/*
 * Holds one car scan record stored by ObjectBox: a long oid marked @Id and five string fields,
 * each with a plain getter and setter.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class CarScanEntity {
    /**
     * Stays 0 until the store assigns an ID on the first put; CarScanEntityCursor writes the
     * assigned value back here.
     */
    @Id
    long oid;

    /**
     * Fields are package-private because CarScanEntityCursor reads them directly instead of
     * through getters.
     */
    String scanPath;

    String scanTime;

    String scanAddress;

    String scanCarNum;

    String scanCarColor;


    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getScanPath() {
        return scanPath;
    }

    public void setScanPath(String scanPath) {
        this.scanPath = scanPath;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getScanAddress() {
        return scanAddress;
    }

    public void setScanAddress(String scanAddress) {
        this.scanAddress = scanAddress;
    }

    public String getScanCarNum() {
        return scanCarNum;
    }

    public void setScanCarNum(String scanCarNum) {
        this.scanCarNum = scanCarNum;
    }

    public String getScanCarColor() {
        return scanCarColor;
    }

    public void setScanCarColor(String scanCarColor) {
        this.scanCarColor = scanCarColor;
    }
}
