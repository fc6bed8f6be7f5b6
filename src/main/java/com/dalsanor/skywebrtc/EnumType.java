package com.dalsanor.skywebrtc;

/**
 * States of a call and the reasons it ends.
 */
public class EnumType {

    public enum CallState {
        Idle,
        Outgoing,
        Incoming,
        Connected
    }

    /**
     * The ordinal is what travels in reject and leave signals (see {@link CallSession#reject}), so
     * the order must stay.
     */
    public enum CallEndReason {
        Busy,
        Hangup,
        RemoteSignalError,
        SignalError,
        MediaError,
        RemoteHangup,
        OpenCameraFailure,
        Timeout,
        AcceptByOtherClient,
        Remove,
        Destroy,
        End
    }
}
