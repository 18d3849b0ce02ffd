/*
 * Binder interface for the store service, with three requests. Each request takes a parameter
 * bundle and a listener binder, and the result is delivered back through that listener's own
 * callback.
 */
package app.ad.api;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IStoreService extends IInterface {
    void requestRestore(Bundle bundle, IRestoreRequestListener listener) throws RemoteException;
    void requestProducts(Bundle bundle, IProductRequestListener listener) throws RemoteException;
    void requestTransactionState(Bundle bundle, ITransactionStateRequestListener listener) throws RemoteException;
}
