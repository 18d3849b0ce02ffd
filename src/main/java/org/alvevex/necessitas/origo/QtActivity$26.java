package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$26
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    QtActivity$26(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Any exception from launching the package is printed and swallowed, so it does not leave
        // the click handler.
        try
        {
            activity.launchIntentForPackage("net.smart.appstore.client");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
