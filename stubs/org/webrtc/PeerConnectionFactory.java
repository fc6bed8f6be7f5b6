/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes peer connections, sources and tracks. The native engine behind it (codecs, network,
 * audio processing) is not rebuilt: connections negotiate SDP and report state, and media
 * settings are kept, but no media is carried.
 */
public class PeerConnectionFactory {
    private static final String TAG = "PeerConnectionFactory";
    private static volatile String fieldTrials = "";
    private static volatile boolean initialized;

    public static class InitializationOptions {
        final Context applicationContext;
        final String fieldTrials;
        final boolean enableInternalTracer;
        final String nativeLibraryName;
        final Loggable loggable;
        final Logging.Severity loggableSeverity;

        private InitializationOptions(Builder builder) {
            applicationContext = builder.applicationContext;
            fieldTrials = builder.fieldTrials;
            enableInternalTracer = builder.enableInternalTracer;
            nativeLibraryName = builder.nativeLibraryName;
            loggable = builder.loggable;
            loggableSeverity = builder.loggableSeverity;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;
            private String fieldTrials = "";
            private boolean enableInternalTracer;
            private String nativeLibraryName;
            private Loggable loggable;
            private Logging.Severity loggableSeverity;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                this.enableInternalTracer = enableInternalTracer;
                return this;
            }

            public Builder setNativeLibraryName(String nativeLibraryName) {
                this.nativeLibraryName = nativeLibraryName;
                return this;
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.loggableSeverity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(this);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        private Options options;
        private List<AudioDeviceModule> audioDeviceModules = new ArrayList<>();
        private VideoEncoderFactory videoEncoderFactory;
        private VideoDecoderFactory videoDecoderFactory;

        private Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        /** The customised build takes a list: one device module per audio stream. */
        public Builder setAudioDeviceModule(List<? extends AudioDeviceModule> audioDeviceModules) {
            this.audioDeviceModules = new ArrayList<>(audioDeviceModules);
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            this.videoEncoderFactory = videoEncoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            this.videoDecoderFactory = videoDecoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(this);
        }
    }

    final Options options;
    final List<AudioDeviceModule> audioDeviceModules;
    final ExecutorService signalingThread;
    private final Map<Integer, Integer> audioOptions = new HashMap<>();
    private final int[] microphoneUsers;
    private final int[] playoutUsers;
    private boolean musicMode;
    private boolean disposed;

    private PeerConnectionFactory(Builder builder) {
        options = builder.options != null ? builder.options : new Options();
        audioDeviceModules = builder.audioDeviceModules;
        microphoneUsers = new int[audioDeviceModules.size()];
        playoutUsers = new int[audioDeviceModules.size()];
        signalingThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "signaling_thread");
            t.setDaemon(true);
            return t;
        });
    }

    /** Loads the engine's native library when one is named, as the engine does, and keeps the settings. */
    public static void initialize(InitializationOptions options) {
        if (!initialized && options.nativeLibraryName != null) {
            System.loadLibrary(options.nativeLibraryName);
        }
        fieldTrials = options.fieldTrials;
        if (options.loggable != null) {
            Logging.injectLoggable(options.loggable, options.loggableSeverity);
        }
        initialized = true;
    }

    public static void initializeFieldTrials(String trials) {
        fieldTrials = trials;
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        checkNotDisposed();
        return new PeerConnection(this, rtcConfig, observer);
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        checkNotDisposed();
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        checkNotDisposed();
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        checkNotDisposed();
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        checkNotDisposed();
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        checkNotDisposed();
        return new AudioTrack(id);
    }

    /**
     * Opens or closes the microphone, or starts or stops playout, of the device module at index for
     * one connection; the module is told when its first user comes or its last one goes.
     */
    synchronized void useAudioDevice(int index, boolean input, boolean use) {
        if (index < 0 || index >= audioDeviceModules.size()) {
            return;
        }
        int[] users = input ? microphoneUsers : playoutUsers;
        AudioDeviceModule adm = audioDeviceModules.get(index);
        if (use && users[index]++ == 0) {
            if (input) {
                adm.openMicrophone();
            } else {
                adm.startPlayout();
            }
        } else if (!use && users[index] > 0 && --users[index] == 0) {
            if (input) {
                adm.closeMicrophone();
            } else {
                adm.stopPlayout();
            }
        }
    }

    /** Sets one of the customised build's audio-processing options. */
    public synchronized void setRtcAudioOption(int option, int value) {
        audioOptions.put(option, value);
    }

    public synchronized void musicModeEnable(boolean enable) {
        musicMode = enable;
    }

    /**
     * Whether the echo-feedback detector of the customised build found echo. No audio is processed
     * here, so it never does.
     */
    public boolean getEfbControlDetectResult() {
        return false;
    }

    public void resetEfbControlState() {
    }

    public void dispose() {
        disposed = true;
        signalingThread.shutdown();
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        }
    }
}
