/*
 * Stand-in of the iFlytek speech service app (package com.iflytek.speechsuite), a host program on
 * the device that the speech client (com.iflytek.business.speech.SpeechServiceUtil) binds to. It
 * synthesises nothing: each text asked for is logged and kept in order, and the synthesizer's
 * listener hears onInit, then for each text onPlayBeginCallBack and onPlayCompletedCallBack(0),
 * posted to the main thread like the one-way calls of the real service. It has no AIUI agents.
 * Tests hand its binder to Robolectric's ShadowApplication for the client's bind intent.
 */
package com.iflytek.speechsuite;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.business.speech.IAIUIListener;
import com.iflytek.business.speech.ISpeechService;
import com.iflytek.business.speech.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

public class SpeechSuiteService extends Service {
    private static final String TAG = "SpeechSuiteService";
    /** Answer to a request for a synthesizer that was never initialised. */
    private static final int ERROR_NOT_INIT = 800025;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> spokenTexts = new ArrayList<>();
    private final List<IBinder> synthesizers = new ArrayList<>();
    private boolean speaking;

    private final ISpeechService.Stub binder = new ISpeechService.Stub() {
        @Override
        public int initSynthesizer(final SynthesizerListener listener, Bundle params) {
            synthesizers.add(listener.asBinder());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onInit(0);
                    } catch (RemoteException e) {
                        Log.w(TAG, e);
                    }
                }
            });
            return 0;
        }

        @Override
        public int speak(final SynthesizerListener listener, String text, Bundle params) {
            if (listener == null || !synthesizers.contains(listener.asBinder())) {
                return ERROR_NOT_INIT;
            }
            Log.i(TAG, "speak: " + text);
            spokenTexts.add(text);
            speaking = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    speaking = false;
                    try {
                        listener.onPlayBeginCallBack();
                        listener.onPlayCompletedCallBack(0);
                    } catch (RemoteException e) {
                        Log.w(TAG, e);
                    }
                }
            });
            return 0;
        }

        @Override
        public int stopSpeak(SynthesizerListener listener) {
            handler.removeCallbacksAndMessages(null);
            speaking = false;
            return 0;
        }

        @Override
        public int resumeSpeaking(SynthesizerListener listener) {
            return 0;
        }

        @Override
        public boolean isSpeaking(SynthesizerListener listener) {
            return speaking;
        }

        @Override
        public IBinder createAIUIAgent(Bundle params, IAIUIListener listener) {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The texts asked for, in order. */
    public List<String> getSpokenTexts() {
        return spokenTexts;
    }
}
