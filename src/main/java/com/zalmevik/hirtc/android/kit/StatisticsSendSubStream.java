package com.zalmevik.hirtc.android.kit;

/**
 * Send statistics of one simulcast layer, as parsed from the engine's report.
 */
public class StatisticsSendSubStream {
    public long ssrc;
    public long width;
    public long height;
    public long framesEncoded;
    public long keyFramesEncoded;
    public long bytesSent;
    public long packetsSent;
    public long packetsLost;
    public long paddingBytes;
    public long sendDelayMs;
    public long firCount;
    public long pliCount;
    public long nackCount;
    public long totalBps;
    public long reTransmitBps;
    public long fractionLost;
    public long jitter;
    public long rtt;
}
