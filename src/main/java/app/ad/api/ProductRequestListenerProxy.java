/*
 * Client-side binder proxy that packs an onProducts call into a parcel and sends it one-way to the
 * remote product listener.
 */
package app.ad.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ProductRequestListenerProxy implements IProductRequestListener {
    private IBinder remote;

    ProductRequestListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    public String getInterfaceDescriptor() {
        return "net.emome.hamiapps.am.store.IProductRequestListener";
    }

    @Override
    public void onProducts(int code, Product[] products, String[] skuns, boolean purchase) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("net.emome.hamiapps.am.store.IProductRequestListener");
            data.writeInt(code);
            data.writeTypedArray(products, 0);
            data.writeStringArray(skuns);
            data.writeInt(purchase ? 1 : 0);
            // Code 1 equals FIRST_CALL_TRANSACTION + 0, which matches TRANSACTION_onProducts in
            // the stub. Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the caller does
            // not wait for the listener.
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
