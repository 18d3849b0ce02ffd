package com.quanotra.MioDownloadV2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side. It decodes each transaction and calls the abstract method the service implements.
 */
public abstract class IMioDownloadService$Stub extends Binder
  implements IMioDownloadService
{
  private static final String DESCRIPTOR = "com.quanotra.MioDownloadV2.IMioDownloadService";
  /**
   * These numbers must equal the codes used by the Proxy. The switch below uses the literal
   * values, so change both together.
   */
  static final int TRANSACTION_checkDownloaderStatus = 9;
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

  public IMioDownloadService$Stub()
  {
    // Lets asInterface in the same process return this object directly, without Parcels.
    attachInterface(this, "com.quanotra.MioDownloadV2.IMioDownloadService");
  }

  public static IMioDownloadService asInterface(IBinder binder)
  {
    // A null binder gives null, not a Proxy.
    if (binder == null)
      return null;
    // Same-process callers get the object itself, and remote callers get a Proxy.
    IInterface localInterface = binder.queryLocalInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
    if ((localInterface != null) && ((localInterface instanceof IMioDownloadService)))
      return (IMioDownloadService)localInterface;
    return new IMioDownloadService$Stub$Proxy(binder);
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
    // IBinder.INTERFACE_TRANSACTION
    case 1598968902:
      // Answers the descriptor query without calling enforceInterface.
      reply.writeString("com.quanotra.MioDownloadV2.IMioDownloadService");
      return true;
    case 1:
      // Rejects a Parcel whose interface token does not match, before any argument is read.
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      registerMioDownloadCallback(IMioDownloadServiceCallback$Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      unregisterMioDownloadCallback(IMioDownloadServiceCallback$Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    case 3:
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      startInstallMap(data.readString());
      reply.writeNoException();
      return true;
    case 4:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      boolean started = startDownloadMap(data.createStringArrayList());
      // The exception header must come before the value, because the Proxy reads them in that
      // order.
      reply.writeNoException();
      reply.writeInt(started ? 1 : 0);
      return true;
    }
    case 5:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      String completeInfo = getDownloadCompleteInfo();
      reply.writeNoException();
      reply.writeString(completeInfo);
      return true;
    }
    case 6:
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      // Arguments are read in the order the Proxy wrote them: list first, then the flag as an int.
      getLicenseFile(data.createStringArrayList(), data.readInt() != 0);
      reply.writeNoException();
      return true;
    case 7:
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      registerAp(data.createStringArrayList(), data.readInt() != 0);
      reply.writeNoException();
      return true;
    case 8:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      String versionAndSize = checkMapVerionAndTotalSizeOnServer(data.createStringArrayList(), data.readInt() != 0);
      reply.writeNoException();
      reply.writeString(versionAndSize);
      return true;
    }
    case 9:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      int status = checkDownloaderStatus();
      reply.writeNoException();
      reply.writeInt(status);
      return true;
    }
    case 10:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      int registerResult = checkRegisterAP(data.createStringArrayList());
      reply.writeNoException();
      reply.writeInt(registerResult);
      return true;
    }
    case 11:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      boolean stopped = stopDownloadMap();
      reply.writeNoException();
      reply.writeInt(stopped ? 1 : 0);
      return true;
    }
    case 12:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      String resourceVersion = checkResourceVersion();
      reply.writeNoException();
      reply.writeString(resourceVersion);
      return true;
    }
    case 13:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      String resourceResult = startDownloadResource(data.readString());
      reply.writeNoException();
      reply.writeString(resourceResult);
      return true;
    }
    case 14:
    {
      data.enforceInterface("com.quanotra.MioDownloadV2.IMioDownloadService");
      int checkSum = getCheckSumFromServer(data.createStringArrayList());
      reply.writeNoException();
      reply.writeInt(checkSum);
      return true;
    }
    }
    // Unknown codes fall through to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }
}
