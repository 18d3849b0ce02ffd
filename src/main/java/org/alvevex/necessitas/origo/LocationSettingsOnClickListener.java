/*
 * Settings button of the dialog that onCreate shows when the GPS provider is off. It sends the
 * user to the system location settings so GPS can be turned on.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsOnClickListener
  implements DialogInterface.OnClickListener
{
  final QtActivity activity;

  LocationSettingsOnClickListener(QtActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
       // Opens the system location source settings; this activity is not finished, so back returns
       // here.
       activity.startActivity(
                new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ));  
  }
}
