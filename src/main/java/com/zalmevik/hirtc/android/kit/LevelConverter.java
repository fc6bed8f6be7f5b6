/*
 * Scores link quality from RTC statistics on a 0 to 1 scale, where higher is better, and maps
 * integer network levels to the quality enum. Each metric becomes a fraction by clamped linear
 * interpolation between two limits. The fraction is inverted for metrics where lower is better,
 * such as RTT, loss, delay and jitter. Upstream levels are a plain mean of the available metrics
 * and downstream levels a weighted mean, and any metric left at -1.0 counts as unavailable and is
 * skipped.
 */
package com.zalmevik.hirtc.android.kit;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;

public class LevelConverter {
    private static final double DELAY_MIN = 80.0;
    private static final double DELAY_MAX = 300.0;
    private static final double kMinVideoBitrate = 60000.0;
    private static final double kMinVideoBitrateScreenShare = 200000.0;
    private static final double JITTER_MIN = 80.0;
    private static final double JITTER_MAX = 400.0;
    private static final double FPS_MIN = 2.0;
    private static final double FPS_MAX = 15.0;
    private static final double RTT_MIN = 50.0;
    private static final double RTT_MAX = 200.0;
    private static final double FRACTION_LOST_MIN = 5.0;
    private static final double FRACTION_LOST_MAX = 10.0;
    private final static String TAG = "LevelConverter";
    /**
     * 0 maps to Unknown and 1 to 4 map to rising qualities. Every other value, including negatives
     * and 5 or more, maps to Excellent.
     */
    public static HiCloudRTCBase.NetworkQuality convertNetLevel(int netLevel) {
        HiCloudRTCBase.NetworkQuality level;
        switch (netLevel) {
            case 0:
                level = HiCloudRTCBase.NetworkQuality.Unknown;
                break;
            case 1:
                level = HiCloudRTCBase.NetworkQuality.Vbad;
                break;
            case 2:
                level = HiCloudRTCBase.NetworkQuality.Bad;
                break;
            case 3:
                level = HiCloudRTCBase.NetworkQuality.Poor;
                break;
            case 4:
                level = HiCloudRTCBase.NetworkQuality.Good;
                break;
            default:
                level = HiCloudRTCBase.NetworkQuality.Excellent;
                break;
        }
        return level;
    }

    /**
     * Inverse for metrics where lower is better: the same RTT of 140 with limits 50 and 200 scores
     * 0.4.
     */
    private static double FetchRangePercentL(double val, double min, double max) {
        return 1.0 - FetchRangePercentH(val, min, max);
    }

    /**
     * Gives the clamped position of val in [min, max]: RTT 140 with limits 50 and 200 gives (140 −
     * 50) / 150 = 0.6. The bounds are tested before dividing, so when max is not above min the
     * result is 0 at or below min and 1 otherwise, never a division by zero.
     */
    private static double FetchRangePercentH(double val, double min, double max) {
        double ret = 0.0;
        if (val <= min) {
            ret = 0.0;
        } else if (val >= max) {
            ret = 1.0;
        } else {
            ret = (1.0 * (val - min)) / (max - min);
        }
        return ret;
    }

    /**
     * Weighted average of the levels that are not negative. Returns -1.0 when none is available.
     */
    private static double weightedLevel(double[] weights, double[] levels) {
        double sum = 0.0;
        double weightSum = 0.0;
        // Weights of skipped levels are left out of the divisor, so the rest are rescaled: levels
        // 0.2 and -1.0 with weights of 0.5 each give 0.2.
        for (int i = 0; i < levels.length; i++) {
            if (levels[i] >= 0.0) {
                sum += weights[i] * levels[i];
                weightSum += weights[i];
            }
        }
        return (weightSum > 0.0) ? sum / weightSum : -1.0;
    }

    public static double calcUpNetLevelStat(HiCloudRTCStats.HiCloudRTCLocalStatistics last,
                                            long audioFractionLost, long videoFractionLost,
                                            boolean isPublish) {
        // A null snapshot scores 0.0, unlike -1.0, which means that no metric applied.
        if (last == null) {
            return 0.0;
        }
        double avRttLevel = -1.0;
        double vRttLevel = -1.0;
        double avFractionLostLevel = -1.0;
        double vFractionLostLevel = -1.0;
        double bwLevel = -1.0;
        if (!last.audioMute) {
            avRttLevel = FetchRangePercentL(last.audioRtt, RTT_MIN, RTT_MAX);
            avFractionLostLevel = FetchRangePercentL(audioFractionLost, FRACTION_LOST_MIN, FRACTION_LOST_MAX);
        }
        // Video metrics count only when video is unmuted and requireLayerMax is positive.
        // Bandwidth also needs both the send and target rates above zero, and its lower limit is
        // 60000 when publishing and 200000 otherwise.
        if (!last.videoMute && last.requireLayerMax > 0) {
            vRttLevel = FetchRangePercentL(last.videoRtt, RTT_MIN, RTT_MAX);
            vFractionLostLevel = FetchRangePercentL(videoFractionLost, FRACTION_LOST_MIN, FRACTION_LOST_MAX);
            if (last.sendBandwidth > 0 && last.targetEncBps > 0) {
                bwLevel = FetchRangePercentH(last.sendBandwidth, isPublish ? kMinVideoBitrate : kMinVideoBitrateScreenShare, last.targetEncBps);
            }
        }
        // Unweighted mean: audio only, with RTT 125 (0.5) and loss 7 (1 − 0.4 = 0.6), gives 0.55.
        int count = 0;
        double onceLevel = 0.0;

        if (avRttLevel >= 0.0) {
            onceLevel += avRttLevel;
            count++;
        }
        if (vRttLevel >= 0.0) {
            onceLevel += vRttLevel;
            count++;
        }

        if (avFractionLostLevel >= 0.0) {
            onceLevel += avFractionLostLevel;
            count++;
        }
        if (vFractionLostLevel >= 0.0) {
            onceLevel += vFractionLostLevel;
            count++;
        }
        if (bwLevel >= 0.0) {
            onceLevel += bwLevel;
            count++;
        }
        if (count > 0) {
            onceLevel /= count;
        } else {
            onceLevel = -1.0;
        }
        HiCloudLog.i(TAG, " level=" + onceLevel + " artt=" + avRttLevel
                + " vrtt=" + vRttLevel
                + " alost=" + avFractionLostLevel
                + " vlost=" + vFractionLostLevel
                + " bwl=" + bwLevel);
        return onceLevel;
    }

    public static double calcDownNetLevelStat(HiCloudRTCStats.HiCloudRTCRemoteStatistics last, int expectFps, boolean isSubscribe) {
        double aDelayLevel = -1.0;
        double vDelayLevel = -1.0;
        double aJitterLevel = -1.0;
        double vJitterLevel = -1.0;
        double bwLevel = -1.0;
        double frameLevel = -1.0;
        if (last == null) {
            return 0.0;
        }
        if (!last.audioMute) {
            // Audio delay, audio jitter and video delay are skipped when negative; video jitter is
            // always scored.
            aDelayLevel = (last.audioEstimateDelay >= 0) ? FetchRangePercentL(last.audioEstimateDelay, DELAY_MIN, DELAY_MAX) : -1.0;
            aJitterLevel = (last.audioJitter >= 0) ? FetchRangePercentL(last.audioJitter, JITTER_MIN, JITTER_MAX) : -1.0;
        }
        if (!last.videoMute) {
            vDelayLevel = (last.videoEstimateDelay >= 0) ? FetchRangePercentL(last.videoEstimateDelay, DELAY_MIN, DELAY_MAX) : -1.0;
            vJitterLevel = FetchRangePercentL(last.videoJitter, JITTER_MIN, JITTER_MAX);
            // An expectFps of 0 falls back to 15 as the upper limit, so 8.5 fps received gives
            // (8.5 − 2) / 13 = 0.5.
            frameLevel = FetchRangePercentH(last.receiveFps, FPS_MIN, (expectFps == 0) ? FPS_MAX : expectFps);
            if (last.videoTargetBandwidth > 0 && last.videoBandwidthReceive > 0) {
                bwLevel = FetchRangePercentH(last.videoBandwidthReceive, isSubscribe ? kMinVideoBitrate : kMinVideoBitrateScreenShare, last.videoTargetBandwidth);
            }
        }
        double onceLevel = 0.0;
        if (!last.audioMute && !last.videoMute) {
            // The weights sum to 1.0 in every branch. Metrics still at -1.0 are left out and the
            // remaining weights are rescaled.
            onceLevel = weightedLevel(new double[]{0.1, 0.1, 0.1, 0.1, 0.2, 0.4},
                    new double[]{aDelayLevel, vDelayLevel, aJitterLevel, vJitterLevel, bwLevel, frameLevel});
        } else if (!last.audioMute) {
            onceLevel = weightedLevel(new double[]{0.5, 0.5}, new double[]{aDelayLevel, aJitterLevel});
        } else if (!last.videoMute) {
            onceLevel = weightedLevel(new double[]{0.2, 0.2, 0.2, 0.4},
                    new double[]{vDelayLevel, vJitterLevel, bwLevel, frameLevel});
        } else {
            // Both streams muted scores 0.0, not -1.0.
            onceLevel = 0.0;
        }
        HiCloudLog.i(TAG, " level=" + onceLevel + " adelay=" + aDelayLevel
                + " vdelay=" + vDelayLevel
                + " ajitter=" + aJitterLevel
                + " vjitter=" + vJitterLevel
                + " bwl=" + bwLevel
                + " frameLevel=" + frameLevel);
        return onceLevel;
    }
}
