/*
 * Client-side binder proxy that sends a transaction id and state to a remote listener as a one-way
 * call.
 */
package app.ad.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TransactionStateListenerProxy implements ITransactionStateRequestListener {
	private IBinder remote;

	TransactionStateListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	public String getInterfaceDescriptor() {
		return "net.emome.hamiapps.am.store.ITransactionStateRequestListener";
	}

	@Override
	public void onTransactionState(int id, int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("net.emome.hamiapps.am.store.ITransactionStateRequestListener");
			data.writeInt(id);
			data.writeInt(state);
			// Code 1 matches TRANSACTION_onTransactionState (FIRST_CALL_TRANSACTION + 0). Flag 1
			// is FLAG_ONEWAY, so no reply is requested and the caller returns at once.
			remote.transact(1, data, null, 1);
		} finally {
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
