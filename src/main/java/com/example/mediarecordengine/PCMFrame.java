/*
 * Holds a byte array, the count of valid bytes read into it, and a microsecond timestamp.
 */
package com.example.mediarecordengine;

public class PCMFrame {
    byte[] buffer;
    int readBytes;
    long timeStampUs;

    public PCMFrame(byte[] buf, int readBytes, long timeStampUs) {
        this.buffer = buf;
        this.readBytes = readBytes;
        this.timeStampUs = timeStampUs;
    }
}
