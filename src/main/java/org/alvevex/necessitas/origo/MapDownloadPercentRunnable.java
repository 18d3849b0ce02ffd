/*
 * Passes download percentages from a MioDownloadCallback bundle to the native part, dropping
 * out-of-range values and repeats. m_previous_downloaded_percentage holds the last value reported.
 * Perform_StartDownloadmap and CheckMioMapResourcesTask reset it to -1, so the first value of a
 * new download always gets through. Example: the input 5, 5, 7, 100, 100 reports 5, 7, 100, 100.
 */
package org.alvevex.necessitas.origo;

import android.os.Bundle;

class MapDownloadPercentRunnable
        implements Runnable
{
    final MioDownloadCallback parent;
    final Bundle bundle;

    MapDownloadPercentRunnable(MioDownloadCallback parent, Bundle bundle)
    {
        this.parent = parent;
        this.bundle = bundle;
    }

    @Override
    public void run()
    {
        // getInt yields 0 for a missing key, which passes the range check as a valid percentage.
        int i = bundle.getInt("progress.value");
        // report only changed values, except that 100 is always reported
        if (i >= 0 && i <= 100)
        {
            if (i == parent.connection.activity.m_previous_downloaded_percentage)
            {
                // A repeated 100 is still reported, so the final completion is never dropped.
                if (i != 100)
                {
                    return;
                }

            } else
            {
                parent.connection.activity.m_previous_downloaded_percentage = i;
            }
            parent.connection.activity.NativeMapDownloadPercent(i);
        } else
        {
            // Values outside 0 to 100 are logged and neither stored nor reported.
            Logger.d("MIO-MAP", "getMapDownloadPercent is incorrect");
        }
    }
}
