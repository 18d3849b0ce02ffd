/*
 * Reads progress.value from a MioDownloadCallback bundle (0 when the key is absent) and passes it
 * to NativeMapDataRemoveProgress through the callback's connection to the activity.
 */
package org.alvevex.necessitas.origo;

import android.os.Bundle;

class MapDataRemoveProgressRunnable
        implements Runnable
{
    final MioDownloadCallback parent;
    final Bundle bundle;

    MapDataRemoveProgressRunnable(MioDownloadCallback parent, Bundle bundle)
    {
        this.parent = parent;
        this.bundle = bundle;
    }

    @Override
    public void run()
    {
        // Every value is forwarded as is, with no range or repeat filtering.
        parent.connection.activity.NativeMapDataRemoveProgress(bundle.getInt("progress.value"));
    }
}
