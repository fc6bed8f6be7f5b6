/*
 * Wraps a remote AIUI agent, obtained through SpeechServiceUtil, as a process-wide singleton.
 * createAgent builds it once. The constructor registers mInListener with the service and links a
 * death recipient, and sendMessage forwards messages over binder. Events coming back on
 * mInListener are reposted as Handler messages: event type 9 goes to a dedicated
 * ClientAIUI:AudioThrowThread and all others go to the main thread, where both call the caller's
 * AIUIListener. Changes to mInstance outside the constructor happen under the AIUIAgent.class
 * lock. realDestroy quits the audio thread, unlinks the death recipient and destroys the remote
 * agent before clearing mInstance, whether it is reached from destroy, binder death or a failed
 * constructor.
 */
package com.iflytek.business.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

public class AIUIAgent {
    private static final String TAG = "AIUIAgent";
    
    private Handler mUiHandler;
	private Handler mAudioThrowHandler;
    
    private SpeechServiceUtil mSpeechServiceUtil;
    private IAIUIAgent mIAIUIAgent;
    private AIUIListener mOutListener;
    /**
     * Both handlers check for this what value, so they only forward messages posted by
     * mInListener; any other what value is ignored.
     */
    private final static int MSG_AIUI_EVENT = 1;
    
    /**
     * This binder callback is handed to the service and runs on a binder thread, so it only
     * reposts events rather than calling mOutListener directly.
     */
    private final IAIUIListener mInListener = new IAIUIListener.Stub() {
        @Override
        public void onEvent(AIUIEventParcel eventParcel) throws RemoteException {
            if (9 == eventParcel.eventType) {
                // mAudioThrowHandler会将事件投递到ClientAIUI:AudioThrowThread线程执行，执行该类事件设置的AIUIListener。
                mAudioThrowHandler.obtainMessage(MSG_AIUI_EVENT, eventParcel).sendToTarget();
                
            } else {
                // 其余事件投递到主线程执行。
                mUiHandler.obtainMessage(MSG_AIUI_EVENT, eventParcel).sendToTarget();
            }
        }
    };
    
    /**
     * When the service process dies, the same teardown as a manual destroy runs; the class lock is
     * reentrant with the one destroy takes, so the nested lock does not block.
     */
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {       
        @Override
        public void binderDied() {
            Logging.d(TAG, "binderDied");
            
            synchronized (AIUIAgent.class) {
                if (null != mInstance) {
                    mInstance.destroy();
                }
            }
        }
    };
    
    /**
     * Volatile so that the unsynchronized first null check in createAgent sees a fully published
     * instance.
     */
    private static volatile AIUIAgent mInstance;
    
    private AIUIAgent(SpeechServiceUtil speechServiceUtil, Bundle params, AIUIListener listener) throws Throwable {
        Logging.d(TAG, "constructor | begin");
        
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                if (msg.what == MSG_AIUI_EVENT) {
                    AIUIEvent event = (AIUIEvent)msg.obj;
                    mOutListener.onEvent(event);
                }
            }
        };
        
        mSpeechServiceUtil = speechServiceUtil;
        mOutListener = listener;
        
        try {
            if (null == params) {
                params = new Bundle();                
            }
            mSpeechServiceUtil.putCallerInfo(params);
            mIAIUIAgent = mSpeechServiceUtil.createAIUIAgent(params, mInListener);
            
            // A null agent from the service is turned into an exception, so the catch below runs
            // realDestroy and rethrows.
            if (null == mIAIUIAgent) {
                throw new Exception("mIAIUIAgent is null");
            }
                    
            mIAIUIAgent.asBinder().linkToDeath(mDeathRecipient, 0);
            
            HandlerThread audioThrowThread = new HandlerThread("ClientAIUI:AudioThrowThread");
            audioThrowThread.start();
            mAudioThrowHandler = new Handler(audioThrowThread.getLooper()) {
            	@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.what == MSG_AIUI_EVENT) {
				    	AIUIEvent event = (AIUIEvent)msg.obj;
						mOutListener.onEvent(event);
					}
				}
            };
        } catch (Throwable e) {
            // On any failure, whatever was set up so far is released. mInstance is still null
            // here, so clearing it changes nothing, and createAgent logs the rethrown error and
            // returns null.
            realDestroy();
            throw e;
        }

        Logging.d(TAG, "constructor | end");
    }
    
    /**
     * Returns the existing instance when there is one, ignoring the new params and listener.
     * Returns null when listener is null or construction throws.
     */
    static AIUIAgent createAgent(SpeechServiceUtil speechServiceUtil, Bundle params, AIUIListener listener) {
        if (null == listener) {
            Logging.e(TAG, "createAgent | listener is null");
            return null;
        }

        if (null == mInstance) {
            synchronized (AIUIAgent.class) {
                if (null == mInstance) {
                    try {
                        mInstance = new AIUIAgent(speechServiceUtil, params, listener);
                    } catch (Throwable e) {
                        Logging.e(TAG, "constructor err" , e);
                    }
                }
            }
        }
    
        return mInstance;
    }
    
    public void destroy() {
        Logging.d(TAG, "destroy | begin---package = " + mSpeechServiceUtil.getPackageName());
        
        synchronized (AIUIAgent.class) {
            if (null == mInstance) {
                Logging.w(TAG, "instance is null");
                return;
            }

            realDestroy();
        }
        
        Logging.d(TAG, "destroy | end");
    }
    
    public void sendMessage(AIUIMessage msg) {
        if (Logging.isLogEnable()) {
            Logging.d(TAG, "sendMessage | begin---package = " + mSpeechServiceUtil.getPackageName());
        }

        synchronized (AIUIAgent.class) {
            if (null == msg) {
                Logging.e(TAG, "msg is null");
                return;
            }
            
            if (null == mInstance) {
                Logging.e(TAG, "instance is null");
                return;
            }
            
            try {
                // Only messages of type 10 get caller info added, and the bundle is created first
                // if it is missing.
                if (10 == msg.msgType) {
                    if (null == msg.bundle) {
                        msg.bundle = new Bundle();
                    }
                    
                    mSpeechServiceUtil.putCallerInfo(msg.bundle);                    
                }
                
                AIUIMessageParcel msgParcel = new AIUIMessageParcel(msg);
                mIAIUIAgent.sendMessage(mInListener, msgParcel);
            } catch (Throwable e) {
                Logging.e(TAG, "", e);
                
                // A failed send is reported back as a locally built event carrying the exception
                // message under info. Its type is 2, not 9, so it reaches the listener on the main
                // thread.
                Bundle bundle = new Bundle();
                bundle.putString("info", e.getMessage());
                AIUIEventParcel eventParcel = new AIUIEventParcel(2, 21004, 0, bundle);
                try {
                    mInListener.onEvent(eventParcel);
                } catch (Throwable e1) {
                    Logging.e(TAG, "", e1);                    
                }
            }
        }

        if (Logging.isLogEnable()) {
            Logging.d(TAG, "sendMessage | end");
        }
    }
    
    private void realDestroy() {
    	if (null != mAudioThrowHandler) {
    		mAudioThrowHandler.getLooper().quit();
    	}
    	
        if (null != mIAIUIAgent) {
            try {
                mIAIUIAgent.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mIAIUIAgent.destroy(mInListener);
            } catch (Throwable e) {
                Logging.e(TAG, "", e); 
            }
        }
        
        mInstance = null;
    }
}
