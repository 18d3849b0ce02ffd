/*
 * Dismisses the dialog and then finishes the activity it was built with; SoftwareErrorExitListener
 * and WifiExitListener inherit this unchanged.
 */
package ad.fetch;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * EXIT of the "AM not found" dialog: closes the gate.
 */
class ExitListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    ExitListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
