package org.alvevex.necessitas.origo;

import android.os.Bundle;

class QtActivity$29$1$3
        implements Runnable
{
    final QtActivity$29$1 parent;
    final Bundle loaderParams;

    QtActivity$29$1$3(QtActivity$29$1 paramParent, Bundle paramBundle)
    {
        parent = paramParent;
        loaderParams = paramBundle;
    }

    @Override
    public void run()
    {
        // Every value is forwarded as is, with no range or repeat filtering.
        int i = loaderParams.getInt("progress.value");
        parent.this$1.this$0.NativeMapDataRemoveProgress(i);
    }
}
