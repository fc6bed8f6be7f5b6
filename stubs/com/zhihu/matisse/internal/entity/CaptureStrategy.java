/*
 * Stand-in for Matisse (not served): where a camera capture is saved: a public or app-private
 * pictures folder, its sub-folder, and the FileProvider authority that shares the file.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
