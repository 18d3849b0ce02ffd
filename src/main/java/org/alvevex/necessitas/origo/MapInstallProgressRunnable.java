/*
 * Passes install progress from a MioDownloadCallback bundle to NativeMapInstallProgress. It shares
 * m_previous_installed_percentage with Perform_StartInstallMap, which resets it to -1 before each
 * install so that a first 0 is not taken as a repeat. Example: after a reset, the input 0, 0, 50,
 * 150 reports 0 and 50 and only logs 150.
 */
package org.alvevex.necessitas.origo;

import android.os.Bundle;

class MapInstallProgressRunnable
        implements Runnable
{
    final MioDownloadCallback parent;
    final Bundle bundle;

    MapInstallProgressRunnable(MioDownloadCallback parent, Bundle bundle)
    {
        this.parent = parent;
        this.bundle = bundle;
    }

    @Override
    public void run()
    {
        int i = bundle.getInt("progress.value");
        // Same filter as download progress: out-of-range values are only logged, and repeats are
        // dropped except 100.
        if (i >= 0 && i <= 100)
        {
            if (i == parent.connection.activity.m_previous_installed_percentage)
            {
                if (i != 100)
                {
                    return;
                }

            } else
            {
                // Stored before reporting so the next identical value is skipped.
                parent.connection.activity.m_previous_installed_percentage = i;
            }
            parent.connection.activity.NativeMapInstallProgress(i);
        } else
        {
            Logger.d("MIO-MAP", "getMapInstallProgress is incorrect");
        }
    }
}
