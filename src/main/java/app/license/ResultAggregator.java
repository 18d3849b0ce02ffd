/*
 * Gathers user info from several client queries and calls the listener once, after every client
 * has reported. Only answers with a non-empty id and a non-empty uid become UserInfo entries, so
 * the final array can be shorter than the client count, or empty.
 */
package app.license;

import java.util.ArrayList;

class ResultAggregator
  implements LicenseDataCallback
{
  private ArrayList results;
  private final LicenseResponseListener listener;
  private int pendingCount;

  ResultAggregator(LicenseClient[] clients, LicenseResponseListener listener)
  {
    this.listener = listener;
    this.pendingCount = clients.length;
    this.results = new ArrayList();
  }

  /**
   * Synchronized countdown; only the call that brings the count to zero returns true.
   */
  private synchronized boolean allReported()
  {
    this.pendingCount--;
    return this.pendingCount == 0;
  }

  public void onResult(LicenseClient client, String userId, String userUid)
  {
    // For example, an answer with id "u1" and a null uid is counted but not added.
    if ((userId != null) && (userUid != null) && (userId.length() > 0) && (userUid.length() > 0))
    {
      UserInfo userInfo = new UserInfo(userId, userUid, client.packageName);
      this.results.add(userInfo);
    }
    if (allReported())
    {
      UserInfo[] users = new UserInfo[this.results.size()];
      this.listener.response((UserInfo[])this.results.toArray(users));
    }
  }
}
