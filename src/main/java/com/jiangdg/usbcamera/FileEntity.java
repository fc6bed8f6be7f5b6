/*
 * Holds a file, a flag marking it as custom, and an integer operation code, all public and
 * mutable.
 */
package com.jiangdg.usbcamera;

import java.io.File;

public class FileEntity {
    public boolean isCustomFile;
    public File customFile;
    public int opType;

    public FileEntity(boolean isCustomFile, File customFile, int opType) {
        this.isCustomFile = isCustomFile;
        this.customFile = customFile;
        this.opType = opType;
    }
}
