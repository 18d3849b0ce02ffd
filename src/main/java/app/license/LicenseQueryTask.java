/*
 * Worker thread that reads the user id and uid from one client's user info provider and hands them
 * to a LicenseDataCallback. A timeout thread started at the top of run runs alongside it, and
 * tryClaim lets only the first of them deliver. A missing cursor, an empty result or a read error
 * still produces a report, with null values.
 */
package app.license;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class LicenseQueryTask extends Thread
{
  static final int TIMEOUT_MS = 10000;
  final LicenseClient client;
  private final Context context;
  private final String packageName;
  private final LicenseDataCallback callback;
  /**
   * Set once, by the first successful tryClaim.
   */
  private boolean started;

  LicenseQueryTask(LicenseClient client, Context context, String packageName, LicenseDataCallback callback)
  {
    this.client = client;
    this.context = context;
    this.packageName = packageName;
    this.callback = callback;
  }

  /**
   * Synchronized, so exactly one of this thread and its timeout thread gets true.
   */
  final synchronized boolean tryClaim()
  {
    if (this.started)
      return false;
    this.started = true;
    return true;
  }

  private void startTimeout()
  {
    new QueryTimeoutThread(this, this.callback).start();
  }

  public void run()
  {
    String userUid = null;
    startTimeout();
    Uri uri = LicenseClient.buildUserInfoUri(this.client.packageName);
    String[] selectionArgs = new String[2];
    selectionArgs[0] = this.packageName;
    selectionArgs[1] = "3.0.2";
    // Unlike in LicenseLoader, a null cursor is not an error here; both values just stay null.
    Cursor cursor = this.context.getContentResolver().query(uri, null, null, selectionArgs, null);
    String userId = null;
    if (cursor != null)
    {
      try
      {
        if (cursor.moveToFirst())
        {
          // Column 0 holds the user id and column 1 the uid.
          userId = cursor.getString(0);
          userUid = cursor.getString(1);
        }
      }
      catch (Exception e)
      {
        if (LicenseLog.errorEnabled)
          LicenseLog.error("Get license data from cursor error.", e, LicenseClient.class);
      }
      finally
      {
        if (!cursor.isClosed())
          cursor.close();
      }
    }
    // Delivers even when both values are null, so a counting callback still sees one report per
    // client.
    if (tryClaim())
      this.callback.onResult(this.client, userId, userUid);
  }
}
