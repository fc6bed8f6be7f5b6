/*
 * Pairs one raw frame's bytes with its microsecond timestamp, which the video encoder uses as
 * presentation time.
 */
package com.example.mediarecordengine;

/**
 * YUV数据存储基础块
 */
public class YUVFrame {
    public byte[] yuvData;
    public long timestampUs;

    public YUVFrame(byte[] data, long time) {
        yuvData = data;
        timestampUs = time;
    }
}
