package org.alvevex.necessitas.origo;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class QtActivity$10
  implements DialogInterface.OnClickListener
{
  final QtActivity activity;

  QtActivity$10(QtActivity paramQtActivity)
  {
    activity = paramQtActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
       // Opens the system location source settings; this activity is not finished, so back returns
       // here.
       activity.startActivity(
                new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ));  
  }
}
