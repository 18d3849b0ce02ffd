/*
 * Handles the Yes button of the mobile-network reminder dialog, starting the resource version
 * check and download on the current network.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class AcceptMobileDownloadOnClickListener
  implements DialogInterface.OnClickListener
{
  final QtActivity activity;

  AcceptMobileDownloadOnClickListener(QtActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Starts the MioSelf resource check directly, without the storage or mobile-network checks of
    // the other download button.
    new QtActivity.CheckMioMapResourcesTask(activity).execute(new QtActivity.CHECKRES_Task[] { QtActivity.CHECKRES_Task.MioSelf });
  }
}
