package hisense.phone.monitor.controller.video;

import hisense.phone.monitor.configuration.VideoConfiguration;
import hisense.phone.monitor.video.OnVideoEncodeListener;

/**
 * H.264 encoding of the camera picture for the stream.
 */
public interface IVideoController {
    void setVideoConfiguration(VideoConfiguration configuration);
    void setVideoEncoderListener(OnVideoEncodeListener listener);
    void start();
    void stop();
    void pause();
    void resume();
    boolean setVideoBps(int bps);
}
