/*
 * Carries VerifierListener callbacks between processes over Android Binder. A receiver subclasses
 * Stub and implements the eight callbacks; onTransact matches each transaction code, unpacks the
 * Parcel, and calls the method. Stub.asInterface gives callers the local Stub when one is
 * registered in this process, or else a Proxy that writes the interface token and arguments into a
 * Parcel and sends a one-way transaction. Two callbacks carry a VerifierResult, which travels
 * behind a presence flag. Proxy's write order and onTransact's read order must match for every
 * code.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A call made through Proxy is one-way, so the caller neither waits for the receiver nor learns of
 * its exceptions. RemoteException comes from the Binder transport.
 */
public interface VerifierListener
  extends IInterface
{
  public abstract void onBeginOfSpeech()
    throws RemoteException;

  public abstract void onCancel()
    throws RemoteException;

  /**
   * The result may be null; the error int is sent separately after it.
   */
  public abstract void onEnd(VerifierResult result, int error)
    throws RemoteException;

  public abstract void onEndOfSpeech()
    throws RemoteException;

  public abstract void onError(int errorCode)
    throws RemoteException;

  public abstract void onInit(int errorCode)
    throws RemoteException;

  public abstract void onRegister(VerifierResult result)
    throws RemoteException;

  public abstract void onVolumeChanged(int volume)
    throws RemoteException;

  /**
   * The constructor registers this object under the descriptor, which lets asInterface return it
   * directly to a caller in the same process.
   */
  public static abstract class Stub extends Binder
    implements VerifierListener
  {
    private static final String DESCRIPTOR = "com.iflytek.business.speech.VerifierListener";
    /**
     * The codes from 1 to 8 each name exactly one callback and must be the same in Proxy and
     * onTransact, or calls land on the wrong method.
     */
    static final int TRANSACTION_onBeginOfSpeech = 3;
    static final int TRANSACTION_onCancel = 7;
    static final int TRANSACTION_onEnd = 6;
    static final int TRANSACTION_onEndOfSpeech = 4;
    static final int TRANSACTION_onError = 8;
    static final int TRANSACTION_onInit = 1;
    static final int TRANSACTION_onRegister = 5;
    static final int TRANSACTION_onVolumeChanged = 2;

    public Stub()
    {
      attachInterface(this, "com.iflytek.business.speech.VerifierListener");
    }

    /**
     * A null binder yields null. A local VerifierListener is returned as is, so its calls skip
     * parceling; otherwise a new Proxy wraps the binder.
     */
    public static VerifierListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.iflytek.business.speech.VerifierListener");
      if ((localInterface != null) && ((localInterface instanceof VerifierListener)))
        return (VerifierListener)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Handled codes return true; an unknown code falls to Binder.onTransact. Only the descriptor
     * query writes to the reply.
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
        reply.writeString("com.iflytek.business.speech.VerifierListener");
        return true;
      case TRANSACTION_onInit:
        // enforceInterface rejects a Parcel whose leading token is not this descriptor, before any
        // argument is read.
        data.enforceInterface("com.iflytek.business.speech.VerifierListener");
        onInit(data.readInt());
        return true;
      case TRANSACTION_onVolumeChanged:
        data.enforceInterface("com.iflytek.business.speech.VerifierListener");
        onVolumeChanged(data.readInt());
        return true;
      case TRANSACTION_onBeginOfSpeech:
        data.enforceInterface("com.iflytek.business.speech.VerifierListener");
        onBeginOfSpeech();
        return true;
      case TRANSACTION_onEndOfSpeech:
        data.enforceInterface("com.iflytek.business.speech.VerifierListener");
        onEndOfSpeech();
        return true;
      case TRANSACTION_onRegister:
        data.enforceInterface("com.iflytek.business.speech.VerifierListener");
        VerifierResult registerResult;
        // A nonzero flag means a VerifierResult follows; 0 means none was sent and the callback
        // gets null.
        if (data.readInt() != 0)
          registerResult = VerifierResult.CREATOR.createFromParcel(data);
        else
          registerResult = null;
        onRegister(registerResult);
        return true;
      case TRANSACTION_onEnd:
        data.enforceInterface("com.iflytek.business.speech.VerifierListener");
        VerifierResult endResult;
        // The error int is read only after the result. It therefore lands in the right place only
        // if VerifierResult reads back exactly what its writeToParcel wrote.
        if (data.readInt() != 0)
          endResult = VerifierResult.CREATOR.createFromParcel(data);
        else
          endResult = null;
        onEnd(endResult, data.readInt());
        return true;
      case TRANSACTION_onCancel:
        data.enforceInterface("com.iflytek.business.speech.VerifierListener");
        onCancel();
        return true;
      // This case has no body and leaves the switch, so code 8 runs the onError statements below;
      // every other case returns earlier.
      case TRANSACTION_onError:
      }
      data.enforceInterface("com.iflytek.business.speech.VerifierListener");
      onError(data.readInt());
      return true;
    }

    /**
     * Used for a binder with no local VerifierListener. It holds only mRemote, which asBinder
     * returns.
     */
    private static class Proxy
      implements VerifierListener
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
        return "com.iflytek.business.speech.VerifierListener";
      }

      public void onBeginOfSpeech()
        throws RemoteException
      {
        // The pooled Parcel is recycled in finally, so it goes back even if transact throws.
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          this.mRemote.transact(TRANSACTION_onBeginOfSpeech, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onCancel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          this.mRemote.transact(TRANSACTION_onCancel, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onEnd(VerifierResult result, int error)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          // The flag comes first, 1 with the result's contents or 0 alone, because the Stub reads
          // the flag to decide whether to build a result.
          if (result != null)
          {
            data.writeInt(1);
            result.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Written after the result to match the Stub's read order for code 6.
          data.writeInt(error);
          // A null reply with FLAG_ONEWAY lets transact return without waiting for the receiver to
          // run onEnd.
          this.mRemote.transact(TRANSACTION_onEnd, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onEndOfSpeech()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          this.mRemote.transact(TRANSACTION_onEndOfSpeech, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onError(int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          data.writeInt(errorCode);
          this.mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onInit(int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          data.writeInt(errorCode);
          this.mRemote.transact(TRANSACTION_onInit, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onRegister(VerifierResult result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          // Same flag scheme as onEnd: 1 followed by the result, or 0 so the Stub passes null to
          // onRegister.
          if (result != null)
          {
            data.writeInt(1);
            result.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_onRegister, data, null, FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onVolumeChanged(int volume)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.VerifierListener");
          // The single int follows the token, which is where onTransact reads it for code 2.
          data.writeInt(volume);
          this.mRemote.transact(TRANSACTION_onVolumeChanged, data, null, FLAG_ONEWAY);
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
