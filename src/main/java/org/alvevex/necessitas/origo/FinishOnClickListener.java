/*
 * Dialog button listener that closes the activity by calling finish, whichever button was pressed.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class FinishOnClickListener
  implements DialogInterface.OnClickListener
{
  final QtActivity activity;
  
  FinishOnClickListener(QtActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
