/*
 * Binds the activity to an in-app billing service. On connect it stores the service interface in
 * the activity's m_IABService and logs whether billing version 3 is supported for this package; on
 * disconnect it clears that field again.
 */
package org.alvevex.necessitas.origo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.store.billing.api.BillingServiceStub;

class BillingServiceConnection
  implements ServiceConnection
{
  final QtActivity activity;
  
  BillingServiceConnection(QtActivity activity)
  {
    this.activity = activity;
  }
  
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    String str;
    // When the current SKU equals m_SKU_AMTW the connection is ignored, and m_IABService keeps
    // whatever value it had.
    if (!this.activity.mCurrentSkuID.equals(this.activity.m_SKU_AMTW))
    {
      Logger.d("MIO-MAP", "Billing service connected.");
      this.activity.m_IABService = BillingServiceStub.asInterface(binder);
      str = this.activity.getPackageName();
      try
      {
        Logger.d("MIO-MAP", "Checking for in-app billing 3 support.");
        int i = this.activity.m_IABService.isBillingSupported(3, str, "inapp");
        // A response other than 0 is only logged with its description. No flag is set, so
        // m_IABService stays assigned whether or not version 3 is supported.
        if (i != 0)
        {
          Logger.d("MIO-MAP", "Error checking for billing v3 support.(Response: " + QtActivity.getIABResponseDesc(i) + ")");
          return;
        }
        Logger.d("MIO-MAP", "In-app billing version 3 supported for " + str);
        return;
      }
      catch (RemoteException e)
      {
        Logger.d("MIO-MAP", "RemoteException while setting up in-app billing.");
        e.printStackTrace();
      }
    }
  }
  
  public void onServiceDisconnected(ComponentName name)
  {
    this.activity.m_IABService = null;
  }
}
