/*
 * Defines the Binder IPC contract of the download service: the interface methods, a Stub that the
 * service extends to decode incoming transactions, and a Proxy that clients use to encode calls.
 * asInterface gives a caller the local object when the service runs in the same process, and a
 * Proxy around the binder otherwise. For each call the Proxy writes the interface token and the
 * arguments in a fixed order and sends them under a numbered code. onTransact checks the token,
 * reads the arguments in the same order, runs the method, then writes an exception header followed
 * by the result. Both sides must agree on the descriptor, the codes and the order of arguments.
 */
package com.quanotra.MioDownloadV2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMioDownloadService extends IInterface
{
	/**
	 * The callback travels as a binder object, so the service can call back into the registering
	 * process.
	 */
	public void registerMioDownloadCallback(IMioDownloadServiceCallback cb) throws RemoteException;

	public void unregisterMioDownloadCallback(IMioDownloadServiceCallback cb) throws RemoteException;

	public void startInstallMap(String mapsPath) throws RemoteException;

	/**
	 * The names go over the wire as a string list; the boolean comes back as an int.
	 */
	public boolean startDownloadMap(List mapNameArray) throws RemoteException;

	public String getDownloadCompleteInfo() throws RemoteException;

	public void getLicenseFile(List mapNameArray, boolean silentMode) throws RemoteException;
	
	public void registerAp(List mapNameArray, boolean silentMode) throws RemoteException;
	
	public String checkMapVerionAndTotalSizeOnServer(List mapNameArray, boolean silentMode) throws RemoteException;
	
	public int checkDownloaderStatus() throws RemoteException;
	
	public int checkRegisterAP(List mapNameArray) throws RemoteException;
	
	public boolean stopDownloadMap() throws RemoteException;
	
	public String checkResourceVersion() throws RemoteException;
	
	public String startDownloadResource(String resourcePath) throws RemoteException;
	
	public int getCheckSumFromServer(List fileNameArray) throws RemoteException;

public static abstract class Stub extends Binder
  implements IMioDownloadService
{
  /**
   * The token every call writes first; enforceInterface on the service side rejects a parcel whose
   * token differs.
   */
  private static final String DESCRIPTOR = "com.quanotra.MioDownloadV2.IMioDownloadService";
  /**
   * The transaction code of each method, used by the switch below and by the Proxy.
   */
  static final int TRANSACTION_checkDownloaderStatus = 9;
  /**
   * The codes run from 1 to 14 with none repeated; 1 is IBinder.FIRST_CALL_TRANSACTION. Changing
   * one breaks any client built with the old numbers.
   */
  static final int TRANSACTION_checkMapVerionAndTotalSizeOnServer = 8;
  static final int TRANSACTION_checkRegisterAP = 10;
  static final int TRANSACTION_checkResourceVersion = 12;
  static final int TRANSACTION_getCheckSumFromServer = 14;
  static final int TRANSACTION_getDownloadCompleteInfo = 5;
  static final int TRANSACTION_getLicenseFile = 6;
  static final int TRANSACTION_registerAp = 7;
  static final int TRANSACTION_registerMioDownloadCallback = 1;
  static final int TRANSACTION_startDownloadMap = 4;
  static final int TRANSACTION_startDownloadResource = 13;
  static final int TRANSACTION_startInstallMap = 3;
  static final int TRANSACTION_stopDownloadMap = 11;
  static final int TRANSACTION_unregisterMioDownloadCallback = 2;

  public Stub()
  {
    // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the caller
    // is in the same process.
    attachInterface(this, DESCRIPTOR);
  }

  public static IMioDownloadService asInterface(IBinder binder)
  {
    // A null binder gives a null interface rather than a Proxy.
    if (binder == null)
      return null;
    IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
    // In the same process the implementation is returned directly and calls skip parceling
    // entirely.
    if ((iin != null) && ((iin instanceof IMioDownloadService)))
      return (IMioDownloadService)iin;
    // Otherwise the binder belongs to another process and each call is marshalled through a Proxy.
    return new Stub.Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    // A framework query for the descriptor, answered without checking a token.
    case INTERFACE_TRANSACTION:
      reply.writeString(DESCRIPTOR);
      return true;
    case TRANSACTION_registerMioDownloadCallback:
      data.enforceInterface(DESCRIPTOR);
      // The received binder is turned back into a callback interface by that interface's own Stub;
      // a null binder yields null.
      registerMioDownloadCallback(IMioDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
      // The exception header must come before any result, because the Proxy's readException
      // consumes it first.
      reply.writeNoException();
      return true;
    case TRANSACTION_unregisterMioDownloadCallback:
      data.enforceInterface(DESCRIPTOR);
      unregisterMioDownloadCallback(IMioDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    case TRANSACTION_startInstallMap:
      data.enforceInterface(DESCRIPTOR);
      startInstallMap(data.readString());
      reply.writeNoException();
      return true;
    case TRANSACTION_startDownloadMap:
    {
      data.enforceInterface(DESCRIPTOR);
      // createStringArrayList reads exactly what the Proxy's writeStringList wrote.
      boolean started = startDownloadMap(data.createStringArrayList());
      reply.writeNoException();
      // A boolean is encoded as the int 1 or 0.
      reply.writeInt(started ? 1 : 0);
      return true;
    }
    case TRANSACTION_getDownloadCompleteInfo:
    {
      data.enforceInterface(DESCRIPTOR);
      String completeInfo = getDownloadCompleteInfo();
      reply.writeNoException();
      reply.writeString(completeInfo);
      return true;
    }
    case TRANSACTION_getLicenseFile:
      data.enforceInterface(DESCRIPTOR);
      // The list is read before the int, matching the Proxy's write order; any non-zero int means
      // true.
      getLicenseFile(data.createStringArrayList(), data.readInt() != 0);
      reply.writeNoException();
      return true;
    case TRANSACTION_registerAp:
      data.enforceInterface(DESCRIPTOR);
      registerAp(data.createStringArrayList(), data.readInt() != 0);
      reply.writeNoException();
      return true;
    case TRANSACTION_checkMapVerionAndTotalSizeOnServer:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same layout as getLicenseFile: a string list, then a flag int, with a string written back.
      String versionAndSize = checkMapVerionAndTotalSizeOnServer(data.createStringArrayList(), data.readInt() != 0);
      reply.writeNoException();
      reply.writeString(versionAndSize);
      return true;
    }
    case TRANSACTION_checkDownloaderStatus:
    {
      data.enforceInterface(DESCRIPTOR);
      int status = checkDownloaderStatus();
      reply.writeNoException();
      reply.writeInt(status);
      return true;
    }
    case TRANSACTION_checkRegisterAP:
    {
      data.enforceInterface(DESCRIPTOR);
      int registerResult = checkRegisterAP(data.createStringArrayList());
      reply.writeNoException();
      reply.writeInt(registerResult);
      return true;
    }
    case TRANSACTION_stopDownloadMap:
    {
      data.enforceInterface(DESCRIPTOR);
      boolean stopped = stopDownloadMap();
      reply.writeNoException();
      reply.writeInt(stopped ? 1 : 0);
      return true;
    }
    case TRANSACTION_checkResourceVersion:
    {
      data.enforceInterface(DESCRIPTOR);
      String resourceVersion = checkResourceVersion();
      reply.writeNoException();
      reply.writeString(resourceVersion);
      return true;
    }
    case TRANSACTION_startDownloadResource:
    {
      data.enforceInterface(DESCRIPTOR);
      // The path string is the only argument; the string result follows the exception header.
      String resourceResult = startDownloadResource(data.readString());
      reply.writeNoException();
      reply.writeString(resourceResult);
      return true;
    }
    case TRANSACTION_getCheckSumFromServer:
    {
      data.enforceInterface(DESCRIPTOR);
      int checkSum = getCheckSumFromServer(data.createStringArrayList());
      reply.writeNoException();
      reply.writeInt(checkSum);
      return true;
    }
    }
    // Codes not handled above go to Binder's default, which handles the framework's own codes and
    // reports the rest as unhandled.
    return super.onTransact(code, data, reply, flags);
  }

private static class Proxy
  implements IMioDownloadService
{
  /**
   * Binder of the service, normally in another process; every method call goes through it.
   */
  private IBinder mRemote;

  Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    // Returns the remote binder, not the Proxy, so asInterface on it reaches the same service.
    return this.mRemote;
  }

  public int checkDownloaderStatus()
    throws RemoteException
  {
    // Both parcels come from a shared pool and go back in the finally block, including when
    // transact or readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Flag 0 makes the call synchronous: the thread blocks until the service has written the
      // reply.
      this.mRemote.transact(TRANSACTION_checkDownloaderStatus, data, reply, 0);
      // Rethrows an exception the service recorded in the reply header before any result is read.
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
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStringList(mapNameArray);
      // The list goes before the flag, mirroring the order in which onTransact reads them.
      data.writeInt(silentMode ? 1 : 0);
      this.mRemote.transact(TRANSACTION_checkMapVerionAndTotalSizeOnServer, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStringList(mapNameArray);
      this.mRemote.transact(TRANSACTION_checkRegisterAP, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(TRANSACTION_checkResourceVersion, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStringList(fileNameArray);
      this.mRemote.transact(TRANSACTION_getCheckSumFromServer, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(TRANSACTION_getDownloadCompleteInfo, data, reply, 0);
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

  /**
   * Returns the same descriptor the Stub registers and checks.
   */
  public String getInterfaceDescriptor()
  {
    return DESCRIPTOR;
  }

  public void getLicenseFile(List mapNameArray, boolean silentMode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStringList(mapNameArray);
      data.writeInt(silentMode ? 1 : 0);
      this.mRemote.transact(TRANSACTION_getLicenseFile, data, reply, 0);
      // Even a call with no result reads the reply so that a service-side exception surfaces here.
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
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStringList(mapNameArray);
      data.writeInt(silentMode ? 1 : 0);
      this.mRemote.transact(TRANSACTION_registerAp, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      // A null callback is sent as a null binder, which the service side turns back into null.
      data.writeStrongBinder(cb != null ? cb.asBinder() : null);
      this.mRemote.transact(TRANSACTION_registerMioDownloadCallback, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStringList(mapNameArray);
      this.mRemote.transact(TRANSACTION_startDownloadMap, data, reply, 0);
      reply.readException();
      // Any non-zero int decodes to true, the reverse of the 1/0 encoding in onTransact.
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
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(resourcePath);
      this.mRemote.transact(TRANSACTION_startDownloadResource, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(mapsPath);
      this.mRemote.transact(TRANSACTION_startInstallMap, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(TRANSACTION_stopDownloadMap, data, reply, 0);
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
      data.writeInterfaceToken(DESCRIPTOR);
      // The callback is passed as the same binder that was registered, so the service can match it
      // on removal.
      data.writeStrongBinder(cb != null ? cb.asBinder() : null);
      this.mRemote.transact(TRANSACTION_unregisterMioDownloadCallback, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
}
}
