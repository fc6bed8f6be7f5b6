package com.iflytek.business.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.speechsuite.SpeechSuiteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechServiceUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private SpeechServiceUtil service;

    /** Speaks the text once the synthesizer is ready, as the app's AudioUtils does. */
    private final SynthesizerListener.Stub ttsListener = new SynthesizerListener.Stub() {
        @Override public void onInit(int status) {
            events.add("init " + status);
            Intent params = new Intent();
            params.putExtra("type", 4097);
            params.putExtra("speed", "50");
            service.speak("Alarm from +86 138", params);
        }
        @Override public void onPlayBeginCallBack() { events.add("begin"); }
        @Override public void onPlayCompletedCallBack(int error) { events.add("completed " + error); }
        @Override public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) { }
        @Override public void onInterruptedCallback() { }
        @Override public void onProgressCallBack(int pos) { }
        @Override public void onSpeakPaused() { }
        @Override public void onSpeakResumed() { }
    };

    private final SpeechServiceUtil.ISpeechInitListener initListener = new SpeechServiceUtil.ISpeechInitListener() {
        @Override public void onSpeechInit(int error) {
            events.add("speech init " + error);
            Intent intent = new Intent();
            intent.putExtra("engine_res_type", 257);
            service.initSynthesizerEngine(ttsListener, intent);
        }
        @Override public void onSpeechUninit() { events.add("uninit"); }
    };

    private SpeechServiceUtil create() {
        Intent intent = new Intent();
        intent.putExtra("service_log_enable", true);
        return new SpeechServiceUtil(app, initListener, intent);
    }

    @Test
    public void textSpokenThroughTheServiceApp() {
        SpeechSuiteService speechApp = Robolectric.setupService(SpeechSuiteService.class);
        Intent bind = new Intent("com.iflytek.speechsuite.SpeechService").setPackage("com.iflytek.speechsuite");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.iflytek.speechsuite", SpeechSuiteService.class.getName()), speechApp.onBind(bind));

        service = create();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Alarm from +86 138"), speechApp.getSpokenTexts());
        assertEquals(Arrays.asList("speech init 0", "init 0", "begin", "completed 0"), events);
        assertFalse(service.isSpeaking());

        service.destroy();
        assertEquals(SpeechServiceUtil.ERROR_SERVICE_UNAVAILABLE, service.speak("again", new Intent()));
        assertEquals(1, speechApp.getSpokenTexts().size());
    }

    @Test
    public void missingServiceAppReportedToInitListener() {
        // No speech service on the device: the bind gives no binder.
        service = create();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("speech init " + SpeechServiceUtil.ERROR_BIND_FAILED), events);
        assertEquals(SpeechServiceUtil.ERROR_SERVICE_UNAVAILABLE, service.speak("lost", new Intent()));
    }
}
