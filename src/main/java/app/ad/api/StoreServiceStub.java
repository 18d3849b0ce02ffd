/*
 * Server-side base for the store service: subclasses implement the three requests, and onTransact
 * decodes each incoming parcel into a call. Every request parcel holds the interface token, an
 * optional bundle and a listener binder. The listener binder is wrapped by the matching listener
 * stub's asInterface, so the service can answer through a local object or a proxy. After the
 * request method returns, a no-exception marker is written to the reply.
 */
package app.ad.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StoreServiceStub extends Binder implements IStoreService {

    private static final String DESCRIPTOR = "net.emome.hamiapps.am.store.IStoreService";

    /**
     * Codes are products at offset 0, restore at 1 and transaction state at 2 from
     * FIRST_CALL_TRANSACTION. A client must send the same numbers, or calls reach the wrong
     * branch.
     */
    static final int TRANSACTION_requestRestore = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_requestProducts = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_requestTransactionState = IBinder.FIRST_CALL_TRANSACTION + 2;

    public StoreServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, or the local IStoreService when the binder lives in this
     * process. Otherwise it returns a StoreServiceProxy that forwards calls across processes.
     */
    public static IStoreService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IStoreService))) {
            return ((IStoreService) iin);
        }
        return new StoreServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_requestProducts: {
                data.enforceInterface(DESCRIPTOR);
                // An int flag comes before the bundle. A value of 0 means no bundle was sent and
                // parameters stays null; any other value means a Bundle follows in the parcel.
                Bundle parameters = null;
                if ((0 != data.readInt())) {
                    parameters = Bundle.CREATOR.createFromParcel(data);
                }
                // The listener arrives as a strong binder and is wrapped so requestProducts can
                // call back. A null binder yields a null listener.
                IProductRequestListener listener = ProductRequestListenerStub
                        .asInterface(data.readStrongBinder());
                requestProducts(parameters, listener);
                // Written only after requestProducts returns, so the caller's reply signals that
                // the handler finished without throwing.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestRestore: {
                data.enforceInterface(DESCRIPTOR);
                Bundle parameters = null;
                // The bundle is optional here in the same way: a zero flag leaves parameters null.
                if ((0 != data.readInt())) {
                    parameters = Bundle.CREATOR.createFromParcel(data);
                }
                IRestoreRequestListener listener = RestoreRequestListenerStub
                        .asInterface(data.readStrongBinder());
                requestRestore(parameters, listener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestTransactionState: {
                data.enforceInterface(DESCRIPTOR);
                Bundle parameters = null;
                if ((0 != data.readInt())) {
                    parameters = Bundle.CREATOR.createFromParcel(data);
                }
                // Wrapped with TransactionStateListenerStub.asInterface, which gives a local
                // listener or a proxy that sends the state back one-way.
                ITransactionStateRequestListener listener = TransactionStateListenerStub
                        .asInterface(data.readStrongBinder());
                requestTransactionState(parameters, listener);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
