/*
 * Listener for the Exit buttons of the location, missing-resource, not-enough-space and resource
 * dialogs. Clicking it ends the app's process.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class KillProcessOnClickListener
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    KillProcessOnClickListener(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Ends the whole process at once, skipping the remaining activity lifecycle callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
