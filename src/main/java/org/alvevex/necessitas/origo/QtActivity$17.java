package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$17
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    QtActivity$17(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Ends the process immediately; no further activity or dialog handling runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
