/*
 * An ObjectBox entity that stores a directory path together with the interExterSrorage value,
 * keyed by the oid field.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

import java.io.Serializable;

@Entity
public class UploadSceneEntity implements Serializable {
    /**
     * ObjectBox treats an oid of 0 as a new object and writes the assigned id back through
     * UploadSceneEntityCursor.
     */
    @Id
    long oid;
    /**
     * The index speeds up queries that filter on this field.
     */
    @Index
    String interExterSrorage;   //内置和外置sd卡 用以区分是哪个sd卡下的目录
    String dirPath;

    public String getInterExterSrorage() {
        return interExterSrorage;
    }

    public void setInterExterSrorage(String interExterSrorage) {
        this.interExterSrorage = interExterSrorage;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }
}
