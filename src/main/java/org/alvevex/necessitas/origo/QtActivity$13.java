package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$13
        implements DialogInterface.OnCancelListener
{
    final QtActivity activity;

    QtActivity$13(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface)
    {
        // Finishing alone leaves the process alive; System.exit then ends it with status 0.
        activity.finish();
        System.exit(0);
    }
}
