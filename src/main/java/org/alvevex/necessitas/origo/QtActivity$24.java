package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$24
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    QtActivity$24(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    /**
     * Empty handler; the dialog's default dismissal on click is all that happens.
     */
    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    }
}
