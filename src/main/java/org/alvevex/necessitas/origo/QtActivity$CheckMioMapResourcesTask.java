package org.alvevex.necessitas.origo;

import android.os.AsyncTask;
import android.os.RemoteException;

/**
 * Checks the resource data's version on the server and, when the device's differs, has the
 * download service download and install HDD.zip. Its percent and result codes reach the native
 * part through MioDownloadCallback.
 */
class QtActivity$CheckMioMapResourcesTask
  extends AsyncTask<QtActivity$CHECKRES_Task, Void, String>
{
  final QtActivity activity;

  QtActivity$CheckMioMapResourcesTask(QtActivity paramQtActivity)
  {
    activity = paramQtActivity;
  }

  @Override
  protected void onPreExecute()
  {
    activity.m_serverconnected_state = 0;
    activity.m_previous_downloaded_percentage = -1;
  }

  @Override
  protected String doInBackground(QtActivity$CHECKRES_Task... tasks)
  {
    try
    {
      String szLocal = activity.Get_ResourceVersion();
      String szServer = activity.mMioDownloadService.checkResourceVersion();
      // Returns where the service installs the resource data, or "" when nothing is downloaded.
      if (szServer.length() == 0 || szServer.equals(szLocal))
        return "";
      return activity.mMioDownloadService.startDownloadResource(szLocal);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      return "";
    }
  }
}
