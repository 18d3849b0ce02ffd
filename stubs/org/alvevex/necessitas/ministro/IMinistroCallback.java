// Stand-in for the Qt library loader's (Ministro's) AIDL callback interface: the loader answers
// requestLoader through loaderReady.
package org.alvevex.necessitas.ministro;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMinistroCallback extends IInterface
{
	void loaderReady(Bundle loaderParams) throws RemoteException;

	abstract class Stub extends Binder implements IMinistroCallback
	{
		static final String DESCRIPTOR = "org.alvevex.necessitas.ministro.IMinistroCallback";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IMinistroCallback asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMinistroCallback ? (IMinistroCallback) local : new Proxy(binder);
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
			loaderReady(data.readBundle(getClass().getClassLoader()));
			return true;
		}

		static class Proxy implements IMinistroCallback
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

			public void loaderReady(Bundle loaderParams) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeBundle(loaderParams);
					m_remote.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}
		}
	}
}
