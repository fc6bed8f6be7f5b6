/*
 * Wraps MediaMuxer, counting added tracks and dropping any sample whose timestamp is earlier than
 * the last one written to its track. The order of calls is addTrack for each track, then
 * startMuxer, writeSampleData, stop and release.
 */
package com.example.mediarecordengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerEngine {
    private static final String TAG = "MediaMuxerEngine";

    private MediaMuxer mediaMuxer = null;
    private int trackCount = 0;
    private long[] avPTS = null;

    /**
     * An IOException from MediaMuxer is printed, and because mediaMuxer is then still null, a new
     * IOException is thrown to the caller.
     */
    public MediaMuxerEngine(String outputFilePath, int format) throws IOException {
        try {
            mediaMuxer = new MediaMuxer(outputFilePath, format);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(mediaMuxer == null){
            throw new IOException("Create media muxer failed");
        }
    }
    public MediaMuxerEngine(FileDescriptor outputFd, int format) throws IOException {
        try {
            mediaMuxer = new MediaMuxer(outputFd, format);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(mediaMuxer == null){
            throw new IOException("Create media muxer failed");
        }
    }

    /**
     * avPTS is indexed by the track index returned here and is sized from this count in
     * startMuxer, so every track must be added before startMuxer.
     */
    public int addTrack(MediaFormat format){
        trackCount++;
        return mediaMuxer.addTrack(format);
    }

    public void startMuxer(){
        // Last written timestamp per track, starting at 0.
        avPTS = new long[trackCount];
        for (int i =0; i<trackCount; i++) {
            avPTS[i] = 0;
        }
        mediaMuxer.start();
    }

    public void stop() {
        mediaMuxer.stop();
    }

    public void release(){
        mediaMuxer.release();
        trackCount = 0;
     }

    public final void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo){
        // Example: with 5000 µs last written, a 4000 µs sample is dropped while a 5000 µs sample
        // is written, because only strictly earlier timestamps are rejected.
        if (bufferInfo.presentationTimeUs < avPTS[trackIndex]) {
            Log.i(TAG, "drop buffer before latest presentation time");
            return;
        }

        avPTS[trackIndex] = bufferInfo.presentationTimeUs;
        mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }
}
