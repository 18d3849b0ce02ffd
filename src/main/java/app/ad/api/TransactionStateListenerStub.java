/*
 * Server-side base for transaction state listeners: subclasses implement onTransactionState, and
 * onTransact decodes the two integers and calls it. asInterface chooses between the local object
 * and a TransactionStateListenerProxy.
 */
package app.ad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TransactionStateListenerStub extends Binder implements
        ITransactionStateRequestListener {

    private static final String DESCRIPTOR = "net.emome.hamiapps.am.store.ITransactionStateRequestListener";

    static final int TRANSACTION_onTransactionState = IBinder.FIRST_CALL_TRANSACTION + 0;

    public TransactionStateListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder attached in this process under the same descriptor is
     * returned as is, and any other binder gets a proxy.
     */
    public static ITransactionStateRequestListener asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof ITransactionStateRequestListener))) {
            return ((ITransactionStateRequestListener) iin);
        }
        return new TransactionStateListenerProxy(obj);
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
            case TRANSACTION_onTransactionState: {
                // Reads id and then state, the same order the proxy writes them. No reply is
                // written because the call is one-way.
                data.enforceInterface(DESCRIPTOR);
                int id = data.readInt();
                int state = data.readInt();
                onTransactionState(id, state);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
