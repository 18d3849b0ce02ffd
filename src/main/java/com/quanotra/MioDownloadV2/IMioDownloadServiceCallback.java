/*
 * AIDL-style binder interface with a hand-written Stub and Proxy. asInterface turns a binder into
 * this interface: in the same process it returns the Stub itself, so calls are direct; otherwise a
 * Proxy parcels each Bundle and calls transact. On the receiving side onTransact unparcels the
 * Bundle and dispatches by code to the method a Stub subclass implements.
 */
package com.quanotra.MioDownloadV2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks from MioDownloadService to the app. Each method carries one Bundle whose keys are the
 * ones MioDownloadService names (error.message, mapver.value, mapsize.value, progress.value).
 */
public interface IMioDownloadServiceCallback extends IInterface
{
	public void getMapVersionFromServer(Bundle b) throws RemoteException;

	public void getMapDownloadError(Bundle b) throws RemoteException;

	public void getMapDownloadPercent(Bundle b) throws RemoteException;

	public void getMapInstallProgress(Bundle b) throws RemoteException;

	public void getMapDataRemoveProgress(Bundle b) throws RemoteException;

	public void getMapDownloadTotalSize(Bundle b) throws RemoteException;

/**
 * Receiving side; transaction codes 1-6 follow the order of the methods above.
 */
public static abstract class Stub extends Binder
  implements IMioDownloadServiceCallback
{
  /**
   * Both sides use this string: Proxy writes it with writeInterfaceToken and onTransact checks it
   * with enforceInterface.
   */
  private static final String DESCRIPTOR = "com.quanotra.MioDownloadV2.IMioDownloadServiceCallback";

  public Stub()
  {
    // Lets queryLocalInterface on this binder find the Stub, which is what asInterface relies on
    // for calls within the process.
    attachInterface(this, DESCRIPTOR);
  }

  public static IMioDownloadServiceCallback asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
    if ((iin != null) && ((iin instanceof IMioDownloadServiceCallback)))
      return (IMioDownloadServiceCallback)iin;
    return new Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // INTERFACE_TRANSACTION asks for the descriptor and carries no Bundle, so it is answered
    // before enforceInterface.
    if (code == INTERFACE_TRANSACTION)
    {
      reply.writeString(DESCRIPTOR);
      return true;
    }
    // Other codes go to Binder's own handling, which is why the default branch below only ever
    // sees code 6.
    if (code < 1 || code > 6)
      return super.onTransact(code, data, reply, flags);
    data.enforceInterface(DESCRIPTOR);
    // Reads the 1-or-0 marker that Proxy.send writes; 0 gives the method a null Bundle.
    Bundle b = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    switch (code)
    {
    case 1: getMapVersionFromServer(b); break;
    case 2: getMapDownloadError(b); break;
    case 3: getMapDownloadPercent(b); break;
    case 4: getMapInstallProgress(b); break;
    case 5: getMapDataRemoveProgress(b); break;
    default: getMapDownloadTotalSize(b); break;
    }
    // The success header that the caller's readException reads; nothing else is returned.
    reply.writeNoException();
    return true;
  }

  private static class Proxy
    implements IMioDownloadServiceCallback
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

    private void send(int code, Bundle b) throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken(DESCRIPTOR);
        if (b != null)
        {
          data.writeInt(1);
          b.writeToParcel(data, 0);
        }
        else
          data.writeInt(0);
        // Flags 0 make this a two-way call, so the calling thread blocks until the receiver's
        // onTransact returns.
        this.mRemote.transact(code, data, reply, 0);
        reply.readException();
      }
      finally
      {
        // Recycled in finally, so both pooled parcels go back even when transact throws.
        reply.recycle();
        data.recycle();
      }
    }

    public void getMapVersionFromServer(Bundle b) throws RemoteException { send(1, b); }
    public void getMapDownloadError(Bundle b) throws RemoteException { send(2, b); }
    public void getMapDownloadPercent(Bundle b) throws RemoteException { send(3, b); }
    public void getMapInstallProgress(Bundle b) throws RemoteException { send(4, b); }
    public void getMapDataRemoveProgress(Bundle b) throws RemoteException { send(5, b); }
    public void getMapDownloadTotalSize(Bundle b) throws RemoteException { send(6, b); }
  }
}
}
