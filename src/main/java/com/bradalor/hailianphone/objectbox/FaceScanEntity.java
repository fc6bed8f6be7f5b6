/*
 * Plain ObjectBox entity for one face scan: the image path, the time and the place, each kept as a
 * string, plus the oid key.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 人员扫描记录实体类
 */

@Entity
public class FaceScanEntity {

    /**
     * Left at 0 for a new record; FaceScanEntityCursor.put writes the key the store assigns back
     * into this field.
     */
    @Id
    long oid;
    String scanPath;//扫描图像路径
    String scanTime;//扫描的时间
    String scanAddress;//扫描地点

    public String getScanAddress() {
        return scanAddress;
    }

    public void setScanAddress(String scanAddress) {
        this.scanAddress = scanAddress;
    }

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
}
