package hisense.phone.monitor.configuration;

import android.media.AudioFormat;

/**
 * Microphone and AAC encoder settings: sample rate in Hz, channel count, bit rate in kbps.
 */
public final class AudioConfiguration {
    public static final int DEFAULT_FREQUENCY = 44100;
    public static final int DEFAULT_MAX_BPS = 64;
    public static final int DEFAULT_MIN_BPS = 32;
    public static final int DEFAULT_CHANNEL_COUNT = 1;
    public static final int DEFAULT_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final String DEFAULT_MIME = "audio/mp4a-latm";

    public final int minBps;
    public final int maxBps;
    public final int frequency;
    public final int encoding;
    public final int channelCount;
    public final String mime;

    private AudioConfiguration(Builder builder) {
        minBps = builder.minBps;
        maxBps = builder.maxBps;
        frequency = builder.frequency;
        encoding = builder.encoding;
        channelCount = builder.channelCount;
        mime = builder.mime;
    }

    public static AudioConfiguration createDefault() {
        return new Builder().build();
    }

    public static class Builder {
        private int minBps = DEFAULT_MIN_BPS;
        private int maxBps = DEFAULT_MAX_BPS;
        private int frequency = DEFAULT_FREQUENCY;
        private int encoding = DEFAULT_AUDIO_ENCODING;
        private int channelCount = DEFAULT_CHANNEL_COUNT;
        private String mime = DEFAULT_MIME;

        public Builder setFrequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public AudioConfiguration build() {
            return new AudioConfiguration(this);
        }
    }
}
