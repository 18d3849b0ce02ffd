// Stand-in for the store billing service's AIDL stub (an outside app on a device): the binder's
// receiving side, asInterface for callers, and its proxy.
package com.store.billing.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BillingServiceStub extends Binder implements IBillingService
{
	static final String DESCRIPTOR = "com.store.billing.api.IBillingService";

	public BillingServiceStub()
	{
		attachInterface(this, DESCRIPTOR);
	}

	public static IBillingService asInterface(IBinder binder)
	{
		if (binder == null)
			return null;
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof IBillingService ? (IBillingService) local : new Proxy(binder);
	}

	public IBinder asBinder()
	{
		return this;
	}

	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		if (code != FIRST_CALL_TRANSACTION)
			return super.onTransact(code, data, reply, flags);
		data.enforceInterface(DESCRIPTOR);
		int result = isBillingSupported(data.readInt(), data.readString(), data.readString());
		reply.writeNoException();
		reply.writeInt(result);
		return true;
	}

	static class Proxy implements IBillingService
	{
		private final IBinder m_remote;

		Proxy(IBinder remote)
		{
			m_remote = remote;
		}

		public IBinder asBinder()
		{
			return m_remote;
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
		{
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(apiVersion);
				data.writeString(packageName);
				data.writeString(type);
				m_remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
				reply.readException();
				return reply.readInt();
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
	}
}
