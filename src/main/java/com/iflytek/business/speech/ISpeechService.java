package com.iflytek.business.speech;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the speech service (text to speech and AIUI agents). The service implements
 * it; {@link SpeechServiceUtil} reaches it through {@link Stub#asInterface}. A synthesizer belongs
 * to the listener it was initialised with: every later call names it by that listener. Requests
 * return 0 when accepted, otherwise an error code of the speech service.
 */
public interface ISpeechService extends IInterface {
    /** Sets up a synthesizer for the listener; the service answers with its onInit. */
    int initSynthesizer(SynthesizerListener listener, Bundle params) throws RemoteException;

    int speak(SynthesizerListener listener, String text, Bundle params) throws RemoteException;

    int stopSpeak(SynthesizerListener listener) throws RemoteException;

    int resumeSpeaking(SynthesizerListener listener) throws RemoteException;

    boolean isSpeaking(SynthesizerListener listener) throws RemoteException;

    /** The binder of a new {@link IAIUIAgent}, or null when the service has none. */
    IBinder createAIUIAgent(Bundle params, IAIUIListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISpeechService {
        private static final String DESCRIPTOR = "com.iflytek.business.speech.ISpeechService";
        static final int TRANSACTION_initSynthesizer = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_speak = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopSpeak = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resumeSpeaking = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isSpeaking = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_createAIUIAgent = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISpeechService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpeechService) {
                return (ISpeechService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISpeechService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public int initSynthesizer(SynthesizerListener listener, Bundle params) throws RemoteException {
                Parcel _data = start(listener);
                _data.writeBundle(params);
                return call(TRANSACTION_initSynthesizer, _data);
            }

            public int speak(SynthesizerListener listener, String text, Bundle params) throws RemoteException {
                Parcel _data = start(listener);
                _data.writeString(text);
                _data.writeBundle(params);
                return call(TRANSACTION_speak, _data);
            }

            public int stopSpeak(SynthesizerListener listener) throws RemoteException {
                return call(TRANSACTION_stopSpeak, start(listener));
            }

            public int resumeSpeaking(SynthesizerListener listener) throws RemoteException {
                return call(TRANSACTION_resumeSpeaking, start(listener));
            }

            public boolean isSpeaking(SynthesizerListener listener) throws RemoteException {
                return call(TRANSACTION_isSpeaking, start(listener)) != 0;
            }

            public IBinder createAIUIAgent(Bundle params, IAIUIListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(params);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_createAIUIAgent, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /** A request parcel that begins with the descriptor and the listener's binder. */
            private Parcel start(SynthesizerListener listener) {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return _data;
            }

            /** Sends the request and returns the int the service answers with. */
            private int call(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
