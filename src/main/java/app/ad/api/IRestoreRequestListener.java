/*
 * Binder interface that receives a restore result: a code, an array of items and a purchase flag.
 */
package app.ad.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRestoreRequestListener extends IInterface {
    void onRestoreItems(int code, AdImage[] items, boolean purchase) throws RemoteException;
}
