/*
 * Turns each WebRTC stats snapshot it receives into one receive-side and one send-side statistics
 * object for a single user's main or secondary stream, and hands them to a StatisticsReporter.
 * onStatsDelivered passes every entry of the report through both parseReceiveReport and
 * parseSendReport. Those parsers copy raw members and follow codecId links inside the same report.
 * receiveCalculation and sendCalculation then turn cumulative counters into per-interval loss,
 * bitrate and quality, using counters and timestamps kept in fields from the previous delivery.
 * setContextInfo supplies the stream id, layer list and start time these steps read,
 * updateMuteStatus supplies server mute flags merged into both reports, and
 * onSimpleAudioStatsDelivered only forwards raw audio levels.
 */
package com.zalmevik.hirtc.android.kit;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

/**
 * One instance serves one (userId, isMain) pair; deltas are computed against whatever this
 * instance saw last, so feeding it another stream's stats would mix its counters.
 */
public class HiCloudRTCStatsReport implements RTCStatsCollectorCallback {
    /**
     * Receives the finished reports: each onStatsDelivered call produces at most one
     * onReceiveReport and at most one onSendReport, while onSimpleAudioStatsDelivered may produce
     * several onAudioVolumeReport calls.
     */
    public interface StatisticsReporter {
        void onReceiveReport(HiCloudRTCStats.HiCloudRTCRemoteStatistics report);
        void onSendReport(HiCloudRTCStats.HiCloudRTCLocalStatistics report);
        /**
         * audioLevel here is the raw member value from the stats entry, not the value scaled by
         * 32767 used in the full reports.
         */
        void onAudioVolumeReport(String userId, boolean isMain, double audioLevel);
    }

    private static final String TAG = "HiCloudRTCStatsReport";
    /**
     * Identity copied into every outgoing report and compared by isSameCallback.
     */
    private final String userId;
    private final boolean isMain;
    @NonNull
    private final StatisticsReporter statisticsReporter;

    /**
     * Cumulative receive counters from the last receive report, used as the baseline for the next
     * delta; they start at zero, so the first delta covers everything counted since the stream
     * began.
     */
    private long lastPacketsReceive;
    private long lastPacketsReceiveLost;
    private long lastAudioBytesReceive;
    private long lastVideoBytesReceive;

    /**
     * Cumulative send counters from the last send report, used as the baseline for the deltas in
     * sendCalculation.
     */
    private long lastAudioPacketsSent;
    private long lastAudioPacketsSentLost;
    private long lastVideoPacketsSent;
    private long lastVideoPacketsSentLost;
    private long lastAudioBytesSent;
    private long lastVideoBytesSent;

    /**
     * Millisecond times from SystemClock.uptimeMillis; last* holds the time of the previous report
     * in each direction and current* the time of the report being built, and their difference is
     * the interval the bitrates are divided by.
     */
    private double lastReceiveTimestampMs;
    private double lastSentTimestampMs;
    private double currentReceiveTimestampMs;
    private double currentSentTimestampMs;

    /**
     * "ip:port" of the most recent remote host candidate seen; stays "-1" until such a candidate
     * appears in a report.
     */
    private String mfsIp = "-1";
    private String publishId;
    /**
     * Layer list from setContextInfo; index 0 gives the configured frame rate, and the index
     * matched by pixel area gives the target bitrate of the layer actually received.
     */
    private List<VideoLayerInfo> layerInfo;
    private int layerRequired;
    /**
     * Server mute flags, OR-ed into both reports; they start true, so reports show audio and video
     * as muted until updateMuteStatus says otherwise.
     */
    private boolean serverMuteVideo = true;
    private boolean serverMuteAudio = true;
    /**
     * Latches set once a positive first-packet send time has been copied, so that time is filled
     * in only on the report where it first appears.
     */
    private boolean audioSentReport = false;
    private boolean videoSentReport = false;

    /**
     * The reporter is used without a null check on every delivered report, hence the NonNull
     * requirement.
     */
    HiCloudRTCStatsReport(@NonNull StatisticsReporter statisticsReporter, String userId, boolean isMain) {
        this.statisticsReporter = statisticsReporter;
        this.userId = userId;
        this.isMain = isMain;
    }

    /**
     * TextUtils.equals treats two null ids as equal, so a null userId matches a null lookup with
     * the same isMain.
     */
    public boolean isSameCallback(String userId, boolean isMain) {
        return TextUtils.equals(userId, this.userId) && isMain == this.isMain;
    }

    public String getMfsIp() {
        return mfsIp;
    }

    /**
     * publishId, layerRequired and layerInfo are read by every later report; the initial time
     * seeds the interval used by the first bitrate calculation.
     */
    public void setContextInfo(String publishId, int layerRequired, List<VideoLayerInfo> layerInfo, long initialTime) {
        this.publishId = publishId;
        this.layerRequired = layerRequired;
        this.layerInfo = layerInfo;

        // Timestamps are seeded only while lastReceiveTimestampMs is still zero, so once a
        // non-zero initialTime has been stored, later calls change the context but not the
        // interval start.
        if (lastReceiveTimestampMs == 0d) {
            lastReceiveTimestampMs = initialTime;
            lastSentTimestampMs = initialTime;
            currentReceiveTimestampMs = initialTime;
            currentSentTimestampMs = initialTime;
        }
    }

    /**
     * Replaces both server flags; the next delivered report OR-s them into its own mute values, so
     * true here forces muted even if the stats entry says unmuted.
     */
    public void updateMuteStatus(boolean videoMute, boolean audioMute) {
        serverMuteVideo = videoMute;
        serverMuteAudio = audioMute;
    }

    /**
     * 设置的频率
     *
     * @return 视频帧率
     */
    public int getVideoFpsSetting() {
        // Falls back to 0 when no layers are set; only the first layer's fps is read, e.g. layers
        // configured at 30 and 15 fps give 30.
        int videoFps = 0;
        if (layerInfo != null && layerInfo.size() > 0) {
            videoFps = layerInfo.get(0).videoParameter.fps;
        }

        return videoFps;
    }

    /***********************JSON解析工具*******************/
    private List<StatisticsSendSubStream> parseSubStreams(String subStreams) {
        // Parses the JSON array carried in the outbound video "subStreams" member; every listed
        // key is required, and a missing key or malformed JSON throws into the catch, which keeps
        // the entries already added. A null string yields an empty list.
        List<StatisticsSendSubStream> list = new ArrayList<>();
        if (subStreams != null) {
            try {
                JSONArray streams = new JSONArray(subStreams);
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject object = streams.getJSONObject(i);
                    StatisticsSendSubStream stream = new StatisticsSendSubStream();
                    stream.ssrc = object.getLong("ssrc");
                    stream.width = object.getLong("width");
                    stream.height = object.getLong("height");
                    stream.framesEncoded = object.getLong("frames");
                    stream.keyFramesEncoded = object.getLong("key_frames");
                    stream.bytesSent = object.getLong("bytes_sent");
                    stream.packetsSent = object.getLong("packets_sent");
                    stream.packetsLost = object.getLong("packets_lost");
                    stream.paddingBytes = object.getLong("padding_bytes");
                    stream.sendDelayMs = object.getLong("send_delay_ms");
                    stream.firCount = object.getLong("fir");
                    stream.pliCount = object.getLong("pli");
                    stream.nackCount = object.getLong("nack");
                    stream.totalBps = object.getLong("total_bps");
                    stream.reTransmitBps = object.getLong("retransmit_bps");
                    stream.fractionLost = object.getLong("fraction_lost");
                    stream.jitter = object.getLong("jitter");
                    stream.rtt = object.getLong("rtt");
                    list.add(stream);
                }
            } catch (Exception ex) {
                HiCloudLog.w(TAG, "illegal streams:" + subStreams + ",error:" + ex);
            }
        }
        return list;
    }

    /**
     * Handles one stats entry for the receive side: fills matching fields of remoteStatistics,
     * appends ",name:value" fragments to sb for the debug log, and returns true only when the
     * entry contributed receive data. statsMap is the whole report, used to resolve codecId
     * references; unlisted entry types return false.
     */
    private boolean parseReceiveReport(@NonNull HiCloudRTCStats.HiCloudRTCRemoteStatistics remoteStatistics, @NonNull RTCStats stats, @NonNull Map<String, RTCStats> statsMap, StringBuilder sb) {
        boolean received = false;
        Map<String, Object> stringObjectMap = stats.getMembers();
        String type = stats.getType();
        stats.getTimestampUs();

        // Types are matched by exact string; the same entry is also seen by parseSendReport, which
        // claims track and stream-status entries with the opposite remote flag.
        switch (type) {
            case "track":
                // Only remote tracks belong to the receive side; local tracks are handled by
                // parseSendReport.
                if ((boolean) stringObjectMap.get("remoteSource")) {
                    received = true;
                    String kind = (String) stringObjectMap.get("kind");
                    switch (kind) {
                        case "audio":
                            if (stringObjectMap.containsKey("audioLevel")) {
                                // audioLevel is a 0..1 fraction scaled to a 16-bit amplitude and
                                // truncated, e.g. 0.5 becomes 16383.
                                remoteStatistics.audioLevel = (long) ((double) stringObjectMap.get("audioLevel") * 32767);
                            }
                            // Delay and jitter buffer arrive in seconds and are stored in
                            // milliseconds, e.g. 0.12 becomes 120.0; audio jitter keeps the
                            // fraction while video jitter below is truncated to a long.
                            remoteStatistics.audioEstimateDelay = (double) stringObjectMap.get("currentDelaySec") * 1000;
                            remoteStatistics.audioJitter = (double) stringObjectMap.get("jitterBufferSec") * 1000;
                            remoteStatistics.audioInterruptionCount = (long) stringObjectMap.get("interruptionCount");
                            // Interruption duration goes from seconds to whole milliseconds, e.g.
                            // 1.2345 becomes 1234, while audioDuration below stays in seconds.
                            remoteStatistics.audioInterruptionDuration = (long) ((double) stringObjectMap.get("totalInterruptionDuration") * 1000);
                            remoteStatistics.audioDuration = (double) stringObjectMap.get("totalSamplesDuration");

                            sb.append(",audioLevel:").append(remoteStatistics.audioLevel);
                            sb.append(",audioInterruptionCount:").append(remoteStatistics.audioInterruptionCount);
                            sb.append(",audioInterruptionDuration:").append(remoteStatistics.audioInterruptionDuration);
                            sb.append(",audioJitter:").append(remoteStatistics.audioJitter);
                            break;

                        case "video":
                            remoteStatistics.frameDropped = (long) stringObjectMap.get("framesDropped");
                            if (stringObjectMap.containsKey("frameWidth")) {
                                // Width and height are optional members and keep their defaults
                                // when absent; getReceiveActualLayer later matches layers by their
                                // product.
                                remoteStatistics.width = (int) (long) stringObjectMap.get("frameWidth");
                            }
                            if (stringObjectMap.containsKey("frameHeight")) {
                                remoteStatistics.height = (int) (long) stringObjectMap.get("frameHeight");
                            }
                            remoteStatistics.framesReceived = (long) stringObjectMap.get("framesReceived");
                            remoteStatistics.videoEstimateDelay = (double) stringObjectMap.get("currentDelaySec") * 1000;
                            remoteStatistics.videoJitter = (long) ((double) stringObjectMap.get("jitterBufferSec") * 1000);
                            remoteStatistics.receiveFps = (long) stringObjectMap.get("receiveFps");
                            remoteStatistics.decodingFps = (long) stringObjectMap.get("decodingFps");
                            remoteStatistics.renderFps = (long) stringObjectMap.get("renderFps");

                            sb.append(",receiveFps:").append(remoteStatistics.receiveFps);
                            sb.append(",decodingFps:").append(remoteStatistics.decodingFps);
                            sb.append(",renderFps:").append(remoteStatistics.renderFps);
                            sb.append(",width:").append(remoteStatistics.width);
                            sb.append(",height:").append(remoteStatistics.height);
                            break;
                        default:
                            received = false;
                            HiCloudLog.w(TAG, "unknown kind for remote track:" + kind);
                            break;
                    }
                }
                break;

            // Inbound RTP entries carry cumulative byte and packet counters; receiveCalculation
            // turns them into deltas against the previous report.
            case "inbound-rtp":
                received = true;
                String kind = (String) stringObjectMap.get("kind");
                switch (kind) {
                    case "audio":
                        // bytesReceived arrives as a BigInteger and is narrowed to long.
                        remoteStatistics.audioBytesReceive = ((BigInteger) stringObjectMap.get("bytesReceived")).longValue();
                        remoteStatistics.audioPacketsLost = (int) stringObjectMap.get("packetsLost");
                        remoteStatistics.audioPacketsReceive = (long) stringObjectMap.get("packetsReceived");
                        remoteStatistics.audioSsrc = (long) stringObjectMap.get("ssrc");
                        // The codec entry is found by its id in the same report; mimeType becomes
                        // the codec name and clockRate, narrowed to int, becomes the sample rate.
                        String audioCodecId = (String) stringObjectMap.get("codecId");
                        if (!TextUtils.isEmpty(audioCodecId)) {
                            RTCStats audioCodecItem = statsMap.get(audioCodecId);
                            Map<String, Object> members = audioCodecItem.getMembers();
                            remoteStatistics.audioCodec = (String) members.get("mimeType");
                            remoteStatistics.audioSampleRate = (int) (long) members.get("clockRate");
                        }

                        sb.append(",audioBytesReceive:").append(remoteStatistics.audioBytesReceive);
                        sb.append(",audioPacketsLost:").append(remoteStatistics.audioPacketsLost);
                        sb.append(",audioPacketsReceive:").append(remoteStatistics.audioPacketsReceive);
                        sb.append(",audioSsrc:").append(remoteStatistics.audioSsrc);
                        sb.append(",audioCodec:").append(remoteStatistics.audioCodec);
                        break;
                    case "video":
                        remoteStatistics.videoBytesReceive = ((BigInteger) stringObjectMap.get("bytesReceived")).longValue();
                        remoteStatistics.videoPacketsLost = (int) stringObjectMap.get("packetsLost");
                        remoteStatistics.videoPacketsReceive = (long) stringObjectMap.get("packetsReceived");
                        remoteStatistics.videoCodecImpl = (String) stringObjectMap.get("decoderImplementation");
                        remoteStatistics.videoFir = (long) stringObjectMap.get("firCount");
                        remoteStatistics.videoPli = (long) stringObjectMap.get("pliCount");
                        remoteStatistics.videoNack = (long) stringObjectMap.get("nackCount");
                        remoteStatistics.videoSsrc = (long) stringObjectMap.get("ssrc");
                        String videoCodecId = (String) stringObjectMap.get("codecId");
                        if (!TextUtils.isEmpty(videoCodecId)) {
                            RTCStats videoCodecItem = statsMap.get(videoCodecId);
                            Map<String, Object> members = videoCodecItem.getMembers();
                            remoteStatistics.videoCodec = (String) members.get("mimeType");
                        }
                        sb.append(",videoBytesReceive:").append(remoteStatistics.videoBytesReceive);
                        sb.append(",videoPacketsLost:").append(remoteStatistics.videoPacketsLost);
                        sb.append(",videoPacketsReceive:").append(remoteStatistics.videoPacketsReceive);
                        sb.append(",videoSsrc:").append(remoteStatistics.videoSsrc);
                        sb.append(",nack:").append(remoteStatistics.videoNack);
                        sb.append(",videoCodec:").append(remoteStatistics.videoCodec);
                        sb.append(",videoCodecImpl:").append(remoteStatistics.videoCodecImpl);
                        break;
                    default:
                        received = false;
                        HiCloudLog.w(TAG, "unknown kind for inbound-rtp:" + kind);
                        break;
                }

                break;

            // availableRecvBandwidth is kept as delivered; receiveCalculation substitutes the
            // measured video bitrate only when it is zero.
            case "receive-bandwidth":
                BigInteger videoReceiveRemb = (BigInteger) stringObjectMap.get("recvRemb");
                remoteStatistics.videoReceiveRemb = videoReceiveRemb.longValue();
                remoteStatistics.videoBandwidthReceive = (long) stringObjectMap.get("availableRecvBandwidth");
                sb.append(",videoReceiveRemb:").append(remoteStatistics.videoReceiveRemb);
                sb.append(",receiveBandwidth:").append(remoteStatistics.videoBandwidthReceive);
                received = true;
                break;

            case "stream-status":
                // "remote" true marks the received stream; parseSendReport takes the same entry
                // type when it is false.
                boolean isReceived = (boolean) stringObjectMap.get("remote");
                if (isReceived) {
                    remoteStatistics.audioMute = (boolean) stringObjectMap.get("audioMute");
                    remoteStatistics.videoMute = (boolean) stringObjectMap.get("videoMute");
                    received = true;
                    sb.append(",audioMute:").append(remoteStatistics.audioMute);
                    sb.append(",videoMute:").append(remoteStatistics.videoMute);
                }
                break;

            case "video-stuck":
                remoteStatistics.videoStuckCount = (long) stringObjectMap.get("count");
                remoteStatistics.videoStuckDuration = (long) stringObjectMap.get("duration");
                received = true;
                sb.append(",videoStuckCount:").append(remoteStatistics.videoStuckCount);
                sb.append(",videoStuckDuration:").append(remoteStatistics.videoStuckDuration);
                break;
            // Only host candidates set mfsIp, formatted as ip + ":" + port and kept in the field
            // for getMfsIp; this case never sets received, so candidate data alone produces no
            // receive report.
            case "remote-candidate":
                String candidateType = (String) stringObjectMap.get("candidateType");
                if ("host".equals(candidateType)) {
                    String ip = (String) stringObjectMap.get("ip");
                    Integer port = (Integer) stringObjectMap.get("port");
                    mfsIp = ip + ":" + port;
                    remoteStatistics.mfsIp = mfsIp;
                }
                break;
            default:
                break;
        }

        return received;
    }

    /**
     * Send-side counterpart of parseReceiveReport, with the same inputs and the same return rule,
     * filling sendStatistics for the local stream.
     */
    private boolean parseSendReport(@NonNull HiCloudRTCStats.HiCloudRTCLocalStatistics sendStatistics, @NonNull RTCStats stats, @NonNull Map<String, RTCStats> statsMap, StringBuilder sb) {
        boolean sendReport = false;

        Map<String, Object> stringObjectMap = stats.getMembers();
        String type = stats.getType();
        stats.getTimestampUs();

        switch (type) {
            // Media-source entries describe local capture: the audio level is scaled as on the
            // receive side, and the video entry gives the capture frame rate.
            case "media-source":
                sendReport = true;
                String innerKind = (String) stringObjectMap.get("kind");
                switch (innerKind) {
                    case "audio":
                        if (stringObjectMap.containsKey("audioLevel")) {
                            sendStatistics.audioLevel = (long) ((double) stringObjectMap.get("audioLevel") * 32767);
                        }
                        break;

                    case "video":
                        if (stringObjectMap.containsKey("framesPerSecond")) {
                            // framesPerSecond is read as a long here, while the local track case
                            // below reads the same member name as a double.
                            sendStatistics.captureFrameRate = (int) (long) stringObjectMap.get("framesPerSecond");
                        }
                        break;

                    default:
                        sendReport = false;
                        HiCloudLog.w(TAG, "unknown kind for media-source:" + innerKind);
                        break;
                }
                break;
            case "outbound-rtp":
                sendReport = true;
                // ssrc and codec are read before the kind switch because audio and video share
                // them; despite the local variable name, the codec's mimeType is stored as
                // audioCodec or videoCodec depending on kind.
                long audioVideoSsrc = (long) stringObjectMap.get("ssrc");
                String codecOutboundId = (String) stringObjectMap.get("codecId");
                String audioSendCodec = null;
                if (!TextUtils.isEmpty(codecOutboundId)) {
                    RTCStats audioCodecItem = statsMap.get(codecOutboundId);
                    Map<String, Object> members = audioCodecItem.getMembers();
                    audioSendCodec = (String) members.get("mimeType");
                }
                // Cumulative bytes sent, narrowed from BigInteger in the branch for its kind.
                BigInteger byteSent = (BigInteger) stringObjectMap.get("bytesSent");

                innerKind = (String) stringObjectMap.get("kind");
                switch (innerKind) {
                    case "audio":
                        sendStatistics.audioBytesSent = byteSent.longValue();
                        sendStatistics.audioPacketsSent = (long) stringObjectMap.get("packetsSent");
                        // The codec entry is looked up a second time here only to get clockRate as
                        // the audio sample rate.
                        if (!TextUtils.isEmpty(codecOutboundId)) {
                            RTCStats audioCodecItem = statsMap.get(codecOutboundId);
                            Map<String, Object> members = audioCodecItem.getMembers();
                            sendStatistics.audioSampleRate = (int) (long) members.get("clockRate");
                        }

                        sendStatistics.audioSsrc = audioVideoSsrc;
                        sendStatistics.audioCodec = audioSendCodec;

                        // The first-packet send time is copied only until a positive value is
                        // seen; after the latch is set, later reports leave audioFirstSentTime
                        // unset on their fresh object. A zero value does not set the latch, so it
                        // is read again next time.
                        BigInteger firstAudioSentTime = (BigInteger) stringObjectMap.get("firstPktSentTime");
                        if (!audioSentReport && firstAudioSentTime != null) {
                            sendStatistics.audioFirstSentTime = firstAudioSentTime.longValue();
                            if (sendStatistics.audioFirstSentTime > 0) {
                                audioSentReport = true;
                            }
                        }

                        sb.append(",ssrc:").append(audioVideoSsrc);
                        sb.append(",audioCodec:").append(audioSendCodec);
                        sb.append(",sampleRate:").append(sendStatistics.audioSampleRate);
                        sb.append(",bytesSent:").append(sendStatistics.audioBytesSent);
                        sb.append(",packetsSent:").append(sendStatistics.audioPacketsSent);
                        sb.append(",firstSentTime:").append(sendStatistics.audioFirstSentTime);
                        break;
                    case "video":
                        sendStatistics.videoBytesSent = byteSent.longValue();
                        sendStatistics.videoPacketsSent = (long) stringObjectMap.get("packetsSent");
                        sendStatistics.videoSsrc = audioVideoSsrc;
                        // totalEncodeTime arrives as a double and is truncated to long without
                        // unit conversion.
                        sendStatistics.totalEncodeTime = (long) (double) stringObjectMap.get("totalEncodeTime");
                        sendStatistics.videoFir = (long) stringObjectMap.get("firCount");
                        sendStatistics.videoPli = (long) stringObjectMap.get("pliCount");
                        sendStatistics.videoNack = (long) stringObjectMap.get("nackCount");
                        sendStatistics.videoCodec = audioSendCodec;
                        sendStatistics.videoCodecImpl = (String) stringObjectMap.get("encoderImplementation");
                        BigInteger firstVideoSentTime = (BigInteger) stringObjectMap.get("firstPktSentTime");
                        if (!videoSentReport && firstVideoSentTime != null) {
                            sendStatistics.videoFirstSentTime = firstVideoSentTime.longValue();
                            if (sendStatistics.videoFirstSentTime > 0) {
                                videoSentReport = true;
                            }
                        }

                        sb.append(",videoSsrc:").append(sendStatistics.videoSsrc);
                        sb.append(",videoBytesSent:").append(sendStatistics.videoBytesSent);
                        sb.append(",videoPacketsSent:").append(sendStatistics.videoPacketsSent);
                        sb.append(",firCount:").append(sendStatistics.videoFir);
                        sb.append(",pliCount:").append(sendStatistics.videoPli);
                        sb.append(",nackCount:").append(sendStatistics.videoNack);
                        sb.append(",firstSentTime:").append(sendStatistics.videoFirstSentTime);
                        sb.append(",videoCodecImpl:").append(sendStatistics.videoCodecImpl);

                        // When the member is absent, videoSubStreams keeps whatever the new
                        // statistics object starts with, which getSendActualLayer reads.
                        String subStreams = (String) stringObjectMap.get("subStreams");
                        if (subStreams != null) {
                            sendStatistics.videoSubStreams = parseSubStreams(subStreams);
                        }
                        break;
                    default:
                        sendReport = false;
                        HiCloudLog.w(TAG, "unknown kind for outbound-rtp:" + innerKind);
                        break;
                }

                break;

            // Remote-inbound entries are the far end's view of the outbound stream, supplying the
            // send side's loss and round-trip time.
            case "remote-inbound-rtp":
                sendReport = true;
                int packetsLost = (int) stringObjectMap.get("packetsLost");
                double rtt = (double) stringObjectMap.get("roundTripTime");
                String remoteInboundKind = (String) stringObjectMap.get("kind");

                // Any kind other than "audio" is treated as video.
                if ("audio".equals(remoteInboundKind)) {
                    sendStatistics.audioPacketsLost = packetsLost;
                    // Round-trip time goes from seconds to whole milliseconds, e.g. 0.0456 becomes
                    // 45.
                    sendStatistics.audioRtt = (long) (rtt * 1000);
                } else {
                    sendStatistics.videoPacketsLost = packetsLost;
                    sendStatistics.videoRtt = (long) (rtt * 1000);
                }
                break;

            // Local (non-remote) tracks carry capture size, frame rate and audio processing
            // metrics.
            case "track":
                boolean remoteSource = (boolean) stringObjectMap.get("remoteSource");
                if (!remoteSource) {
                    sendReport = true;
                    String trackKind = (String) stringObjectMap.get("kind");
                    switch (trackKind) {
                        case "audio":
                            // Audio processing metrics are read as boxed Double and Long and
                            // copied as delivered.
                            sendStatistics.audioInputNoise = (Double) stringObjectMap.get("apm_input_noise");
                            sendStatistics.audioOutputNoise = (Double) stringObjectMap.get("apm_output_noise");
                            sendStatistics.residualEcho = (Double) stringObjectMap.get("residual_echo_likelihood");
                            sendStatistics.residualEchoMax = (Double) stringObjectMap.get("residual_echo_likelihood_recent_max");
                            sendStatistics.inputEcho = (Double) stringObjectMap.get("inputEcho");
                            sendStatistics.echoJitter = (Long) stringObjectMap.get("echoJitter");
                            sendStatistics.echoJitterMax = (Long) stringObjectMap.get("echoJitterMax");
                            sendStatistics.echoQSize = (Long) stringObjectMap.get("echoQSize");
                            sendStatistics.audioPlayFrames = (Long) stringObjectMap.get("audioPlayFrames");
                            sendStatistics.audioLevelMic = (Long) stringObjectMap.get("audioLevelMic");
                            sendStatistics.audioLevelApm = (Long) stringObjectMap.get("audioLevelApm");
                            sb.append(",inputNoise:").append(sendStatistics.audioInputNoise);
                            sb.append(",outputNoise:").append(sendStatistics.audioOutputNoise);
                            sb.append(",residualEcho:").append(sendStatistics.residualEcho);
                            sb.append(",residualEchoMax:").append(sendStatistics.residualEchoMax);
                            sb.append(",inputEcho:").append(sendStatistics.inputEcho);
                            sb.append(",echoJitter:").append(sendStatistics.echoJitter);
                            sb.append(",echoJitterMax:").append(sendStatistics.echoJitterMax);
                            sb.append(",echoQSize:").append(sendStatistics.echoQSize);
                            sb.append(",audioPlayFrames:").append(sendStatistics.audioPlayFrames);
                            sb.append(",audioLevelMic:").append(sendStatistics.audioLevelMic);
                            sb.append(",audioLevelApm:").append(sendStatistics.audioLevelApm);
                            break;
                        case "video":
                            if (stringObjectMap.containsKey("frameWidth")) {
                                sendStatistics.width = (int) (long) stringObjectMap.get("frameWidth");
                            }
                            if (stringObjectMap.containsKey("frameHeight")) {
                                sendStatistics.height = (int) (long) stringObjectMap.get("frameHeight");
                            }
                            sendStatistics.videoFramesSent = (long) stringObjectMap.get("framesSent");
                            // framesPerSecond is truncated to int, e.g. 29.97 becomes 29.
                            sendStatistics.frameRate = (int) (double) stringObjectMap.get("framesPerSecond");

                            sb.append(",width:").append(sendStatistics.width).append("x").append(sendStatistics.height).append("@").append(sendStatistics.frameRate);
                            break;
                        default:
                            sendReport = false;
                            HiCloudLog.w(TAG, "unknown kind for local track:" + trackKind);
                            break;
                    }
                }
                break;

            // This entry supplies the encoder and transmit bitrates directly, whereas the bitrates
            // sendCalculation computes come from byte deltas.
            case "send-bandwidth":
                sendReport = true;
                sendStatistics.transmitBps = (long) stringObjectMap.get("transmitBitrate");
                sendStatistics.reTransmitBps = (long) stringObjectMap.get("retransmitBitrate");
                BigInteger sendRemb = (BigInteger) stringObjectMap.get("sendRemb");
                sendStatistics.sendRemb = sendRemb.longValue();
                sendStatistics.sendBandwidth = (long) stringObjectMap.get("availableSendBandwidth");
                sendStatistics.targetEncBps = (long) stringObjectMap.get("targetEncBitrate");
                sendStatistics.actualEncBps = (long) stringObjectMap.get("actualEncBitrate");
                sb.append(",transmitBps:").append(sendStatistics.transmitBps);
                sb.append(",sendBandwidth:").append(sendStatistics.sendBandwidth);
                sb.append(",targetEncBps:").append(sendStatistics.targetEncBps);
                sb.append(",actualEncBps:").append(sendStatistics.actualEncBps);
                break;
            // The local stream's status entry, selected by "remote" being false.
            case "stream-status":
                boolean local = (boolean) stringObjectMap.get("remote");
                if (!local) {
                    sendStatistics.audioMute = (boolean) stringObjectMap.get("audioMute");
                    sendStatistics.videoMute = (boolean) stringObjectMap.get("videoMute");
                    sendReport = true;
                    sb.append(",audioMute:").append(sendStatistics.audioMute);
                    sb.append(",videoMute:").append(sendStatistics.videoMute);
                }
                break;
            // Same host-candidate handling as the receive side, so both reports carry the same
            // mfsIp; it does not set sendReport.
            case "remote-candidate":
                String candidateType = (String) stringObjectMap.get("candidateType");
                if ("host".equals(candidateType)) {
                    String ip = (String) stringObjectMap.get("ip");
                    Integer port = (Integer) stringObjectMap.get("port");
                    mfsIp = ip + ":" + port;
                    sendStatistics.mfsIp = mfsIp;
                }
                break;
            default:
                break;
        }

        return sendReport;
    }

    /**
     * Returns the index of the first layer whose pixel area equals width * height, or -1 when none
     * does. For example, with layers 1280x720 and 640x360 and a received 640x360 frame, 230400
     * matches index 1. Because only area is compared, a 720x1280 frame also matches the 1280x720
     * layer.
     */
    private int getReceiveActualLayer(int width, int height) {
        int index = -1;
        for (int i = 0; i < layerInfo.size(); i++) {
            VideoLayerInfo layer = layerInfo.get(i);
            if (layer.videoParameter.width * layer.videoParameter.height == width * height) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Returns the index of the last sub-stream with non-zero width and height, -1 when sub-streams
     * exist but all are zero-sized, and 0 when the list is null. For example, [320x180, 640x360,
     * 0x0] gives 1, which onStatsDelivered turns into a send layer count of 2.
     */
    private int getSendActualLayer(HiCloudRTCStats.HiCloudRTCLocalStatistics sendStatistics) {
        int index = 0;

        if (sendStatistics.videoSubStreams != null) {
            index = -1;
            for (int i = 0; i < sendStatistics.videoSubStreams.size(); i++) {
                StatisticsSendSubStream subStream = sendStatistics.videoSubStreams.get(i);

                if (subStream.width == 0 || subStream.height == 0) {
                    continue;
                }

                index = i;
            }
        }

        return index;
    }

    /******************** 计算码率 丢包率网络质量 *******************/
    private void receiveCalculation(@NonNull HiCloudRTCStats.HiCloudRTCRemoteStatistics remoteStatistics, long duration) {
        // A zero interval would divide by zero in the bitrate lines; returning early also skips
        // the baseline update, so the next report's deltas span both intervals.
        if (duration == 0) {
            return;
        }

        // Audio and video counters are summed so that one combined down-loss percentage is
        // computed.
        long packetsLost = remoteStatistics.audioPacketsLost + remoteStatistics.videoPacketsLost;
        long packetsReceived = remoteStatistics.audioPacketsReceive + remoteStatistics.videoPacketsReceive;

        long downLost = packetsLost - lastPacketsReceiveLost;
        long downReceived = packetsReceived - lastPacketsReceive;

        // Loss is a truncated percentage of packets received in the interval, e.g. 5 lost and 200
        // received gives 500 / 200 = 2. With no packets received, the field keeps its default.
        if (downReceived != 0) {
            remoteStatistics.downLoss = (int) (100 * downLost / downReceived);
        }

        /******************* 计算带宽 ************************/
        long videoBytesReceive = remoteStatistics.videoBytesReceive - lastVideoBytesReceive;
        long audioBytesReceive = remoteStatistics.audioBytesReceive - lastAudioBytesReceive;

        // Converts bytes over milliseconds to bits per second: 125000 bytes in 1000 ms gives
        // 125000 * 8 * 1000 / 1000 = 1000000.
        remoteStatistics.videoBitrate = (int) (videoBytesReceive * 8 * 1000 / duration);
        // When the receive-bandwidth entry was missing or reported zero, the measured video
        // bitrate stands in as the bandwidth.
        if (remoteStatistics.videoBandwidthReceive == 0) {
            remoteStatistics.videoBandwidthReceive = remoteStatistics.videoBitrate;
        }

        remoteStatistics.audioBitrate = (int) (audioBytesReceive * 8 * 1000 / duration);

        /**************** 网络质量计算 *******************/
        double netLevel = LevelConverter.calcDownNetLevelStat(remoteStatistics, getVideoFpsSetting(), ConversionUtils.isMainStream(remoteStatistics.streamType));
        // A positive level is mapped to 4 * level + 1.5, truncated, before convertNetLevel, e.g.
        // 0.5 gives 3 and 1.0 gives 5; zero or below yields Unknown.
        if (netLevel > 0) {
            remoteStatistics.quality = LevelConverter.convertNetLevel((int) (netLevel * 4 + 1.5));
        } else {
            remoteStatistics.quality = HiCloudRTCBase.NetworkQuality.Unknown;
        }

        // 记录接收状态
        lastPacketsReceiveLost = packetsLost;
        // Baselines are stored after all uses above, so the next call measures from this report's
        // totals.
        lastPacketsReceive = packetsReceived;
        lastVideoBytesReceive = remoteStatistics.videoBytesReceive;
        lastAudioBytesReceive = remoteStatistics.audioBytesReceive;
    }

    private void sendCalculation(@NonNull HiCloudRTCStats.HiCloudRTCLocalStatistics sendStatistics, long duration, StringBuilder sb) {
        if (duration == 0) {
            return;
        }

        // Lost counters come from remote-inbound entries and sent counters from outbound entries;
        // both are cumulative, so the differences give this interval's figures.
        long videoPacketsLostSend = sendStatistics.videoPacketsLost - lastVideoPacketsSentLost;
        long audioPacketsLostSend = sendStatistics.audioPacketsLost - lastAudioPacketsSentLost;

        long videoPacketsSend = sendStatistics.videoPacketsSent - lastVideoPacketsSent;
        long audioPacketsSend = sendStatistics.audioPacketsSent - lastAudioPacketsSent;
        // Per-kind loss percentages are 0 when nothing of that kind was sent in the interval; they
        // feed the quality calculation and the log but are not stored on sendStatistics.
        long audioLoss = (audioPacketsSend != 0 ? 100 * audioPacketsLostSend / audioPacketsSend : 0);
        long videoLoss = (videoPacketsSend != 0 ? 100 * videoPacketsLostSend / videoPacketsSend : 0);

        /******************* 计算丢包率 ************************/
        long packetsLost = videoPacketsLostSend + audioPacketsLostSend;
        // Combined up-loss, e.g. 3 video and 1 audio packets lost of 400 sent gives 100 * 4 / 400
        // = 1.
        long packetsSent = videoPacketsSend + audioPacketsSend;

        sendStatistics.upLoss = (packetsSent != 0 ? (int) (100 * packetsLost / packetsSent) : 0);

        /**************** 网络质量计算 *******************/
        double netLevel = LevelConverter.calcUpNetLevelStat(sendStatistics, audioLoss, videoLoss, ConversionUtils.isMainStream(sendStatistics.streamType));
        // Same level-to-quality mapping as in receiveCalculation.
        if (netLevel > 0) {
            sendStatistics.quality = LevelConverter.convertNetLevel((int) (netLevel * 4 + 1.5));
        } else {
            sendStatistics.quality = HiCloudRTCBase.NetworkQuality.Unknown;
        }

        /******************* 计算带宽 ************************/
        long videoBytesSend = sendStatistics.videoBytesSent - lastVideoBytesSent;
        long audioBytesSend = sendStatistics.audioBytesSent - lastAudioBytesSent;

        // Same bytes-to-bits-per-second conversion as on the receive side.
        sendStatistics.videoBitrate = (int) (videoBytesSend * 8 * 1000 / duration);
        sendStatistics.audioBitrate = (int) (audioBytesSend * 8 * 1000 / duration);

        sb.append(",audioLoss:").append(audioLoss)
            .append(",videoLoss:").append(videoLoss)
            .append(", upLoss:").append(sendStatistics.upLoss)
            .append(",videoBitrate:").append(sendStatistics.videoBitrate)
            .append(",audioBitrate:").append(sendStatistics.audioBitrate)
            .append(",quality:").append(sendStatistics.quality);

        // 记录推流状态
        lastVideoPacketsSentLost = sendStatistics.videoPacketsLost;
        // Baselines are updated last, after quality and bitrates have used the previous values.
        lastVideoPacketsSent = sendStatistics.videoPacketsSent;
        lastVideoBytesSent = sendStatistics.videoBytesSent;
        lastAudioPacketsSentLost = sendStatistics.audioPacketsLost;
        lastAudioPacketsSent = sendStatistics.audioPacketsSent;
        lastAudioBytesSent = sendStatistics.audioBytesSent;
    }

    /**
     * Entry point for a full stats snapshot; fresh statistics objects are built for every call, so
     * state that spans reports lives only in this object's fields.
     */
    @Override
    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
        /******************** 接收数据对象 *********************/
        HiCloudRTCStats.HiCloudRTCRemoteStatistics remoteStatistics = new HiCloudRTCStats.HiCloudRTCRemoteStatistics();

        /******************* 发送数据对象 **********************/
        HiCloudRTCStats.HiCloudRTCLocalStatistics sendStatistics = new HiCloudRTCStats.HiCloudRTCLocalStatistics();

        // OR-ing keeps a direction's flag true once any entry contributed, so a report is emitted
        // if at least one entry matched.
        boolean sendReport = false;
        boolean receivedReport = false;

        StringBuilder receiveLog = new StringBuilder();
        StringBuilder sendLog = new StringBuilder();

        Map<String, RTCStats> statsMap = rtcStatsReport.getStatsMap();
        // Each entry goes through both parsers, since types such as track and stream-status belong
        // to either side depending on their members.
        for (RTCStats stats : statsMap.values()) {
            receivedReport |= parseReceiveReport(remoteStatistics, stats, statsMap, receiveLog);
            sendReport |= parseSendReport(sendStatistics, stats, statsMap, sendLog);
        }

        // Context fields are added only after parsing, and the receive report is skipped entirely
        // when no entry contributed receive data.
        if (receivedReport) {
            remoteStatistics.userId = userId;
            remoteStatistics.streamType = ConversionUtils.getStreamType(isMain);
            remoteStatistics.streamId = publishId;
            // Muted if either the stats entry or the server flag says so.
            remoteStatistics.audioMute |= serverMuteAudio;
            remoteStatistics.videoMute |= serverMuteVideo;
            remoteStatistics.subscribedLayer = layerRequired;
            remoteStatistics.receivedLayer = getReceiveActualLayer(remoteStatistics.width, remoteStatistics.height);
            // The bounds check keeps the -1 "no match" result from indexing layerInfo.
            if (remoteStatistics.receivedLayer >= 0 && remoteStatistics.receivedLayer < layerInfo.size()) {
                remoteStatistics.videoTargetBandwidth = layerInfo.get(remoteStatistics.receivedLayer).targetBitrate;
            }

            // The interval runs from the previous receive report, or from the seed set in
            // setContextInfo, to now in uptime milliseconds.
            currentReceiveTimestampMs = SystemClock.uptimeMillis();
            receiveCalculation(remoteStatistics, (long) (currentReceiveTimestampMs - lastReceiveTimestampMs));

            receiveLog.append(",downLoss:").append(remoteStatistics.downLoss)
                .append(",quality:").append(remoteStatistics.quality);
            lastReceiveTimestampMs = currentReceiveTimestampMs;

            HiCloudLog.d(TAG, "ReceiveReport [subscribedLayer:" + remoteStatistics.subscribedLayer + ",receivedLayer:" + remoteStatistics.receivedLayer + receiveLog + "]");
            statisticsReporter.onReceiveReport(remoteStatistics);
        }

        if (sendReport) {
            sendStatistics.userId = userId;
            sendStatistics.streamId = publishId;
            sendStatistics.streamType = ConversionUtils.getStreamType(isMain);
            sendStatistics.audioMute |= serverMuteAudio;
            sendStatistics.videoMute |= serverMuteVideo;

            sendStatistics.requireLayerMax = layerRequired;
            // Adds 1 to turn the highest active sub-stream index into a layer count; -1 becomes 0.
            sendStatistics.sendLayerMax = getSendActualLayer(sendStatistics) + 1;

            // Send timing is tracked separately from receive timing, because either report can be
            // skipped on its own.
            currentSentTimestampMs = SystemClock.uptimeMillis();
            sendCalculation(sendStatistics, (long) (currentSentTimestampMs - lastSentTimestampMs), sendLog);
            lastSentTimestampMs = currentSentTimestampMs;

            HiCloudLog.d(TAG, "SenderReport [sendRequireLayerMax:" + sendStatistics.requireLayerMax + ",sendActualLayerMax:" + sendStatistics.sendLayerMax + sendLog + "]");
            statisticsReporter.onSendReport(sendStatistics);
        }
    }

    /**
     * Lightweight volume path that keeps no state: it forwards audioLevel from media-source
     * entries and from track entries, all under this instance's userId and isMain.
     */
    @Override
    public void onSimpleAudioStatsDelivered(RTCStatsReport rtcStatsReport) {
        Map<String, RTCStats> statsMap = rtcStatsReport.getStatsMap();
        for (RTCStats stats : statsMap.values()) {
            boolean sendReport = "media-source".equals(stats.getType());
            // The value is passed unscaled, unlike the full reports, which multiply it by 32767.
            if (sendReport && stats.getMembers().containsKey("audioLevel")) {
                statisticsReporter.onAudioVolumeReport(userId, isMain, (double) stats.getMembers().get("audioLevel"));
            }
            // Track entries are taken whether remote or local, because the remoteSource flag is
            // not checked here.
            boolean receivedReport = "track".equals(stats.getType());
            if (receivedReport && stats.getMembers().containsKey("audioLevel")) {
                statisticsReporter.onAudioVolumeReport(userId, isMain, (double) stats.getMembers().get("audioLevel"));
            }
        }
    }
}
