package org.alvevex.necessitas.origo;

import android.os.Bundle;

class QtActivity$29$1$4
        implements Runnable
{
    final QtActivity$29$1 parent;
    final Bundle loaderParams;

    QtActivity$29$1$4(QtActivity$29$1 paramParent, Bundle paramBundle)
    {
        parent = paramParent;
        loaderParams = paramBundle;
    }

    @Override
    public void run()
    {
        int i = loaderParams.getInt("progress.value");
        // Same filter as download progress: out-of-range values are only logged, and repeats are
        // dropped except 100.
        if (i >= 0 && i <= 100)
        {
            if (i == parent.this$1.this$0.m_previous_installed_percentage)
            {
                if (i != 100)
                {
                    return;
                }

            } else
            {
                // Stored before reporting so the next identical value is skipped.
                parent.this$1.this$0.m_previous_installed_percentage = i;
            }
            parent.this$1.this$0.NativeMapInstallProgress(i);
        } else
        {
            Logger.d("MIO-MAP", "getMapInstallProgress is incorrect");
        }
    }
}
