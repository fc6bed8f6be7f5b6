package hisense.phone.monitor.stream.packer;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Turns encoder output into packets for a Sender. Each packet is handed on with its type.
 */
public interface Packer {
    /** FLV file header with the onMetaData tag. */
    int HEADER = 1;
    /** AVC or AAC sequence header (decoder configuration). */
    int FIRST_VIDEO = 2;
    int FIRST_AUDIO = 3;
    int KEY_FRAME = 4;
    int INTER_FRAME = 5;
    int AUDIO = 6;

    interface OnPacketListener {
        void onPacket(byte[] data, int packetType);
    }

    interface OnRecordPacketListener {
        void onRecordPacket(byte[] data, int packetType);
    }

    void setPacketListener(OnPacketListener listener);
    void onVideoData(ByteBuffer bb, MediaCodec.BufferInfo bi);
    void onAudioData(ByteBuffer bb, MediaCodec.BufferInfo bi);
    void start();
    void stop();
}
