/*
 * Queues text strings and speaks them through the iFlytek speech service, with its own queue and
 * voice settings. The singleton's constructor runs initTTs on a background thread, which creates
 * the service and builds one shared parameter Intent. When the service reports init code 0,
 * onSpeechInit starts the synthesizer and speaks any queued text. speak() and
 * onPlayCompletedCallBack both poll, so an entry leaves the queue when it starts rather than when
 * it finishes. The static queue outlives release and the instance.
 */
package com.bradalor.hailianphone.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.bradalor.hailianphone.util.Logger;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.iflytek.business.speech.SynthesizerListener;

import hisense.phone.monitor.utils.ContextUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class XunFeiUtil {
    private static final String TAG = "XunFeiUtil";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile XunFeiUtil instance;
    private SpeechServiceUtil mService;

    /**
     * Built once in initTTs and reused for every speak call; it stays null until that background
     * thread has run.
     */
    private Intent ttsParamsIntent;

    private boolean isInitSucess = false;

    /**
     * Static, so text queued before an instance exists or after release is kept.
     */
    private static ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue<>();


    private XunFeiUtil() {
        Logger.i(TAG, "XunFeiUtil XunFeiUtil() AudioUtils");
        new Thread(new Runnable() {
            @Override
            public void run() {
                initTTs(ContextUtil.get());
            }
        }).start();
    }

    public static XunFeiUtil getInstance() {
        if (instance == null) {
            synchronized (XunFeiUtil.class) {
                if (instance == null) {
                    instance = new XunFeiUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the text but does not start playback. A newly created instance speaks it after engine
     * init; with an existing instance it waits for the next completion or speakText call.
     */
    public static XunFeiUtil getInstance(String text) {
        queue.offer(text);
        if (instance == null) {
            synchronized (XunFeiUtil.class) {
                if (instance == null) {
                    instance = new XunFeiUtil();
                }
            }
        }
        return instance;
    }


    public void initTTs(Context context) {
        try {
            Logger.i(TAG, "XunFeiUtil  AudioUtils initTTs");
            Intent intent = new Intent();
            intent.putExtra("service_log_enable", true);
            // Takes the context from ContextUtil.get() rather than from the context argument.
            mService = new SpeechServiceUtil(ContextUtil.get(), mInitListener, intent);


            ttsParamsIntent = new Intent();
            ttsParamsIntent.putExtra("type", 4097);
            ttsParamsIntent.putExtra("role_cn", 3);
            ttsParamsIntent.putExtra("effect", 6);// 音效
            ttsParamsIntent.putExtra("speed", 50);
            ttsParamsIntent.putExtra("pitch", 60);
            ttsParamsIntent.putExtra("volume", 100);
            ttsParamsIntent.putExtra("stream", 3);
            ttsParamsIntent.putExtra("pcm_log", false);
        }catch (Exception e){
            // Any exception during setup is only logged, and mService may be left null, which
            // speak() checks for.
            Logger.i(TAG, "XunFeiUtil  AudioUtils initTTs Exception :"+e.getMessage());
        }

    }

    /**
     * The static queue is not cleared, so pending text is spoken by the next instance after its
     * engine init.
     */
    public void release() {
        if (mService != null) {
            mService.stopSpeak();
            mService.destroy();
            mService = null;
        }
        if (instance != null) {
            instance = null;
        }
    }


    SpeechServiceUtil.ISpeechInitListener mInitListener = new SpeechServiceUtil.ISpeechInitListener()
    {
        @Override
        public void onSpeechInit(int error) {
            Logger.i(TAG, "XunFeiUtil AudioUtils onSpeechInit start---- " + error);
            // With a non-zero code the engine is never initialized, and queued text is not spoken.
            if (error == 0)
            {
                initSynthesizerEngine();
            }
        }

        @Override
        public void onSpeechUninit() {
            Logger.i(TAG, "XunFeiUtil AudioUtils onSpeechUninit");
        }
    };


    /**
     * Returns false on every call.
     */
    public static boolean checkSpeechServiceInstalled() {
        return false;
    }

    private int initSynthesizerEngine()
    {
        Intent intent = new Intent();
        intent.putExtra("engine_res_type", 257);
        mService.initSynthesizerEngine(ttsListener, intent);
        Logger.i(TAG, "XunFeiUtil  initSynthesizerEngine queue.isEmpty():" + queue.isEmpty());
        // Speaks queued text right after requesting engine init, without waiting for onInit.
        if (!queue.isEmpty()) {
            Logger.i(TAG, "XunFeiUtil  initSynthesizerEngine speak");
            speak();
        }
        return 0;
    }

    public void speakText(String text, int num) {
        for (int i = 0; i < num; i++) {
            queue.offer(text);
        }
        speak();
    }

    /**
     * Takes one entry off the queue as it is handed to the service. While the service is busy the
     * entry stays queued for onPlayCompletedCallBack; an empty queue or a null service does
     * nothing.
     */
    private void speak() {
        Logger.i(TAG, "XunFeiUtil initTts speak queue.isEmpty():" + queue.isEmpty());
        if (!queue.isEmpty()) {
            if (mService != null && !mService.isSpeaking()) {
                mService.speak(queue.poll() + "", ttsParamsIntent);
            }
        }

    }

    SynthesizerListener.Stub ttsListener = new SynthesizerListener.Stub() {

        @Override
        public void onProgressCallBack(int pos) throws RemoteException {
        }

        @Override
        public void onPlayBeginCallBack() throws RemoteException {
            Logger.i(TAG, "XunFeiUtil initTts speak onPlayBeginCallBack:");
        }

        @Override
        public void onPlayCompletedCallBack(int error) throws RemoteException {
            Logger.i(TAG, "XunFeiUtil initTts speak onPlayCompletedCallBack:");
            // Chains playback after each completion, whatever the error code, so speakText("a", 2)
            // plays "a" twice back to back.
            if (!queue.isEmpty()) {
                if (mService != null) {
                    mService.speak(queue.poll() + "", ttsParamsIntent);
                }
            }

        }

        @Override
        public void onInterruptedCallback() throws RemoteException {
            Logger.i(TAG, "XunFeiUtil initTts speak onInterruptedCallback:");
        }

        @Override
        public void onInit(int resultCode) throws RemoteException {
        }

        @Override
        public void onSpeakPaused() throws RemoteException {

        }

        @Override
        public void onSpeakResumed() throws RemoteException {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle)
                throws RemoteException {

        }
    };




}
