/*
 * Asks a Ministro service for a library loader. Once bound, it sends the activity's required
 * modules, its title and minimum version values in a Bundle. The callback it registers moves to
 * the UI thread, unbinds the connection held in the activity's m_ministroConnection field and
 * passes the loader parameters to loadApplication.
 */
package org.alvevex.necessitas.origo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.alvevex.necessitas.ministro.IMinistro;
import org.alvevex.necessitas.ministro.IMinistroCallback;

class MinistroServiceConnection
  implements ServiceConnection
{
  MinistroServiceConnection(QtActivity activity)
  {
    this.activity = activity;
    this.m_service = null;
    // loaderReady is invoked through the binder, so the unbind and load are posted to the UI
    // thread. loaderParams is final so the inner Runnable can capture it.
    this.m_ministroCallback = new IMinistroCallback.Stub()
    {
      public void loaderReady(final Bundle loaderParams)
      {
        MinistroServiceConnection.this.activity.runOnUiThread(new Runnable()
        {
          public void run()
          {
            MinistroServiceConnection.this.activity.unbindService(MinistroServiceConnection.this.activity.m_ministroConnection);
            MinistroServiceConnection.this.activity.loadApplication(loaderParams);
          }
        });
      }
    };
  }
  
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.m_service = IMinistro.Stub.asInterface(binder);
    try
    {
      // asInterface returns null for a null binder; in that case no loader is requested and
      // loadApplication is not reached through this connection.
      if (this.m_service != null)
      {
        Bundle bundle = new Bundle();
        bundle.putStringArray("required.modules", this.activity.m_qtLibs);
        // The cast requires getTitle to return a String; any other CharSequence type would throw a
        // ClassCastException here.
        bundle.putString("application.title", (String)this.activity.getTitle());
        bundle.putInt("minimum.ministro.api", 1);
        bundle.putString("qt.provider", "necessitas");
        bundle.putInt("minimum.qt.version", 264192);
        this.m_service.requestLoader(this.m_ministroCallback, bundle);
      }
      return;
    }
    catch (RemoteException e)
    {
      // A failed request is only printed, and no retry is made here.
      e.printStackTrace();
    }
  }
  
  public void onServiceDisconnected(ComponentName name)
  {
    this.m_service = null;
  }
  
  final QtActivity activity;
  private IMinistro m_service;
  private IMinistroCallback m_ministroCallback;
}
