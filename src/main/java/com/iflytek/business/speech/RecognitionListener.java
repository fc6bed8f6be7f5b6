/*
 * Defines the binder contract through which recognition progress and results are delivered as
 * one-way calls, with the Stub and Proxy that carry it between processes. A caller holding a Proxy
 * turns each method into a Parcel. The Parcel holds the descriptor token, the arguments and, for
 * object arguments, a presence flag, and it is sent with FLAG_ONEWAY so the caller does not wait
 * for the receiver. On the receiving side Stub.onTransact checks the token, reads the values back
 * in the same order and calls the matching method on the subclass. Both ends must agree on the
 * transaction codes and on the read/write order of every argument.
 */
package com.iflytek.business.speech;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RecognitionListener extends IInterface{
	
	public void onGrammarResult(int slot, String Lexiconname, int errcode)
			throws RemoteException;

	public void onInit(int err) throws RemoteException;

	public void onRecordStart() throws RemoteException;

	public void onSpeechStart() throws RemoteException;

	public void onSpeechEnd() throws RemoteException;
	
	public void onRecordEnd() throws RemoteException ;

	public void onVolumeGet(int arg) throws RemoteException;

	public void onError(int error) throws RemoteException;

	public void onResult(RecognizerResult result) throws RemoteException;
	
	public void onPartialResult(RecognizerResult result) throws RemoteException;
	
	public void onEnd(Intent intent) throws RemoteException;
	
	public void onBuffer(byte[] buffer) throws RemoteException;
	
	public void onEvent(int eventType,int ext1,int ext2,Bundle bundle) throws RemoteException;

	/**
	 * Base class for a receiver: subclasses implement the callbacks, and the binder framework
	 * routes incoming transactions to onTransact, which unpacks them and dispatches to those
	 * callbacks.
	 */
	public static abstract class Stub extends Binder implements RecognitionListener
	{
		/**
		 * Written first into every request and checked by enforceInterface; it is also the key for
		 * the local lookup in asInterface, so changing it on one side breaks both paths.
		 */
		private static final String DESCRIPTOR = "com.iflytek.business.speech.RecognitionListener";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION and are the only thing
         * onTransact uses to pick a method, so both ends must use identical numbering; for example
         * a request with code FIRST_CALL_TRANSACTION + 8 is decoded as onResult.
         */
        static final int TRANSACTION_onGrammarResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onInit = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRecordStart = IBinder.FIRST_CALL_TRANSACTION+2;
        static final int TRANSACTION_onSpeechStart = IBinder.FIRST_CALL_TRANSACTION+3;
        static final int TRANSACTION_onSpeechEnd = IBinder.FIRST_CALL_TRANSACTION+4;
        static final int TRANSACTION_onRecordEnd = IBinder.FIRST_CALL_TRANSACTION+5;
        static final int TRANSACTION_onVolumeGet = IBinder.FIRST_CALL_TRANSACTION+6;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION+7;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION+8;
        static final int TRANSACTION_onPartialResult = IBinder.FIRST_CALL_TRANSACTION+9;
        static final int TRANSACTION_onEnd = IBinder.FIRST_CALL_TRANSACTION+10;
        static final int TRANSACTION_onBuffer = IBinder.FIRST_CALL_TRANSACTION+11;
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION+12;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface on this binder returns it,
         * which is what lets asInterface skip the Proxy within one process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process and implements the interface. Otherwise it returns a Proxy that forwards every
         * call through transact.
         */
        public static RecognitionListener asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RecognitionListener)))
            {
                return (RecognitionListener)iin;
            }
            return new Proxy(obj);
        }
        
        @Override
		public IBinder asBinder() {
			return this;
		}
        
        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Descriptor query from the framework; this is the only case that writes into reply,
			// since every callback is sent one-way.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onGrammarResult: {
				// Throws if the token at the start of the request does not match DESCRIPTOR,
				// before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// Reads slot, name and error code in exactly the order Proxy.onGrammarResult
				// writes them; reordering either side would shift values into the wrong
				// parameters.
				int slot = data.readInt();
				String lexiconName = data.readString();
				int errcode = data.readInt();
				this.onGrammarResult(slot, lexiconName, errcode);
				return true;
			}
			case TRANSACTION_onInit: {
				data.enforceInterface(DESCRIPTOR);
				int err = data.readInt();
				this.onInit(err);
				return true;
			}
			case TRANSACTION_onRecordStart: {
				data.enforceInterface(DESCRIPTOR);
				this.onRecordStart();
				return true;
			}
			case TRANSACTION_onSpeechStart: {
				data.enforceInterface(DESCRIPTOR);
				this.onSpeechStart();
				return true;
			}
			case TRANSACTION_onSpeechEnd: {
				data.enforceInterface(DESCRIPTOR);
				this.onSpeechEnd();
				return true;
			}
			case TRANSACTION_onRecordEnd: {
				data.enforceInterface(DESCRIPTOR);
				this.onRecordEnd();
				return true;
			}
			case TRANSACTION_onVolumeGet: {
				data.enforceInterface(DESCRIPTOR);
				this.onVolumeGet(data.readInt());
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
				this.onError(data.readInt());
				return true;
			}
			case TRANSACTION_onResult: {
				data.enforceInterface(DESCRIPTOR);
				RecognizerResult ret;
				// A leading int flags presence: 0 means the sender passed null, and any other
				// value means a RecognizerResult follows and is rebuilt through its CREATOR.
				if (data.readInt() != 0) {
					ret = RecognizerResult.CREATOR
							.createFromParcel(data);
				} else {
					ret = null;
				}
				this.onResult(ret);
				return true;
			}
			case TRANSACTION_onPartialResult:
			{
				data.enforceInterface(DESCRIPTOR);
				RecognizerResult ret;
				if (data.readInt() != 0) {
					ret = RecognizerResult.CREATOR
							.createFromParcel(data);
				} else {
					ret = null;
				}
				this.onPartialResult(ret);
				return true;
			}
			case TRANSACTION_onEnd:
			{
				data.enforceInterface(DESCRIPTOR);
				Intent intent;
				// Same presence-flag convention as onResult, here guarding the Intent.
				if (data.readInt() != 0) {
					intent = Intent.CREATOR
							.createFromParcel(data);
				} else {
					intent = null;
				}
				this.onEnd(intent);
				return true;
			}
			case TRANSACTION_onBuffer:
			{
				data.enforceInterface(DESCRIPTOR);
				// createByteArray reads the length-prefixed array that writeByteArray produced on
				// the sending side.
				this.onBuffer(data.createByteArray());
				return true;
			}
			case TRANSACTION_onEvent:
			{
				data.enforceInterface(DESCRIPTOR);
				// The three ints precede the Bundle flag, matching the write order in
				// Proxy.onEvent.
				int eventType = data.readInt();
				int ext1 = data.readInt();
				int ext2 = data.readInt();
				Bundle bundle;
				if (data.readInt() != 0) {
					bundle = Bundle.CREATOR
							.createFromParcel(data);
				} else {
					bundle = null;
				}
				this.onEvent(eventType, ext1, ext2, bundle);
				return true;
			}
			default:
				// Codes not listed above fall through to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}
        
        /**
         * Client-side forwarder created by asInterface for a binder in another process; its only
         * state is the remote binder.
         */
        private static class Proxy implements RecognitionListener
        {
            private IBinder mRemote;
            
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Not part of RecognitionListener; returns the same token that every request is
             * stamped with.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            
            @Override
			public void onGrammarResult(int slot, String lexiconName, int errcode)
					throws RemoteException {
				// Each call takes a Parcel from the pool and returns it in finally, so the Parcel
				// is recycled even when transact throws.
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(slot);
					data.writeString(lexiconName);
					data.writeInt(errcode);
					
					// FLAG_ONEWAY with a null reply parcel means the call returns once the request
					// is handed off, and nothing the receiver throws comes back here.
					mRemote.transact(Stub.TRANSACTION_onGrammarResult, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
			
            @Override
			public void onInit(int err) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(err);
					mRemote.transact(Stub.TRANSACTION_onInit, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();					
				}
			}
            
            @Override
            public void onRecordStart() throws RemoteException {
            	Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onRecordStart, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();					
				}
            }

            @Override
			public void onSpeechStart() throws RemoteException {
            	Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onSpeechStart, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();					
				}
			}
            
            @Override
			public void onSpeechEnd() throws RemoteException {
            	Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onSpeechEnd,
							data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();					
				}
			}
            
            @Override
			public void onRecordEnd() throws RemoteException {
            	Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onRecordEnd,
							data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();					
				}
			}

			@Override
			public void onVolumeGet(int arg) throws RemoteException {
            	Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(arg);
					mRemote.transact(Stub.TRANSACTION_onVolumeGet, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();					
				}
			}
			
			@Override
			public void onError(int error) throws RemoteException {
            	Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(error);
					mRemote.transact(Stub.TRANSACTION_onError, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();					
				}
			}
			
			@Override
			public void onResult(RecognizerResult result) throws RemoteException {
			    Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 followed by the object, or 0 alone for null, which is the layout
					// Stub.onTransact expects before deciding whether to call CREATOR.
					if (result != null) {
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onResult, _data, null,
							IBinder.FLAG_ONEWAY);
					
				}finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onPartialResult(RecognizerResult result) throws RemoteException {
			    Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (result != null) {
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onPartialResult, _data, null,
							IBinder.FLAG_ONEWAY);
				}finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onEnd(Intent intent) throws RemoteException {
			    Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (intent != null) {
						_data.writeInt(1);
						intent.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onEnd, _data, null,
							IBinder.FLAG_ONEWAY);
				}finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onBuffer(byte[] bytes) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Written as a length-prefixed array directly after the token; unlike the
					// object arguments, no separate presence flag is written.
					_data.writeByteArray(bytes);
					mRemote.transact(Stub.TRANSACTION_onBuffer, _data, null,
							IBinder.FLAG_ONEWAY);
				}finally {
					_data.recycle();
				}
			}
			
			@Override
			public void onEvent(int eventType, int ext1, int ext2,
					Bundle bundle) throws RemoteException {
			    Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(eventType);
					_data.writeInt(ext1);
					_data.writeInt(ext2);
					// The Bundle uses the same 1/0 presence flag as the other object arguments,
					// written after the three ints.
					if (bundle != null) {
						_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onEvent, _data, null,
							IBinder.FLAG_ONEWAY);
				}finally {
					_data.recycle();
				}
			}
        }
	}
}
