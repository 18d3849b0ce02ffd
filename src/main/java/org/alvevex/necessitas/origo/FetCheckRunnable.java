/*
 * Starts a license check through the activity's m_FET_Checker and does nothing while that checker
 * is null.
 */
package org.alvevex.necessitas.origo;

class FetCheckRunnable
  implements Runnable
{
  final QtActivity activity;
  
  FetCheckRunnable(QtActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    if (this.activity.m_FET_Checker != null)
    {
      // In state 6 the purchase variant runs with the fixed argument "1"; any other state gets a
      // plain license check.
      if (this.activity.m_serverconnected_state == 6)
      {
        this.activity.m_FET_Checker.checkLicenseForPurchase("1", this.activity);
        return;
      }
      this.activity.m_FET_Checker.checkLicense(this.activity);
    }
  }
}
