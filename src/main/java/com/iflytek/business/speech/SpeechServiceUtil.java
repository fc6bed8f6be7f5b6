package com.iflytek.business.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 语音服务助手类：绑定科大讯飞语音服务，进行语音合成（{@link #speak(String, Intent)}）。
 * <p>
 * The constructor binds to the service; the init listener hears onSpeechInit(0) once it is
 * connected, or an error code when it can't be bound. The synthesizer is then set up with
 * {@link #initSynthesizerEngine(SynthesizerListener, Intent)}, whose listener hears onInit and the
 * playback callbacks of every text spoken.
 */
public class SpeechServiceUtil {
    private final String TAG = "SpeechServiceUtil";

    private final String ACTION_SPEECH_SERVICE = "com.iflytek.speechsuite.SpeechService";

    /** The request could not reach the service (not bound, or the call failed). */
    public static final int ERROR_SERVICE_UNAVAILABLE = 800025;

    /** The service could not be bound. */
    public static final int ERROR_BIND_FAILED = 800027;

    /**
     * Told when the service is ready (error 0) or can't be bound, and when it goes away.
     */
    public interface ISpeechInitListener {
        void onSpeechInit(int error);

        void onSpeechUninit();
    }

    private Context mCtx;
    private ISpeechInitListener mInitListener;
    private ISpeechService mService;
    private SynthesizerListener mTtsListener;

    private final ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logging.i(TAG, "onServiceConnected | name = " + name + ", service = " + service);
            mService = ISpeechService.Stub.asInterface(service);
            if (mInitListener != null) {
                mInitListener.onSpeechInit(mService != null ? 0 : ERROR_BIND_FAILED);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logging.i(TAG, "onServiceDisconnected | name = " + name);
            // The system connects again when the service comes back, and onSpeechInit follows.
            mService = null;
            if (mInitListener != null) {
                mInitListener.onSpeechUninit();
            }
        }
    };

    /**
     * @param ctx 上下文
     * @param listener 初始化回调
     * @param intent 初始参数（如 service_log_enable），随绑定请求交给语音服务
     */
    public SpeechServiceUtil(Context ctx, ISpeechInitListener listener, Intent intent) {
        Logging.d(TAG, "create begin");
        mCtx = ctx.getApplicationContext();
        mInitListener = listener;

        Intent bindIntent = new Intent(ACTION_SPEECH_SERVICE);
        bindIntent.setPackage("com.iflytek.speechsuite");
        if (intent != null && intent.getExtras() != null) {
            bindIntent.putExtras(intent.getExtras());
        }
        Bundle callerInfo = new Bundle();
        putCallerInfo(callerInfo);
        bindIntent.putExtras(callerInfo);

        boolean isSucceeded = false;
        try {
            isSucceeded = mCtx.bindService(bindIntent, mConn, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            Logging.e(TAG, "", e);
        }
        if (!isSucceeded && mInitListener != null) {
            mInitListener.onSpeechInit(ERROR_BIND_FAILED);
        }
        Logging.d(TAG, "create end");
    }

    /**
     * Sets up the synthesizer; the listener hears onInit and then the callbacks of each text.
     */
    public synchronized int initSynthesizerEngine(SynthesizerListener listener, Intent params) {
        Logging.d(TAG, "initSynthesizerEngine");
        mTtsListener = listener;
        if (mService == null) {
            return ERROR_SERVICE_UNAVAILABLE;
        }
        try {
            return mService.initSynthesizer(listener, extras(params));
        } catch (Throwable e) {
            Logging.w(TAG, e);
            return ERROR_SERVICE_UNAVAILABLE;
        }
    }

    /**
     * Speaks the text with the parameters of the intent (type, role_cn, speed, pitch, volume,
     * stream, ...).
     */
    public synchronized int speak(String text, Intent params) {
        Logging.d(TAG, "speak");
        if (mService == null) {
            return ERROR_SERVICE_UNAVAILABLE;
        }
        try {
            return mService.speak(mTtsListener, text, extras(params));
        } catch (Throwable e) {
            Logging.w(TAG, e);
            return ERROR_SERVICE_UNAVAILABLE;
        }
    }

    public synchronized int stopSpeak() {
        Logging.d(TAG, "stopSpeak");
        if (mService == null) {
            return ERROR_SERVICE_UNAVAILABLE;
        }
        try {
            return mService.stopSpeak(mTtsListener);
        } catch (Throwable e) {
            Logging.w(TAG, e);
            return ERROR_SERVICE_UNAVAILABLE;
        }
    }

    public synchronized int resumeSpeaking() {
        Logging.d(TAG, "resumeSpeaking");
        if (mService == null) {
            return ERROR_SERVICE_UNAVAILABLE;
        }
        try {
            return mService.resumeSpeaking(mTtsListener);
        } catch (Throwable e) {
            Logging.w(TAG, e);
            return ERROR_SERVICE_UNAVAILABLE;
        }
    }

    public synchronized boolean isSpeaking() {
        if (mService == null) {
            return false;
        }
        try {
            return mService.isSpeaking(mTtsListener);
        } catch (Throwable e) {
            Logging.w(TAG, e);
            return false;
        }
    }

    /**
     * Unbinds from the service; later requests return {@link #ERROR_SERVICE_UNAVAILABLE}.
     */
    public synchronized void destroy() {
        Logging.d(TAG, "destroy");
        try {
            mCtx.unbindService(mConn);
        } catch (Throwable e) {
            Logging.w(TAG, e);
        }
        mService = null;
        mTtsListener = null;
    }

    /**
     * Adds the caller's name, package, version and ids (see {@link PackageUtils}) to the bundle.
     */
    public void putCallerInfo(Bundle bundle) {
        PackageUtils packageUtils = PackageUtils.getInstance(mCtx);
        bundle.putString(PackageUtils.KEY_CALLER_NAME, packageUtils.getCallerInfo(PackageUtils.KEY_CALLER_NAME));
        bundle.putString(PackageUtils.KEY_CALLER_PKG_NAME, packageUtils.getCallerInfo(PackageUtils.KEY_CALLER_PKG_NAME));
        bundle.putString(PackageUtils.KEY_CALLER_VER_NAME, packageUtils.getCallerInfo(PackageUtils.KEY_CALLER_VER_NAME));
        bundle.putString(PackageUtils.KEY_CALLER_VER_CODE, packageUtils.getCallerInfo(PackageUtils.KEY_CALLER_VER_CODE));
        bundle.putString(PackageUtils.KEY_CALLER_APPID, packageUtils.getAppid());
        bundle.putString(PackageUtils.KEY_CALLER_APP_KEY, packageUtils.getAppKey());
        bundle.putString(PackageUtils.KEY_CALLER_USRID, packageUtils.getUsrid());
    }

    /**
     * A new AIUI agent of the service answering through the listener, or null when the service is
     * not connected or has none.
     */
    IAIUIAgent createAIUIAgent(Bundle params, IAIUIListener listener) throws Exception {
        if (mService == null) {
            return null;
        }
        return IAIUIAgent.Stub.asInterface(mService.createAIUIAgent(params, listener));
    }

    public String getPackageName() {
        return PackageUtils.getPackageName(mCtx);
    }

    private static Bundle extras(Intent params) {
        Bundle bundle = params != null ? params.getExtras() : null;
        return bundle != null ? bundle : new Bundle();
    }
}
