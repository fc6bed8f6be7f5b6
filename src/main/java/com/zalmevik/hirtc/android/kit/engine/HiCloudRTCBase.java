/*
 * Holds the shared types of the RTC API: enums, int and string constant sets held in annotation or
 * interface types, plain data holders for frames, stream status and volume, and the callback
 * interfaces for external capture and encoding. Most of the code is declarations; the only real
 * logic is the identity rules of AudioDeviceEx and the constructor of AudioFrame. Other classes
 * use these types both as parameters and as strings; for example, EffectProcessor sends
 * VideoEffectType names to the effect engine.
 */
package com.zalmevik.hirtc.android.kit.engine;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.ByteBuffer;

public class HiCloudRTCBase {

    public enum HiCloudRTCStreamType {
        Video,
        Audio,
    }

    /**
     * Declared as an annotation type only to hold int constants; it has no retention or IntDef, so
     * nothing checks values against it.
     */
    public @interface LeaveType {
        int Close = 0;
        int RemoteLeave = 1;
    }

    /**
     * Retained only in source and only on parameters. The constants are plain ints, and callers
     * may pass any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ClientType {
        int AndroidTV = 1;
        int AndroidPhone = 2;
        int WindowPC = 3;
        int IPhone = 4;
        int Mac = 5;
        int IPAD = 6;
        int AndroidPAD = 7;
        int WindowTV = 8;
        int TinyApp = 9;
        int Web = 10;
        int WebAdmin = 11;
        int AndroidIntegrated = 12;
        int SIP = 13;
    }

    /**
     * Lint checks that an annotated parameter is one of the two VideoMode constants, 1 or 2; the
     * check exists at source level only.
     */
    @IntDef({VideoMode.ClarityFirst, VideoMode.FluentFirst})
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface VideoTransmissionMode {
    }

    @SuppressWarnings("unused")
    public enum NetworkType {
        UNKNOWN, DISCONNECTED, ETHERNET, WIFI, Cellular_2G, Cellular_3G, Cellular_4G, Cellular_5G, Cellular_UNSPECIFIED
    }

    //视频网络质量
    @SuppressWarnings("unused")
    public enum NetworkQuality {
        Disconnect, Unknown, Vbad, Bad, Poor, Good, Excellent
    }

    //用户流信息
    public static class UserStreamStatus {
        /**
         * layers and subLayers hold per-stream counts for the main and sub streams, alongside
         * their audio and video flags.
         */
        public String userId;
        public boolean audioStatus;
        public boolean videoStatus;
        public int layers;
        public boolean subAudioStatus;
        public boolean subVideoStatus;
        public int subLayers;
    }

    public static class AudioVolumeInfo {
        public String userId;
        public int volume;
    }

    public enum VideoRotation {
        Rotation_0, Rotation_90, Rotation_180, Rotation_270,
    }

    public enum LogLevel {
        None, Verbose, Debug, Info, Warn, Error, Fatal
    }

    public enum DeviceType {
        Unknown,
        Mic,
        Speaker,
        SpeakerMic,
        Camera,
        CameraMic,
    }

    public enum DeviceState {
        Add, Remove, Active, Disconnect, Close
    }

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE,
    }

    /**
     * Sample rates in hertz.
     */
    public static final int AudioSampleRate_32000 = 32000;
    public static final int AudioSampleRate_44100 = 44100;
    public static final int AudioSampleRate_48000 = 48000;

    /**
     * 用于显示内部音频设备内部类
     */
    public static class AudioDeviceEx {
        public AudioDevice deviceType;
        private String deviceName;
        private String deviceAddress;

        public AudioDeviceEx(AudioDevice deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        public final String getDeviceName() {
            return deviceName;
        }

        public final String getDeviceId() {
            return toString();
        }

        @Override
        public final String toString() {
            // String concatenation turns a missing name or address into "null", so a Bluetooth
            // device with neither set reads "BLUETOOTH-null-null".
            return deviceType == AudioDevice.BLUETOOTH ? deviceType + "-" + deviceName + "-" + deviceAddress : String.valueOf(deviceType);
        }

        @Override
        public final boolean equals(Object other) {
            if (other instanceof AudioDeviceEx) {
                // Compares the string forms rather than the fields, so name and address affect
                // equality only for Bluetooth devices.
                return TextUtils.equals(toString(), other.toString());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return getDeviceId().hashCode();
        }
    }

    /**
     * 音频帧格式
     */
    public enum AudioFrameFormat {
        /**
         * 0: Invalid.
         */
        None,
        /**
         * 1: PCM
         */
        PCM
    }

    public enum VideoPixelFormat {
        /**
         * 0: Unknown
         */
        Unknown,
        /**
         * 1: I420
         */
        I420,
        /**
         * 2: NV12
         */
        NV12,
        /**
         * 3: NV21
         */
        NV21,
        /**
         * 4: RGBA
         */
        RGBA32,

        /**
         * Bitmap, Texture and AVC have ordinals 5, 6 and 7 and lack numbered comments like the
         * earlier constants; any code relying on ordinals depends on this order.
         */
        Bitmap,
        Texture,
        AVC
    }

    /**
     * 视频填充模式
     */
    public enum VideoFillMode {
        Fill,
        Fit
    }

    public enum VideoStreamType {
        Main, Sub
    }

    /**
     * 视频帧
     */
    public static class VideoFrame {
        /**
         * 宽度
         */
        public int width;
        /**
         * 高度
         */
        public int height;
        /**
         * 视频帧数据格式，data buffer有值时，必须提供
         */
        public VideoPixelFormat videoFormat;
        /**
         * 时间戳
         */
        public long timestamp;
        /**
         * 旋转角度
         */
        public VideoRotation rotation;
        /**
         * 视频帧数据buffer
         */
        public ByteBuffer data;
        /**
         * 视频帧bitmap
         */
        public Bitmap bitmap;
    }

    /**
     * 音频帧
     */
    public static class AudioFrame {
        /**
         * 音频格式
         */
        public AudioFrameFormat audioFormat;
        /**
         * 音频数据
         */
        public byte[] data;
        /**
         * 采样率
         */
        public int sampleRate;
        /**
         * 通道数
         */
        public int channel;
        /**
         * 采样位深
         * 1 字节 = 8 bit
         * 1 short = 2 字节
         * 1 ShortBuffer = 2字节 = 16 bit
         */
        public int bitDepth;
        /**
         * 音频时间戳
         */
        public long timestamp;

        /**
         * Stores the byte array as given without copying, so later changes to it show through this
         * frame.
         */
        public AudioFrame(AudioFrameFormat audioFormat, byte[] data,
                          int sampleRate, int channel, int bitDepth, long timestamp) {
            this.audioFormat = audioFormat;
            this.data = data;
            this.sampleRate = sampleRate;
            this.channel = channel;
            this.bitDepth = bitDepth;
            this.timestamp = timestamp;
        }
    }

    /**
     * 视频质量优先/流畅性优先
     */
    public interface VideoMode {
        /**
         * These values are the only ones VideoTransmissionMode accepts.
         */
        int ClarityFirst = 1;
        int FluentFirst = 2;
    }

    //外部视频采集数据监听
    public interface ExternalCameraHandler {
        /**
         * The capture side reports success as a boolean; the SurfaceTexture is passed for
         * implementations that render into a surface, which onSurfaceMode indicates.
         */
        boolean onStarted(int width, int height, int frameRate, SurfaceTexture texture);

        VideoFrame onFrame();

        boolean onSurfaceMode();

        void onStopped();

        void onReleased();

        boolean onMirror();
    }

    //外部视频编码数据监听
    public interface ExternalEncoderHandler {
        /**
         * The receiver passed here is where the implementation sends encoded frames; onRateControl
         * later passes bitrate and framerate targets to it.
         */
        boolean onInitialized(String codecInfo, int width, int height, int maxRate, int frameRate, ExternalEncoderReceiver receiver);

        boolean onEncoded(VideoFrame frame, boolean keyFrame);

        void onRateControl(int bitrate, int framerate);

        void onReleased();
    }

    public interface ExternalEncoderReceiver {
        void onEncodedFrame(VideoFrame frame);
    }

    public enum WaterMarkSrcType {
        File, I420, NV12, BGRA32, RGBA32
    }

    /**
     * Package-private, so it is visible only inside the engine package.
     */
    enum VideoResolutionMode {
        Landscape,
        Portrait
    }

    public interface IDeviceCollection {
        int getCount();

        String getDeviceID(int index);

        String getDeviceName(int index);

        /**
         * Implementations need only getCount, getDeviceID and getDeviceName; isFront defaults to
         * false and enableModule to doing nothing.
         */
        default boolean isFront(int index) {
            return false;
        }

        default void enableModule(boolean enable) {
        }
    }

    /**
     * Each constant's name() is what the effect engine receives, so these names must match what
     * the engine expects.
     */
    public enum VideoEffectType {
        FACE_BEAUTY,

        FACE_BEAUTY_SMOOTH,
        FACE_BEAUTY_WHITEN,
        FACE_BEAUTY_SHARP,

        RESHAPE,

        RESHAPE_BIG_EYE,
        RESHAPE_THIN_FACE,
        RESHAPE_FOREHEAD,
        RESHAPE_THIN_CHIN,
        RESHAPE_THIN_NOSE,
        RESHAPE_MOUTH,
        RESHAPE_BRIGHTEN_EYE,
        RESHAPE_WHITEN_TEETH,

        FILTER,

        FILTER_LOLITA,
        FILTER_GENTLE,
        FILTER_SWEET_LOVE,
        FILTER_BUBBLE_TEA,
        FILTER_ADVANCED_GREY,
        FILTER_SODA,
        FILTER_WARM_YELLOW,
        FILTER_SAKURA,
        FILTER_HOKKAIDO,
        FILTER_EARLY_SUMMER,
    }

    /**
     * The declaration order differs from the numeric codes EffectProcessor sends: CLOSE 0, OPEN 1,
     * UPDATE 2.
     */
    public enum VideoEffectStatus {
        OPEN,
        CLOSE,
        UPDATE,
    }

    public @interface CodecType {
        String VP8 = "VP8";
        String VP9 = "VP9";
        String H264 = "H264";
        String H264_BASELINE = "H264 Baseline";
        String H264_HIGH = "H264 High";
        String OPUS = "opus";
        String ISAC = "ISAC";
        /**
         * Unlike the codec names above, this is a parameter key used with a start bitrate value,
         * not a codec.
         */
        String PARAM_START_BITRATE = "x-google-start-bitrate";
    }
}
