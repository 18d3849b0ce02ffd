package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$11
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    QtActivity$11(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Ends the whole process at once, skipping the remaining activity lifecycle callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
