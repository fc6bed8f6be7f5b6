package com.iflytek.business.speech;

import android.os.Bundle;

/**
 * An event of the AIUI agent in the speech service: its type, two arguments and its data (an
 * error event holds its text under "info").
 */
public class AIUIEvent {
    public int eventType;
    public int arg1;
    public int arg2;
    public Bundle data;

    public AIUIEvent(int eventType, int arg1, int arg2, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.data = data;
    }
}
