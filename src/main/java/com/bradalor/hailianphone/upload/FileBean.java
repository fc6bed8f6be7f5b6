package com.bradalor.hailianphone.upload;

/**
 * A local file offered for upload.
 */
public class FileBean {
    private String name;
    private String path;
    private long modifyTime;
    private long size;
    /** the file's path, as the status report lists it */
    private String childFiles;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getChildFiles() {
        return childFiles;
    }

    public void setChildFiles(String childFiles) {
        this.childFiles = childFiles;
    }
}
