package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class QtActivity$15
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    QtActivity$15(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Saves false so a later mobile-network check asks again instead of downloading.
        QtActivity.FromNative_storePrefs(false);
        activity.Show_no_resource_data_Diag();
    }
}
