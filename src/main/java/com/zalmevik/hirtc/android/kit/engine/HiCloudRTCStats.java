/*
 * Holds one snapshot of call statistics: top-level totals for loss, CPU, memory, round-trip time,
 * rates and network quality, plus two lists of per-stream records, one of local (sent) entries and
 * one of remote (received) entries. The nested classes are plain public field holders with no
 * logic, so whoever gathers the stats writes the fields directly and readers read them as they
 * are. clear() resets the totals and empties both lists, so one instance can be reused across
 * snapshots.
 */
package com.zalmevik.hirtc.android.kit.engine;

import com.zalmevik.hirtc.android.kit.StatisticsSendSubStream;

import java.util.ArrayList;
import java.util.List;

public class HiCloudRTCStats {
    public int upLoss = 0;
    public int downLoss = 0;
    public int appCpu = 0;
    public int systemCpu = 0;
    public int memory = 0;
    public int rtt = 0;
    public int receivedRate = 0;
    public int sentRate = 0;
    /**
     * Has no initializer, so it stays null until clear() first runs and sets it to Unknown;
     * readers of a fresh instance must handle null.
     */
    public HiCloudRTCBase.NetworkQuality netQuality;

    /**
     * Empties the two lists in place rather than replacing them, so any code still holding a
     * reference to localStatistics or remoteStatistics sees them empty afterwards.
     */
    public void clear() {
        upLoss = 0;
        downLoss = 0;
        appCpu = 0;
        systemCpu = 0;
        memory = 0;
        rtt = 0;
        receivedRate = 0;
        sentRate = 0;
        netQuality = HiCloudRTCBase.NetworkQuality.Unknown;
        localStatistics.clear();
        remoteStatistics.clear();
    }

    public List<HiCloudRTCLocalStatistics> localStatistics = new ArrayList<>();
    public List<HiCloudRTCRemoteStatistics> remoteStatistics = new ArrayList<>();

    /**
     * One local stream entry. It has no constructor and does no validation, and numeric fields
     * start at zero.
     */
    public static class HiCloudRTCLocalStatistics {
        public HiCloudRTCBase.VideoStreamType streamType;
        public long echoJitter;
        public long echoJitterMax;
        public long echoQSize;
        public double inputEcho;
        public double residualEcho;
        public double residualEchoMax;
        public double audioOutputNoise;
        public double audioInputNoise;
        public String audioCodec;
        public long audioSsrc;
        public long audioLevel;
        public long audioPlayFrames;
        public boolean audioMute;
        public long audioBytesSent;
        public long audioPacketsSent;
        public long audioFirstSentTime;
        public long audioPacketsLost;
        public long audioLevelApm;
        public long audioLevelMic;
        public long audioRtt;
        public String userId;
        public String streamId;
        public String mfsIp;
        public String videoCodec;
        public String videoCodecImpl;
        public long videoSsrc;
        public int width;
        public int height;
        public int frameRate;
        public long videoBytesSent;
        public long videoPacketsSent;
        public long videoFramesSent;
        public long actualEncBps;
        public long targetEncBps;
        public int sendLayerMax;
        public int requireLayerMax;
        public long reTransmitBps;
        public long transmitBps;
        public long videoPacketsLost;
        public long videoNack;
        public long videoPli;
        public long videoFir;
        public long videoRtt;
        public boolean videoMute;
        public int captureFrameRate;
        public long totalEncodeTime;
        public int audioSampleRate;
        public int audioBitrate;
        public int videoBitrate;
        public long videoFirstSentTime;
        public long sendBandwidth;
        public long sendRemb;
        public int upLoss;
        /**
         * Not initialized, unlike the outer lists, so it is null until a caller assigns it.
         */
        public List<StatisticsSendSubStream> videoSubStreams;
        public HiCloudRTCBase.NetworkQuality quality = HiCloudRTCBase.NetworkQuality.Unknown;

    }

    public static class HiCloudRTCRemoteStatistics {
        public HiCloudRTCBase.VideoStreamType streamType;
        public String userId;
        public String streamId;
        public String mfsIp;
        public long audioLevel;
        public String audioCodec;
        public boolean audioMute;
        public long audioBytesReceive;
        public long audioPacketsReceive;
        /**
         * Starts at -1 while the other numeric fields start at 0, so a check for an unset value
         * must compare this field, and audioEstimateDelay, against -1 rather than 0.
         */
        public double audioJitter = -1;
        public long audioPacketsLost;
        public double audioEstimateDelay = -1;
        public long videoPacketsLost;
        public long videoNack;
        public long videoPli;
        public long videoFir;
        public String videoCodec;
        public String videoCodecImpl;
        public long videoSsrc;
        public long framesReceived;
        public long decodingFps;
        public long renderFps;
        public int width;
        public int height;
        public long videoBytesReceive;
        public long videoPacketsReceive;
        public long receiveFps;
        public long videoReceiveRemb;
        public long videoBandwidthReceive;
        public long videoTargetBandwidth;
        public long frameDropped;
        public long videoJitter;
        public int subscribedLayer;
        public int receivedLayer;
        public double videoEstimateDelay;
        public int audioSampleRate;
        public int audioBitrate;
        public int videoBitrate;
        public boolean videoMute;
        public long audioSsrc;
        public int downLoss;
        public double audioDuration;
        public long audioInterruptionCount;
        public long audioInterruptionDuration;
        public long videoStuckCount;
        public long videoStuckDuration;
        public HiCloudRTCBase.NetworkQuality quality = HiCloudRTCBase.NetworkQuality.Unknown;
    }
}
