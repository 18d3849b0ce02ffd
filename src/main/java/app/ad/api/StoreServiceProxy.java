/*
 * Wraps the binder of the store's service and turns each of the three requests into one
 * transaction with the same layout, differing only in the code; the listener goes across as its
 * binder.
 */
package app.ad.api;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of the store service, for a service in another process. Codes as in
 * StoreServiceStub: products 1, restore 2, transaction state 3.
 */
class StoreServiceProxy implements IStoreService {
    /**
     * Sent at the head of every call and returned by getInterfaceDescriptor; it has to match the
     * descriptor the receiving service checks.
     */
    private static final String DESCRIPTOR = "net.emome.hamiapps.am.store.IStoreService";
    private IBinder remote;

    StoreServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public void requestRestore(Bundle bundle, IRestoreRequestListener listener) throws RemoteException {
        request(2, bundle, listener);
    }

    @Override
    public void requestProducts(Bundle bundle, IProductRequestListener listener) throws RemoteException {
        request(1, bundle, listener);
    }

    @Override
    public void requestTransactionState(Bundle bundle, ITransactionStateRequestListener listener) throws RemoteException {
        request(3, bundle, listener);
    }

    /**
     * A presence int, the Bundle if any, then the listener binder; a two-way call whose reply
     * carries only the exception header.
     */
    private void request(int code, Bundle bundle, IInterface listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (bundle != null) {
                // Writing 1 and then the Bundle, or 0 alone, lets the reader tell a missing Bundle
                // from an empty one.
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // A null listener is written as a null binder rather than left out, so the reader
            // always finds the same number of items.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Flags 0 make this a two-way call: the thread waits for the reply, and readException
            // rethrows an exception the service reported.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels go back to the pool whether the call succeeded or threw.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
