/*
 * Server-side base for product listeners: subclasses implement onProducts, and onTransact unpacks
 * incoming parcels into calls to it. asInterface turns a received binder into either the local
 * object or a forwarding proxy.
 */
package app.ad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ProductRequestListenerStub extends Binder implements IProductRequestListener {

    private static final String DESCRIPTOR = "net.emome.hamiapps.am.store.IProductRequestListener";

    static final int TRANSACTION_onProducts = IBinder.FIRST_CALL_TRANSACTION + 0;

    public ProductRequestListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. queryLocalInterface yields the object itself only when it
     * was attached in this process under the same descriptor; any other binder is wrapped in a
     * ProductRequestListenerProxy.
     */
    public static IProductRequestListener asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IProductRequestListener))) {
            return ((IProductRequestListener) iin);
        }
        return new ProductRequestListenerProxy(obj);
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
            case TRANSACTION_onProducts: {
                // Reads in the order the proxy wrote: code, typed product array, string array,
                // then an int where any non-zero value means purchase is true. Nothing is written
                // to reply because the call arrives one-way.
                data.enforceInterface(DESCRIPTOR);
                int code2 = data.readInt();
                Product[] products = (Product[]) data.createTypedArray(Product.CREATOR);
                String[] skuns = data.createStringArray();
                boolean purchase = data.readInt() != 0;
                onProducts(code2, products, skuns, purchase);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
