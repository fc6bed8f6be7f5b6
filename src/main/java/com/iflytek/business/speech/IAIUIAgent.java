package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of an AIUI agent that the speech service creates for a client
 * ({@link SpeechServiceUtil#createAIUIAgent}). Each call carries the client's listener, which the
 * service answers through.
 */
public interface IAIUIAgent extends IInterface {
    void sendMessage(IAIUIListener listener, AIUIMessageParcel msg) throws RemoteException;

    void destroy(IAIUIListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IAIUIAgent {
        private static final String DESCRIPTOR = "com.iflytek.business.speech.IAIUIAgent";
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAIUIAgent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAIUIAgent) {
                return (IAIUIAgent) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAIUIAgent {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void sendMessage(IAIUIListener listener, AIUIMessageParcel msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // A leading 0 marks a null message, as in IAIUIListener.
                    if (msg != null) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void destroy(IAIUIListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_destroy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
