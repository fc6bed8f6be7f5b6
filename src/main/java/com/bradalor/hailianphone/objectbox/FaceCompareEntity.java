/*
 * Persisted record of one face comparison, with oid as the ObjectBox id. It holds the scanned
 * image path, source background path, matched blacklist image, name and number, similarity, place
 * and time, all as Strings. FaceCompareEntityCursor reads every field through the getters when
 * saving and writes the assigned id back with setOid.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.NameInDb;

import java.io.Serializable;

/**
 * @desc : 记录人脸比对的数据对象
 */
@Entity
public class FaceCompareEntity implements Serializable {

    /**
     * Zero on a new object lets ObjectBox choose the id on put.
     */
    @Id
    long oid;
    String scanPath;//扫描 图片
    String SourceBgPath;//源背景图
    String blackPath;//黑名单图
    String smilar;// 相似度
    String blackName;// 黑名单姓名
    /**
     * Indexed so that queries filtering on blackUsrNum can use the index.
     */
    @Index
    String blackUsrNum;// 黑名单证件号，用于比对黑名单
    String address;// 比对的设备通行地点
    String time;// 比对通过的时间
    /**
     * Stored under the column name MARK rather than the field name; bak is likewise stored as BAK.
     */
    @NameInDb("MARK")
    String mark;
    @NameInDb("BAK")
    String bak;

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

    public String getSourceBgPath() {
        return SourceBgPath;
    }

    /**
     * Assigns the capitalised field directly. The parameter name differs only in case, so no this
     * qualifier is needed.
     */
    public void setSourceBgPath(String sourceBgPath) {
        SourceBgPath = sourceBgPath;
    }

    public String getBlackPath() {
        return blackPath;
    }

    public void setBlackPath(String blackPath) {
        this.blackPath = blackPath;
    }

    public String getSmilar() {
        return smilar;
    }

    public void setSmilar(String smilar) {
        this.smilar = smilar;
    }

    public String getBlackName() {
        return blackName;
    }

    public void setBlackName(String blackName) {
        this.blackName = blackName;
    }

    public String getBlackUsrNum() {
        return blackUsrNum;
    }

    public void setBlackUsrNum(String blackUsrNum) {
        this.blackUsrNum = blackUsrNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getBak() {
        return bak;
    }

    public void setBak(String bak) {
        this.bak = bak;
    }
}
