package com.bradalor.hailianphone.net;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Recording scene (code and names) cached from the server.
 */
@Entity
public class RecordSceneBean {
    @Id
    long oid;
    private String code;
    private String shortName;
    private String fullName;
    private String createTime;
    private String createMark;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateMark() {
        return createMark;
    }

    public void setCreateMark(String createMark) {
        this.createMark = createMark;
    }
}
