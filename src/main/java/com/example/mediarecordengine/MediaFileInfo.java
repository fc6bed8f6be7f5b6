/*
 * Pairs an output file descriptor with an arbitrary object supplied by the caller.
 */
package com.example.mediarecordengine;

import java.io.FileDescriptor;

public class MediaFileInfo {

    public FileDescriptor mFd;
    public Object mUserData;

    public MediaFileInfo(FileDescriptor fd, Object userData)
    {
        mFd = fd;
        mUserData = userData;
    }
}
