package org.alvevex.necessitas.origo;

import android.os.Bundle;

class QtActivity$29$1$1
        implements Runnable
{
    final QtActivity$29$1 parent;
    final Bundle loaderParams;

    QtActivity$29$1$1(QtActivity$29$1 paramParent, Bundle paramBundle)
    {
        parent = paramParent;
        loaderParams = paramBundle;
    }


    @Override
    public void run()
    {
        // The map version is null if the bundle lacks the key, and it is passed on unchanged.
        String s = loaderParams.getString("mapver.value");
        parent.this$1.this$0.NativeMapVersionFromServer(s);
    }
}
