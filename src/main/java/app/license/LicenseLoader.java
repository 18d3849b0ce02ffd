/*
 * Worker thread that asks one client app, through its content provider, for user info and a signed
 * license, then verifies the license and reports one result code to a LicenseResultHandler. A
 * timeout thread started at the top of run runs alongside this thread, and tryClaim lets only one
 * of them report. When a step fails or yields no usable license, checkAppManaged queries a third
 * provider URI and maps its answer to a result code, falling back to 2.
 */
package app.license;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class LicenseLoader extends Thread
{
  private static final int TIMEOUT_MS = 10000;
  final LicenseClient client;
  private final Context context;
  private final String packageName;
  private final LicenseResultHandler handler;
  private final LicenseVerifier dataProvider;
  /**
   * Set once, by the first successful tryClaim, under this object's monitor.
   */
  private boolean responded;

  LicenseLoader(LicenseClient client, Context context, String packageName, LicenseResultHandler handler, LicenseVerifier dataProvider)
  {
    this.client = client;
    this.context = context;
    this.packageName = packageName;
    this.handler = handler;
    this.dataProvider = dataProvider;
  }

  /**
   * Codes 16, 17, 257, 258 and 259 are passed through unchanged. Any other code, a missing row or
   * a read error becomes code 2. In every case the license data is null.
   */
  private void checkAppManaged(String clientPackage)
  {
    // Skips the query when a result has already been reported by the timeout or another path.
    if (this.responded)
      return;
    Uri uri = LicenseClient.buildAppManagedUri(this.client.packageName);
    String[] selectionArgs = new String[2];
    selectionArgs[0] = this.packageName;
    // The selection args carry the caller's package and the same fixed version string used by the
    // other queries.
    selectionArgs[1] = "3.0.2";
    Cursor cursor = this.context.getContentResolver().query(uri, null, null, selectionArgs, null);
    int responseCode;
    try
    {
      if ((cursor == null) || (!cursor.moveToFirst()))
      {
        if (LicenseLog.debugEnabled)
          LicenseLog.debug("No App Managed Cursor.", LicenseClient.class);
        if (tryClaim())
          this.handler.onResult(2, this.client, null);
        return;
      }
      responseCode = cursor.getInt(0);
      if (16 == responseCode)
        cursor.getInt(1);
    }
    catch (Exception e)
    {
      if (LicenseLog.errorEnabled)
        LicenseLog.error("Get App Managed Cursor data failure.", e, LicenseClient.class);
      if (tryClaim())
        this.handler.onResult(2, this.client, null);
      return;
    }
    finally
    {
      // Closes the cursor on every path, including the early returns above.
      if ((cursor != null) && (!cursor.isClosed()))
        cursor.close();
    }
    if (LicenseLog.debugEnabled)
      LicenseLog.debug("App Managed Resp Code: " + responseCode, LicenseClient.class);
    switch (responseCode)
    {
    case 16:
    case 17:
    case 257:
    case 258:
    case 259:
      // For example, a row holding 257 is reported as onResult(257, client, null).
      if (tryClaim())
        this.handler.onResult(responseCode, this.client, null);
      return;
    default:
      if (tryClaim())
        this.handler.onResult(2, this.client, null);
    }
  }

  /**
   * Atomic claim of the single right to report. The first caller gets true and every later caller
   * gets false, whether it is this thread or its timeout thread.
   */
  final synchronized boolean tryClaim()
  {
    if (this.responded)
      return false;
    this.responded = true;
    return true;
  }

  private void startTimeout()
  {
    // The timeout thread is given this loader and the same handler.
    new LicenseTimeoutThread(this, handler).start();
  }

  public void run()
  {
    Cursor cursor = null;
    // Started before any query, so the timeout thread is already running while the queries below
    // block.
    startTimeout();
    String userId;
    String imei;
    String iccid;
    int networkOpen;
    byte[] signedData;
    byte[] signature;
    try
    {
      Uri userInfoUri = LicenseClient.buildUserInfoUri(this.client.packageName);
      // User info row: column 0 is the user id, 2 the IMEI, 3 the ICCID and 4 the network flag.
      cursor = this.context.getContentResolver().query(userInfoUri, null, null, new String[] { this.packageName, "3.0.2" }, null);
      if ((cursor == null) || (!cursor.moveToFirst()))
      {
        if (LicenseLog.debugEnabled)
          LicenseLog.debug("No userinfo cursor: " + cursor, LicenseClient.class);
        checkAppManaged(this.dataProvider.clientPackage);
        return;
      }
      userId = cursor.getString(0);
      imei = cursor.getString(2);
      iccid = cursor.getString(3);
      networkOpen = cursor.getInt(4);
      // Stored in a static that ResponseHandler reads later; a value of 0 makes it show a
      // no-network dialog instead of a denial.
      LicenseChecker.sNoVersion = networkOpen;
      // Closed here because the variable is reused for the second query; the finally block only
      // closes the last cursor held.
      cursor.close();
      Uri licenseUri = LicenseClient.buildLicenseUri(this.client.packageName);
      cursor = this.context.getContentResolver().query(licenseUri, null, null, new String[] { this.packageName, "3.0.2" }, null);
      if ((cursor == null) || (!cursor.moveToFirst()))
      {
        if (LicenseLog.debugEnabled)
          LicenseLog.debug("license cursor: " + cursor, LicenseClient.class);
        checkAppManaged(this.dataProvider.clientPackage);
        return;
      }
      // Column 0 holds the signed license data and column 1 its signature.
      signedData = cursor.getBlob(0);
      signature = cursor.getBlob(1);
      cursor.close();
    }
    catch (Exception e)
    {
      if (LicenseLog.errorEnabled)
        LicenseLog.error("Get license data from cursor error.", e, LicenseClient.class);
      checkAppManaged(this.dataProvider.clientPackage);
      return;
    }
    finally
    {
      if ((cursor != null) && (!cursor.isClosed()))
        cursor.close();
    }
    LicenseLog.debug("License Cursor Data: \nuserId:" + userId + "\nimei:" + imei + "\niccid:" + iccid + "\nsignedData:" + new String(signedData) + "\nsignature:" + new String(signature) + "\nnetworkopen:" + networkOpen, LicenseClient.class);
    // A null result from verification falls back to the app-managed query below.
    LicenseData license = this.dataProvider.verifyResponse(userId, imei, iccid, signedData, signature, networkOpen);
    if (LicenseLog.debugEnabled)
      LicenseLog.debug("ResponseData: " + license, LicenseClient.class);
    if (license == null)
    {
      checkAppManaged(this.dataProvider.clientPackage);
      return;
    }
    // A subscription license counts only from a client that passes isSmartAppStoreClient; from any
    // other client the check falls back to the app-managed query.
    if ((license.isSubscription()) && (!this.client.isSmartAppStoreClient()))
    {
      checkAppManaged(this.dataProvider.clientPackage);
      return;
    }
    // Reports code 1 with the verified license unless the timeout has already claimed the result.
    if (tryClaim())
      this.handler.onResult(1, this.client, license);
  }
}
