/*
 * Receives the user id and uid that one client reported, each possibly null.
 */
package app.license;

interface LicenseDataCallback
{
  public void onResult(LicenseClient client, String userId, String userUid);
}
