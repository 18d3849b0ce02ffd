/*
 * Binds the activity to the map download service. On connect it publishes the service interface as
 * the activity's mMioDownloadService and registers a MioDownloadCallback built with this
 * connection, through which service replies reach the activity. On disconnect the interface is
 * cleared.
 */
package org.alvevex.necessitas.origo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quanotra.MioDownloadV2.IMioDownloadService;
import com.quanotra.MioDownloadV2.IMioDownloadServiceCallback;

class MioDownloadServiceConnection
  implements ServiceConnection
{
  MioDownloadServiceConnection(QtActivity activity)
  {
    this.activity = activity;
    // The callback is built once per connection object and holds this connection so it can reach
    // the activity.
    this.m_miodownloadserviceCallback = new MioDownloadCallback(this);
  }
  
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.mMioDownloadService = IMioDownloadService.Stub.asInterface(binder);
    try
    {
      if (this.activity.mMioDownloadService != null) {
        this.activity.mMioDownloadService.registerMioDownloadCallback(this.m_miodownloadserviceCallback);
      }
      return;
    }
    catch (RemoteException e)
    {
      // A failed registration is only printed. mMioDownloadService stays set, but this callback
      // was not registered.
      e.printStackTrace();
    }
  }
  
  public void onServiceDisconnected(ComponentName name)
  {
    System.out.println("disconnect service");
    Logger.d("MIO-MAP", "disconnect service");
    this.activity.mMioDownloadService = null;
  }
  
  final QtActivity activity;
  private IMioDownloadServiceCallback m_miodownloadserviceCallback;
}
