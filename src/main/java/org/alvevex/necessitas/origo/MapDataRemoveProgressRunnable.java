package org.alvevex.necessitas.origo;

import android.os.Bundle;

class MapDataRemoveProgressRunnable
        implements Runnable
{
    final MioDownloadCallback parent;
    final Bundle loaderParams;

    MapDataRemoveProgressRunnable(MioDownloadCallback paramParent, Bundle paramBundle)
    {
        parent = paramParent;
        loaderParams = paramBundle;
    }

    @Override
    public void run()
    {
        // Every value is forwarded as is, with no range or repeat filtering.
        int i = loaderParams.getInt("progress.value");
        parent.connection.activity.NativeMapDataRemoveProgress(i);
    }
}
