/*
 * Holds the stats for one group: one LogReportStat each for audio down, video down and audio up,
 * and three for the video-up layers. GetLogStat picks one by group type and layer.
 */
package com.zalmevik.logreport;

public class LogReportGroup {

    public LogReportStat GetLogStat(LogReporGroupType type, int layer) {
        if (type == LogReporGroupType.kLogGroupAudioDown) {
            return stat_audio_down_;
        } else if (type == LogReporGroupType.kLogGroupVideoDown) {
            return stat_video_down_;
        } else if (type == LogReporGroupType.kLogGroupAudioUp) {
            return stat_audio_up_;
        } else if (type == LogReporGroupType.kLogGroupVideoUp) {
            // The video-up slots start null. If any of the three is missing, all three are
            // replaced with new objects, so values already stored in the others are lost.
            if (stat_video_up_[0] == null
                    || stat_video_up_[1] == null
                    || stat_video_up_[2] == null) {
                for (int i = 0; i < kMaxVideoLayers; i++) {
                    stat_video_up_[i] = new LogReportStat();
                }
            }

            // Layers 0 to 2 return a stat. Layer 3 or above, or an unlisted type, falls through to
            // null.
            if (layer < LogReportGroup.kMaxVideoLayers) {
                return stat_video_up_[layer];
            }
        }

        return null;
    }

    public static final int kMaxVideoLayers = 3;
    private String stream_id_ = "";
    private LogReportStat stat_audio_down_ = new LogReportStat();
    private LogReportStat stat_video_down_ = new LogReportStat();
    private LogReportStat stat_audio_up_ = new LogReportStat();

    private LogReportStat stat_video_up_[] = new LogReportStat[kMaxVideoLayers];

    public enum LogReporGroupType {
        kLogGroupAudioUp,
        kLogGroupVideoUp,
        kLogGroupAudioDown,
        kLogGroupVideoDown,
    }
}
