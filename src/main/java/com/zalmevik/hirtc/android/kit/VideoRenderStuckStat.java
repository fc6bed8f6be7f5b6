package com.zalmevik.hirtc.android.kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Counts render stalls: gaps between frames that exceed stuck_interval, plus ongoing stalls
 * detected while polling.
 */
public class VideoRenderStuckStat {

    private final String TAG = "VideoRenderStuckStat";
    // Default stuck interval.
    static final public long kMaxMaxFrameIntervalMs = 600;
    // Stuck interval for screen rendering.
    static final public long kScreenMaxFrameIntervalMs = 1200;
    // Used to reserve frame rendering time in last one second.
    private static final long kMaxFrameRecordDurationMs = 1000;

    /**
     * Holds render times from the last 1000 ms, so its size is used as the logged fps.
     */
    private List<Long> timestamp = new ArrayList<>();
    private long last_update_time = 0;

    // Stuck count in one period.
    private long stuck_count = 0;

    // Stuck duration in one period.
    private long stuck_duration = 0;

    // stuck interval, if over this value, record.
    private long stuck_interval = kMaxMaxFrameIntervalMs;

    // get video render stuck data
    // @return return <"count", "duration">
    public HashMap<String, Long> getVideoStuck() {
        // Update every time call this method.
        updateRenderStat(false);
        HashMap<String, Long> stuck = new HashMap<>();
        synchronized (this) {
            stuck.put("count", stuck_count);
            stuck.put("duration", stuck_duration);
        }
        return stuck;
    }

    /**
     * Set stuck interval, if over this value, record.
     * @param value interval, the unit is millisecond
     */
    public void setStuckInterval(long value) {
        stuck_interval = value;
    }

    // reset render stat data
    public void reset() {
        synchronized (this) {
            timestamp.clear();
            last_update_time = 0;
            stuck_count = 0;
            stuck_duration = 0;
        }
    }

    // updateRenderStat update stuck data in render callback
    // param is true means there is new frame rendered
    public void updateRenderStat(boolean is_frame) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            // remove all frame render data before 1 second
            while (timestamp.size() > 0 &&
                    (timestamp.get(0) < (now - kMaxFrameRecordDurationMs))) {
                timestamp.remove(0);
            }

            if (is_frame) {
                // if frame update, add now to timestamp buffer
                // calculate stuck between last frame
                if (last_update_time > 0) {
                    long stuck = now - last_update_time;
                    // With a 600 ms interval, frames at 0 and 900 ms add one stall of 900 ms.
                    if (stuck > stuck_interval) {
                        stuck_count++;
                        stuck_duration += stuck;
                        HiCloudLog.i(TAG,"video interruption=" + stuck + " count=" + stuck_count +
                                " duration=" + stuck_duration + " fps=" +
                                timestamp.size());
                    }
                }
                timestamp.add(now);
                last_update_time = now;
            } else {
                // check continue stuck and ignore normal stuck
                long stuck = now - last_update_time;
                // Record continued stuck if the last frame is too old.
                if (stuck > 2 * stuck_interval && last_update_time > 0) {
                    stuck -= stuck_interval;
                    last_update_time = now - stuck_interval;
                    stuck_count++;
                    stuck_duration += stuck;
                    HiCloudLog.i(TAG, "video continue interruption=" + stuck +
                            " count=" + stuck_count +
                            " duration=" + stuck_duration + " fps=" +
                            timestamp.size());
                }
            }
        }
    }
}
