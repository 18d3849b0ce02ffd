/*
 * Dialog click listener that retries licensing through the client the user picked.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;

class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final LicenseSession session;
  private final Activity activity;
  private final String licensedBroadcast;

  RetryClickListener(LicenseSession session, Activity activity, String licensedBroadcast)
  {
    this.session = session;
    this.activity = activity;
    this.licensedBroadcast = licensedBroadcast;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // which is used directly as an index into the session's clients, so the dialog must list its
    // items in that same order.
    this.session.licenseWithClient(this.activity, this.session.clients[which], this.licensedBroadcast);
  }
}
