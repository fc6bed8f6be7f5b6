package com.iflytek.business.speech;

import android.os.Bundle;

/**
 * A message to the AIUI agent in the speech service: its type and its parameters.
 */
public class AIUIMessage {
    public int msgType;
    public Bundle bundle;
}
