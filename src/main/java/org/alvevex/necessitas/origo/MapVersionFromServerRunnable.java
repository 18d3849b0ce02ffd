package org.alvevex.necessitas.origo;

import android.os.Bundle;

class MapVersionFromServerRunnable
        implements Runnable
{
    final MioDownloadCallback parent;
    final Bundle loaderParams;

    MapVersionFromServerRunnable(MioDownloadCallback paramParent, Bundle paramBundle)
    {
        parent = paramParent;
        loaderParams = paramBundle;
    }


    @Override
    public void run()
    {
        // The map version is null if the bundle lacks the key, and it is passed on unchanged.
        String s = loaderParams.getString("mapver.value");
        parent.connection.activity.NativeMapVersionFromServer(s);
    }
}
