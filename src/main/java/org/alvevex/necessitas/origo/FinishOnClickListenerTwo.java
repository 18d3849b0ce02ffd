package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

/**
 * Same as FinishOnClickListener: any button finishes the activity.
 */
class FinishOnClickListenerTwo
  implements DialogInterface.OnClickListener
{
  final QtActivity activity;
  
  FinishOnClickListenerTwo(QtActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
