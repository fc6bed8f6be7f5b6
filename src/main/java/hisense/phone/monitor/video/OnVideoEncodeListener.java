package hisense.phone.monitor.video;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Output of the video controller: encoded H.264 buffers, codec config first.
 */
public interface OnVideoEncodeListener {
    void onVideoEncode(ByteBuffer bb, MediaCodec.BufferInfo bi);
}
