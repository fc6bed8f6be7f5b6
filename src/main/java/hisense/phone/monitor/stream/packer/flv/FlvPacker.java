package hisense.phone.monitor.stream.packer.flv;

import android.media.MediaCodec;

import hisense.phone.monitor.stream.packer.Packer;
import hisense.phone.monitor.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs H.264 and AAC encoder output into FLV tags. Output starts at the first key frame after
 * start(): the FLV file header with onMetaData, the two sequence headers, then one tag per frame,
 * timestamps counted from that key frame. The sequence headers are kept across stop and start.
 * Packets go to the packet listener, and to the record listener while record-and-send is on.
 */
public class FlvPacker implements Packer {
    public static final int FLV_TAG_HEADER_SIZE = 11;
    public static final int TAG_AUDIO = 8;
    public static final int TAG_VIDEO = 9;
    public static final int TAG_SCRIPT = 18;

    private final boolean mWithFileHeader;
    private OnPacketListener mPacketListener;
    private OnRecordPacketListener mRecordListener;
    private boolean mRecordAndSend;
    private boolean mStarted;
    private boolean mHeaderSent;
    private long mStartUs;
    private byte[] mAvcConfig;
    private byte[] mAacConfig;
    private int mWidth;
    private int mHeight;
    private int mFps;
    private int mSampleRate;
    private int mSampleSize;
    private boolean mStereo;

    public FlvPacker() {
        this(true);
    }

    protected FlvPacker(boolean withFileHeader) {
        mWithFileHeader = withFileHeader;
    }

    public void initAudioParams(int sampleRate, int sampleSize, boolean isStereo) {
        mSampleRate = sampleRate;
        mSampleSize = sampleSize;
        mStereo = isStereo;
    }

    public void initVideoParams(int width, int height, int fps) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
    }

    @Override
    public void setPacketListener(OnPacketListener listener) {
        mPacketListener = listener;
    }

    public void setRecordPacketListener(OnRecordPacketListener listener) {
        mRecordListener = listener;
    }

    public void enableRecordAndSend(boolean enable) {
        mRecordAndSend = enable;
    }

    @Override
    public synchronized void start() {
        mHeaderSent = false;
        mStarted = true;
    }

    @Override
    public synchronized void stop() {
        mStarted = false;
        mHeaderSent = false;
    }

    @Override
    public synchronized void onVideoData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        byte[] data = read(bb, bi);
        List<byte[]> nalus = splitNalus(data);
        if ((bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            byte[] sps = null;
            byte[] pps = null;
            for (byte[] nal : nalus) {
                int type = nal[0] & 0x1f;
                if (type == 7) sps = nal;
                else if (type == 8) pps = nal;
            }
            if (sps != null && pps != null) {
                CommonUtils.Sps = sps;
                CommonUtils.Pps = pps;
                mAvcConfig = avcSequenceHeader(sps, pps);
            }
            return;
        }
        if (!mStarted) return;
        boolean keyFrame = (bi.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
        if (!mHeaderSent) {
            if (!keyFrame || mAvcConfig == null) return;
            mStartUs = bi.presentationTimeUs;
            if (mWithFileHeader) {
                emit(concat(fileHeader(), metaDataTag()), HEADER);
            }
            emit(tag(TAG_VIDEO, 0, mAvcConfig), FIRST_VIDEO);
            if (mAacConfig != null) {
                emit(tag(TAG_AUDIO, 0, aacBody(0, mAacConfig)), FIRST_AUDIO);
            }
            mHeaderSent = true;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream(data.length + 16);
        body.write(keyFrame ? 0x17 : 0x27);
        body.write(1);
        body.write(0);
        body.write(0);
        body.write(0);
        for (byte[] nal : nalus) {
            int type = nal[0] & 0x1f;
            if (type == 7 || type == 8 || type == 9) continue;
            writeInt(body, nal.length, 4);
            body.write(nal, 0, nal.length);
        }
        emit(tag(TAG_VIDEO, timestamp(bi), body.toByteArray()), keyFrame ? KEY_FRAME : INTER_FRAME);
    }

    @Override
    public synchronized void onAudioData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        byte[] data = read(bb, bi);
        if ((bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mAacConfig = data;
            if (mStarted && mHeaderSent) {
                emit(tag(TAG_AUDIO, 0, aacBody(0, mAacConfig)), FIRST_AUDIO);
            }
            return;
        }
        if (!mStarted || !mHeaderSent || bi.presentationTimeUs < mStartUs) return;
        emit(tag(TAG_AUDIO, timestamp(bi), aacBody(1, data)), AUDIO);
    }

    private int timestamp(MediaCodec.BufferInfo bi) {
        return (int) ((bi.presentationTimeUs - mStartUs) / 1000);
    }

    private void emit(byte[] packet, int type) {
        if (mPacketListener != null) {
            mPacketListener.onPacket(packet, type);
        }
        if (mRecordAndSend && mRecordListener != null) {
            mRecordListener.onRecordPacket(packet, type);
        }
    }

    private static byte[] read(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        ByteBuffer src = bb.duplicate();
        src.position(bi.offset);
        src.limit(bi.offset + bi.size);
        byte[] data = new byte[bi.size];
        src.get(data);
        return data;
    }

    /**
     * Splits an Annex B buffer at its 3- or 4-byte start codes; a buffer without start codes is
     * one NAL unit.
     */
    static List<byte[]> splitNalus(byte[] data) {
        List<byte[]> out = new ArrayList<byte[]>();
        int start = -1;
        int i = 0;
        while (i + 2 < data.length) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                if (start >= 0) {
                    int end = i;
                    if (end > start && data[end - 1] == 0) end--;
                    addNal(out, data, start, end);
                }
                i += 3;
                start = i;
            } else {
                i++;
            }
        }
        if (start < 0) {
            addNal(out, data, 0, data.length);
        } else {
            addNal(out, data, start, data.length);
        }
        return out;
    }

    private static void addNal(List<byte[]> out, byte[] data, int from, int to) {
        if (to > from) {
            byte[] nal = new byte[to - from];
            System.arraycopy(data, from, nal, 0, nal.length);
            out.add(nal);
        }
    }

    /** AVC video tag body with the AVCDecoderConfigurationRecord. */
    static byte[] avcSequenceHeader(byte[] sps, byte[] pps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x17);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(sps.length > 1 ? sps[1] : 0);
        out.write(sps.length > 2 ? sps[2] : 0);
        out.write(sps.length > 3 ? sps[3] : 0);
        out.write(0xff);
        out.write(0xe1);
        writeInt(out, sps.length, 2);
        out.write(sps, 0, sps.length);
        out.write(1);
        writeInt(out, pps.length, 2);
        out.write(pps, 0, pps.length);
        return out.toByteArray();
    }

    /** AAC audio tag body: 0xAF, then 0 for the AudioSpecificConfig or 1 for a raw frame. */
    static byte[] aacBody(int packetType, byte[] data) {
        byte[] body = new byte[data.length + 2];
        body[0] = (byte) 0xAF;
        body[1] = (byte) packetType;
        System.arraycopy(data, 0, body, 2, data.length);
        return body;
    }

    /** One FLV tag: 11-byte header, body, 4-byte previous tag size. */
    public static byte[] tag(int type, int timestamp, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + 15);
        out.write(type);
        writeInt(out, body.length, 3);
        writeInt(out, timestamp & 0xffffff, 3);
        out.write((timestamp >>> 24) & 0xff);
        writeInt(out, 0, 3);
        out.write(body, 0, body.length);
        writeInt(out, body.length + FLV_TAG_HEADER_SIZE, 4);
        return out.toByteArray();
    }

    private static byte[] fileHeader() {
        return new byte[]{'F', 'L', 'V', 1, 0x05, 0, 0, 0, 9, 0, 0, 0, 0};
    }

    private byte[] metaDataTag() {
        return tag(TAG_SCRIPT, 0, metaData(mWidth, mHeight, mFps, mSampleRate, mSampleSize, mStereo));
    }

    /** AMF0 "onMetaData" with an ECMA array of the stream properties. */
    public static byte[] metaData(int width, int height, int fps, int sampleRate, int sampleSize, boolean stereo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        amfString(out, "onMetaData");
        out.write(8);
        writeInt(out, 8, 4);
        amfKey(out, "width");
        amfNumber(out, width);
        amfKey(out, "height");
        amfNumber(out, height);
        amfKey(out, "framerate");
        amfNumber(out, fps);
        amfKey(out, "videocodecid");
        amfNumber(out, 7);
        amfKey(out, "audiosamplerate");
        amfNumber(out, sampleRate);
        amfKey(out, "audiosamplesize");
        amfNumber(out, sampleSize);
        amfKey(out, "stereo");
        out.write(1);
        out.write(stereo ? 1 : 0);
        amfKey(out, "audiocodecid");
        amfNumber(out, 10);
        writeInt(out, 9, 3);
        return out.toByteArray();
    }

    public static void amfString(ByteArrayOutputStream out, String s) {
        out.write(2);
        amfKey(out, s);
    }

    public static void amfKey(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(Charset.forName("UTF-8"));
        writeInt(out, b.length, 2);
        out.write(b, 0, b.length);
    }

    public static void amfNumber(ByteArrayOutputStream out, double d) {
        out.write(0);
        writeInt(out, Double.doubleToLongBits(d), 8);
    }

    public static void writeInt(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
