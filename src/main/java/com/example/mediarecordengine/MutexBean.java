/*
 * Holds one encoded frame for MediaRecordEx's queues: its bytes, its MediaCodec.BufferInfo, and
 * whether it is video. All three are set once in the constructor and only read afterwards.
 */
package com.example.mediarecordengine;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * 可共享内存读写的缓冲块对象
 */
public class MutexBean {
    private boolean mIsVideo;
    private ByteBuffer mByteBuffer;
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Stores the given buffer and info by reference.
     */
    public MutexBean(boolean isVideo, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        this.mIsVideo = isVideo;
        this.mByteBuffer = byteBuffer;
        this.mBufferInfo = bufferInfo;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return mBufferInfo;
    }
}
