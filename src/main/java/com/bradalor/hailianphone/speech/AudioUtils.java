/*
 * Queues text strings and plays them one at a time through the iFlytek speech service. The
 * singleton's constructor creates the SpeechServiceUtil on a background thread. Its init listener
 * then starts the synthesizer engine with ttsListener, whose onInit speaks any text queued during
 * startup and sets mInitFinished. speakText adds text to the shared static queue and starts
 * playback only when the service is idle and the queue was empty before the call. The playing
 * entry stays at the head until onPlayCompletedCallBack removes it and starts the next one.
 * release clears the queue, tears down the service and drops the singleton, so the next
 * getInstance builds a new one.
 */
package com.bradalor.hailianphone.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.business.speech.SpeechServiceUtil;
import com.iflytek.business.speech.SynthesizerListener;

import hisense.phone.monitor.utils.ContextUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioUtils {
    private static AudioUtils audioUtils;
    public static SpeechServiceUtil mService = null;
    private static Context mContext;
    private static ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue<>();
    private boolean isSuccess = false;
    private static boolean mInitFinished = false;

    /**
     * The constructor returns before the service exists, because setup runs on a new thread with
     * the application context from ContextUtil; until that finishes, speakText only queues text.
     */
    private AudioUtils() {
        Log.d("appdemo", "create AudioUtils" );
        new Thread(new Runnable() {
            @Override
            public void run() {
                initTTs(ContextUtil.get());
            }
        }).start();
    }

    public static AudioUtils getInstance() {
        if (audioUtils == null) {
            synchronized (AudioUtils.class) {
                if (audioUtils == null) {
                    audioUtils = new AudioUtils();
                }
            }
        }
        return audioUtils;
    }

    /**
     * Right after first creation the service is still null, so the text only waits in the queue
     * until onInit speaks it.
     */
    public static AudioUtils getInstance(String text) {
        if (audioUtils == null) {
            synchronized (AudioUtils.class) {
                if (audioUtils == null) {
                    audioUtils = new AudioUtils();
                }
            }
        }
        audioUtils.speakText(text, 1);
        return audioUtils;
    }

    public void initTTs(Context context) {
        mContext = context;
        createSpeechService();
    }

    /**
     * Text is added num times, so num=3 plays it three times in a row; holding the queue lock
     * keeps the size check below consistent with the callbacks.
     */
    public synchronized void speakText(String text, int num) {
        Log.d("appdemo", "speakText text = " + text + " num = " + num);
        synchronized (queue) {
        for (int i = 0; i < num; i++) {
            queue.offer(text);
        }
        Log.d("appdemo", "is speaking:" + (mService == null ? "null" : mService.isSpeaking()) + "queue size :" + queue.size() + "InitFinished :" + mInitFinished);
        // size()==num means the queue was empty before this call. For example, with 2 entries
        // already waiting and num=1 the size is 3, so nothing starts here and the completion
        // callback reaches the new entry later.
        if (mService != null && !mService.isSpeaking() && queue.size() == num && mInitFinished) {
                // peek, not poll: the entry stays at the head while it plays and is removed in
                // onPlayCompletedCallBack.
                speechServiceSpeak("" + queue.peek());
        }
        }
    }

    public void stop() {
        if (mService != null) {
            mService.stopSpeak();
        }
    }

    /**
     * Clearing mInitFinished and mService means later speakText calls only queue until a new
     * getInstance runs initialization again.
     */
    public void release() {
        queue.clear();
        mInitFinished = false;
        if (mService != null) {
            mService.stopSpeak();
            mService.destroy();
            mService = null;
        }
        if (audioUtils != null) {
            audioUtils = null;
        }
    }
    /**
     * Reads the static mContext, so initTTs must assign it before this runs.
     */
    public static void createSpeechService()
    {
        Intent intent = new Intent();
        intent.putExtra("service_log_enable", true);
        mService = new com.iflytek.business.speech.SpeechServiceUtil(mContext, mInitListener, intent);
        Log.d("appdemo", "createSpeechService : mService = " + mService );
    }

    /**
     * Runs once the service connects and starts the synthesizer engine whatever the error value
     * is, registering ttsListener for playback callbacks.
     */
    public static SpeechServiceUtil.ISpeechInitListener mInitListener = new SpeechServiceUtil.ISpeechInitListener()
    {
        @Override
        public void onSpeechInit(int error)
        {
            Log.d("appdemo", "onSpeechInit start ");
			Intent intent = new Intent();
            intent.putExtra("engine_res_type", 257);
			if ( mService != null) {
                mService.initSynthesizerEngine(ttsListener, intent);
            }
            Log.d("appdemo", "onSpeechInit end :"+error);
        }
        @Override
        public void onSpeechUninit()
        {

        }
    };

    public static SynthesizerListener.Stub ttsListener = new SynthesizerListener.Stub()
    {
        @Override
        public void onProgressCallBack(int progress) throws RemoteException
        {

        }
        @Override
        public void onPlayCompletedCallBack(int error) throws RemoteException
        {
            Log.d("appdemo", "onPlayCompletedCallBack : code= " + error );
            synchronized (queue) {
            // Removes the entry that just finished, which peek left at the head, before the next
            // one is started.
            queue.poll();
            if (!queue.isEmpty()) {
                // A completion with code 800028 does not advance, and the remaining entries stay
                // queued.
                if (error != 800028){
                speechServiceSpeak(""+queue.peek());
            }}
            }
        }

        @Override
        public void onPlayBeginCallBack() throws RemoteException {
            Log.d("appdemo", "onPlayBeginCallBack" );

        }

        @Override
        public void onInterruptedCallback() throws RemoteException {
            Log.d("appdemo", "onInterruptedCallback");
            // The interrupted entry was never polled, so the head is spoken again in full.
            if (!queue.isEmpty()) {
                speechServiceSpeak(""+queue.peek());
            }
        }
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) throws RemoteException {
            Log.d("appdemo", "onEvent" );
        }

        @Override
        public void onSpeakPaused() throws RemoteException {
            // A reported pause is undone at once, so queued playback keeps going.
            Log.d("appdemo", "onSpeakPaused we resume");
            mService.resumeSpeaking();
        }

        @Override
        public void onSpeakResumed() throws RemoteException {
            Log.d("appdemo", "onSpeakResumed()");
        }

        @Override
        public void onInit(int status) throws RemoteException {
            Log.d("appdemo", "onInit" );
            // Only the first onInit handles the backlog: it speaks the head entry queued during
            // startup, then marks init finished so speakText can start playback itself.
            if (!mInitFinished){
            if (!queue.isEmpty()) {
                speechServiceSpeak(""+queue.peek());
            }
            mInitFinished = true;}
        }
    };

    /**
     * Builds a new parameter Intent on every call. When mService is null nothing is spoken, but
     * the text stays in the queue.
     */
    public static void speechServiceSpeak(String text)
    {
        Intent ttsPatamsIntent = new Intent();
        ttsPatamsIntent.putExtra("type", 4097);
        ttsPatamsIntent.putExtra("role_cn","3");
        ttsPatamsIntent.putExtra("effect", "6");
        ttsPatamsIntent.putExtra("speed", "50");
        ttsPatamsIntent.putExtra("pitch", "60");
        ttsPatamsIntent.putExtra("volume", "80");
        ttsPatamsIntent.putExtra("stream", 3);
        ttsPatamsIntent.putExtra("pcm_log", true);
        ttsPatamsIntent.putExtra("dest_pcm", "tts_test333");
        Log.d("appdemo", "speechServiceSpeak : text = " + text + ", mService = " + mService);
        if (mService != null) {
            // Separate the country code so it is read out as "+ 86"
            if (text.startsWith("+86")){
                // For example, "+861234" becomes "+ 861234"; only a leading "+86" is changed.
                text = "+ 86" + text.substring(3);
                Log.d("appdemo", "speechServiceSpeak : text after +86 convert is = " + text );
            }
            mService.speak(text, ttsPatamsIntent);
        }
    }

}
