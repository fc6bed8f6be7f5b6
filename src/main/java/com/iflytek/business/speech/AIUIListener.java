package com.iflytek.business.speech;

/**
 * The caller's listener of AIUI events; {@link AIUIAgent} calls it on the main thread, or on its
 * audio thread for events of type 9.
 */
public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
