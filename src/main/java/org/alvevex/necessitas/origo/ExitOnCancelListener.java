/*
 * Cancel listener for the missing-resource dialog. Dismissing the dialog with back finishes the
 * activity and then ends the process, so the app does not go on without resource data.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class ExitOnCancelListener
        implements DialogInterface.OnCancelListener
{
    final QtActivity activity;

    ExitOnCancelListener(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Finishing alone leaves the process alive; System.exit then ends it with status 0.
        activity.finish();
        System.exit(0);
    }
}
