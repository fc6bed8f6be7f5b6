/*
 * Persisted blacklist face record. ObjectBox stores one row per instance with oid as the id and
 * indexes blackUrl and faceId for lookups. It stores the float feature vector as a String through
 * FeatureConverter. Fields are package-private so the FaceBlackEntity_ id getter can read oid
 * directly, while FaceBlackEntityCursor reads every other field through the getters when writing.
 * Serializable lets instances travel as serialized objects.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

import java.io.Serializable;

@Entity
public class FaceBlackEntity implements Serializable {

    /**
     * An oid of 0 on an unsaved object makes ObjectBox assign a new id on put. The cursor then
     * writes the assigned id back through setOid.
     */
    @Id
    long oid;
    @Index
    String blackUrl;
    String blackPath;
    String blackName;
    String blackType;
    String blackSex;
    String blackCertType;
    String blackCertNum;
    String blacklisttypename;//黑名单类别（类型名称）
    String blackcerttypename;//证件类别（类型名称）

    @Index
    String faceId;
    /**
     * The array is not stored as floats. On put the cursor passes it through
     * FeatureConverter.convertToDatabaseValue and keeps the resulting String. A null array is
     * skipped instead of converted.
     */
    @Convert(converter = FeatureConverter.class, dbType = String.class)
    float feature[];
    String mark;
    String bak;

    public String getBlackcerttypename() {
        return blackcerttypename;
    }

    public void setBlackcerttypename(String blackcerttypename) {
        this.blackcerttypename = blackcerttypename;
    }

    public String getBlacklisttypename() {
        return blacklisttypename;
    }

    public void setBlacklisttypename(String blacklisttypename) {
        this.blacklisttypename = blacklisttypename;
    }

    public String getBlackCertNum() {
        return blackCertNum;
    }

    public void setBlackCertNum(String blackCertNum) {
        this.blackCertNum = blackCertNum;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getBlackUrl() {
        return blackUrl;
    }

    public void setBlackUrl(String blackUrl) {
        this.blackUrl = blackUrl;
    }

    public String getBlackPath() {
        return blackPath;
    }

    public void setBlackPath(String blackPath) {
        this.blackPath = blackPath;
    }

    public String getBlackName() {
        return blackName;
    }

    public void setBlackName(String blackName) {
        this.blackName = blackName;
    }

    public String getBlackType() {
        return blackType;
    }

    public void setBlackType(String blackType) {
        this.blackType = blackType;
    }

    public String getBlackSex() {
        return blackSex;
    }

    public void setBlackSex(String blackSex) {
        this.blackSex = blackSex;
    }

    public String getBlackCertType() {
        return blackCertType;
    }

    public void setBlackCertType(String blackCertType) {
        this.blackCertType = blackCertType;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public float[] getFeature() {
        return feature;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * up in what the next put writes.
     */
    public void setFeature(float[] feature) {
        this.feature = feature;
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
