/*
 * Client-side binder proxy that packs an onRestoreItems call into a parcel and sends it one-way to
 * the remote restore listener.
 */
package app.ad.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RestoreRequestListenerProxy implements IRestoreRequestListener {
    private IBinder remote;

    RestoreRequestListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    public String getInterfaceDescriptor() {
        return "net.emome.hamiapps.am.store.IRestoreRequestListener";
    }

    @Override
    public void onRestoreItems(int code, AdImage[] items, boolean purchase) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("net.emome.hamiapps.am.store.IRestoreRequestListener");
            data.writeInt(code);
            data.writeTypedArray(items, 0);
            data.writeInt(purchase ? 1 : 0);
            // Code 1 is FIRST_CALL_TRANSACTION, which matches TRANSACTION_onRestoreItems in the
            // stub. Flag 1 is FLAG_ONEWAY, so there is no reply parcel and the caller does not
            // block.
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
