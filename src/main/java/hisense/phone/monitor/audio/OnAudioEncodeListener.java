package hisense.phone.monitor.audio;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Output of the audio controller: encoded AAC buffers and the raw PCM they came from.
 */
public interface OnAudioEncodeListener {
    void onAudioEncode(ByteBuffer bb, MediaCodec.BufferInfo bi);

    void onAudioPcm(byte[] pcm);
}
