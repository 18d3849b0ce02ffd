package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$27
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    QtActivity$27(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Finishes only the activity; unlike the kill listeners, the process keeps running.
        activity.finish();
    }
}
