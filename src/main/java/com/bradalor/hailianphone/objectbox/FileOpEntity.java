/*
 * ObjectBox entity recording one file operation: which file and path, what operation and type,
 * when, by which user, under which task, and a hash value, all kept as strings beside the oid key.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 文件操作记录实体类
 */

@Entity
public class FileOpEntity {

    /**
     * Zero marks an unsaved record; FileOpEntityCursor.put replaces it with the key the store
     * assigns, and the id getter in FileOpEntity_ reads it directly.
     */
    @Id
    long oid;

    //  文件名称
    String fileName;

    //  操作名称
    String opName;

    //  操作时间
    String opTime;

    //  操作人ID
    String opUserID;

    //  文件路径
    String filePath;
    //  任务ID
    String taskID;
    //  hash
    String hcode;

    //  操作类型
    String opType;

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getHcode() {
        return hcode;
    }

    public void setHcode(String hcode) {
        this.hcode = hcode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOpTime() {
        return opTime;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public String getOpUserID() {
        return opUserID;
    }

    public void setOpUserID(String opUserID) {
        this.opUserID = opUserID;
    }
}
