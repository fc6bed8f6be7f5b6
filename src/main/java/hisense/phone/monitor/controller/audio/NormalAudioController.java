package hisense.phone.monitor.controller.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.example.mediarecordengine.MediaPrerecordEx;

import hisense.phone.monitor.audio.OnAudioEncodeListener;
import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.configuration.AudioConfiguration;
import hisense.phone.monitor.controller.video.CameraVideoController;
import hisense.phone.monitor.utils.SopCastLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Records the microphone and encodes it to AAC. Each PCM block goes to the listener as it is
 * (silence while muted), then through the encoder; encoded buffers go to the listener and to the
 * MP4 pre-record engine of CameraHolder.
 */
public class NormalAudioController implements IAudioController {
    private static final String TAG = "NormalAudioController";
    private AudioConfiguration mConfiguration = AudioConfiguration.createDefault();
    private volatile OnAudioEncodeListener mListener;
    private AudioRecord mAudioRecord;
    private MediaCodec mEncoder;
    private Thread mThread;
    private volatile boolean mRunning;
    private volatile boolean mPaused;
    private volatile boolean mMute;

    @Override
    public void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        mConfiguration = audioConfiguration;
    }

    @Override
    public void setAudioEncodeListener(OnAudioEncodeListener listener) {
        mListener = listener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void start() {
        if (mRunning) return;
        int channel = mConfiguration.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(mConfiguration.frequency, channel, mConfiguration.encoding);
        // 20 ms blocks, as the RTC engine takes them.
        final int blockSize = mConfiguration.frequency / 50 * 2 * mConfiguration.channelCount;
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfiguration.frequency, channel,
                    mConfiguration.encoding, Math.max(minSize, blockSize * 4));
            MediaFormat format = MediaFormat.createAudioFormat(mConfiguration.mime, mConfiguration.frequency, mConfiguration.channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mConfiguration.maxBps * 1000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, blockSize);
            mEncoder = MediaCodec.createEncoderByType(mConfiguration.mime);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
            mAudioRecord.startRecording();
        } catch (Exception e) {
            SopCastLog.e(TAG, "audio start failed: " + e.getMessage());
            release();
            return;
        }
        mRunning = true;
        final AudioRecord record = mAudioRecord;
        final MediaCodec encoder = mEncoder;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(record, encoder, blockSize);
            }
        }, "AudioEncoder");
        mThread.start();
    }

    private void loop(AudioRecord record, MediaCodec encoder, int blockSize) {
        byte[] pcm = new byte[blockSize];
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        while (mRunning) {
            int read = record.read(pcm, 0, pcm.length);
            if (read < 0) {
                SopCastLog.e(TAG, "audio read failed: " + read);
                break;
            }
            if (read <= 0 || mPaused) continue;
            if (mMute) Arrays.fill(pcm, (byte) 0);
            OnAudioEncodeListener listener = mListener;
            if (listener != null) listener.onAudioPcm(Arrays.copyOf(pcm, read));
            try {
                int in = encoder.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer input = encoder.getInputBuffer(in);
                    input.clear();
                    input.put(pcm, 0, Math.min(read, input.remaining()));
                    encoder.queueInputBuffer(in, 0, Math.min(read, input.capacity()), System.nanoTime() / 1000, 0);
                }
                int out;
                while ((out = encoder.dequeueOutputBuffer(bi, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    MediaPrerecordEx prerecord = CameraHolder.instance().getPreRecordEx();
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (prerecord != null) prerecord.setAudioFormat(encoder.getOutputFormat());
                    } else if (out >= 0) {
                        ByteBuffer bb = encoder.getOutputBuffer(out);
                        if (bb != null && bi.size > 0) {
                            listener = mListener;
                            if (listener != null) {
                                listener.onAudioEncode(bb.duplicate(), CameraVideoController.copy(bi));
                            }
                            if (prerecord != null && (bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                prerecord.onAudioData(CameraVideoController.copyData(bb, bi), CameraVideoController.copy(bi));
                            }
                        }
                        encoder.releaseOutputBuffer(out, false);
                    }
                }
            } catch (IllegalStateException e) {
                break;
            }
        }
    }

    @Override
    public synchronized void stop() {
        mRunning = false;
        CameraVideoController.join(mThread);
        mThread = null;
        release();
    }

    private void release() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
        CameraVideoController.releaseEncoder(mEncoder);
        mEncoder = null;
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        mPaused = false;
    }

    @Override
    public void mute(boolean mute) {
        mMute = mute;
    }

    @Override
    public int getSessionId() {
        AudioRecord record = mAudioRecord;
        return record != null ? record.getAudioSessionId() : 0;
    }
}
