/*
 * Binder interface that receives a product result: a code, a product array, a string array and a
 * purchase flag.
 */
package app.ad.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface IProductRequestListener extends IInterface {
    void onProducts(int code, Product[] products, String[] skuns, boolean purchase)
            throws RemoteException;
}
