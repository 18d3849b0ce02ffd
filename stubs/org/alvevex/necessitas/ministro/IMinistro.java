// Stand-in for the Qt library loader's (Ministro's) AIDL service interface: the app asks it for a
// loader for the Qt modules it needs.
package org.alvevex.necessitas.ministro;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMinistro extends IInterface
{
	void requestLoader(IMinistroCallback callback, Bundle parameters) throws RemoteException;

	abstract class Stub extends Binder implements IMinistro
	{
		static final String DESCRIPTOR = "org.alvevex.necessitas.ministro.IMinistro";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IMinistro asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMinistro ? (IMinistro) local : new Proxy(binder);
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
			requestLoader(IMinistroCallback.Stub.asInterface(data.readStrongBinder()), data.readBundle(getClass().getClassLoader()));
			return true;
		}

		static class Proxy implements IMinistro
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

			public void requestLoader(IMinistroCallback callback, Bundle parameters) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback == null ? null : callback.asBinder());
					data.writeBundle(parameters);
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
