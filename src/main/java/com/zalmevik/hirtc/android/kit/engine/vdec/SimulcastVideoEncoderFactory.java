package com.zalmevik.hirtc.android.kit.engine.vdec;

import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

import org.webrtc.VideoEncoderFactory;

import java.util.Arrays;

/**
 * The encoder factory handed to the engine. Each stream encodes with the app's external encoders
 * while some are added for it, otherwise with the hardware factory (software when none is set).
 * Index 0 holds the main stream, index 1 the sub stream.
 */
public class SimulcastVideoEncoderFactory implements VideoEncoderFactory {
    private static final String TAG = "SimulcastVideoEncoderFactory";

    @Nullable
    private volatile HardwareVideoEncoderFactory hardwareEncoderFactory;
    private final HiCloudRTCBase.ExternalEncoderHandler[][] externalEncoders = new HiCloudRTCBase.ExternalEncoderHandler[2][];
    private final boolean[] hasInternalSource = new boolean[2];

    public void setHardwareEncoderFactory(@Nullable HardwareVideoEncoderFactory factory) {
        this.hardwareEncoderFactory = factory;
    }

    public synchronized void addExternalEncoder(boolean isMainStream, boolean hasInternalSource,
                                                HiCloudRTCBase.ExternalEncoderHandler[] encoders) {
        int index = isMainStream ? 0 : 1;
        HiCloudLog.d(TAG, "addExternalEncoder main:" + isMainStream + ",internal source:" + hasInternalSource
                + ",encoders:" + (encoders != null ? encoders.length : 0));
        this.externalEncoders[index] = encoders != null ? Arrays.copyOf(encoders, encoders.length) : null;
        this.hasInternalSource[index] = hasInternalSource;
    }

    public synchronized void removeExternalEncoders(boolean isMainStream) {
        int index = isMainStream ? 0 : 1;
        externalEncoders[index] = null;
        hasInternalSource[index] = false;
    }

    public synchronized void removeExternalEncoders() {
        removeExternalEncoders(true);
        removeExternalEncoders(false);
    }
}
