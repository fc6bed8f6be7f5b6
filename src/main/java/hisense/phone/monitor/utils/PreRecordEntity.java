/*
 * Pairs a ByteBuffer with a MediaCodec.BufferInfo. Both fields start null, and setBb and setBi
 * store the references they are given without copying.
 */
package hisense.phone.monitor.utils;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * 存放预录数据
 *
 */

public class PreRecordEntity {
    private ByteBuffer buffer;
    private MediaCodec.BufferInfo bufferInfo;

    public PreRecordEntity() {
    }

    public ByteBuffer getBb() {
        return buffer;
    }

    public void setBb(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public MediaCodec.BufferInfo getBi() {
        return bufferInfo;
    }

    public void setBi(MediaCodec.BufferInfo bufferInfo) {
        this.bufferInfo = bufferInfo;
    }
}
