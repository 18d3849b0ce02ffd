/*
 * Immutable user record from one client, plus a static entry point that asks every installed
 * client for its user. fetchUsers answers at once with an empty array when no client is installed.
 * Otherwise each client's request reports to one shared ResultAggregator, which calls the listener
 * after the last client has reported.
 */
package app.license;

import android.content.Context;

public final class UserInfo
{
  public final String userId;
  public final String userUid;
  public final String clientName;

  UserInfo(String userId, String userUid, String clientName)
  {
    this.userId = userId;
    this.userUid = userUid;
    this.clientName = clientName;
  }

  public static void fetchUsers(Context context, LicenseResponseListener listener)
  {
    LicenseClient[] clients = ClientScanner.getInstalledClients(context);
    if (clients.length == 0)
    {
      // Needed because with zero clients no request would report, so the aggregator would never
      // call the listener.
      listener.response(new UserInfo[0]);
      return;
    }
    ResultAggregator aggregator = new ResultAggregator(clients, listener);
    String packageName = context.getPackageName();
    for (int index = 0; index < clients.length; index++)
      clients[index].requestLicense(context, packageName, aggregator);
  }

  public String toString()
  {
    return "User Id: " + this.userId + ", User Uid: " + this.userUid + ", Client: " + this.clientName;
  }
}
