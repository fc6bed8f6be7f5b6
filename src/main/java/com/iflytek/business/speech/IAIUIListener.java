/*
 * Binder plumbing for the one-method listener the service calls back. Stub is the receiving side
 * that unpacks a transaction into onEvent, and Proxy is the sending side that packs an
 * AIUIEventParcel into one. Both sides agree on DESCRIPTOR and use TRANSACTION_onEvent as the call
 * code.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIUIListener extends IInterface {
    abstract class Stub extends Binder implements IAIUIListener {
        private static final String DESCRIPTOR = "com.iflytek.business.speech.IAIUIListener";
        static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, so calls skip parceling;
         * otherwise it wraps the binder in a Proxy.
         */
        public static IAIUIListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAIUIListener) {
                return (IAIUIListener) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    AIUIEventParcel _arg0;
                    // A leading int marks whether a parcel follows: 0 means null, and any other
                    // value means the event data comes next, matching what Proxy.onEvent writes.
                    if (0 != data.readInt()) {
                        _arg0 = AIUIEventParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // No reply is written, consistent with the one-way call made by Proxy.
                    this.onEvent(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAIUIListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onEvent(AIUIEventParcel eventParcel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != eventParcel) {
                        _data.writeInt(1);
                        eventParcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply means transact returns without waiting for
                    // onEvent to run on the receiving side, and an exception thrown there is not
                    // passed back to this caller.
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    void onEvent(AIUIEventParcel eventParcel) throws RemoteException;
}
