package org.alvevex.necessitas.origo;

import android.os.Bundle;

class QtActivity$29$1$2
        implements Runnable
{
    final QtActivity$29$1 parent;
    final Bundle loaderParams;

    QtActivity$29$1$2(QtActivity$29$1 paramParent, Bundle paramBundle)
    {
        parent = paramParent;
        loaderParams = paramBundle;
    }

    @Override
    public void run()
    {
        // getInt yields 0 for a missing key, which passes the range check as a valid percentage.
        int i = loaderParams.getInt("progress.value");
        // report only changed values, except that 100 is always reported
        if (i >= 0 && i <= 100)
        {
            if (i == parent.this$1.this$0.m_previous_downloaded_percentage)
            {
                // A repeated 100 is still reported, so the final completion is never dropped.
                if (i == 100)
                {

                } else
                {
                    return;
                }

            } else
            {
                parent.this$1.this$0.m_previous_downloaded_percentage = i;
            }
            parent.this$1.this$0.NativeMapDownloadPercent(i);
        } else
        {
            // Values outside 0 to 100 are logged and neither stored nor reported.
            Logger.d("MIO-MAP", "getMapDownloadPercent is incorrect");
        }
    }
}
