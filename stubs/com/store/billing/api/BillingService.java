// Stand-in for the store's billing service (an outside app on a device). It supports API version 3
// for the "inapp" and "subs" item types, and nothing has been bought through it.
package com.store.billing.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private final BillingServiceStub m_binder = new BillingServiceStub()
	{
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			boolean supported = apiVersion == 3 && packageName != null && ("inapp".equals(type) || "subs".equals(type));
			return supported ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}
	};

	public IBinder onBind(Intent intent)
	{
		return m_binder;
	}
}
