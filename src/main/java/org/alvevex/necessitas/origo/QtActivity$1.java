package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

/**
 * Button listener that finishes the activity, whatever button index is passed.
 */
class QtActivity$1
  implements DialogInterface.OnClickListener
{
  final QtActivity activity;

  QtActivity$1(QtActivity paramQtActivity)
  {
    activity = paramQtActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    activity.finish();
  }
}
