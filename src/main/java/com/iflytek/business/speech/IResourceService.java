package com.iflytek.business.speech;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the speech service's resource service (resource lists, downloads,
 * parameters). The service implements it; this client reaches it through {@link Stub#asInterface}.
 * Every request returns 0 when accepted, otherwise an error code of the speech service.
 */
public interface IResourceService extends IInterface {
    int initService(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int disconnect(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int getList(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int cancelGetList(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int download(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int cancelDownload(Bundle params, IResourceServiceListener listener) throws RemoteException;

    /** Fills outParams with the values asked for in inParams. */
    int getParam(Bundle inParams, Bundle outParams) throws RemoteException;

    int setParam(Bundle params) throws RemoteException;

    abstract class Stub extends Binder implements IResourceService {
        private static final String DESCRIPTOR = "com.iflytek.business.speech.IResourceService";
        static final int TRANSACTION_initService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelGetList = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_download = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelDownload = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getParam = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setParam = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service object itself when it lives in this process, otherwise a Proxy that sends
         * each call to the service app.
         */
        public static IResourceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IResourceService) {
                return (IResourceService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IResourceService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public int initService(Bundle params, IResourceServiceListener listener) throws RemoteException {
                return call(TRANSACTION_initService, params, listener);
            }

            public int disconnect(Bundle params, IResourceServiceListener listener) throws RemoteException {
                return call(TRANSACTION_disconnect, params, listener);
            }

            public int getList(Bundle params, IResourceServiceListener listener) throws RemoteException {
                return call(TRANSACTION_getList, params, listener);
            }

            public int cancelGetList(Bundle params, IResourceServiceListener listener) throws RemoteException {
                return call(TRANSACTION_cancelGetList, params, listener);
            }

            public int download(Bundle params, IResourceServiceListener listener) throws RemoteException {
                return call(TRANSACTION_download, params, listener);
            }

            public int cancelDownload(Bundle params, IResourceServiceListener listener) throws RemoteException {
                return call(TRANSACTION_cancelDownload, params, listener);
            }

            public int getParam(Bundle inParams, Bundle outParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(inParams);
                    mRemote.transact(TRANSACTION_getParam, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // The service writes the values asked for after the result.
                    Bundle values = _reply.readBundle(getClass().getClassLoader());
                    if (outParams != null && values != null) {
                        outParams.putAll(values);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int setParam(Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(params);
                    mRemote.transact(TRANSACTION_setParam, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /** A request of a Bundle and the listener's binder, answered by an int. */
            private int call(int code, Bundle params, IResourceServiceListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(params);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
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
