/*
 * Relays the map version string from a MioDownloadCallback bundle to the native part through
 * NativeMapVersionFromServer, without parsing or comparing it.
 */
package org.alvevex.necessitas.origo;

import android.os.Bundle;

class MapVersionFromServerRunnable
        implements Runnable
{
    final MioDownloadCallback parent;
    final Bundle bundle;

    MapVersionFromServerRunnable(MioDownloadCallback parent, Bundle bundle)
    {
        this.parent = parent;
        this.bundle = bundle;
    }


    @Override
    public void run()
    {
        // The map version is null if the bundle lacks the key, and it is passed on unchanged.
        parent.connection.activity.NativeMapVersionFromServer(bundle.getString("mapver.value"));
    }
}
