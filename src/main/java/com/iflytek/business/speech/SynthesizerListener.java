/*
 * Carries speech-synthesis callbacks between processes over Android Binder. A receiver subclasses
 * Stub and implements the eight callbacks; onTransact reads each incoming transaction code and its
 * Parcel arguments, then calls the matching method. A sender gets an instance from
 * Stub.asInterface, which returns the Stub itself when it lives in the same process and otherwise
 * wraps the binder in Proxy. Proxy writes the interface token and the arguments into a Parcel and
 * sends a one-way transaction. Proxy must write arguments in the exact order onTransact reads
 * them, and both sides must use the same code for each method.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A call that goes through Proxy is one-way, so the caller gets no result and does not wait for
 * the receiver to finish. RemoteException comes from the Binder transport.
 */
public interface SynthesizerListener
  extends IInterface
{
  /**
   * The bundle may be null; it crosses the process boundary behind a presence flag, so a null sent
   * by Proxy arrives as null in the Stub.
   */
  public abstract void onEvent(int eventType, int arg1, int arg2, Bundle bundle)
    throws RemoteException;

  public abstract void onInit(int resultCode)
    throws RemoteException;

  public abstract void onInterruptedCallback()
    throws RemoteException;

  public abstract void onPlayBeginCallBack()
    throws RemoteException;

  public abstract void onPlayCompletedCallBack(int error)
    throws RemoteException;

  public abstract void onProgressCallBack(int pos)
    throws RemoteException;

  public abstract void onSpeakPaused()
    throws RemoteException;

  public abstract void onSpeakResumed()
    throws RemoteException;

  /**
   * The constructor registers this object under the descriptor. That is what lets asInterface hand
   * back the object directly when caller and receiver share a process.
   */
  public static abstract class Stub extends Binder
    implements SynthesizerListener
  {
    private static final String DESCRIPTOR = "com.iflytek.business.speech.SynthesizerListener";
    /**
     * Proxy and onTransact must use identical transaction codes. Each value from 1 to 8 is used
     * once, and changing one on only one side would route a call to the wrong callback or misread
     * its arguments.
     */
    static final int TRANSACTION_onEvent = 8;
    static final int TRANSACTION_onInit = 5;
    static final int TRANSACTION_onInterruptedCallback = 4;
    static final int TRANSACTION_onPlayBeginCallBack = 2;
    static final int TRANSACTION_onPlayCompletedCallBack = 3;
    static final int TRANSACTION_onProgressCallBack = 1;
    static final int TRANSACTION_onSpeakPaused = 6;
    static final int TRANSACTION_onSpeakResumed = 7;

    public Stub()
    {
      attachInterface(this, "com.iflytek.business.speech.SynthesizerListener");
    }

    /**
     * A null binder yields null. When queryLocalInterface finds a SynthesizerListener, calls go
     * straight to that object with no Parcel; otherwise a new Proxy is built on each call.
     */
    public static SynthesizerListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.iflytek.business.speech.SynthesizerListener");
      if ((localInterface != null) && ((localInterface instanceof SynthesizerListener)))
        return (SynthesizerListener)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Returns true for every code handled here; any other code goes to Binder.onTransact. The
     * reply Parcel is written only for the descriptor query, since no callback returns a result.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case INTERFACE_TRANSACTION:
        reply.writeString("com.iflytek.business.speech.SynthesizerListener");
        return true;
      case TRANSACTION_onProgressCallBack:
        // enforceInterface checks the token that Proxy writes first, so a Parcel meant for another
        // interface is rejected before any argument is read.
        data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
        onProgressCallBack(data.readInt());
        return true;
      case TRANSACTION_onPlayBeginCallBack:
        data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
        onPlayBeginCallBack();
        return true;
      case TRANSACTION_onPlayCompletedCallBack:
        data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
        onPlayCompletedCallBack(data.readInt());
        return true;
      case TRANSACTION_onInterruptedCallback:
        data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
        onInterruptedCallback();
        return true;
      case TRANSACTION_onInit:
        data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
        onInit(data.readInt());
        return true;
      case TRANSACTION_onSpeakPaused:
        data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
        onSpeakPaused();
        return true;
      case TRANSACTION_onSpeakResumed:
        data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
        onSpeakResumed();
        return true;
      // This case has no body and leaves the switch, so code 8 runs the statements after it; every
      // other case above returns first.
      case TRANSACTION_onEvent:
      }
      data.enforceInterface("com.iflytek.business.speech.SynthesizerListener");
      // Reads in the same order Proxy.onEvent writes: event type, arg1, arg2, then the bundle flag
      // and the bundle.
      int eventType = data.readInt();
      int arg1 = data.readInt();
      int arg2 = data.readInt();
      Bundle bundle;
      // A nonzero flag means a bundle follows. A flag of 1 is followed by the bundle's contents,
      // while 0 has nothing after it and gives null.
      if (data.readInt() != 0)
        bundle = Bundle.CREATOR.createFromParcel(data);
      else
        bundle = null;
      onEvent(eventType, arg1, arg2, bundle);
      return true;
    }

    /**
     * Sends each callback to a binder that had no local SynthesizerListener. mRemote is its only
     * state and is also what asBinder returns.
     */
    private static class Proxy
      implements SynthesizerListener
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.iflytek.business.speech.SynthesizerListener";
      }

      public void onEvent(int eventType, int arg1, int arg2, Bundle bundle)
        throws RemoteException
      {
        // The Parcel comes from a shared pool and is recycled in finally, so it goes back even
        // when transact throws.
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          data.writeInt(eventType);
          data.writeInt(arg1);
          data.writeInt(arg2);
          // Writes 1 followed by the bundle, or just 0, matching the flag the Stub reads before
          // deciding whether to build a bundle.
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // A null reply with FLAG_ONEWAY makes transact return without waiting, so exceptions
          // thrown inside the receiver's onEvent never reach this caller.
          this.mRemote.transact(TRANSACTION_onEvent, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onInit(int resultCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          data.writeInt(resultCode);
          this.mRemote.transact(TRANSACTION_onInit, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onInterruptedCallback()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          this.mRemote.transact(TRANSACTION_onInterruptedCallback, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onPlayBeginCallBack()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          this.mRemote.transact(TRANSACTION_onPlayBeginCallBack, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onPlayCompletedCallBack(int error)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          data.writeInt(error);
          this.mRemote.transact(TRANSACTION_onPlayCompletedCallBack, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onProgressCallBack(int pos)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          data.writeInt(pos);
          this.mRemote.transact(TRANSACTION_onProgressCallBack, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onSpeakPaused()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          this.mRemote.transact(TRANSACTION_onSpeakPaused, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onSpeakResumed()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.SynthesizerListener");
          this.mRemote.transact(TRANSACTION_onSpeakResumed, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
