/*
 * Handles the Download button of the missing-resource dialog and chooses one of three outcomes:
 * the space warning, the mobile-network reminder, or starting the resource task. bIsStorageEnough
 * holds what the last Perform_CheckVersion_MioMapResource measured, and that check runs before the
 * dialog is shown.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class DownloadResourceOnClickListener
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    DownloadResourceOnClickListener(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Storage is checked first; without enough space no download starts and the space warning
        // is shown.
        if (activity.bIsStorageEnough)
        {
            // Example: enough space, a mobile network and a saved preference of false lead to the
            // reminder dialog; that dialog's Yes button then starts the same task.
            if (QtActivity.FromNative_is3GNetwork())
            {
                // On a mobile network the download goes ahead only if the saved preference allows
                // it; otherwise the user is asked.
                boolean bDownloadVia3G = QtActivity.FromNative_loadPrefs();
                if (bDownloadVia3G) //Continue Download
                {
                    new QtActivity.CheckMioMapResourcesTask(activity).execute(new QtActivity.CHECKRES_Task[]{QtActivity.CHECKRES_Task.MioSelf});
                }
                else //Alert Message
                {
                    activity.Show_downloading_via_mobile_network_RemindDiag();
                }
            } else
            {
                // Off the mobile network the resource check starts without asking.
                new QtActivity.CheckMioMapResourcesTask(activity).execute(new QtActivity.CHECKRES_Task[]{QtActivity.CHECKRES_Task.MioSelf});
            }
        } else
        {
            activity.Show_Not_Enough_Space_Diag();
        }

    }
}
