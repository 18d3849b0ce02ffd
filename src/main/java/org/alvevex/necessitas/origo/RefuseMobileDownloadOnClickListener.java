/*
 * Reacts to a dialog button by storing false through QtActivity's static preference call, then
 * asking the activity it was built with to show its no-resource-data dialog.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class RefuseMobileDownloadOnClickListener
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    RefuseMobileDownloadOnClickListener(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Saves false so a later mobile-network check asks again instead of downloading.
        QtActivity.FromNative_storePrefs(false);
        activity.Show_no_resource_data_Diag();
    }
}
