package com.quanotra.MioDownloadV2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side. Each call writes the interface token, then the arguments in the same order the Stub
 * reads them, and sends the method's transaction code.
 */
class IMioDownloadService$Stub$Proxy
  implements IMioDownloadService
{
  private IBinder mRemote;

  IMioDownloadService$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public int checkDownloaderStatus()
    throws RemoteException
  {
    // Parcels come from a pool. The finally block returns both, even when transact or
    // readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // Checked by enforceInterface in the Stub; a mismatch fails the call there.
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      // Flags 0 make a blocking two-way call, so this waits until the remote side replies.
      this.mRemote.transact(9, data, reply, 0);
      // The Stub writes the exception header before any result, so this must be read first. It
      // rethrows an exception sent by the remote side.
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String checkMapVerionAndTotalSizeOnServer(List mapNameArray, boolean silentMode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeStringList(mapNameArray);
      // A boolean travels as int 1 or 0; the Stub treats any nonzero value as true.
      data.writeInt(silentMode ? 1 : 0);
      this.mRemote.transact(8, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int checkRegisterAP(List mapNameArray)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeStringList(mapNameArray);
      this.mRemote.transact(10, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String checkResourceVersion()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      this.mRemote.transact(12, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int getCheckSumFromServer(List fileNameArray)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeStringList(fileNameArray);
      this.mRemote.transact(14, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getDownloadCompleteInfo()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      this.mRemote.transact(5, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getInterfaceDescriptor()
  {
    return "com.quanotra.MioDownloadV2.IMioDownloadService";
  }

  public void getLicenseFile(List mapNameArray, boolean silentMode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeStringList(mapNameArray);
      data.writeInt(silentMode ? 1 : 0);
      this.mRemote.transact(6, data, reply, 0);
      // Void calls still read the header, so remote exceptions reach the caller.
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void registerAp(List mapNameArray, boolean silentMode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeStringList(mapNameArray);
      data.writeInt(silentMode ? 1 : 0);
      this.mRemote.transact(7, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void registerMioDownloadCallback(IMioDownloadServiceCallback cb)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      // A null callback is sent as a null binder, and the Stub passes it on as null.
      data.writeStrongBinder(cb != null ? cb.asBinder() : null);
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public boolean startDownloadMap(List mapNameArray)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeStringList(mapNameArray);
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      // The Stub encodes the result as 1 or 0.
      return reply.readInt() != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String startDownloadResource(String resourcePath)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeString(resourcePath);
      this.mRemote.transact(13, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void startInstallMap(String mapsPath)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeString(mapsPath);
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public boolean stopDownloadMap()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      this.mRemote.transact(11, data, reply, 0);
      reply.readException();
      return reply.readInt() != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void unregisterMioDownloadCallback(IMioDownloadServiceCallback cb)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.quanotra.MioDownloadV2.IMioDownloadService");
      data.writeStrongBinder(cb != null ? cb.asBinder() : null);
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
