/*
 * Builds one WebRTC PeerConnectionFactory with two audio device modules, a simulcast video encoder
 * factory and a video decoder factory, then keeps a list of local and remote streams that are
 * found or created by main/sub flag or by stream id. Most public methods post their work to
 * peerConnectionThread, which is the one place the stream list, effect processors, watermarkers
 * and audio modules are read and changed. Configuration keys pass through onCheck for validation
 * and then onChanged, which forwards to setParameters to update the audio modules, the codec
 * factories, the audio options or the process-wide field trials. Streams call back through the
 * PeerConnectionFactoryInterface methods here to get peer connections, sources and tracks.
 * Captured audio samples from the modules are copied into AudioFrame objects for the registered
 * callbacks. dispose runs a teardown at the front of the queue and then quits the thread.
 */
package com.zalmevik.hirtc.android.kit;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.effect.EffectCallback;
import com.zalmevik.hirtc.android.kit.effect.EffectProcessor;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.HiCloudVideoView;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioDeviceModuleBuilder;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioSamples;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.AudioTrackStateCallback;
import com.zalmevik.hirtc.android.kit.engine.audio.HiCloudAudioDeviceModule;
import com.zalmevik.hirtc.android.kit.engine.audio.SamplesReadyCallback;
import com.zalmevik.hirtc.android.kit.engine.device.HiCloudMediaProjectionManager;
import com.zalmevik.hirtc.android.kit.engine.vdec.DefaultVideoDecoderFactory;
import com.zalmevik.hirtc.android.kit.engine.vdec.H264Utils;
import com.zalmevik.hirtc.android.kit.engine.vdec.HardwareVideoDecoderFactory;
import com.zalmevik.hirtc.android.kit.engine.vdec.HardwareVideoEncoderFactory;
import com.zalmevik.hirtc.android.kit.engine.vdec.SimulcastVideoEncoderFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;

/**
 * The constructor changes process-wide WebRTC state through PeerConnectionFactory.initialize. It
 * also registers this object with the shared configuration, so one instance is built against a
 * single app context and a single root EGL context.
 */
public class PeerConnectionManager implements PeerConnectionFactoryInterface, SamplesReadyCallback, ChangeCallback {
    private final String TAG = PeerConnectionManager.class.getSimpleName();
    /**
     * createAudioDeviceModule builds exactly this many modules. Index 0 serves the main stream and
     * index 1 the sub stream, which matches the isSub-to-1 mapping used throughout and
     * audioDeviceModuleIndex in createPeerConnection.
     */
    public final static int ADM_SUPPORT_MAX = 2;
    public final static int LOCAL_STREAM_SUPPORT_MAX = 2;
    /**
     * onCheck refuses a v_cep or v_sep array that parses to more layers than this.
     */
    public final static int SIMULCAST_LAYER_SUPPORT_MAX = 3;
    private final SimulcastVideoEncoderFactory encoderFactory;
    private final org.webrtc.PeerConnectionFactory factory;
    private final DefaultVideoDecoderFactory decoderFactory;
    /**
     * setIceServers stores the list object it receives, without copying it. closeInternal clears
     * that same object. The list is read only when createPeerConnection builds an
     * RTCConfiguration, so a change affects only connections created afterwards.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    /**
     * Entries are added only by findOrCreateLocalStream, which allows at most one local stream per
     * main/sub flag, and by findOrCreateRemoteStream, which reuses a remote stream by id. Lookups
     * return the first match.
     */
    @NonNull
    private final List<BaseStream> mStreamList = new ArrayList<>();
    /**
     * The constructor fills this list with two watermarkers. Index 0 pairs with the main local
     * stream and index 1 with the sub stream.
     */
    @NonNull
    private final List<HiCloudWaterMarker> mWaterMarkerList = new ArrayList<>();
    /**
     * The constructor adds a single processor, so findEffectRenderHelper(1) returns null. Loops
     * over indices 0 and 1 therefore only reach the main stream's processor.
     */
    @NonNull
    private final List<EffectProcessor> mEffectRenderHelper = new ArrayList<>();
    /**
     * Each stream receives this thread when it is constructed. Posting work here keeps access to
     * the lists in this class on one thread.
     */
    @NonNull
    final HiCloudThreadHelper peerConnectionThread;
    /**
     * It is written on peerConnectionThread by setAudioFrameCallback and read from audio sample
     * callbacks. Readers copy it into a local before testing it for null.
     */
    private HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback audioFrameCallback = null;
    @NonNull
    private final List<AudioDeviceModule> adms = new ArrayList<>();
    /**
     * prepareTrials appends this trial only when the a_agc flag is false.
     */
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL =
            "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String ENABLESPSPPSIDR = "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";
    /**
     * Enable AEC2
     */
    private static final String ENABLEAEC2 = "WebRTC-ApmUseAec2/Enabled/";
    private static final String ENABLEBweTeCapExperiment = "WebRTC-BweTeCap/Enabled/";
    /**
     * prepareTrials fills the two %d slots with the audio and video intervals in milliseconds.
     */
    private static final String RTCP_MUTE_REPORT_INTERVAL_EXPERIMENT =
            "WebRTC-RtcpMuteInterval/audio:%d,video:%d/";
    /**
     * setAudioVolumeCallback assigns it directly on the caller's thread. dispose sets it to null.
     */
    private IHiCloudRTCAudioVolumeCallback audioVolumeCallback = null;
    /**
     * These constraint keys are used only by createAudioSource, and only for the main stream.
     */
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_EFB_CONTROL_CONSTRAINT = "googEfbControl";
    private static final String AUDIO_ENHANCEMENT_LEVEL = "hiAudioEnhanceLevel";

    /**
     * The order is required. The field trials and initialize must come before any factory is
     * built. The audio modules must be in adms before the builder receives that list. The helper
     * objects and the thread must exist before watchSetting lets configuration changes call
     * setParameters.
     */
    PeerConnectionManager(AudioRecordErrorCallback audioRecordErrorCallback,
                          AudioTrackErrorCallback audioTrackErrorCallback,
                          AudioRecordStateCallback audioRecordStateCallback,
                          AudioTrackStateCallback audioTrackStateCallback) {

        boolean enableFlexFec = false;
        boolean enableAgc = true;
        boolean enableAec2 = false;
        boolean enableBwe = false;
        // The locals are passed boxed and non-null, so prepareTrials does not read configuration
        // here. A newly built factory always starts with FlexFEC off, the AGC trial not added,
        // AEC2 off and BWE off, until a key change rebuilds the trials.
        String fieldTrials = prepareTrials(enableFlexFec, enableAgc, enableAec2, enableBwe);
        // This enables the internal tracer, loads the native library under the given name and
        // routes native logs to HiCloudLog at verbose severity. releasePeerConnectionFactory later
        // stops the tracer.
        org.webrtc.PeerConnectionFactory.initialize(org.webrtc.PeerConnectionFactory.InitializationOptions.builder(SharedRuntime.sharedInstance().getAppContext())
                .setFieldTrials(fieldTrials)
                .setEnableInternalTracer(true)
                .setNativeLibraryName("hicloud_webrtc_native")
                .setInjectableLogger(HiCloudLog.sharedInstance(), Logging.Severity.LS_VERBOSE)
                .createInitializationOptions());

        decoderFactory = new DefaultVideoDecoderFactory();
        encoderFactory = new SimulcastVideoEncoderFactory();
        // The hardware encoder shares the root EGL context. setParameters replaces this factory
        // when v_hw_eim changes.
        encoderFactory.setHardwareEncoderFactory(new HardwareVideoEncoderFactory(SharedRuntime.sharedInstance().getRootEglBase().getEglBaseContext(), true, true));
        // This fills adms with the main and sub modules. The builder call below takes the whole
        // list.
        createAudioDeviceModule(audioRecordErrorCallback, audioTrackErrorCallback, audioRecordStateCallback, audioTrackStateCallback);
        org.webrtc.PeerConnectionFactory.Options options = new org.webrtc.PeerConnectionFactory.Options();
        // This sets bit 4 of the network ignore mask (value 16), so the factory skips network
        // adapters of the type that bit selects.
        options.networkIgnoreMask = 1 << 4;
        options.disableEncryption = false;

        factory = org.webrtc.PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adms)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        // The thread is created after the factory. Everything posted later, including dispose,
        // runs on it.
        peerConnectionThread = new HiCloudThreadHelper("PeerConnectionManager");

        // Only one effect processor is created, so it serves index 0, the main stream.
        for (int i = 0; i < 1; i++) {
            mEffectRenderHelper.add(new EffectProcessor());
        }
        // Two watermarkers are created: index 0 for the main stream and index 1 for the sub
        // stream.
        for (int i = 0; i < 2; i++) {
            mWaterMarkerList.add(new HiCloudWaterMarker());
        }
        // Callbacks are registered last, so a change that arrives at once finds the modules,
        // factories and thread already set up.
        watchSetting();
    }

    /**
     * Returns false for a value it refuses, and true for every key not listed. The casts need a
     * value of the expected boxed type: a null value for an int key throws NullPointerException,
     * and another type throws ClassCastException. For example, a_rsr = 22050 returns false, while
     * 44100 returns true.
     */
    @Override
    public boolean onCheck(String key, Object value) {
        boolean ret = true;
        switch (key) {
            case "a_rsr":
            case "a_sub_rsr":
                int sampleRate = (int) value;
                ret = (sampleRate == 48000 || sampleRate == 44100 || sampleRate == 16000 || sampleRate == 8000);
                break;
            case "a_pl":
            case "a_sub_pl":
                int playbackLatency = (int) value;
                // A latency above 2000 is only logged. ret stays true, so the value is still
                // accepted.
                if (playbackLatency > 2000) {
                    HiCloudLog.w(TAG, "too much playback latency, please checking setting");
                }
                break;
            case "a_rs":
                int audioSource = (int) value;
                // Out-of-range sources are only reported, not rejected.
                boolean valid = (audioSource >= 0 && audioSource <= MediaRecorder.getAudioSourceMax());
                if (!valid) {
                    HiCloudLog.w(TAG, "set audio source, not regular!:" + audioSource);
                }
                break;
            case "a_pst":
                int streamType = (int) value;
                // Only the voice-call and music stream types pass. Any other AudioManager stream
                // type returns false.
                ret = (streamType == AudioManager.STREAM_VOICE_CALL || streamType == AudioManager.STREAM_MUSIC);
                break;
            case "v_cep":
            case "v_sep":
                List<VideoEncodingParameter> layers = HiCloudConfiguration.parseVideoEncodingLayerParameter((int[]) value);
                // A non-null array fails when it parses to zero layers or to more than
                // SIMULCAST_LAYER_SUPPORT_MAX layers. For example, four layers returns false.
                // Because of the value != null term, a null value never fails this test.
                if ((layers.isEmpty() || layers.size() > SIMULCAST_LAYER_SUPPORT_MAX) && value != null) {
                    ret = false;
                }
                break;
            case "a_pc":
                String audioDec = (String) value;
                // The match is case-sensitive, so "OPUS" or "isac" is refused.
                ret = ("opus".equals(audioDec) || "ISAC".equals(audioDec));
                break;
            case "v_pc":
                String videoDec = (String) value;
                ret = ("VP8".equals(videoDec) || "VP9".equals(videoDec) || "H264".equals(videoDec));
                break;
            case "a_aec_l":
                int level = (int)value;
                HiCloudLog.d(TAG, "setAecLevel:" + level);
                // AEC levels 0, 1 and 2 pass; 3 or -1 is refused.
                ret = (level >= 0 && level <= 2);
                break;
            case "a_el":
                int enhanceLevel = (int)value;
                HiCloudLog.d(TAG, "enhanceLevel:" + enhanceLevel);
                // Enhancement levels 0 through 4 pass.
                ret = (enhanceLevel >= 0 && enhanceLevel <= 4);
                break;
            case "m_spi":
            case "m_srdi":
            case "m_ssci":
                int interval = (int)value;
                // The interval must be strictly positive, so 0 is refused along with negative
                // values.
                ret = (interval > 0);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * This only logs and forwards. setParameters posts the work, so a change takes effect later on
     * peerConnectionThread and not inside this callback.
     */
    @Override
    public void onChanged(String key, Object oldVal, Object newVal) {
        HiCloudLog.d(TAG, "onChanged:" + key + " " + oldVal + "->" + newVal);
        setParameters(key, newVal);
    }

    /**
     * Some keys registered here, such as m_svi, a_aec, a_ans, a_efb and m_srdi, have no case in
     * setParameters, so changing them at runtime does nothing there. a_aec, a_ans and a_efb are
     * instead read each time createAudioSource builds a main-stream source.
     */
    private void watchSetting() {
        HiCloudConfiguration conf = HiCloudConfiguration.sharedInstance();
        conf.addConfigurationCallback("a_rsr", this);
        conf.addConfigurationCallback("a_rcs", this);
        conf.addConfigurationCallback("a_sub_rsr", this);
        conf.addConfigurationCallback("a_sub_rcs", this);
        conf.addConfigurationCallback("a_pl", this);
        conf.addConfigurationCallback("a_sub_pl", this);
        conf.addConfigurationCallback("m_svi", this);
        conf.addConfigurationCallback("a_cbb", this);
        conf.addConfigurationCallback("a_rs", this);
        conf.addConfigurationCallback("a_pst", this);
        conf.addConfigurationCallback("v_cep", this);
        conf.addConfigurationCallback("v_sep", this);
        conf.addConfigurationCallback("a_pc", this);
        conf.addConfigurationCallback("v_pc", this);
        conf.addConfigurationCallback("m_ffec", this);
        conf.addConfigurationCallback("m_bwe", this);
        conf.addConfigurationCallback("a_agc", this);
        conf.addConfigurationCallback("a_aec", this);
        conf.addConfigurationCallback("a_aec2", this);
        conf.addConfigurationCallback("a_ans", this);
        conf.addConfigurationCallback("a_efb", this);
        conf.addConfigurationCallback("v_hw_eim", this);
        conf.addConfigurationCallback("v_hwd", this);
        conf.addConfigurationCallback("v_x264", this);
        conf.addConfigurationCallback("a_mm", this);
        conf.addConfigurationCallback("a_aec_l", this);
        conf.addConfigurationCallback("a_recv_agc", this);
        conf.addConfigurationCallback("a_el", this);
        conf.addConfigurationCallback("a_ai_ns", this);
        conf.addConfigurationCallback("m_spi", this);
        conf.addConfigurationCallback("m_srdi", this);
        conf.addConfigurationCallback("m_ssci", this);
    }

    /**
     * The teardown is posted at the front of the queue so it runs before pending tasks, and
     * removeAllCallbacks then drops whatever is still queued. Effect processors, watermarkers and
     * audio modules are released first, then every stream is closed, then the factory is disposed,
     * and the thread is quit last.
     */
    public void dispose() {
        peerConnectionThread.postAtFrontOfQueue(() -> {
            peerConnectionThread.removeAllCallbacks();
            for (EffectProcessor helper : mEffectRenderHelper) {
                helper.release();
            }
            mEffectRenderHelper.clear();
            mWaterMarkerList.clear();
            for (AudioDeviceModule module : adms) {
                module.release();
            }

            adms.clear();
            closeInternal();
            releasePeerConnectionFactory();
            audioVolumeCallback = null;
            peerConnectionThread.quitRunnableThread();
        });
    }

    /**
     * The tracer stopped here is the one enabled by setEnableInternalTracer(true) in the
     * constructor. The factory is disposed before the tracer is shut down.
     */
    private void releasePeerConnectionFactory() {
        HiCloudLog.d(TAG, "PeerConnectionFactory dispose");
        factory.dispose();
        HiCloudLog.d(TAG, "PeerConnectionFactory dispose done.");

        org.webrtc.PeerConnectionFactory.stopInternalTracingCapture();
        org.webrtc.PeerConnectionFactory.shutdownInternalTracer();
        HiCloudLog.d(TAG, "Close PeerConnectionFactory done.");

    }

    /**
     * Elements are compared position by position, so order matters: [A, B] and [B, A] are unequal.
     * Lists of different sizes are unequal, and a null entry matches only a null at the same
     * position.
     */
    private boolean iceServerEqual(List<PeerConnection.IceServer> src, List<PeerConnection.IceServer> dst) {
        if (src.size() != dst.size()) {
            return false;
        }

        for (int i = 0; i < src.size(); i++) {
            PeerConnection.IceServer s = src.get(i);
            PeerConnection.IceServer d = dst.get(i);
            if (s == null && d == null) {
                continue;
            } else if (s == null || d == null) {
                return false;
            } else {
                if (!s.equals(d)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A differing list is only logged, and only when a non-empty list was already set. The new
     * list always replaces the old one, and existing peer connections keep their configuration.
     */
    public void setIceServers(@NonNull List<PeerConnection.IceServer> iceServers) {
        if (!this.iceServers.isEmpty() && !iceServerEqual(this.iceServers, iceServers)) {
            HiCloudLog.w(TAG, "iceServers changed");
        }

        this.iceServers = iceServers;
    }

    /**
     * An unknown stream id is ignored without any log or callback. The same holds for the other
     * per-id methods that follow this pattern.
     */
    public void setRemoteDescription(String streamId, String sdpDescription) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setRemoteDescription(new StreamSdpObserver(stream, true), sdpDescription);
            }
        });
    }

    public void startRecorder(String streamId, String path, int quality) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.startRecorder(path, quality);
            }
        });
    }

    public void stopRecorder(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.stopRecorder();
            }
        });
    }

    /**
     * Both kinds of stream are closed. Only remote streams leave the list, so
     * findOrCreateLocalStream can later reuse the closed local stream object.
     */
    public void closeStream(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.close();

                if (!stream.isLocalStream()) {
                    mStreamList.remove(stream);
                }
            }
        });
    }

    /**
     * This releases only the peer connection. The stream stays in the list with its other state.
     */
    public void closePeerConnection(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.releasePeerConnection();
            }
        });
    }

    /**
     * Runs on peerConnectionThread. Module index 0 is the main module and index 1 the sub module,
     * and either may be null after dispose has cleared adms. Only the changed trial flag is set,
     * so prepareTrials reads the other three from configuration. For example, m_ffec = true leads
     * to prepareTrials(true, null, null, null).
     */
    private void setParameters(String key, Object value) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudConfiguration.sharedInstance();
            HiCloudAudioDeviceModule adm = getAdmByIndex(0);
            HiCloudAudioDeviceModule sub = getAdmByIndex(1);
            boolean updateTrial = false;
            Boolean _flexFec = null;
            Boolean _agc = null;
            Boolean _aec2 = null;
            Boolean _bwe = null;
            switch (key) {
                case "a_rsr":
                    if (adm != null) {
                        adm.setInputSampleRate((Integer) value);
                    }
                    break;
                case "a_rcs":
                    if (adm != null) {
                        adm.setInputStereo((Boolean) value);
                    }
                    break;
                case "a_sub_rsr":
                    if (sub != null) {
                        sub.setInputSampleRate((Integer) value);
                    }
                    break;
                case "a_sub_rcs":
                    if (sub != null) {
                        sub.setInputStereo((Boolean) value);
                    }
                    break;
                case "a_pl":
                    if (adm != null) {
                        adm.setOutputLatency((int) value);
                    }
                    break;
                case "a_sub_pl":
                    if (sub != null) {
                        sub.setOutputLatency((int) value);
                    }
                    break;
                case "a_cbb":
                    if (adm != null) {
                        adm.setCaptureToBuffer((boolean) value);
                    }
                    break;
                case "a_rs":
                    if (adm != null) {
                        adm.setAudioSource((int) value);
                    }
                    break;
                case "a_pst":
                    if (adm != null) {
                        adm.setAudioOutputStreamType((int) value);
                    }
                    break;
                // The camera encodings go to the main local stream, and the screen encodings to
                // the sub stream, if that stream exists.
                case "v_cep": {
                    HiCloudLog.d(TAG, "camera encodings:" + Arrays.toString((int[]) value));
                    LocalStream stream = findLocalStream(true);
                    if (stream != null) {
                        stream.setVideoEncodeParameters(HiCloudConfiguration.parseVideoEncodingLayerParameter((int[]) value));
                    }
                    break;
                }
                case "v_sep": {
                    HiCloudLog.d(TAG, "screen encodings:" + Arrays.toString((int[]) value));
                    LocalStream stream = findLocalStream(false);
                    if (stream != null) {
                        stream.setVideoEncodeParameters(HiCloudConfiguration.parseVideoEncodingLayerParameter((int[]) value));
                    }
                    break;
                }
                case "m_ffec":
                    _flexFec = (Boolean) value;
                    updateTrial = true;
                    break;
                case "m_bwe":
                    _bwe = (Boolean) value;
                    updateTrial = true;
                    break;
                case "a_agc":
                    _agc = (Boolean) value;
                    updateTrial = true;
                    break;
                // _aec2 is recorded, but updateTrial stays false. By itself this key does not
                // rebuild the field trials, and its configured value is picked up the next time
                // another trial key changes.
                case "a_aec2":
                    _aec2 = (Boolean) value;
                    break;
                case "v_hw_eim":
                    // When the value is false, the hardware encoder factory gets a null EGL
                    // context instead of the shared root context.
                    this.encoderFactory.setHardwareEncoderFactory(new HardwareVideoEncoderFactory((boolean) value ? SharedRuntime.sharedInstance().getRootEglBase().getEglBaseContext() : null, true, true));
                    break;
                case "v_hwd":
                    // Mode 2 installs a hardware decoder factory with no EGL context, and mode 1
                    // one with the shared root EGL context. Any other value, including 0, removes
                    // the hardware decoder factory.
                    int decodeMode = (int) value;
                    if (decodeMode == 2) {
                        decoderFactory.setHardwareVideoDecoderFactory(new HardwareVideoDecoderFactory(null));
                    } else if (decodeMode == 1) {
                        decoderFactory.setHardwareVideoDecoderFactory(new HardwareVideoDecoderFactory(SharedRuntime.sharedInstance().getRootEglBase().getEglBaseContext()));
                    } else {
                        decoderFactory.setHardwareVideoDecoderFactory(null);
                    }
                    break;
                case "v_x264":
                    H264Utils.enableRtcUseX264((boolean) value);
                    break;
                case "a_mm":
                    factory.musicModeEnable((boolean) value);
                    break;
                case "a_aec_l": {
                    int aecLevel = (int) value;
                    HiCloudLog.d(TAG, "setAecLevel:" + aecLevel);
                    // The numeric option id comes from RtcAudioOption, for example 100 for the AEC
                    // level.
                    factory.setRtcAudioOption(RtcAudioOption.kRtcAudioOptionAecLevel.getValue(), aecLevel);
                    break;
                }
                // Nothing is applied at runtime. createAudioSource reads a_el only when the next
                // main-stream audio source is built.
                case "a_el":
                    break;
                case "a_recv_agc": {
                    // The boolean is passed as the integer option value: true becomes 1 and false
                    // becomes 0.
                    factory.setRtcAudioOption(RtcAudioOption.kRtcAudioOptionRecvAgcEnable.getValue(), ((boolean)value) ? 1 : 0);
                    break;
                }
                case "a_ai_ns": {
                    HiCloudLog.d(TAG, "setAiNsEnable:" + value);
                    factory.setRtcAudioOption(RtcAudioOption.kRtcAudioOptionAiNsEnable.getValue(), ((boolean)value) ? 1 : 0);
                    break;
                }

                default:
                    break;
            }

            if (updateTrial) {
                // The whole trial string is rebuilt, including the fixed VP8, SPS/PPS and RTCP
                // interval entries, and it replaces the process-wide field trials.
                org.webrtc.PeerConnectionFactory.initializeFieldTrials(prepareTrials(_flexFec, _agc, _aec2, _bwe));
            }
        });
    }

    /**
     * Closes and drops every stream and clears the ICE server list. Unlike dispose, it keeps the
     * factory, the audio modules and the thread alive.
     */
    public void close() {
        peerConnectionThread.postRunnable(this::closeInternal);
    }

    /**
     * Creates the local stream for the given flag if it does not exist yet. The main stream uses
     * watermark and effect index 0, and the sub stream uses index 1. The processors are bound with
     * clearOld false before preview starts, so a processor that is not active is not removed here.
     * The bind helpers return early for the sub stream.
     */
    public void startLocalPreview(HiCloudCapture capture, HiCloudVideoView renderer, BaseStreamEvents streamEvents,
                                  String streamId, boolean isMainStream) {
        HiCloudLog.d(TAG, "startLocalPreview isMain:" + isMainStream);
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findOrCreateLocalStream(isMainStream, streamId);
            stream.setEvents(streamEvents);
            HiCloudWaterMarker watermark = findWaterMarkByIndex(isMainStream ? 0 : 1);
            EffectProcessor helper = findEffectRenderHelper(isMainStream ? 0 : 1);
            bindMattingProcessor(stream, helper, false);
            bindWaterMarker(stream, watermark, false);
            stream.startLocalPreview(capture, renderer);
        });
    }

    /**
     * Runs on the caller's thread. The main stream reads v_ccp and the other stream reads v_scp.
     * If the string is missing or parses to null, the fallback is 1280x720 at 15 fps for the main
     * stream and 1920x1080 at 15 fps otherwise.
     */
    public VideoSpatialParameter getVideoCaptureParameter(boolean mainStream) {
        HiCloudConfiguration conf = HiCloudConfiguration.sharedInstance();
        String encodingString = conf.getStringParameter(mainStream ? "v_ccp" : "v_scp");
        VideoSpatialParameter videoEncodingParameters = encodingString == null ? null : HiCloudConfiguration.parseCaptureParameter(encodingString);
        if (videoEncodingParameters == null) {
            videoEncodingParameters = new VideoSpatialParameter();
            if (mainStream) {
                videoEncodingParameters.width = 1280;
                videoEncodingParameters.height = 720;
                videoEncodingParameters.fps = 15;
            } else {
                videoEncodingParameters.width = 1920;
                videoEncodingParameters.height = 1080;
                videoEncodingParameters.fps = 15;
            }
        }

        return videoEncodingParameters;
    }

    /**
     * Runs on the caller's thread. Each parsed layer's fps is overwritten with the capture fps.
     * For example, a layer set to 30 fps with capture at 15 fps is returned as 15 fps.
     */
    public List<VideoEncodingParameter> getVideoEncodingLayerParameter(boolean mainStream) {
        HiCloudLog.d(TAG, "getVideoEncodingLayerParameter:" + mainStream);
        HiCloudConfiguration conf = HiCloudConfiguration.sharedInstance();
        int[] encoding = conf.getIntegerArrayParameter(mainStream ? "v_cep" : "v_sep");
        List<VideoEncodingParameter> videoEncodingParameterList = HiCloudConfiguration.parseVideoEncodingLayerParameter(encoding);
        VideoSpatialParameter captureParameter = getVideoCaptureParameter(mainStream);
        for (VideoEncodingParameter encodingParameter : videoEncodingParameterList) {
            if (encodingParameter.videoParameter.fps != captureParameter.fps) {
                // Align the encoding fps with the capture fps.
                HiCloudLog.w(TAG, "encoding fps:" + encodingParameter.videoParameter.fps + " -> " + captureParameter.fps);
                encodingParameter.videoParameter.fps = captureParameter.fps;
            }
        }

        return videoEncodingParameterList;
    }

    /**
     * Newly created local and remote streams receive these codec names from a_pc and v_pc through
     * setParameters.
     */
    private String getCodecType(boolean isAudio) {
        HiCloudConfiguration conf = HiCloudConfiguration.sharedInstance();
        return conf.getStringParameter(isAudio ? "a_pc" : "v_pc");
    }

    public void setLocalViewMode(boolean isMainStream, HiCloudRTCBase.VideoFillMode mode) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(isMainStream);
            if (stream != null) {
                stream.setViewMode(mode);
            }
        });
    }

    public void setViewMode(String streamId, HiCloudRTCBase.VideoFillMode mode) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setViewMode(mode);
            }
        });
    }

    public void setLocalViewMirror(boolean isMainStream, boolean isMirror) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(isMainStream);
            if (stream != null) {
                stream.setViewMirror(isMirror);
            }
        });
    }

    public void setViewMirror(String streamId, boolean isMirror) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setViewMirror(isMirror);
            }
        });
    }

    /**
     * This only stops the preview. stopLocalVideoCapture below releases the capture itself.
     */
    public void stopLocalPreview(boolean isMainStream) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(isMainStream);
            if (stream != null) {
                stream.stopLocalPreview();
            }
        });
    }

    public void stopLocalVideoCapture(boolean isMainStream) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(isMainStream);
            if (stream != null) {
                stream.releaseVideoCapture();
            }
        });
    }

    /**
     * Creates the remote stream for this id if it is missing. isMainStream only matters when the
     * stream is created.
     */
    public void startRemotePreview(boolean isMainStream, String streamId, HiCloudVideoView renderer) {
        peerConnectionThread.postRunnable(() -> {
            RemoteStream stream = findOrCreateRemoteStream(isMainStream, streamId);
            stream.startRemoteVideo(renderer);
        });
    }

    public void stopRemotePreview(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream instanceof RemoteStream) {
                ((RemoteStream) stream).stopRemoteVideo();
            }
        });
    }

    public void muteRemoteVideo(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setVideoEnabled(!mute);
            }
        });
    }

    /**
     * Starting creates the local stream if needed. Stopping only looks the stream up by flag, so
     * stopping a stream that was never created does nothing.
     */
    public void startLocalAudio(boolean start, HiCloudCapture capture, boolean isMainStream, String streamId) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = null;
            if (start) {
                stream = findOrCreateLocalStream(isMainStream, streamId);
            } else {
                stream = findLocalStream(isMainStream);
            }
            if (stream != null) {
                if (start) {
                    stream.startLocalAudio(capture);
                } else {
                    stream.stopLocalAudio();
                }
            }
        });
    }

    /**
     * Applies to local and remote streams alike, unlike muteLocalVideo and muteRemoteVideo.
     */
    public void muteVideoPreview(String streamId, boolean muted) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream == null) {
                return;
            }

            stream.muteVideoPreview(muted);
        });
    }

    public void muteLocalVideo(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream instanceof LocalStream) {
                ((LocalStream) stream).muteLocalVideo(mute);
            }
        });
    }

    /**
     * The lookup is by id and considers local streams only.
     */
    public void setMaxEncodedLayer(String streamId, int maxLayer) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(streamId);
            if (stream == null) {
                HiCloudLog.d(TAG, "setMaxEncodedLayer not find stream");
                return;
            }

            stream.setMaxEncodedLayer(maxLayer);
        });
    }

    public void muteLocalAudio(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream instanceof LocalStream) {
                ((LocalStream) stream).setAudioEnabled(!mute);
            }
        });
    }

    /**
     * The frame lambda is passed only if audioFrameCallback is set when this task runs. A callback
     * registered later does not receive this stream's frames until startRemoteAudio is called
     * again. The lambda reads the field again for every frame, so clearing the callback stops
     * delivery at once.
     */
    public void startRemoteAudio(String userId, boolean isMainStream, String streamId) {
        peerConnectionThread.postRunnable(() -> {
            RemoteStream stream = findOrCreateRemoteStream(isMainStream, streamId);

            stream.startRemoteAudio(audioFrameCallback == null ? null : (buffer, bitsPerSample, sampleRate, channels) -> {
                HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback callback = audioFrameCallback;
                if (callback != null) {
                    // The callback receives its own copy of the PCM bytes, not the buffer array
                    // passed in.
                    byte[] data = new byte[buffer.length];
                    System.arraycopy(buffer, 0, data, 0, buffer.length);
                    HiCloudRTCBase.AudioFrame audioFrame = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, data, sampleRate, channels, bitsPerSample, 0);
                    callback.onPlayRemoteAudioFrame(audioFrame, isMainStream, userId);
                }
            });
        });
    }

    public void stopRemoteAudio(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream instanceof RemoteStream) {
                ((RemoteStream) stream).stopRemoteAudio();
            }
        });
    }

    /**
     * A missing stream and a local stream both lead to the error log, and no mute is applied.
     */
    public void muteRemoteAudio(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream instanceof RemoteStream) {
                stream.setAudioEnabled(!mute);
            } else {
                HiCloudLog.e(TAG, "muteRemoteAudio:wrong stream type");
            }
        });
    }

    /**
     * Only the main local stream ever gets a processor. An enabled processor is attached. A
     * disabled one is removed only when clearOld is true, and a null processor with clearOld true
     * is passed to removeWorkingProcessor as null.
     */
    private void bindMattingProcessor(LocalStream localStream, EffectProcessor processor, boolean clearOld) {
        if (localStream == null || !localStream.isMainStream()) {
            return;
        }

        if (processor != null && processor.isEnabled()) {
            localStream.setWorkingProcessor(processor);
        } else if (clearOld) {
            localStream.removeWorkingProcessor(processor);
        }
    }

    /**
     * A watermarker counts as active once it holds a bitmap. Without one, it is detached only when
     * clearOld is true.
     */
    private void bindWaterMarker(LocalStream localStream, HiCloudWaterMarker waterMarker, boolean clearOld) {
        if (localStream == null || !localStream.isMainStream()) {
            return;
        }

        if (waterMarker != null && waterMarker.getWaterMark() != null) {
            localStream.setWorkingProcessor(waterMarker);
        } else if (clearOld) {
            localStream.removeWorkingProcessor(waterMarker);
        }

    }

    /**
     * Index 0 is the main stream. Index 1 finds no processor, and the bind helper returns early
     * for the sub stream in any case.
     */
    public void setPortraitMattingEnable(boolean isEnable) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < 2; i++) {
                LocalStream localStream = findLocalStream(i == 0);
                EffectProcessor processor = findEffectRenderHelper(i);
                if (processor != null) {
                    processor.setPortraitMattingOn(isEnable);
                }

                bindMattingProcessor(localStream, processor, true);
            }
        });
    }

    /**
     * Because only one processor exists, face detection changes only on the main stream's
     * processor.
     */
    public void setFaceDetectEnable(boolean isEnable) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < 2; i++) {
                EffectProcessor processor = findEffectRenderHelper(i);
                if (processor != null) {
                    processor.setFaceDetectEnable(isEnable);
                }
            }
        });
    }

    /**
     * Only processor 0, the main stream's, gets the face callback and its interval.
     */
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback cb, int interval) {
        peerConnectionThread.postRunnable(() -> {
            EffectProcessor processor = findEffectRenderHelper(0);
            if (processor != null) {
                processor.setPortraitFaceCallback(cb, interval);
            }
        });
    }

    /**
     * After the background is set, the main stream is bound again so that the processor is
     * attached if it is enabled and removed if it is not.
     */
    public void setVirtualBackground(Bitmap bitmap) {
        peerConnectionThread.postRunnable(() -> {
            EffectProcessor processor = findEffectRenderHelper(0);
            if (processor != null) {
                processor.setVirtualBackground(bitmap);
            }

            bindMattingProcessor(findLocalStream(true), processor, true);
        });
    }

    public void setBeautyEffect(HiCloudRTCBase.VideoEffectType type, HiCloudRTCBase.VideoEffectStatus status, float value) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < 2; i++) {
                EffectProcessor processor = findEffectRenderHelper(i);
                if (processor != null) {
                    processor.setFaceBeauty(type, status, value);
                }

                bindMattingProcessor(findLocalStream(i == 0), processor, true);
            }
        });
    }

    public void setEffectModuleStatus(EffectCallback cb) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < 2; i++) {
                EffectProcessor processor = findEffectRenderHelper(i);
                if (processor != null) {
                    processor.setEffectCallback(cb);
                }
            }
        });
    }

    /**
     * Index 0 targets the main stream and index 1 the sub stream. An index of 2 or more finds no
     * watermarker and does nothing. For the sub stream the bitmap is stored but not bound, because
     * bindWaterMarker skips non-main streams.
     */
    public void setWaterMark(int index, Bitmap bitmap, double offsetPercentX, double offsetPercentY) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudWaterMarker waterMarker = findWaterMarkByIndex(index);
            if (waterMarker != null) {
                waterMarker.setWaterMark(bitmap, offsetPercentX, offsetPercentY);
                LocalStream localStream = findLocalStream(index == 0);
                bindWaterMarker(localStream, waterMarker, true);
            }
        });
    }

    public void setEffectLicensePath(String path) {
        peerConnectionThread.postRunnable(() -> {
            for (int i = 0; i < 2; i++) {
                EffectProcessor processor = findEffectRenderHelper(i);
                if (processor != null) {
                    processor.setLicensePath(path);
                }
            }
        });
    }

    public void enableCustomVideoEncoder(boolean isMainStream, boolean hasInternalSource, HiCloudRTCBase.ExternalEncoderHandler[] encoders) {
        peerConnectionThread.postRunnable(() -> {
            encoderFactory.addExternalEncoder(isMainStream, hasInternalSource, encoders);
        });
    }

    public void disableCustomVideoEncoder(boolean isMainStream) {
        peerConnectionThread.postRunnable(() -> {
            encoderFactory.removeExternalEncoders(isMainStream);
        });
    }

    /**
     * Removes the external encoders for both streams, unlike the overload that takes a flag.
     */
    public void disableCustomVideoEncoder() {
        peerConnectionThread.postRunnable(encoderFactory::removeExternalEncoders);
    }

    /**
     * Enabling calls enableCustomAudioInput(false). enableCustomAudioNative passes true for the
     * same method.
     */
    public void enableCustomAudioCapture(boolean enable, boolean isSub) {
        peerConnectionThread.postRunnable(() -> {
            int admType = isSub ? 1 : 0;
            HiCloudLog.d(TAG, "enableCustomAudioCapture is sub:" + isSub);
            HiCloudAudioDeviceModule adm = getAdmByIndex(admType);
            enableCustomAudioSource(adm, enable);
        });
    }

    /**
     * Always uses the sub module at index 1. Unlike the other module calls, this one has no null
     * check.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void enablePlaybackAudioCapture(HiCloudMediaProjectionManager manager) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "enablePlaybackAudioCapture");
            HiCloudAudioDeviceModule adm = getAdmByIndex(1);
            adm.setMediaProjection(manager);
        });
    }

    /**
     * Blocks the caller for up to 500 ms while the lookup runs on peerConnectionThread. On a
     * timeout or an interrupt the method returns whatever customized holds, false if the task has
     * not run. It must not be called from peerConnectionThread itself: the posted lookup could not
     * run before the wait ends.
     */
    public boolean isCustomizedAudioSource(boolean isMainStream) {
        HiCloudLog.d(TAG, "isCustomizedAudioSource:" + isMainStream);
        CountDownLatch latch = new CountDownLatch(1);
        class CustomizedSourceLookup implements Runnable {
            boolean customized = false;

            @Override
            public void run() {
                int admType = isMainStream ? 0 : 1;
                HiCloudAudioDeviceModule adm = getAdmByIndex(admType);
                if (adm != null) {
                    customized = adm.isCustomAudioInput();
                }
                latch.countDown();
            }

            public boolean isCustomized() {
                HiCloudLog.d(TAG, "customized audio source:" + customized);
                return customized;
            }
        }

        CustomizedSourceLookup lookup = new CustomizedSourceLookup();
        peerConnectionThread.postRunnable(lookup);
        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
        }

        return lookup.isCustomized();
    }

    public void sendCustomAudioData(HiCloudRTCBase.AudioFrame audioFrame, boolean isSub) {
        peerConnectionThread.postRunnable(() -> {
            int admType = isSub ? 1 : 0;
            HiCloudAudioDeviceModule adm = getAdmByIndex(admType);
            sendCustomAudioData(adm, audioFrame);
        });
    }

    public void enableCustomAudioNative(boolean enableMic, boolean enableSpeaker, NativeHandlerListener listener, boolean isSub) {
        peerConnectionThread.postRunnable(() -> {
            int admType = isSub ? 1 : 0;
            HiCloudAudioDeviceModule adm = getAdmByIndex(admType);
            enableCustomAudioNative(adm, enableMic, enableSpeaker, listener);
        });
    }

    /**
     * The stream produces the report and delivers it through cb. Nothing is returned here.
     */
    public void getStats(String streamId, HiCloudRTCStatsReport cb) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.getStatistics(cb);
            }
        });
    }

    public void getSimpleAudioStats(String streamId, HiCloudRTCStatsReport callback) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.getSimpleAudioStats(callback);
            }
        });
    }

    /**
     * Runs on peerConnectionThread. Local streams are closed here as well and, unlike in
     * closeStream, they are dropped from the list.
     */
    private void closeInternal() {
        HiCloudLog.d(TAG, "Closing all stream.");
        for (BaseStream stream : mStreamList) {
            stream.close();
        }

        mStreamList.clear();
        iceServers.clear();
        HiCloudLog.d(TAG, "Close all stream done.");
    }

    /**
     * Returns the first local stream whose main/sub flag matches, or null if there is none.
     */
    @Nullable
    private LocalStream findLocalStream(boolean isMainStream) {
        LocalStream localStream = null;
        for (BaseStream stream : mStreamList) {
            if (stream.isLocalStream() && stream.isMainStream() == isMainStream) {
                localStream = (LocalStream) stream;
                break;
            }
        }

        return localStream;
    }

    /**
     * TextUtils.equals treats two null ids as equal, so a null streamId matches a local stream
     * whose id is null.
     */
    @Nullable
    private LocalStream findLocalStream(String streamId) {
        LocalStream localStream = null;
        for (BaseStream stream : mStreamList) {
            if (stream.isLocalStream() && TextUtils.equals(streamId, stream.getStreamId())) {
                localStream = (LocalStream) stream;
                break;
            }
        }

        return localStream;
    }

    /**
     * Matches by flag only. If a local stream already exists for this flag, pcStreamId is ignored
     * and the stream keeps its original id. A new stream receives the configured audio and video
     * codec names before it is added.
     */
    @NonNull
    private LocalStream findOrCreateLocalStream(boolean isMainStream, String pcStreamId) {
        LocalStream localStream = null;
        for (BaseStream stream : mStreamList) {
            if (stream.isLocalStream() && stream.isMainStream() == isMainStream) {
                localStream = (LocalStream) stream;
                break;
            }
        }

        if (localStream == null) {
            localStream = new LocalStream(peerConnectionThread, this, isMainStream, pcStreamId);
            localStream.setParameters(getCodecType(true), getCodecType(false));
            mStreamList.add(localStream);
            HiCloudLog.d(TAG, "create a new LocalStream");
        }

        return localStream;
    }

    /**
     * Remote streams are matched by id, and isMainStream is used only when a new stream is
     * created.
     */
    @NonNull
    private RemoteStream findOrCreateRemoteStream(boolean isMainStream, String streamId) {
        RemoteStream remoteStream = null;
        for (BaseStream stream : mStreamList) {
            if (TextUtils.equals(stream.getStreamId(), streamId) && !stream.isLocalStream()) {
                remoteStream = (RemoteStream) stream;
                break;
            }
        }

        if (remoteStream == null) {
            remoteStream = new RemoteStream(peerConnectionThread, this, isMainStream, streamId);
            remoteStream.setParameters(getCodecType(true), getCodecType(false));
            mStreamList.add(remoteStream);
        }

        return remoteStream;
    }

    /**
     * Local and remote streams are both searched. If two share an id, the one added first is
     * returned.
     */
    @Nullable
    private BaseStream findStreamByStreamId(String streamId) {
        BaseStream findStream = null;
        for (BaseStream stream : mStreamList) {
            if (TextUtils.equals(stream.getStreamId(), streamId)) {
                findStream = stream;
                break;
            }
        }

        return findStream;
    }

    /**
     * Only the upper bound is checked. A negative index reaches List.get and throws
     * IndexOutOfBoundsException.
     */
    @Nullable
    private HiCloudWaterMarker findWaterMarkByIndex(int index) {
        HiCloudWaterMarker hiCloudWaterMarker = null;
        if (index < mWaterMarkerList.size()) {
            hiCloudWaterMarker = mWaterMarkerList.get(index);
        }

        return hiCloudWaterMarker;
    }

    @Nullable
    private EffectProcessor findEffectRenderHelper(int index) {
        EffectProcessor processor = null;
        if (index < mEffectRenderHelper.size()) {
            processor = mEffectRenderHelper.get(index);
        }

        return processor;
    }

    /**
     * Any null flag is read from configuration. The VP8 and SPS/PPS trials always come first, then
     * the optional trials in a fixed order, then the RTCP interval. For example, flexFec true, agc
     * false, aec2 false and bwe false give the VP8, SPS/PPS, FlexFEC, resampling and RTCP entries,
     * in that order.
     */
    private String prepareTrials(Boolean _flexFec, Boolean _agc, Boolean _aec2, Boolean _bwe) {
        HiCloudConfiguration conf = HiCloudConfiguration.sharedInstance();
        if (_flexFec == null) {
            _flexFec = conf.getBooleanParameter("m_ffec");
        }
        if (_agc == null) {
            _agc = conf.getBooleanParameter("a_agc");
        }
        if (_aec2 == null) {
            _aec2 = conf.getBooleanParameter("a_aec2");
        }
        if (_bwe == null) {
            _bwe = conf.getBooleanParameter("m_bwe");
        }
        String fieldTrials = "";
        fieldTrials += VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL;
        fieldTrials += ENABLESPSPPSIDR;

        if (_flexFec) {
            fieldTrials += VIDEO_FLEXFEC_FIELDTRIAL;
            HiCloudLog.d(TAG, "Enable FlexFEC field trial.");
        }
        if (!_agc) {
            fieldTrials += DISABLE_WEBRTC_AGC_FIELDTRIAL;
            HiCloudLog.d(TAG, "Disable WebRTC AGC field trial.");
        }

        if (_aec2) {
            fieldTrials += ENABLEAEC2;
            HiCloudLog.d(TAG, "Enable AEC2 field trial.");
        }

        if (_bwe) {
            fieldTrials += ENABLEBweTeCapExperiment;
            HiCloudLog.d(TAG, "Enable BweTeCap field trial.");
        }

        // Set audio and video RTCP report intervals.
        final int audio_report_interval_ms = 60000;
        final int video_report_interval_ms = 60000;

        // With both intervals at 60000, this produces
        // "WebRTC-RtcpMuteInterval/audio:60000,video:60000/". Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        final String rtcp_config = String.format(Locale.ENGLISH,
                RTCP_MUTE_REPORT_INTERVAL_EXPERIMENT,
                audio_report_interval_ms,
                video_report_interval_ms);

        fieldTrials += rtcp_config;

        return fieldTrials;
    }

    /**
     * The stored module is cast to HiCloudAudioDeviceModule. Returns null once the index reaches
     * the list size, which holds for every index after dispose clears adms.
     */
    private HiCloudAudioDeviceModule getAdmByIndex(int index) {
        if (adms.size() > index) {
            return (HiCloudAudioDeviceModule) adms.get(index);
        }

        return null;
    }

    public HiCloudAudioDeviceModule getDefaultAdm() {
        return getAdmByIndex(0);
    }

    private void enableCustomAudioSource(HiCloudAudioDeviceModule adm, boolean enable) {
        HiCloudLog.d(TAG, "enableCustomAudioSource:" + adm + ",enable:" + enable);
        if (adm != null) {
            if (enable) {
                adm.enableCustomAudioInput(false);
            } else {
                adm.disableCustomAudioInput();
            }
        }
    }

    private void sendCustomAudioData(HiCloudAudioDeviceModule adm, HiCloudRTCBase.AudioFrame audioFrame) {
        if (adm != null) {
            adm.sendCustomAudioData(audioFrame);
        }
    }

    /**
     * Capture and playback are switched on or off independently, with true passed to the enable
     * calls. The listener is set only when at least one direction is enabled, so disabling both
     * leaves the previous listener in place.
     */
    private void enableCustomAudioNative(HiCloudAudioDeviceModule adm, boolean enableMic, boolean enableSpeaker, NativeHandlerListener listener) {
        HiCloudLog.d(TAG, "enableCustomAudioNative:" + adm + ",enableCapture:" + enableMic + ",enablePlayback:" + enableSpeaker);
        if (adm != null) {
            if (enableMic) {
                adm.enableCustomAudioInput(true);
            } else {
                adm.disableCustomAudioInput();
            }

            if (enableSpeaker) {
                adm.enableCustomAudioOutput(true);
            } else {
                adm.disableCustomAudioOutput();
            }

            if (enableMic || enableSpeaker) {
                adm.setNativeHandlerListener(listener);
            }
        }
    }

    /**
     * The numbers are the option ids passed to the native factory's setRtcAudioOption.
     */
    private enum RtcAudioOption {
        kRtcAudioOptionAecLevel(100),
        kRtcAudioOptionNsLevel(101),
        kRtcAudioOptionRecvAgcEnable(102),
        kRtcAudioOptionAiNsEnable(103);

        private final int value;

        RtcAudioOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Creates two modules in order: index 0 is flagged as the main stream and index 1 as the sub
     * stream. Each one asks for hardware echo cancellation and noise suppression, reports samples
     * to this object and shares the given error and state callbacks. releaseRef is called right
     * after the module is stored in adms, and dispose later calls release on each stored module.
     */
    private void createAudioDeviceModule(AudioRecordErrorCallback audioRecordErrorCallback,
                                         AudioTrackErrorCallback audioTrackErrorCallback,
                                         AudioRecordStateCallback audioRecordStateCallback,
                                         AudioTrackStateCallback audioTrackStateCallback) {
        HiCloudLog.d(TAG, "createAudioDeviceModule");
        for (int i = 0; i < ADM_SUPPORT_MAX; i++) {
            boolean isMainStream = (i == 0);
            AudioDeviceModuleBuilder admBuilder = AudioDeviceModuleBuilder.builder()
                    .setSamplesReadyCallback(this)
                    .setUseHardwareAcousticEchoCanceler(true)
                    .setUseHardwareNoiseSuppressor(true)
                    .setIsMainStream(isMainStream)
                    .setAudioRecordErrorCallback(audioRecordErrorCallback)
                    .setAudioRecordStateCallback(audioRecordStateCallback)
                    .setAudioTrackErrorCallback(audioTrackErrorCallback)
                    .setAudioTrackStateCallback(audioTrackStateCallback);
            HiCloudAudioDeviceModule adm = admBuilder.createAudioDeviceModule();
            this.adms.add(adm);
            adm.releaseRef();
        }
    }

    /**
     * These two callbacks are not posted to peerConnectionThread. They run on whatever thread the
     * module calls them from and pass the isSub flag straight through.
     */
    @Override
    public void onWebRtcAudioRecordSamplesReady(AudioSamples audioSamples, boolean isSub) {
        onAudioFrame(audioSamples, isSub);
    }

    @Override
    public void onNotifyLocalAudioVolume(AudioSamples samples, boolean isSub) {
        onNotifyAudioVolume(samples, isSub);
    }

    /**
     * The stream must have its events and a peer connection before createOffer runs, so the three
     * calls keep this order within one task.
     */
    public void createPeerConnection(String streamId, boolean isMainStream, boolean isLocal,
                                     BaseStreamEvents streamEvents) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = null;
            if (isLocal) {
                stream = findOrCreateLocalStream(isMainStream, streamId);
            } else {
                stream = findOrCreateRemoteStream(isMainStream, streamId);
            }
            stream.setEvents(streamEvents);
            stream.createPeerConnection();
            stream.createOffer();
        });
    }

    /**
     * ICE servers are taken from the current list at call time. audioDeviceModuleIndex picks
     * module 0 for the main stream and 1 for the sub stream. m_spi and m_ssci are read as nullable
     * integers for the keepalive and strong-connectivity check intervals.
     */
    @Override
    public PeerConnection createPeerConnection(PeerConnection.Observer observer, boolean isMainStream) {
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.disableIpv6 = false;
        rtcConfig.disableIPv6OnWifi = false;
        rtcConfig.pruneTurnPorts = true;
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.enableDtlsSrtp = true;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
        rtcConfig.enableCpuOveruseDetection = false;
        rtcConfig.audioJitterBufferMaxPackets = 200;
        rtcConfig.audioDeviceModuleIndex = isMainStream ? 0 : 1;
        rtcConfig.pingCallback = (type, connection) -> {
            HiCloudLog.d(TAG, "type:" + type + ",connection:" + connection);
        };

        HiCloudConfiguration conf = HiCloudConfiguration.sharedInstance();
        rtcConfig.stunCandidateKeepaliveIntervalMs = conf.getNullableIntegerParameter("m_spi");
        rtcConfig.iceCheckIntervalStrongConnectivityMs = conf.getNullableIntegerParameter("m_ssci");

        return factory.createPeerConnection(rtcConfig, observer);
    }

    @Override
    public VideoSource createVideoSource(boolean isCast) {
        return factory.createVideoSource(isCast);
    }

    @Override
    public VideoTrack createVideoTrack(String streamId, VideoSource videoSource) {
        return factory.createVideoTrack(streamId, videoSource);
    }

    /**
     * The sub stream gets an empty constraint set. The main stream's constraints are read from
     * configuration on each call, so changes to a_aec, a_agc, a_ans, a_efb or a_el take effect on
     * the next source.
     */
    @Override
    public AudioSource createAudioSource(boolean isMainStream) {
        MediaConstraints audioConstraints = new MediaConstraints();
        
        if (isMainStream) {
            HiCloudAudioDeviceModule adm = getAdmByIndex(0);
            HiCloudConfiguration conf = HiCloudConfiguration.sharedInstance();
            boolean isEnableEchoCancellation = conf.getBooleanParameter("a_aec");
            boolean isEnableAutoGainControl = conf.getBooleanParameter("a_agc");
            boolean isEnableNoiseSuppression = conf.getBooleanParameter("a_ans");
            boolean isEnableEfbControl = conf.getBooleanParameter("a_efb");
            int audioEnhanceLevel = conf.getIntegerParameter("a_el");

            if (!isEnableEchoCancellation) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            } else {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
            }
            if (isEnableAutoGainControl) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "true"));
            } else {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            }
            // Software noise suppression is skipped when the hardware suppressor is in use.
            if (!isEnableNoiseSuppression || (adm != null && adm.isUseHardwareNoiseSuppressor())) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
            } else {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
            }
            
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
            if (isEnableEfbControl) {
                audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_EFB_CONTROL_CONSTRAINT, "true"));
            } else {
                audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_EFB_CONTROL_CONSTRAINT, "false"));
            }
            // The enhancement level is passed as a decimal string, for example "3" for a_el = 3.
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_ENHANCEMENT_LEVEL, String.valueOf(audioEnhanceLevel)));
        }

        return factory.createAudioSource(audioConstraints);
    }

    @Override
    public AudioTrack createAudioTrack(String streamId, AudioSource audioSource) {
        return factory.createAudioTrack(streamId, audioSource);
    }

    @Override
    public MediaStream createMediaStream(String label) {
        return factory.createLocalMediaStream(label);
    }

    /**
     * Speech data capture on the main module is turned on when a callback is set and off when it
     * is cleared. The field and the module state change together on peerConnectionThread.
     */
    public void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback cb) {
        peerConnectionThread.postRunnable(() -> {
            audioFrameCallback = cb;
            enableSpeechCapture(cb != null);
        });
    }

    private void enableSpeechCapture(boolean enable) {
        if (adms.size() > 0) {
            HiCloudAudioDeviceModule adm = getDefaultAdm();
            if (adm != null) {
                adm.enableSpeechDataCapture(enable);
            }
        }
    }

    /**
     * The whole buffer is copied from position 0, using capacity as the length. isSub is inverted
     * because the callback takes a main-stream flag, so sub-module samples arrive with false.
     */
    private void onAudioFrame(AudioSamples audioSamples, boolean isSub) {
        HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback callback = audioFrameCallback;
        if (callback != null) {
            ByteBuffer buffer = audioSamples.getData();
            int capacity = buffer.capacity();
            byte[] data = new byte[capacity];
            ((Buffer) buffer).position(0);
            buffer.get(data);
            HiCloudRTCBase.AudioFrame audioFrame = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, data, audioSamples.getSampleRate(), audioSamples.getChannelCount(), audioSamples.bytesPerSample(), 0);
            callback.onCapturedAudioFrame(audioFrame, !isSub);
        }
    }

    public interface IHiCloudRTCAudioVolumeCallback {
        /**
         * local audio volume callback
         */
        void onNotifyAudioVolume(HiCloudRTCBase.AudioFrame audioFrame, boolean isSub);
    }

    /**
     * Assigned directly on the caller's thread, not posted. The next volume notification uses the
     * new callback.
     */
    public void setAudioVolumeCallback(IHiCloudRTCAudioVolumeCallback cb) {
        this.audioVolumeCallback = cb;
    }

    /**
     * Copies the samples the same way as onAudioFrame, but passes isSub unchanged to the callback.
     */
    private void onNotifyAudioVolume(AudioSamples audioSamples, boolean isSub) {
        IHiCloudRTCAudioVolumeCallback callback = audioVolumeCallback;
        if (callback != null) {
            ByteBuffer buffer = audioSamples.getData();
            int capacity = buffer.capacity();
            byte[] data = new byte[capacity];
            ((Buffer) buffer).position(0);
            buffer.get(data);
            HiCloudRTCBase.AudioFrame audioFrame = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, data, audioSamples.getSampleRate(), audioSamples.getChannelCount(), audioSamples.bytesPerSample(), 0);
            callback.onNotifyAudioVolume(audioFrame, isSub);
        }
    }

    /**
     * Runs synchronously on the caller's thread, while resetEfbControlState is posted to
     * peerConnectionThread.
     */
    public boolean getEfbControlResult() {
        return this.factory.getEfbControlDetectResult();
    }

    public void resetEfbControlState() {
        peerConnectionThread.postRunnable(this.factory::resetEfbControlState);
    }

    /**
     * isSub false targets the main module at index 0, and true the sub module at index 1. Nothing
     * happens if the module is gone.
     */
    public void setMicMute(boolean mute, boolean isSub) {
        peerConnectionThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "setMicMute:" + mute + ",is sub:" + isSub);
            int admType = isSub ? 1 : 0;
            HiCloudAudioDeviceModule adm = getAdmByIndex(admType);
            if (adm != null) {
                adm.setMicrophoneMute(mute);
            }
        });
    }

    public void openMicrophone(boolean isSub) {
        HiCloudLog.d(TAG, "openMicrophone sub:" + isSub);
        peerConnectionThread.postRunnable(() -> {
            int admType = isSub ? 1 : 0;
            HiCloudAudioDeviceModule adm = getAdmByIndex(admType);
            if (adm != null) {
                adm.openMicrophone();
            }
        });
    }

    public void closeMicrophone(boolean isSub) {
        HiCloudLog.d(TAG, "closeMicrophone sub:" + isSub);
        peerConnectionThread.postRunnable(() -> {
            int admType = isSub ? 1 : 0;
            HiCloudAudioDeviceModule adm = getAdmByIndex(admType);
            if (adm != null) {
                adm.closeMicrophone();
            }
        });
    }
}
