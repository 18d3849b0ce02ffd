package app.license;

import android.app.Activity;
import android.content.DialogInterface;

class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final LicenseSession response;
  private final Activity activity;
  private final String packageName;

  RetryClickListener(LicenseSession session, Activity activity, String packageName)
  {
    this.response = session;
    this.activity = activity;
    this.packageName = packageName;
  }

  /**
   * which is the chosen row, used as an index into the session's clients, so the dialog rows must
   * follow that order.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    this.response.licenseWithClient(this.activity, this.response.clients[which], this.packageName);
  }
}
