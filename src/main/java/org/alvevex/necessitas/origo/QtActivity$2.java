/*
 * Runnable that calls Check_sevenday_After_Purchase on the activity passed to its constructor each
 * time it runs.
 */
package org.alvevex.necessitas.origo;

class QtActivity$2
  implements Runnable
{
  final QtActivity activity;

  QtActivity$2(QtActivity paramQtActivity)
  {
    activity = paramQtActivity;
  }

  @Override
  public void run()
  {
    activity.Check_sevenday_After_Purchase();
  }
}
