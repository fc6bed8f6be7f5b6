package hisense.phone.monitor.controller.audio;

import hisense.phone.monitor.audio.OnAudioEncodeListener;
import hisense.phone.monitor.configuration.AudioConfiguration;

/**
 * Microphone capture and AAC encoding for the stream.
 */
public interface IAudioController {
    void setAudioConfiguration(AudioConfiguration audioConfiguration);
    void setAudioEncodeListener(OnAudioEncodeListener listener);
    void start();
    void stop();
    void pause();
    void resume();
    void mute(boolean mute);
    int getSessionId();
}
