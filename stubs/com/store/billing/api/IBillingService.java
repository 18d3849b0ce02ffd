// Stand-in for the store billing service's AIDL interface (an outside app on a device).
package com.store.billing.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBillingService extends IInterface
{
	/** 0 when this billing API version supports the item type for the package, else a response code. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
}
