/*
 * Holds one encoded sample: its bytes, its MediaCodec buffer info, and whether it belongs to the
 * video or the audio track. MediaAudioEncoder fills it with a copied buffer and a fresh BufferInfo
 * so that it outlives the codec's own output buffer.
 */
package com.example.mediarecordengine;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class CacheAVFrame {
    public static final int TRACK_TYPE_VIDEO = 0;
    public static final int TRACK_TYPE_AUDIO = 1;

    private ByteBuffer byteBuffer;
    private MediaCodec.BufferInfo bufferInfo;
    private int trackType;

    public CacheAVFrame(final ByteBuffer buffer, MediaCodec.BufferInfo info, int trackType) {
        this.byteBuffer = buffer;
        this.bufferInfo = info;
        this.trackType = trackType;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public int getTrackType() {
        return trackType;
    }

    /**
     * Clears only the buffer reference; bufferInfo and trackType keep their values.
     */
    public void reset() {
        byteBuffer = null;
    }
}
