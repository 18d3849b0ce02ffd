package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$16
  implements DialogInterface.OnClickListener
{
  final QtActivity activity;

        QtActivity$16(QtActivity paramQtActivity)
  {
    activity = paramQtActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Starts the MioSelf resource check directly, without the storage or mobile-network checks of
    // the other download button.
    new QtActivity.CheckMioMapResourcesTask(activity).execute(new QtActivity.CHECKRES_Task[] { QtActivity.CHECKRES_Task.MioSelf });
  }
}
