/*
 * Server-side base for restore listeners: subclasses implement onRestoreItems, and onTransact
 * decodes incoming parcels into calls to it. asInterface gives callers the local object when it is
 * in the same process, and a RestoreRequestListenerProxy otherwise.
 */
package app.ad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RestoreRequestListenerStub extends Binder implements IRestoreRequestListener {

    private static final String DESCRIPTOR = "net.emome.hamiapps.am.store.IRestoreRequestListener";

    static final int TRANSACTION_onRestoreItems = IBinder.FIRST_CALL_TRANSACTION + 0;

    public RestoreRequestListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A local match is returned directly only if it implements
     * IRestoreRequestListener; any other binder is wrapped so calls go across processes.
     */
    public static IRestoreRequestListener asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IRestoreRequestListener))) {
            return ((IRestoreRequestListener) iin);
        }
        return new RestoreRequestListenerProxy(obj);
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
            case TRANSACTION_onRestoreItems: {
                // Fields are read in the proxy's write order: code, AdImage typed array, then an
                // int that means true when non-zero. Since the proxy sends one-way, no reply is
                // written after onRestoreItems runs.
                data.enforceInterface(DESCRIPTOR);
                int code2 = data.readInt();
                AdImage[] items = (AdImage[]) data.createTypedArray(AdImage.CREATOR);
                boolean purchase = data.readInt() != 0;
                onRestoreItems(code2, items, purchase);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
