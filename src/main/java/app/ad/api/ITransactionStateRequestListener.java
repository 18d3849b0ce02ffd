/*
 * Binder interface that receives a transaction's state as two integers, an id and a state value.
 */
package app.ad.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITransactionStateRequestListener extends IInterface {
    void onTransactionState(int id, int state) throws RemoteException;
}
